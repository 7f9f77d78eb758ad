package cn.fenbedex.fensib.card_feature.task;

import android.util.Log;

/**
 * Hears of the user's finished tasks and logs them; the avatar task is the only one reported.
 */
public class TaskCenter {

    private static final TaskCenter INSTANCE = new TaskCenter();

    public static TaskCenter getInstance() {
        return INSTANCE;
    }

    public void notifyTaskDone(boolean done) {
        Log.i("TaskCenter", "avatar task done: " + done);
    }
}
