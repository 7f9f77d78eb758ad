package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: events are written to the log only.
 */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String event) {
        Log.i("Analytics", event);
    }

    public void trackEventWithValue(Context context, String event, String value) {
        Log.i("Analytics", event + " = " + value);
    }
}
