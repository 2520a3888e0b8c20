package co.ronash.pushe;

import static co.ronash.pushe.SdkTestSupport.SENDER_ID;
import static co.ronash.pushe.SdkTestSupport.runScheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import co.ronash.pushe.internal.db.ScheduledDataDbOperation;
import co.ronash.pushe.internal.log.StatsCollector;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.tasks.BroadcastTask;
import co.ronash.pushe.task.tasks.FcmRegisterTask;
import co.ronash.pushe.task.tasks.FlushDBTask;
import co.ronash.pushe.task.tasks.SentryReportTask;
import co.ronash.pushe.task.tasks.ServerRegisterTask;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PusheTest {

    @Test
    public void initializeRegistersWithFcmAndThePusheServerButTheResponseCannotSyncTheToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.clearFcmAndQueue(app);
        // AsyncTasks run on the calling thread, so their work is done before the asserts below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Pushe.initialize(app, true);
        // Called twice: a second call must queue no second open-app record and schedule no second
        // flush.
        Pushe.initialize(app, true);

        // the open-app time waits for FlushDBTask, once however often the app calls initialize
        assertEquals(1, new ScheduledDataDbOperation(app).selectAllData().get(Constants.getVal("")).size());
        // Flushing sends the queued data upstream, which is the one message in the outbox.
        assertEquals(Collections.singletonList(Result.SUCCESS), runScheduled(app, FlushDBTask.class));
        assertEquals(1, FirebaseMessaging.getInstance().getOutbox().size());
        // Only the absence of FAIL is checked, not how many jobs ran.
        assertFalse(runScheduled(app, BroadcastTask.class).contains(Result.FAIL));
        assertFalse(runScheduled(app, SentryReportTask.class).contains(Result.FAIL));

        assertEquals(Collections.singletonList(Result.SUCCESS), runScheduled(app, FcmRegisterTask.class));
        SenderInfo senderInfo = SenderInfo.getInstance(app);
        assertEquals(FirebaseMessaging.getInstance().getToken(SENDER_ID), senderInfo.getToken());
        assertEquals(SenderInfo.TOKEN_RECEIVED, senderInfo.getTokenState());
        // Registration also subscribes the device to the broadcast topic.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("broadcast"));

        // the register message goes upstream; the task repeats until the token is synced
        assertEquals(Collections.singletonList(Result.RESCHEDULE), runScheduled(app, ServerRegisterTask.class));
        List<RemoteMessage> outbox = FirebaseMessaging.getInstance().getOutbox();
        // The flushed data first, then the register message at index 1.
        assertEquals(2, outbox.size());
        // FCM upstream messages are addressed to the sender id at gcm.googleapis.com.
        assertEquals(SENDER_ID + "@gcm.googleapis.com", outbox.get(1).getTo());

        // The server's response reaches RegisterController, but a response's status and its type are
        // read from the same hidden key: a REGISTER response (type 30) has the status 30, neither
        // success (0) nor retry (1), so the token stays unsynced.
        SdkTestSupport.fcmService().onMessageReceived(SdkTestSupport.push("pushe", "t30", "{\"\":\"30\"}"));
        assertEquals(1, StatsCollector.get(app, StatsCollector.STAT_RECV_RESPONSE));
        assertEquals(SenderInfo.TOKEN_RECEIVED, senderInfo.getTokenState());
    }

    @Test
    public void newFcmTokenRegistersTheDeviceAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.clearFcmAndQueue(app);
        SenderInfo senderInfo = SenderInfo.getInstance(app);
        senderInfo.setToken("old-token");
        // Starts from a synced token, so a new token must show as a fresh fetch and a new register
        // message.
        senderInfo.setTokenState(SenderInfo.TOKEN_SYNCED);

        SdkTestSupport.fcmService().onNewToken("new-token");

        // FcmRegisterTask asks FCM for the token, and the new one is synced with the server again
        assertEquals(Collections.singletonList(Result.SUCCESS), runScheduled(app, FcmRegisterTask.class));
        assertEquals(FirebaseMessaging.getInstance().getToken(SENDER_ID), senderInfo.getToken());
        assertEquals(Collections.singletonList(Result.RESCHEDULE), runScheduled(app, ServerRegisterTask.class));
        // Only the register message; nothing was flushed in this test.
        assertEquals(1, FirebaseMessaging.getInstance().getOutbox().size());
    }
}
