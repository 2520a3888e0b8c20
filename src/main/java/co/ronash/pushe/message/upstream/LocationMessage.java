/*
 * Upstream message of type OPEN_APP reporting whether the app was opened, the public IP and the
 * network type name. It is built either from a stored pack or live from a Context, where
 * NetworkHelper supplies the IP and the network type. toPack writes the flag as a string and
 * leaves out the IP and the network type when they are null.
 */
package co.ronash.pushe.message.upstream;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.util.InsufficientPermissionsException;
import co.ronash.pushe.util.NetworkHelper;
import co.ronash.pushe.util.Pack;

public class LocationMessage extends UpstreamMessage {
    private boolean mAppOpened;
    private String mIpAddress;
    private String mNetworkType;

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        pack.putString(Constants.getVal(""), String.valueOf(mAppOpened));
        if (mIpAddress != null)
            pack.putString(Constants.getVal(""), mIpAddress);
        if (mNetworkType != null)
            pack.putString(Constants.getVal(""), mNetworkType);
        return pack;
    }

    @Override
    public Type getMessageType() {
        return Type.OPEN_APP;
    }

    public static class Factory extends UpstreamMessageFactory {
        @Override
        public LocationMessage buildMessage(Pack ps) {
            LocationMessage message = new LocationMessage();
            populateMessage(message, ps);
            // The flag round-trips as text: only the exact string "true" parses as true, and a
            // missing value defaults to "false".
            message.mAppOpened = "true".equals(ps.getString(Constants.getVal(""), "false"));
            message.mIpAddress = ps.getString(Constants.getVal(""), null);
            message.mNetworkType = ps.getString(Constants.getVal(""));
            return message;
        }

        public LocationMessage buildMessage(Context context, boolean appOpened) {
            LocationMessage message = new LocationMessage();
            populateMessage(message);

            message.mAppOpened = appOpened;

            // A failed IP lookup only logs a warning and leaves mIpAddress null, which toPack then
            // skips.
            NetworkHelper.PublicIpInfo publicIpInfo = NetworkHelper.getPublicIpAddressInfo();
            if (publicIpInfo != null) {
                message.mIpAddress = publicIpInfo.ip;
            } else {
                Logger.warning("Getting public ip info failed");
            }

            // Without the needed permission the exception is swallowed and the network type stays
            // null, so it is omitted from the pack.
            try {
                message.mNetworkType = NetworkHelper.getNetworkTypeName(context);
            } catch (InsufficientPermissionsException ignored) {
            }
            return message;
        }


    }
}
