package co.ronash.pushe.action.actions;

import android.content.Context;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.util.Pack;

public class CafeBazaarRateAction extends IntentAction{
    private final static String CAFE_BAZAAR_PACKAGE = "com.farsitel.bazaar";

    @Override
    public void execute(Context context){
        mData = "bazaar://details?id=" + context.getPackageName();
        super.execute(context);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.CAFE_BAZAAR_RATE;
    }


    public static class Factory extends ActionFactory {
        @Override
        public Action buildAction(Pack acData) {
            CafeBazaarRateAction action = new CafeBazaarRateAction();
            action.mAction = "android.intent.action.EDIT";
            action.mPackage = CAFE_BAZAAR_PACKAGE;
            return action;
        }
    }
}
