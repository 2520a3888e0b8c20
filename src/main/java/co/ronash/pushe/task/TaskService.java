package co.ronash.pushe.task;

import android.app.IntentService;
import android.content.Intent;

import co.ronash.pushe.internal.log.ExceptionCatcher;
import co.ronash.pushe.internal.log.Logger;

/**
 * Runs the task of an intent from {@link TaskManager#createTaskIntent} once, on the service's
 * worker thread: a notification's content, delete and button intents come here.
 */
public class TaskService extends IntentService {

    public TaskService() {
        super("PusheTaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.initialize(this);
        ExceptionCatcher.makePusheDefaultExceptionCatcher(this);
        TaskManager.getInstance(this).handleTaskIntent(intent);
    }
}
