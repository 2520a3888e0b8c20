package co.ronash.pushe;

import android.content.Context;
import android.os.AsyncTask;

import co.ronash.pushe.controller.controllers.OpenAppController;
import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.internal.log.ExceptionCatcher;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.task.tasks.BroadcastTask;
import co.ronash.pushe.task.tasks.FlushDBTask;
import co.ronash.pushe.task.tasks.SentryReportTask;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's entry for the host app
 */
public class Pushe {
    /**
     * Set by the first initialize call and never cleared. A start that fails is therefore not
     * retried until the process restarts.
     */
    private static final AtomicBoolean mInitialized = new AtomicBoolean(false);

    /**
     * Starts the SDK: logging and crash reports, registration when the device has none, the
     * periodic tasks, and the open-app report. Only the first call of a process does this, on a
     * background thread, so that every activity may call it from onCreate.
     *
     * @param context   a context of the host app
     * @param appOpened whether the call comes from the app being opened by its user, as from an
     *                  activity's onCreate: the SDK then reports the opening to the server
     *                  (OpenAppController.onOpenApp)
     */
    public static void initialize(Context context, final boolean appOpened) {
        if (!mInitialized.compareAndSet(false, true))
            return;
        // The application context is kept instead of the caller's, since the background task may
        // outlive the activity that called.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    start(appContext, appOpened);
                } catch (Exception e) {
                    // An Exception from setup is only logged, so it does not reach the host app
                    // through the thread pool.
                    Logger.error("Initializing Pushe failed", e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void start(Context context, boolean appOpened) throws Exception {
        // Logging and the crash catcher come first so that every later step can report through
        // them.
        Logger.initialize(context);
        ExceptionCatcher.makePusheDefaultExceptionCatcher(context);
        // throws when the manifest's co.ronash.pushe.token is missing or not of the form <name>_<digits>
        SenderInfo.getInstance(context).getSenderId();

        // the scheduler comes first, so that the jobs it runs find it
        TaskManager taskManager = TaskManager.getInstance(context);
        RegisterController registerController = new RegisterController(context);
        // Registration runs before the periodic tasks are scheduled, all on this one background
        // thread.
        if (registerController.needsRegistration())
            registerController.register();
        taskManager.scheduleTask(BroadcastTask.class);
        taskManager.scheduleTask(FlushDBTask.class);
        taskManager.scheduleTask(SentryReportTask.class);
        if (appOpened)
            new OpenAppController(context).onOpenApp();
    }
}
