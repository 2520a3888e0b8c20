package co.ronash.pushe.action.actions;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.activities.PopupDialogActivity;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PackBundler;

public class DialogAction extends Action {

    private Pack mData;

    @Override
    public void execute(Context context) {
        if (!PopupDialogActivity.isDialogShowing()) {

            PopupDialogActivity.setDialogShowing(true);
            Intent i = new Intent(context, PopupDialogActivity.class);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            i.putExtras(PackBundler.packToBundle(mData));
            i.setAction(Constants.getVal(""));

            context.startActivity(i);
        }
    }

    @Override
    public ActionType getActionType() {
        return ActionType.DIALOG;
    }

    @Override
    public Pack toPack() {
        Pack ret = super.toPack();
        ret.putAll(mData);
        return ret;
    }


    public static class Factory extends ActionFactory {
        @Override
        public Action buildAction(Pack acData) {
            DialogAction action = new DialogAction();
            action.mData = new Pack(acData);
            return action;
        }
    }
}
