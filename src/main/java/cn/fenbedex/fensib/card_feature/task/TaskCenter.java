package cn.fenbedex.fensib.card_feature.task;

import android.util.Log;

/**
 * Stand-in for the task service: a finished task (the avatar task is the only one reported) is
 * written to the log only.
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
