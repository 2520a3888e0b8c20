package co.ronash.pushe.action.actions;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.util.Pack;

/**
 * Opens the app: the default action of a notification
 */
public class AppAction extends Action {

    @Override
    public void execute(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            Logger.warning("The app has no launch activity to open");
            return;
        }
        // A context that is not an activity, such as a service or the application, can start an
        // activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.APP;
    }

    public static class Factory extends ActionFactory {
        @Override
        public Action buildAction(Pack acData) {
            // This action needs nothing from its pack, so acData is ignored.
            return new AppAction();
        }
    }
}
