package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.options.DefaultOptions;
import co.ronash.pushe.task.options.SingletonTask;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PusheFailedException;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

/**
 * Gets the FCM token of the app's sender and hands it to the RegisterController
 */
@DefaultOptions(network = true)
@SingletonTask
public class FcmRegisterTask implements PusheTask {
    @Override
    public Result runTask(Context context, Pack data) {
        String token;
        try {
            token = FirebaseMessaging.getInstance().getToken(SenderInfo.getInstance(context).getSenderId());
        } catch (IOException | PusheFailedException e) {
            Logger.warning("Getting the FCM token failed - " + e.getLocalizedMessage());
            return Result.RESCHEDULE;
        }
        new RegisterController(context).onGCMRegisterComplete(token);
        return Result.SUCCESS;
    }
}
