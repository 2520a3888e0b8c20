package co.ronash.pushe;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import co.ronash.pushe.fcm.FcmService;
import co.ronash.pushe.internal.db.ScheduledDataDbOperation;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.TaskManager;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the SDK's tests share: pushes handed to the SDK's FCM service, and the scheduled jobs run as
 * android-job runs them. The FCM stand-in and the SDK's database live as long as the JVM, so each
 * test starts by emptying them.
 */
public class SdkTestSupport {
    /**
     * The sender every push comes from; tests also check tokens and the upstream address against
     * it.
     */
    public static final String SENDER_ID = "000000000000";

    public static void clearFcmAndQueue(Context context) {
        FirebaseMessaging.getInstance().getOutbox().clear();
        FirebaseMessaging.getInstance().getTopics().clear();
        // null clears a failure set by an earlier test, so FCM calls succeed again.
        FirebaseMessaging.getInstance().setFailure(null);
        new ScheduledDataDbOperation(context).deleteAllData();
    }

    /** The upstream messages queued for FlushDBTask */
    public static int queuedUpstream(Context context) {
        return new ScheduledDataDbOperation(context).selectAllData().get(Constants.getVal("")).size();
    }

    public static FcmService fcmService() {
        // Built through Robolectric, so the service's onCreate has run before the test calls it.
        return Robolectric.setupService(FcmService.class);
    }

    /** A push whose key holds a message's json */
    public static RemoteMessage push(String courier, String key, String json) {
        Map<String, String> data = new HashMap<>();
        data.put("courier", courier);
        data.put(key, json);
        return new RemoteMessage(SENDER_ID, null, null, data);
    }

    /**
     * Runs the jobs scheduled for a task as android-job does, and gives their results. The jobs of
     * earlier tests stay in android-job, but find no task kept for them and fail.
     */
    public static List<Result> runScheduled(Context context, Class<? extends PusheTask> task) {
        List<Result> results = new ArrayList<>();
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            String tag = request.getTag();
            // A task's tag is its class name, alone or followed by '#' and a suffix; matching both
            // picks up every job of the task.
            if (tag.equals(task.getName()) || tag.startsWith(task.getName() + "#")) {
                // Cancelled first so android-job does not also run it; the result comes straight
                // from TaskManager.
                JobManager.instance().cancelAllForTag(tag);
                results.add(TaskManager.getInstance(context).handleScheduledTask(tag));
            }
        }
        // Fails the test when no job matches, so an empty result list never passes silently.
        assertFalse("nothing scheduled for " + task.getName(), results.isEmpty());
        return results;
    }
}
