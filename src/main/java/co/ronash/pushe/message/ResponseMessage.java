/*
 * Holds a server's answer to an upstream message, and always reports the downstream direction.
 * Factory.buildResponse reads the message id, status, error and the upstream message's type code
 * from a Pack. A missing or non-numeric status is stored as a negative sentinel so that a response
 * is still built. A missing, non-numeric or unknown type code makes the factory log a warning and
 * return null.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.util.Pack;

public class ResponseMessage extends Message {

    /**
     * Sentinel statuses: -1 when the pack has no status and -2 when it is not an integer, so
     * callers can tell the two cases apart.
     */
    private static final int MISSING_STATUS = -1;
    private static final int INVALID_STATUS = -2;

    private int mStatus;
    private UpstreamMessage.Type mMessageType;
    private String mError;

    public ResponseMessage() {

    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        this.mError = error;
    }

    public UpstreamMessage.Type getMessageType() {
        return mMessageType;
    }

    public void setMessageType(UpstreamMessage.Type type) {
        this.mMessageType = type;
    }

    @Override
    public MessageDirection getMessageDirection() {
        return MessageDirection.DOWNSTREAM;
    }

    public static class Factory {

        public ResponseMessage buildResponse(Pack dataPack) {
            ResponseMessage resp = new ResponseMessage();

            resp.setMessageId(dataPack.getString(Constants.getVal(""), null));

            String statusString = dataPack.getString(Constants.getVal(""), null);
            if (statusString == null) {
                // The sentinel is turned into text so it goes through the same parse below; "-1"
                // parses cleanly, giving status -1.
                statusString = String.valueOf(MISSING_STATUS);
                Logger.error(null, "Missing status in response",
                        new LogData("Message ID", resp.getMessageId()));
            }
            try {
                resp.setStatus(Integer.parseInt(statusString));
            } catch (NumberFormatException e) {
                Logger.error(null, "Invalid status in response",
                        new LogData("Status", statusString, "Message ID", resp.getMessageId()));
                resp.setStatus(INVALID_STATUS);
            }

            resp.setError(dataPack.getString(Constants.getVal("")));

            int messageTypeCode;
            try {
                // A missing type value reaches parseInt as null and throws NumberFormatException,
                // so it also ends in a null return.
                messageTypeCode = Integer.parseInt(dataPack.getString(Constants.getVal("")));
            } catch (NumberFormatException e) {
                Logger.warning(null, "Invalid Message Type for Response message: %s",
                        dataPack.getString(Constants.getVal("")));
                return null;
            }

            // Codes that parse but match no upstream type give null here, and the whole response
            // is then discarded.
            UpstreamMessage.Type type = UpstreamMessage.Type.fromCode(messageTypeCode);
            if (type == null) {
                Logger.warning(null, "Response received for invalid message type",
                        new LogData("Message Type", dataPack.getString(Constants.getVal(""))));
                return null;
            }
            resp.setMessageType(type);

            return resp;
        }

    }

}
