package co.ronash.pushe.network;

import static co.ronash.pushe.SdkTestSupport.fcmService;
import static co.ronash.pushe.SdkTestSupport.push;
import static co.ronash.pushe.SdkTestSupport.runScheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.SdkTestSupport;
import co.ronash.pushe.fcm.FcmService;
import co.ronash.pushe.internal.db.DatabaseHelper;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.db.NotifAndUpstreamMsgsDbOperation;
import co.ronash.pushe.internal.db.ScheduledDataDbOperation;
import co.ronash.pushe.internal.log.StatsCollector;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.downstream.DownstreamMessageFactory;
import co.ronash.pushe.message.downstream.UserSentryConfigMessage;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.tasks.FlushDBTask;
import co.ronash.pushe.task.tasks.UpstreamSendTask;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GcmHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<RemoteMessage> outbox = FirebaseMessaging.getInstance().getOutbox();

    @Before
    public void setUp() {
        SdkTestSupport.clearFcmAndQueue(app);
    }

    private Map<String, ListPack> queued() {
        return new ScheduledDataDbOperation(app).selectAllData();
    }

    @Test
    public void notificationPushReachesTheHostAppButIsNotShownAsItsTitleIsHidden() {
        fcmService().onMessageReceived(push("pushe", "t1", "{}"));

        // NotificationController hands the content to the host app; the title, read from the
        // hidden key, is null, so no notification is posted
        Intent content = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName(), content.getPackage());
        assertNotNull(content.getBundleExtra("messageContent"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void receiversPushIsQueuedAndFlushedUpstreamUnlessTheCourierIsAnotherOne() {
        fcmService().onMessageReceived(push("another", "t4", "{}"));
        assertTrue(queued().isEmpty());
        assertEquals(0, StatsCollector.get(app, StatsCollector.STAT_RECV_MESSAGES));

        // a message that fails (here the update version read from the hidden key is no number)
        // does not keep the push's other messages from being handled
        RemoteMessage push = push("pushe", "t4", "{}");
        push.getData().put("t1", "{\"\":\"x\"}");
        fcmService().onMessageReceived(push);
        assertEquals(1, StatsCollector.get(app, StatsCollector.STAT_BAD_RECV_MESSAGES));
        assertEquals(1, queued().get(Constants.getVal("")).size());

        assertEquals(Result.SUCCESS, new FlushDBTask().runTask(app, null));
        assertEquals(1, outbox.size());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void subscriptionPushesStopAtTheirHiddenKeys() {
        // the topic list and the delivery flag stand under the same key: a list is no flag
        fcmService().onMessageReceived(push("pushe", "t3", "{\"\":[\"news\",\"sport\"]}"));
        assertEquals(1, StatsCollector.get(app, StatsCollector.STAT_BAD_RECV_MESSAGES));
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());

        // a push that asks for delivery has its DeliveryMessage kept for UpstreamSendTask, which
        // reads the message's direction from the key that its id overwrote, and gives up
        fcmService().onMessageReceived(push("pushe", "t3", "{\"\":\"true\"}"));
        assertEquals(1, StatsCollector.get(app, StatsCollector.STAT_SENT_DELIVERIES));
        assertEquals(Collections.singletonList(Result.FAIL), runScheduled(app, UpstreamSendTask.class));
        assertTrue(outbox.isEmpty());
    }

    @Test
    public void upstreamMessageWithASendErrorIsSentAgainAndAnAckedOneIsNot() {
        FcmService service = fcmService();
        SendManager.getInstance(app).send(Constants.getVal(""), "first");
        new FlushDBTask().runTask(app, null);
        SendManager.getInstance(app).send(Constants.getVal(""), "second");
        new FlushDBTask().runTask(app, null);
        RemoteMessage acked = outbox.get(0);
        RemoteMessage failed = outbox.get(1);

        service.onMessageSent(acked.getMessageId());
        service.onSendError(failed.getMessageId(), new IOException("SERVICE_NOT_AVAILABLE"));
        service.onSendError(acked.getMessageId(), new IOException("SERVICE_NOT_AVAILABLE"));

        assertEquals(3, outbox.size());
        assertEquals(failed.getData(), outbox.get(2).getData());
        assertNotEquals(failed.getMessageId(), outbox.get(2).getMessageId());
    }

    /** Makes a stored upstream message two days old */
    private void ageTwoDays(String messageId) {
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL(
                "UPDATE _upstream_n_notif_table SET msg_create_time = ? WHERE gcm_msg_id = ?",
                new Object[]{System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L, messageId});
    }

    @Test
    public void upstreamMessageLeftUnackedForTwoDaysIsSentAgainThenRemovedByTheFlush() {
        // a message sent again once keeps its try count under the hidden key, where the retry reads it
        Pack retried = new Pack();
        retried.putInt(Constants.getVal(""), 1);
        NotifAndUpstreamMsgsDbOperation dbOperation = NotifAndUpstreamMsgsDbOperation.getInstance(app);
        dbOperation.open();
        dbOperation.insertMsg(retried, "old");
        ageTwoDays("old");

        assertEquals(Result.SUCCESS, new FlushDBTask().runTask(app, null));

        assertEquals(1, outbox.size());
        assertNull(dbOperation.findMsg("old"));
        assertEquals(2, dbOperation.findMsg(outbox.get(0).getMessageId()).getInt(Constants.getVal(""), 0));
    }

    @Test
    public void outdatedMessageThatTheRetryCannotReadDoesNotStopTheFlush() {
        // a flushed message holds its data list under the hidden key of the try count
        SendManager.getInstance(app).send(Constants.getVal(""), "old");
        new FlushDBTask().runTask(app, null);
        String oldId = outbox.get(0).getMessageId();
        ageTwoDays(oldId);
        SendManager.getInstance(app).send(Constants.getVal(""), "new");

        assertEquals(Result.SUCCESS, new FlushDBTask().runTask(app, null));

        assertEquals(2, outbox.size());
        assertTrue(queued().isEmpty());
        NotifAndUpstreamMsgsDbOperation dbOperation = NotifAndUpstreamMsgsDbOperation.getInstance(app);
        assertNotNull(dbOperation.findMsg(oldId));
        dbOperation.removeMsgByMsgId(oldId);
    }

    @Test
    public void userSentryConfigPushKeepsItsDsnWhereLoggerReadsIt() {
        // the DSN and the percent share one hidden key, so that no push carries a DSN that the
        // factory keeps: the DSN is set on the message that the factory builds
        String dsn = "http://pubkey:secret@127.0.0.1:9000/7";
        DownstreamMessage.Type type = DownstreamMessage.Type.CONFIG_USER_SENTRY;
        DownstreamMessageFactory factory = type.getMessageFactory();
        ReflectionHelpers.setField(type, "mMessageFactory", new UserSentryConfigMessage.Factory() {
            @Override
            public DownstreamMessage buildMessage(Pack pack) {
                DownstreamMessage message = super.buildMessage(pack);
                ReflectionHelpers.setField(message, "userDsnUrl", dsn);
                return message;
            }
        });
        try {
            fcmService().onMessageReceived(push("pushe", "t16", "{}"));
        } finally {
            ReflectionHelpers.setField(type, "mMessageFactory", factory);
        }

        assertEquals(dsn, KeyStore.getInstance(app).getString("user_sentry_report_dsn", null));
    }
}
