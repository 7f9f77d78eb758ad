/*
 * Centres a failure message with a retry button under it; the view runs nothing on retry itself,
 * and the caller supplies the action through setOnRetry.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A failure note with a retry button, centred.
 */
public class ErrorView extends FrameLayout {

    /**
     * Kept as a field so setOnRetry can attach the caller's listener after construction.
     */
    private final Button retryButton;

    public ErrorView(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView message = new TextView(context);
        message.setText("加载失败，点击重试");
        message.setTextSize(14);
        message.setTextColor(0xff9b9b9b);
        box.addView(message);

        retryButton = new Button(context);
        retryButton.setText("重试");
        box.addView(retryButton);

        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Replaces any earlier listener; until it is called, tapping retry has no effect.
     */
    public void setOnRetry(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }
}
