package cn.fenbedex.fensib.card_feature.task;

import android.util.Log;

/**
 * Records the user's finished tasks; the avatar task is the only one reported.
 */
public class TaskCenter {

    private static final TaskCenter INSTANCE = new TaskCenter();

    private boolean avatarTaskDone = false;

    public static TaskCenter getInstance() {
        return INSTANCE;
    }

    public void notifyTaskDone(boolean done) {
        avatarTaskDone = done;
        Log.i("TaskCenter", "avatar task done: " + done);
    }

    public boolean isTaskDone() {
        return avatarTaskDone;
    }
}
