package co.ronash.pushe.collection;

import android.content.Context;

import co.ronash.pushe.device.DeviceApplicationHelper;
import co.ronash.pushe.device.DeviceIDHelper;
import co.ronash.pushe.device.DeviceInfoHelper;
import co.ronash.pushe.internal.db.ScheduledDataDbOperation;
import co.ronash.pushe.message.upstream.ConstantDeviceDataUpStreamMessage;
import co.ronash.pushe.message.upstream.FloatingDeviceDataUpStreamMessage;
import co.ronash.pushe.message.upstream.RefactoredUpstreamMessage;
import co.ronash.pushe.message.upstream.SyncApplicationsUpstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessageFactory;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.task.tasks.CollectionTask;
import co.ronash.pushe.util.InsufficientPermissionsException;
import co.ronash.pushe.util.NetworkHelper;
import co.ronash.pushe.util.Pack;

/**
 * Collects device data into the scheduled data table, from which it is sent upstream
 */
public class CollectionManager {

    /**
     * Volatile for the double-checked locking in getInstance. Without it another thread could see
     * an instance that is not fully built.
     */
    private static volatile CollectionManager mInstance;

    private CollectionManager() {
    }

    public static CollectionManager getInstance() {
        if (mInstance == null) {
            synchronized (CollectionManager.class) {
                if (mInstance == null)
                    mInstance = new CollectionManager();
            }
        }
        return mInstance;
    }

    /**
     * Collects the data of a type once, as the upstream message that carries it
     */
    public void collectNow(Context context, CollectionType type) {
        UpstreamMessage message;
        // SYNC_APPS takes the default branch, as would any constant added later to CollectionType.
        switch (type) {
            case CONSTANT_DEVICE_DATA:
                message = dataMessage(new ConstantDeviceDataUpStreamMessage(), getConstantData(context));
                break;
            case FLOATING_DEVICE_DATA:
                message = dataMessage(new FloatingDeviceDataUpStreamMessage(), getFloatingData(context));
                break;
            default:
                message = new SyncApplicationsUpstreamMessage.Factory().buildMessage(context,
                        new DeviceApplicationHelper(context).getInstalledApplications());
                break;
        }
        // The message's type code, as a string, is stored with its pack, so rows of different
        // types share the table.
        new ScheduledDataDbOperation(context).insertToCollection(message.toPack(),
                String.valueOf(message.getMessageType().getTypeCode()));
    }

    /**
     * Has the data of a type collected periodically
     */
    public void startCollection(Context context, CollectionType type) {
        Pack data = new Pack();
        // The type travels by its enum name. A task scheduled before a constant is renamed would
        // carry a name that no longer exists.
        data.putString(CollectionTask.COLLECTION_TYPE, type.name());
        TaskManager.getInstance(context).scheduleTask(CollectionTask.class, data);
    }

    private UpstreamMessage dataMessage(RefactoredUpstreamMessage message, Pack data) {
        // Each collection gets a fresh message id, so two collections of one type are separate
        // messages.
        message.setMessageId(UpstreamMessageFactory.generateMsgId());
        message.setData(data);
        return message;
    }

    private Pack getConstantData(Context context) {
        DeviceInfoHelper deviceInfo = new DeviceInfoHelper(context);
        Pack pack = new Pack();
        pack.putString("device_id", new DeviceIDHelper(context).getDeviceId());
        pack.putString("brand", deviceInfo.getDeviceBrand());
        pack.putString("model", deviceInfo.getDeviceModel());
        pack.putString("os_version", deviceInfo.getOSVersion());
        pack.putString("media", deviceInfo.getDeviceMedia().name());
        return pack;
    }

    private Pack getFloatingData(Context context) {
        Pack pack = new Pack();
        // Without the permission to read the network state, only the network key is left out and
        // the operators are still collected.
        try {
            pack.putString("network", NetworkHelper.getNetworkTypeName(context));
        } catch (InsufficientPermissionsException ignored) {
        }
        pack.putString("operator", NetworkHelper.getOperatorName(context));
        pack.putString("operator_2", NetworkHelper.getSecondOperatorName(context));
        return pack;
    }
}
