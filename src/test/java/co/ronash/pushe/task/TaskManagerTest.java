package co.ronash.pushe.task;

import static co.ronash.pushe.SdkTestSupport.clearFcmAndQueue;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.task.tasks.ServerRegisterTask;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void taskIsScheduledInMillisecondsAndRescheduledAsManyTimesAsItsRetryCount() {
        Application app = RuntimeEnvironment.getApplication();
        clearFcmAndQueue(app);
        SenderInfo.getInstance(app).setToken("token");
        SenderInfo.getInstance(app).setTokenState(SenderInfo.TOKEN_RECEIVED);
        String tag = ServerRegisterTask.class.getName();

        TaskManager.getInstance(app).scheduleTask(ServerRegisterTask.class);

        // the default window of 30 seconds, after a millisecond
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        assertEquals(30001, request.getEndMs());

        // the default retry count is 3; then the task's data is dropped
        List<Result> results = Arrays.asList(
                TaskManager.getInstance(app).handleScheduledTask(tag),
                TaskManager.getInstance(app).handleScheduledTask(tag),
                TaskManager.getInstance(app).handleScheduledTask(tag),
                TaskManager.getInstance(app).handleScheduledTask(tag),
                TaskManager.getInstance(app).handleScheduledTask(tag));
        assertEquals(Arrays.asList(Result.RESCHEDULE, Result.RESCHEDULE, Result.RESCHEDULE, Result.FAIL, Result.FAIL), results);
        assertEquals(4, FirebaseMessaging.getInstance().getOutbox().size());
    }
}
