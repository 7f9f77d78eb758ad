package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming within 500 ms (uptime clock) of the last one it
 * passed on, then calls onSafeClick.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime = Long.MIN_VALUE / 2;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
