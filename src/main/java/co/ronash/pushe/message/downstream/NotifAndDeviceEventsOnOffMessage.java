/*
 * Carries on/off switches for notifications and several device-event components, parsed from
 * received data. The Factory reads five text values. It matches each one case-insensitively
 * against the OFF and ON constants and stores the matching constant itself. The paired Off/On
 * getters then compare the stored text exactly, and a switch whose received value matches neither
 * constant keeps its field initializer.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

/**
 * This is a Message from GCM containing types of offline notification and device events going to be on or off.
 */
public class NotifAndDeviceEventsOnOffMessage extends DownstreamMessage {
    public NotifAndDeviceEventsOnOffMessage() {
    }

    /**
     * These are the canonical stored values. The Factory ignores case when matching, but the
     * getters compare exactly, so the Factory must store the constant rather than the received
     * text.
     */
    public static final String OFF = "off";
    public static final String ON = "";

    /**
     * Each switch starts at its initializer and changes only when the Factory finds a recognized
     * value for its key.
     */
    private String setNotifVal = "";
    private String screenServiceVal = "";
    private String bootReceiverVal = "";
    private String connectivityReceiverVal = "";
    private String appChangeReceiverVal = "";




    @Override
    public Type getMessageType() {
        return Type.CONNECTIVITY_INFO;
    }

    /**
     * Example: a received value of "OFF" is stored as "off", so this returns true.
     */
    public boolean isSetNotifOff() {
        return OFF.equals(setNotifVal);
    }

    public boolean isSetNotifOn() {
        return ON.equals(setNotifVal);
    }

    public boolean isScreenServiceOff() {
        return OFF.equals(screenServiceVal);
    }

    public boolean isScreenServiceOn() {
        return ON.equals(screenServiceVal);
    }

    public boolean isBootReceiverOff() {
        return OFF.equals(bootReceiverVal);
    }

    public boolean isBootReceiverOn() {
        return ON.equals(bootReceiverVal);
    }

    public boolean isConnectivityReceiverOff() {
        return OFF.equals(connectivityReceiverVal);
    }

    public boolean isConnectivityReceiverOn() {
        return ON.equals(connectivityReceiverVal);
    }

    public boolean isAppChangeReceiverOff() {
        return OFF.equals(appChangeReceiverVal);
    }
    public boolean isAppChangeReceiverOn() {
        return ON.equals(appChangeReceiverVal);
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack data) {
            NotifAndDeviceEventsOnOffMessage message = new NotifAndDeviceEventsOnOffMessage();

            // A missing or unrecognized value, such as "maybe", matches neither branch and leaves
            // the field as initialized.
            String setNotifVal = data.getString(Constants.getVal(""), "");
            if (ON.equalsIgnoreCase(setNotifVal))
                message.setNotifVal = ON;
            else if (OFF.equalsIgnoreCase(setNotifVal))
                message.setNotifVal = OFF;

            String screenServiceVal = data.getString(Constants.getVal(""), "");
            if (ON.equalsIgnoreCase(screenServiceVal))
                message.screenServiceVal = ON;
            else if (OFF.equalsIgnoreCase(screenServiceVal))
                message.screenServiceVal = OFF;

            String bootRecevierVal = data.getString(Constants.getVal(""), "");
            if (ON.equalsIgnoreCase(bootRecevierVal))
                message.bootReceiverVal = ON;
            else if(OFF.equalsIgnoreCase(bootRecevierVal))
                message.bootReceiverVal = OFF;

            String appChangeRecevierVal = data.getString(Constants.getVal(""), "");
            if (ON.equalsIgnoreCase(appChangeRecevierVal))
                message.appChangeReceiverVal = ON;
            else if (OFF.equalsIgnoreCase(appChangeRecevierVal))
                message.appChangeReceiverVal = OFF;

            String connectivityRecevierVal = data.getString(Constants.getVal(""), "");
            if (ON.equalsIgnoreCase(connectivityRecevierVal))
                message.connectivityReceiverVal = ON;
            else if (OFF.equalsIgnoreCase(connectivityRecevierVal))
                message.connectivityReceiverVal = OFF;

            // Only the switch fields are set here; populateMessage is not called, so no message id
            // or delivery flag is read.
            return message;
        }
    }

}
