/*
 * Forwards Firebase Cloud Messaging callbacks to GcmHandler and RegisterController after setting
 * up the logger and the default exception catcher for the stored context. Every public method
 * repeats that setup, so any of them can be the first call made in a fresh process. Exceptions
 * thrown inside a handler are printed and swallowed rather than rethrown to the messaging service
 * that invoked it.
 */
package co.ronash.pushe.fcm;

import android.content.Context;

import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.internal.log.ExceptionCatcher;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.network.GcmHandler;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmHandlerImpl {
    private Context mContext;
    private GcmHandler mGcmHandler;

    public FcmHandlerImpl(Context context) {
        mContext = context;
        mGcmHandler = new GcmHandler(mContext);
    }

    /**
     * A new token triggers a full re-registration through RegisterController. The token itself is
     * only logged, not passed along.
     */
    public void onNewToken(String newToken) {
        try {
            Logger.initialize(mContext);
            ExceptionCatcher.makePusheDefaultExceptionCatcher(mContext);
            Logger.info("Firebase token received", new LogData("Token", newToken));
            new RegisterController(mContext).register();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the data payload has a courier entry equal to the expected marker, so
     * the caller can tell whether this library owns the message. Other messages are left
     * untouched. The flag is set before forwarding, so if GcmHandler throws, true is still
     * returned.
     */
    public boolean onMessageReceived(RemoteMessage message) {
        boolean isPushMsg = false;
        try {
            Logger.initialize(mContext);
            ExceptionCatcher.makePusheDefaultExceptionCatcher(mContext);
            Map<String, String> data = message.getData();
            if (data != null && "pushe".equals(data.get("courier"))) {
                isPushMsg = true;
            }
            if (isPushMsg) {
                mGcmHandler.onMessageReceived(message.getFrom(), message.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPushMsg;
    }

    public void onDeletedMessages() {
        try {
            Logger.initialize(mContext);
            ExceptionCatcher.makePusheDefaultExceptionCatcher(mContext);
            mGcmHandler.onDeletedMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onMessageSent(String messageId) {
        try {
            Logger.initialize(mContext);
            ExceptionCatcher.makePusheDefaultExceptionCatcher(mContext);
            mGcmHandler.onMessageSent(messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSendError(String messageId, Exception e) {
        try {
            Logger.initialize(mContext);
            ExceptionCatcher.makePusheDefaultExceptionCatcher(mContext);
            // Only the exception's message text reaches GcmHandler, not the exception object.
            mGcmHandler.onSendError(messageId, e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
