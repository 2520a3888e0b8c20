package co.ronash.pushe.network;

import android.content.Context;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.internal.db.NotifAndUpstreamMsgsDbOperation;
import co.ronash.pushe.internal.log.StatsCollector;
import co.ronash.pushe.message.upstream.UpstreamMessageFactory;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PackBundler;
import co.ronash.pushe.util.PusheFailedException;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

/**
 * Sends a pack to the Pushe server as an FCM upstream message
 */
public class UpstreamSender {
    private Context mContext;

    public UpstreamSender(Context context) {
        mContext = context;
    }

    /**
     * Sends the pack, and keeps it until FCM acks it; GcmHandler sends it again on a send error.
     */
    public void attemptSend(Pack pack) throws IOException, PusheFailedException {
        String to = SenderInfo.getInstance(mContext).getSenderId() + "@gcm.googleapis.com";
        String messageId = UpstreamMessageFactory.generateMsgId();
        StatsCollector.increment(mContext, StatsCollector.STAT_SEND_ATTEMPTS);
        FirebaseMessaging.getInstance().send(
                new RemoteMessage(null, to, messageId, PackBundler.packToStringMap(pack)));
        NotifAndUpstreamMsgsDbOperation dbOperation = NotifAndUpstreamMsgsDbOperation.getInstance(mContext);
        dbOperation.open();
        dbOperation.insertMsg(pack, messageId);
        StatsCollector.increment(mContext, StatsCollector.STAT_SENT_MESSAGES);
    }
}
