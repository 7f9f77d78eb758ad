package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the event tracking service: events are written to the log only.
 */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void onEvent(Context context, String event) {
        Log.i("EventTracker", event);
    }
}
