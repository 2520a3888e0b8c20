/*
 * Builds a permission-dialog message whose texts, icon, flags and terms version come from a JSON
 * document downloaded over HTTPS. The download address is carried in the received data. The
 * Factory reads that address, fetches and parses the document in readT27Json, and copies its
 * fields into the message. The getters only expose those values afterwards.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.util.Pack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Asks the user for permission; the dialog texts are read from a JSON document at the given address.
 */
public class AskUserPermissionMessage extends DownstreamMessage {

    public AskUserPermissionMessage() {
    }

    private String privacyMsg;
    private String privacyTitle;
    private String dialogIcon;
    private boolean showAnyway;
    private int termsVersion;
    private String okBtnTxt;
    private String cancelBtnTxt;
    private boolean setGetImeiOff;

    @Override
    public Type getMessageType() {
        return Type.ASK_IMEI_PERMISSION;
    }

    public String getPrivacyMsg() {
        return privacyMsg;
    }

    public String getPrivacyTitle() {
        return privacyTitle;
    }

    public String getDialogIcon() {
        return dialogIcon;
    }

    public boolean isShowAnyway() {
        return showAnyway;
    }

    public int getTermsVersion() {
        return termsVersion;
    }

    public String getOkBtnTxt() {
        return okBtnTxt;
    }

    public String getCancelBtnTxt() {
        return cancelBtnTxt;
    }

    public boolean isSetGetImeiOff() {
        return setGetImeiOff;
    }


    public static class Factory extends DownstreamMessageFactory{

        @Override
        public DownstreamMessage buildMessage(Pack data) {

            /**
             * We should read response object from the t27 json response
             * **/
            String t27Url = data.getString(Constants.getVal(""), "");
            AskUserPermissionMessage message = new AskUserPermissionMessage();

            // An absent or empty address skips the download, so the message keeps Java defaults:
            // null strings, false flags and a terms version of zero.
            if (t27Url != null && !t27Url.isEmpty()) {
                // This runs a blocking HTTPS request on the calling thread. On failure the
                // returned pack is empty, so the reads below find no keys.
                Pack t27JsonObject = readT27Json(t27Url);
                message.privacyMsg = t27JsonObject.getString(Constants.getVal(""));
                message.privacyTitle = t27JsonObject.getString(Constants.getVal(""));
                // From here on each read supplies a fallback for a missing key: empty text, false
                // for the flags and -1 for the terms version.
                message.dialogIcon = t27JsonObject.getString(Constants.getVal(""), "");
                message.showAnyway = t27JsonObject.getBool(Constants.getVal(""), false);
                message.termsVersion = t27JsonObject.getInt(Constants.getVal(""), -1);
                message.okBtnTxt = t27JsonObject.getString(Constants.getVal(""), "");
                message.cancelBtnTxt = t27JsonObject.getString(Constants.getVal(""), "");
                message.setGetImeiOff = t27JsonObject.getBool(Constants.getVal(""), false);


            }

            return message;
        }

        /**
         * Downloads the document at address and parses it with Pack.fromJson. Exceptions are
         * caught, and the result stays an empty Pack when the address is malformed, the connection
         * fails or parsing throws.
         */
        private Pack readT27Json(String address) {
            Pack returnItem = new Pack();
            URL url;
            HttpsURLConnection connection = null;
            try {
                url = new URL(address);
                // The cast makes this HTTPS only: an address with another scheme throws
                // ClassCastException, which the generic catch logs.
                connection = (HttpsURLConnection) url.openConnection();
                connection.connect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a newline is added back after each line.
                    sb.append(line + "\n");
                }
                reader.close();
                returnItem = Pack.fromJson(sb.toString());

            } catch (MalformedURLException e) {
                // invalid address: return the empty pack
            } catch (IOException e) {
                // connection problem
                Logger.warning("", e);

            } catch (Exception e) {
                Logger.warning("", e);

            } finally {
                // connection stays null if URL parsing or opening failed, so disconnect runs only
                // for an opened connection.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            return returnItem;
        }
    }
}
