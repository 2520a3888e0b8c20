/*
 * Drives registration in two steps. register schedules FcmRegisterTask to get a token, and
 * onGCMRegisterComplete stores a new or unsynced token as TOKEN_RECEIVED and schedules
 * ServerRegisterTask. handleUpstreamMessageResponse reads the server's reply to mark the token
 * TOKEN_SYNCED or to retry. Once the token is synced, every collection type is collected at once
 * and then started, along with a database flush. The token and its state live in the shared
 * SenderInfo instance.
 */
package co.ronash.pushe.controller.controllers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.collection.CollectionManager;
import co.ronash.pushe.collection.CollectionType;
import co.ronash.pushe.controller.ResponseApiController;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.ResponseMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.task.PusheAsyncTask;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.task.tasks.FcmRegisterTask;
import co.ronash.pushe.task.tasks.FlushDBTask;
import co.ronash.pushe.task.tasks.ServerRegisterTask;
import co.ronash.pushe.topic.TopicSubscriber;

public class RegisterController implements ResponseApiController {

    private static final String APP_VERSION_KEY = "$latest_registered_version";

    private Context mContext;

    public RegisterController(Context context) {
        mContext = context;
    }

    public void register() {
        TaskManager.getInstance(mContext).scheduleTask(FcmRegisterTask.class);
    }

    /**
     * Clears the stored token and its state; a later onGCMRegisterComplete then treats any token
     * as new, since it compares against null.
     */
    public void invalidateRegistration() {
        SenderInfo.getInstance(mContext).setToken(null);
        SenderInfo.getInstance(mContext).setTokenState(SenderInfo.NO_TOKEN);
    }

    public boolean needsRegistration() {
        return !SenderInfo.getInstance(mContext).isRegistrationComplete();
    }

    /**
     * Stores the app's versionCode under APP_VERSION_KEY; if the package lookup fails, nothing is
     * written and the old value stays.
     */
    private void updateLatestRegisteredVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Retrieving application package info failed");
        }
        if (packageInfo != null) {
            KeyStore.getInstance(mContext).putInt(APP_VERSION_KEY,
                    packageInfo.versionCode);
        }
    }

    private int getLatestRegisteredVersion() {
        // Returns 0 when no version has been stored yet.
        return KeyStore.getInstance(mContext).getInt(APP_VERSION_KEY, 0);
    }

    /**
     * The token must be non-null because equals is called on it. If the token is the same and
     * already synced, only the version is updated. If it is the same but not synced, the state is
     * reset and server registration is scheduled again. A new token also subscribes to the
     * broadcast topic.
     */
    public void onGCMRegisterComplete(String token) {

        String previousToken = SenderInfo.getInstance(mContext).getToken();
        if (!token.equals(previousToken)) {
            subscribeToBroadcastTopic();
        }
        if (SenderInfo.getInstance(mContext).getTokenState() != SenderInfo.TOKEN_SYNCED ||
                !token.equals(previousToken)) {
            SenderInfo.getInstance(mContext).setToken(token);
            SenderInfo.getInstance(mContext).setTokenState(SenderInfo.TOKEN_RECEIVED);
            TaskManager.getInstance(mContext).scheduleTask(ServerRegisterTask.class);
        }
        // Update latest registered version
        updateLatestRegisteredVersion();
    }

    public void subscribeToBroadcastTopic() {
        new TopicSubscriber(mContext).subscribeToChannel("broadcast");
    }

    @Override
    public void handleUpstreamMessageResponse(ResponseMessage message) {
        if(!UpstreamMessage.Type.REGISTER.equals(message.getMessageType()))
            return;

        // A repeated reply after syncing is ignored, so the collection and flush work below does
        // not run again until the state leaves TOKEN_SYNCED.
        if (SenderInfo.getInstance(mContext).getTokenState() == SenderInfo.TOKEN_SYNCED)
            return;

        // Status 0 means success; status 1 drops back to TOKEN_RECEIVED and schedules another
        // server registration; any other status changes nothing.
        if (message.getStatus() == 0) {
            SenderInfo.getInstance(mContext).setTokenState(mContext, SenderInfo.TOKEN_SYNCED);
            Log.i("Pushe", "Successfully registered to pushe");

            RunAllTasks();
            ScheduleAllTasks();

        } else if (message.getStatus() == 1){
            SenderInfo.getInstance(mContext).setTokenState(mContext, SenderInfo.TOKEN_RECEIVED);
            TaskManager.getInstance(mContext).scheduleTask(ServerRegisterTask.class);
        }
    }

    /**
     * Runs through TaskManager off the calling path: one immediate collection for each
     * CollectionType, then a direct run of FlushDBTask.
     */
    private void RunAllTasks() {
        TaskManager.getInstance(mContext).asyncTask(new PusheAsyncTask() {
            @Override
            public void run(Context context) {
                for (CollectionType collectionType : CollectionType.values())
                    CollectionManager.getInstance().collectNow(context, collectionType);
                new FlushDBTask().runTask(mContext, null);
            }
        });
    }

    /**
     * Starts collection for each type and schedules FlushDBTask rather than running it.
     */
    private void ScheduleAllTasks() {
        TaskManager.getInstance(mContext).asyncTask(new PusheAsyncTask() {
            @Override
            public void run(Context context) {
                for (CollectionType collectionType : CollectionType.values())
                    CollectionManager.getInstance().startCollection(context, collectionType);
                TaskManager.getInstance(context).scheduleTask(FlushDBTask.class);
            }
        });
    }
}
