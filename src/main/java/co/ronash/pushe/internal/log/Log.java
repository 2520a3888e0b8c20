package co.ronash.pushe.internal.log;

import android.text.TextUtils;

import java.util.IllegalFormatException;

/**
 * A captured log, handed to each registered {@link LogHandler}
 */
public class Log {
    private String mCulprit;
    private String mMessage;
    private Throwable mException;
    private long mTimestamp;
    private LogLevel mLogLevel;
    private Object[] mParams;
    private LogData mLogData;
    private boolean mPusheError;

    /**
     * The setters return this so that a log can be built in one chain.
     */
    public Log setCulprit(String culprit) {
        mCulprit = culprit;
        return this;
    }

    public Log setMessage(String message) {
        mMessage = message;
        return this;
    }

    public Log setException(Throwable exception) {
        mException = exception;
        return this;
    }

    public Log setTimestamp(long timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public Log setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
        return this;
    }

    public Log setParams(Object[] params) {
        mParams = params;
        return this;
    }

    public Log setLogData(LogData logData) {
        mLogData = logData;
        return this;
    }

    public Log setPusheError(boolean pusheError) {
        mPusheError = pusheError;
        return this;
    }

    public String getCulprit() {
        return mCulprit;
    }

    public Throwable getException() {
        return mException;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public LogLevel getLogLevel() {
        return mLogLevel;
    }

    public LogData getLogData() {
        return mLogData;
    }

    public boolean isPusheError() {
        return mPusheError;
    }

    /**
     * @return the message formatted with the params; without a message (some callers pass
     * it among the params), the params joined
     */
    public String getFormatedMessage() {
        if (mMessage == null)
            return mParams == null ? "" : TextUtils.join(" ", mParams);
        // Without params the message is not formatted, so a '%' in it stays as written.
        if (mParams == null || mParams.length == 0)
            return mMessage;
        try {
            return String.format(mMessage, mParams);
        } catch (IllegalFormatException e) {
            // a message with a stray '%' is given as it is
            return mMessage;
        }
    }
}
