package co.ronash.pushe.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The SDK's FCM service: hands FCM's callbacks to FcmHandlerImpl
 */
public class FcmService extends FirebaseMessagingService {
    private FcmHandlerImpl mFcmHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, where the service is ready to serve as the handler's context. Every
        // callback below depends on it.
        mFcmHandler = new FcmHandlerImpl(this);
    }

    @Override
    public void onNewToken(String token) {
        mFcmHandler.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        mFcmHandler.onMessageReceived(message);
    }

    @Override
    public void onDeletedMessages() {
        mFcmHandler.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String messageId) {
        mFcmHandler.onMessageSent(messageId);
    }

    @Override
    public void onSendError(String messageId, Exception exception) {
        mFcmHandler.onSendError(messageId, exception);
    }
}
