package co.ronash.pushe.action;

import co.ronash.pushe.util.Pack;

public abstract class ActionFactory {
    public abstract Action buildAction(Pack acData);
}
