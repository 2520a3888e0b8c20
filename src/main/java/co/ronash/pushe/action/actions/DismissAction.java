package co.ronash.pushe.action.actions;

import android.content.Context;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.util.Pack;

public class DismissAction extends Action{
    @Override
    public ActionType getActionType() {
        return ActionType.DISMISS;
    }

    @Override
    public void execute(Context context) {

    }

    public static class Factory extends ActionFactory{
        @Override
        public Action buildAction(Pack acData) {
            return new DismissAction();
        }
    }
}
