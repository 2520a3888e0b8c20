package co.ronash.pushe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.LogLevel;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.util.PusheFailedException;

public class SenderInfo {

    private static volatile SenderInfo mInstance;
    private Context mContext;

    public static final String TAG = "SenderInfo";

    private static final String TOKEN = "$token";
    private static final String INSTANCE_ID = "$instance_id";
    public static final String SENDER_ID = "$sender_id";
    private static final String TOKEN_STATE = "$token_state";
    public static final String APP_TOKEN = "$app_token";

    public static final int NO_TOKEN = 0;
    public static final int TOKEN_RECEIVED = 1;
    public static final int TOKEN_SYNCED = 2;


    private SenderInfo(Context context) throws NullPointerException{
        mContext = context;
    }

    public static SenderInfo getInstance(Context context) {

        if (mInstance == null) {
            synchronized (SenderInfo.class) {
                if (mInstance == null)
                    mInstance = new SenderInfo(context);
            }
        }

        //context may be changed each time we want the mInstance so
        //to not encounter with leaks we get the application Context each time.
        mInstance.mContext =  context.getApplicationContext();
        return mInstance;
    }

    public static String readSenderIdFromManifest(Context context) throws PusheFailedException {
        String token;

        try {

            String pkg = context.getPackageName();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);

            token = ai.metaData == null ? null : ai.metaData.getString("co.ronash.pushe.token");

        } catch (PackageManager.NameNotFoundException e) {
            throw new PusheFailedException("packageName " + context.getPackageName() + " can not be found");
        }

        if (token == null) {
            throw new PusheFailedException("provided token is null");
        }

        if (token.isEmpty()) {
            throw new PusheFailedException("provided token is empty");
        }

        String senderId = null;
        try{
            // the sender id is the part of the token after the first underscore
            if(token.contains("_"))
                senderId = token.split("_")[1];

        } catch (Exception e) {
            throw new PusheFailedException("provided token problem - bad token - " + e.getLocalizedMessage());
        }

        if (senderId == null) {
            throw new PusheFailedException("provided senderId is null");
        }


        if (senderId.isEmpty()) {
            throw new PusheFailedException("provided senderId is empty");
        }

        senderId = senderId.replaceAll("", "");

        try {
            Long.parseLong(senderId);
        }

        catch(NumberFormatException nfe) {
            throw new PusheFailedException("provided senderId is not a valid integer");
        }

        return  senderId;
    }


    public String getToken() {
        return KeyStore.getInstance(mContext).getString(TOKEN, null);
    }

    public void setToken(String token) {
        setToken(mContext, token);
    }

    public void setToken(Context context, String token) {
        KeyStore.getInstance(context).putString(TOKEN, token);
    }


    public int getTokenState() {
        return KeyStore.getInstance(mContext).getInt(TOKEN_STATE, NO_TOKEN);
    }

    public void setTokenState(int tokenState) {
        setTokenState(mContext, tokenState);
    }

    public void setTokenState(Context context, int tokenState) {
        KeyStore.getInstance(context).putInt(TOKEN_STATE, tokenState);
    }

    public String getSenderIdSimple() {
        try {
            return getSenderId();
        }
        catch (PusheFailedException ex) {
            return "";
        }
    }

    public String getSenderId() throws PusheFailedException {

        String senderIdFromSharedPref = KeyStore.getInstance(mContext).getString(SENDER_ID, null);
        if(!tokenIsValid(senderIdFromSharedPref)){

            String senderIdFromManifest = readSenderIdFromManifest(mContext);
            setSenderId(senderIdFromManifest);

            senderIdFromSharedPref = KeyStore.getInstance(mContext).getString(SENDER_ID, null);
            if(!tokenIsValid(senderIdFromSharedPref)){
                Logger.error("Check format of senderId from sharedPref failed - senderId is: " + senderIdFromSharedPref + " - set senderId with senderIdFromManifest",
                        new LogData("senderIdFromManifest", senderIdFromManifest));
                return senderIdFromManifest;
            }
            else{
                Logger.debug("senderId successfully retrieved from manifest and sharedPref");
                return senderIdFromSharedPref;
            }
        }
        else
            return senderIdFromSharedPref;

    }

    public static void updateSenderIdInKeystore() throws PusheFailedException {
        String senderIdFromManifest = readSenderIdFromManifest(mInstance.mContext);
        mInstance.setSenderId(senderIdFromManifest);
    }

    public void setSenderId(String senderId) {
        KeyStore.getInstance(mContext).putString(SENDER_ID, senderId);
    }

    public String getInstanceId() {
        return KeyStore.getInstance(mContext).getString(INSTANCE_ID, null);
    }

    public void setInstanceId(String instanceId) {
        setInstanceId(mContext, instanceId);
    }

    public void setInstanceId(Context context, String instanceId) {
        KeyStore.getInstance(mContext).putString(INSTANCE_ID, instanceId);
    }

    public void setAppToken(String appToken) {
        KeyStore.getInstance(mContext).putString(APP_TOKEN, appToken);
    }

    public String getAppId(){
        return mContext.getPackageName();
    }

    public boolean tokenIsValid(String senderId){
        return (senderId != null && !senderId.isEmpty());
    }

    public boolean isRegistrationComplete(){
        return getTokenState() == TOKEN_SYNCED;
    }

    private static LogLevel logLevel;

    public LogLevel getLogCatLevel(){
        ApplicationInfo ai;
        try {

            String pkg = mContext.getPackageName();
            ai = mContext.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        String str_log_level = ai.metaData.getString("pushe_log_level", "").toLowerCase();

        if ("debug".equals(str_log_level)) {
            logLevel = LogLevel.DEBUG;
        } else if ("info".equals(str_log_level)) {
            logLevel = LogLevel.INFO;
        } else if ("warning".equals(str_log_level)) {
            logLevel = LogLevel.WARNING;
        } else if ("error".equals(str_log_level)) {
            logLevel = LogLevel.ERROR;
        } else if ("fatal".equals(str_log_level)) {
            logLevel = LogLevel.FATAL;

        }


        return logLevel;
    }
}
