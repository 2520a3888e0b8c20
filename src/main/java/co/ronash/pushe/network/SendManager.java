package co.ronash.pushe.network;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.db.ScheduledDataDbOperation;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.task.tasks.FlushDBTask;
import co.ronash.pushe.task.tasks.UpstreamSendTask;
import co.ronash.pushe.util.Pack;

/**
 * The way upstream: data of a type waits in the scheduled data table until {@link FlushDBTask}
 * sends it all, and a whole message is kept in the message store for {@link UpstreamSendTask}
 */
public class SendManager {
    private static volatile SendManager mInstance;
    private Context mContext;

    private SendManager() {
    }

    public static SendManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SendManager.class) {
                if (mInstance == null)
                    mInstance = new SendManager();
            }
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public void send(String type, Pack data) {
        new ScheduledDataDbOperation(mContext).insertToCollection(data, type);
    }

    public void send(String type, String data) {
        new ScheduledDataDbOperation(mContext).insertToCollection(data, type);
    }

    public void send(UpstreamMessage message) {
        MessageStore.getInstance().storeUpstreamMessage(mContext, message.toPack(), message.getMessageId());
        Pack data = new Pack();
        data.putString(Constants.getVal(""), message.getMessageId());
        TaskManager.getInstance(mContext).scheduleTask(UpstreamSendTask.class, data);
    }
}
