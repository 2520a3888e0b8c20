package co.ronash.pushe.action;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

public abstract class Action {
    public abstract void execute(Context context);

    public abstract ActionType getActionType();

    public Pack toPack(){
        Pack packed = new Pack();
        packed.putString(Constants.getVal(""), getActionType().getCode());
        return packed;
    }

}
