package co.ronash.pushe.message;

public enum MessageAction {

    // Message action enumeration
    APP(""),
    URL(""),
    SYSTEM("");

    // Constructor
    MessageAction(String code) {
        mCode = code;
    }

    // Message action code
    private String mCode;

    /**
     * Get message action code
     *
     * @return message action code
     */
    public String getCode() {
        return mCode;
    }
}
