/*
 * Drives registration from the token state stored in SenderInfo. With no token it starts
 * registration through RegisterController; with a received but unsynced token it sends the token
 * upstream and asks to be rescheduled; with a synced token it is done. Any other state is logged
 * and fails.
 */
package co.ronash.pushe.task.tasks;

import android.content.Context;
import android.util.Log;

import co.ronash.pushe.Constants;
import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.upstream.RegisterUpstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessageFactory;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.options.SingletonTask;
import co.ronash.pushe.util.Pack;

@SingletonTask
public class ServerRegisterTask implements PusheTask {
    @Override
    public Result runTask(Context context, Pack data) {
        SenderInfo senderInfo = SenderInfo.getInstance(context);

        int tokenState = senderInfo.getTokenState();

        RegisterController controller = new RegisterController(context);
        switch (tokenState) {
            case SenderInfo.NO_TOKEN:
                controller.register();
                return Result.SUCCESS;
            case SenderInfo.TOKEN_RECEIVED:
                sendTokenSync(context);
                // RESCHEDULE comes back whether or not the send worked, so the next run checks the
                // token state again.
                return Result.RESCHEDULE;
            case SenderInfo.TOKEN_SYNCED:
                return Result.SUCCESS;
        }

        Logger.error("Invalid value for Sender Info Token State: %d", tokenState);
        return Result.FAIL;
    }

    //Used for token_state 1
    private void sendTokenSync(Context context) {
        final String firebaseToken = SenderInfo.getInstance(context).getToken();
        // A missing token drops the state back to NO_TOKEN, so the run after the RESCHEDULE above
        // calls register instead of syncing.
        if (firebaseToken == null){
            SenderInfo.getInstance(context).setTokenState(SenderInfo.NO_TOKEN);
            return;
        }
        RegisterUpstreamMessage registerUpstreamMessage = new RegisterUpstreamMessage.Factory()
                .buildUpstreamMessage(context);
        try {
            Log.i("Pushe", "Trying to register to Pushe");
            Pack upstreamPack = new Pack();
            // The pack nests the register message and adds the token and a freshly generated
            // message id, each under its own Constants key.
            upstreamPack.putPack(Constants.getVal(""), registerUpstreamMessage.toPack());
            upstreamPack.putString(Constants.getVal(""), firebaseToken);
            upstreamPack.putString(Constants.getVal(""), UpstreamMessageFactory.generateMsgId());

            UpstreamSender upstreamSender = new UpstreamSender(context);
            upstreamSender.attemptSend(upstreamPack);

        } catch (Exception ex) {
            // Send errors are only logged here and never reach runTask.
            final String msg = "Sending Upstream Message failed in ServerRegisterTask class - " + ex.getLocalizedMessage();
            Logger.warning(msg);
            Log.e("Pushe", "Sending upstream message failed", ex);

        }

    }
}
