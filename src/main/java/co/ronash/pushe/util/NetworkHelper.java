package co.ronash.pushe.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.Log;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.location.GeoManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {

    public static class PublicIpInfo {
        public String ip;
        public String isp;
    }

    public static PublicIpInfo getPublicIpAddressInfo(){
        for (Map.Entry<String,String> entry : Constants.PUBLIC_IP_API) {
            String url = Utility.decodeBase64(entry.getKey());
            String jsonKey = entry.getValue();

            BufferedReader in = null;
            HttpURLConnection urlConnection = null;
            try{
                URL obj = new URL(url);
                urlConnection = (HttpURLConnection) obj.openConnection();
                urlConnection.setConnectTimeout(2000);
                urlConnection.setReadTimeout(2000);
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                PublicIpInfo info = new PublicIpInfo();
                if(!jsonKey.isEmpty()){
                    //read entire content of input stream
                    StringWriter sw = new StringWriter();
                    char[] chars = new char[4096];
                    for (int len; -1 != (len = in.read(chars)); ) {
                        sw.write(chars, 0, len);
                    }
                    String bodyResponse = sw.toString();

                    //keep only the first json object of the response
                    bodyResponse = bodyResponse.substring(bodyResponse.indexOf('{'),bodyResponse.indexOf('}') + 1);
                    JSONObject responseJson = new JSONObject(bodyResponse);

                    if(responseJson.has(jsonKey))
                        info.ip = responseJson.getString(jsonKey);
                    if(responseJson.has(""))
                        info.isp = responseJson.getString("");
                }
                else{
                    //jsonKey == "" means that api response is raw string
                    info.ip = in.readLine();
                }
                Logger.info("Getting public ip info successfully:\n" + info.ip + "" + info.isp);
                return info;
            } catch (IOException e) {
                Logger.warning(new Log()
                        .setMessage("Getting public ip info failed - IOException - " + url + " - " + e.getLocalizedMessage())
                        .setException(e)
                        .setTimestamp((new Date()).getTime()));
            } catch (JSONException e) {
                Logger.warning(new Log()
                        .setMessage("Getting public ip info failed - JSONException - " + url + " - " + e.getLocalizedMessage())
                        .setException(e)
                        .setTimestamp((new Date()).getTime()));
            } catch (NullPointerException e) {
                Logger.warning(new Log()
                        .setMessage("Getting public ip info failed - NullPointerException - " + url + " - " + e.getLocalizedMessage())
                        .setException(e)
                        .setTimestamp((new Date()).getTime()));
            } catch (Exception e) {
                Logger.warning(new Log()
                        .setMessage("Getting public ip info failed -  - " + url + " - " + e.getLocalizedMessage())
                        .setException(e)
                        .setTimestamp((new Date()).getTime()));
            }
            finally {
                if(urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Gives information about wifi networks around and the connected wifi network
     */
    public static class WifiNetwork {
        private WifiManager wifi;

        /**
         * Requests wifi networks around
         * <br/>
         * <p>
         *     also attach longitude and latitude to result if user granted location perms
         * </p>
         * @param context current context
         * @return ListPack which includes networks if permission is granted, otherwise an empty ListPack
         */
        public ListPack requestWifiNetworks(Context context) {
            ListPack listPack = new ListPack();

            // permission denied
            if (!hasRequiredPermission(context))
                return listPack;

            Location location = null;
            synchronized (this) {
                try {
                    if (GeoManager.getInstance(context).isLocationEnabled() || GeoManager.getInstance(context).isLocationTurnedOn()) {
                        if (!GeoManager.getInstance(context).hasGoodLocation()) {
                            GeoManager.getInstance(context).requestLocation();
                            wait(5000);
                        }
                    }
                } catch (InsufficientPermissionsException e) {
                } catch (InterruptedException e) {
                }
            }
            try {
                location = GeoManager.getInstance(context).getLocation();
            } catch (InsufficientPermissionsException e) {
            }

            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final List<ScanResult> scanResults = wifi.getScanResults();

            try {
                for (int i = scanResults.size() - 1; i >= 0; --i) {
                    Pack pack = new Pack();

                    pack.putString(Constants.getVal(""), scanResults.get(i).SSID);
                    pack.putString(Constants.getVal(""), scanResults.get(i).BSSID);
                    pack.putInt(Constants.getVal(""), scanResults.get(i).level);
                    pack.putString(Constants.getVal(""), location != null ? String.valueOf(location.getLatitude()) : "0");
                    pack.putString(Constants.getVal(""), location != null ? String.valueOf(location.getLongitude()) : "0");
                    pack.putString(Constants.getVal(""), String.valueOf(System.currentTimeMillis()));

                    listPack.addPack(pack);
                }
            } catch (Exception e) {
            }

            return listPack;
        }

        /**
         * Checks for sufficient access to information about wifi networks
         * @param context current context
         * @return true if current application has enough permission to fetch wifi info otherwise false
         */
        public static boolean hasRequiredPermission(Context context) {
            return PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
        }

        /**
         * Gets information about current connected network
         * @param context current context
         * @return the connectedNetwork WifiInfo otherwise null if permission is denied
         */
        public static WifiInfo connectedNetworkStat(Context context) {
            // permission denied
            if (!hasRequiredPermission(context))
                return null;

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo();
        }
    }

    /**
     * Gets current user simcard operator name
     * @param context current context
     * @return operator name String
     */
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    /**
     * Gets current user second simcard operator name
     * @param context current context
     * @return operator name String
     */
    public static String getSecondOperatorName(Context context) {
        String secondOperator = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                if (subscriptionManager.getActiveSubscriptionInfoCount() == 2) {
                    SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoList().get(1);
                    secondOperator = subscriptionInfo.getCarrierName().toString();
                }
            }
        }
        catch (Exception e){
            Logger.warning(e.getMessage());
        }
        return secondOperator;
    }

    /**
     * Returns the radio technology type of the current data connection
     * (cellular).
     */
    public static int getDataNetworkType(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        return manager.getNetworkType();
    }

    /**
     * Gets connected network name
     * @param context current context
     * @return the name of connected network
     */
    public static String getNetworkTypeName(Context context) throws InsufficientPermissionsException {
        try{
            if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)){
                throw new InsufficientPermissionsException(Manifest.permission.ACCESS_NETWORK_STATE);
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(wifi.isConnectedOrConnecting()) return Constants.getVal("");

            if(mobile.isConnectedOrConnecting())
                return getDataNetworkName(getDataNetworkType(context));

            return Constants.getVal("");
        }
        catch (Exception e){
            Logger.warning("couldn't get NetworkTypeName", e);
            return "couldn't get NetworkTypeName";
        }
    }

    private static String getDataNetworkName(int networkType) {
        switch (networkType) {
            /**
             * Current network is GPRS
             */
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "";
            /**
             * Current network is EDGE
             */
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "edge";
            /**
             * Current network is UMTS
             */
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "umts";
            /**
             * Current network is CDMA: Either IS95A or IS95B
             */
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "";
            /**
             * Current network is EVDO revision 0
             */
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "";
            /**
             * Current network is EVDO revision A
             */
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "";
            /**
             * Current network is 1xRTT
             */
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "";
            /**
             * Current network is HSDPA
             */
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "";
            /**
             * Current network is HSUPA
             */
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "hsupa";
            /**
             * Current network is HSPA
             */
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "hspa";
            /**
             * Current network is iDen
             */
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iden";
            /**
             * Current network is EVDO revision B
             */
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "";
            /**
             * Current network is LTE
             */
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "lte";
            /**
             * Current network is eHRPD
             */
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "";
            /**
             * Current network is HSPA+
             */
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "hspap";
            default:
                return "data";
        }
    }
}
