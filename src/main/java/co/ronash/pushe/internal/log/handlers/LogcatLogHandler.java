/*
 * Sends each log record to Android logcat under the tag "Pushe", choosing the logcat level from
 * the record's level. For DEBUG through ERROR, the formatted message is followed by a newline and
 * then the record's data as JSON. FATAL goes to wtf with the record's exception and no data. Any
 * other level is logged as an error that names the bad level.
 */
package co.ronash.pushe.internal.log.handlers;

import android.content.Context;

import co.ronash.pushe.internal.log.Log;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.LogHandler;
import co.ronash.pushe.util.Pack;

public class LogcatLogHandler implements LogHandler {

    // Logger makes the handlers named in log_handlers with a Context
    public LogcatLogHandler(Context context) {
    }

    @Override
    public void onLog(Log log) {
        switch(log.getLogLevel()) {
            case DEBUG:
                android.util.Log.d("Pushe", log.getFormatedMessage()+
                        '\n'+getLogData(log.getLogData()));
                break;
            case INFO:
                android.util.Log.i("Pushe", log.getFormatedMessage()+
                        '\n'+getLogData(log.getLogData()));
                break;
            case WARNING:
                android.util.Log.w("Pushe", log.getFormatedMessage() +
                        '\n' + getLogData(log.getLogData()));
                break;
            case ERROR:
                android.util.Log.e("Pushe", log.getFormatedMessage() +
                        '\n' + getLogData(log.getLogData()));
                break;
            case FATAL:
                // FATAL is the only level whose exception is passed on for the stack trace, and
                // its key/value data is dropped.
                android.util.Log.wtf("Pushe", log.getFormatedMessage(),
                        log.getException());
                break;
            default:
                android.util.Log.e("Pushe",
                        " LogcatLogHandler(): logLevel is not valid:" + log.getLogLevel(),
                        log.getException());
                break;
        }
    }

    /**
     * With null data this returns an empty string, so the logged text ends in a bare newline.
     * Otherwise each key's value is copied as a string into a fresh Pack, and the Pack's JSON form
     * is returned.
     */
    private String getLogData(LogData logData) {
        if (logData == null)
            return "";
        Pack logDataPack = new Pack();
        for(String key: logData.toMap().keySet())
            logDataPack.putString(key, logData.get(key));
        return logDataPack.toJson();
    }

}
