package co.ronash.pushe.internal.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.util.Utility;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger {

    private static Logger mInstance;

    private Map<LogHandler, LogLevel> mLogHandlers = new HashMap<LogHandler, LogLevel>();
    private LogLevel mMinLogLevel = LogLevel.ERROR;
    private boolean mEnabled;
    private boolean initialized = false;

    private Logger() {

    }

    /**
     * Use this method to get Logger instance to log
     * Make sure to initialize logger before use
     *
     * @return Logger instance
     */
    public static Logger getInstance() {
        if (mInstance == null)
            initialize(null);
        return mInstance;
    }

    /**
     * Sets up crash reporting and implicitly sets the log handlers by reading from the
     * raw resource log_handlers. The json file should be like this:
     * {
     "logHandlers" : [
     {
     "logLevel" : "error",
     "logHandlerClass" : "co.ronash.pushe.internal.log.SentryLogHandler"

     },
     {
     "logLevel" : "info",
     "logHandlerClass" : "co.ronash.pushe.internal.log.handlers.LogcatLogHandler"

     }
     ]
     }
     *
     * @param context context used for initialization; if null, only the instance is created
     */

    public static synchronized void initialize(Context context) {
        if (mInstance == null)
            mInstance = new Logger();
        if (!mInstance.initialized && context != null) {
            mInstance.initializeSentry(context);
            mInstance.initializeHandlers(context);
            mInstance.initialized = true;
        }
    }

    private void initializeSentry(Context context) {
        try {
            ExceptionCatcher.getInstance(context).setDefaultUncaughtExcepHandler(Thread.getDefaultUncaughtExceptionHandler());
            String dsn = KeyStore.getInstance(context).getString("user_sentry_report_dsn", null);
            if (dsn == null || dsn.isEmpty())
                dsn = KeyStore.getInstance(context).getString("user_sentry_report_manifest_dsn", null);
            if (dsn == null || dsn.isEmpty())
                dsn = readDsnFromManifestToKeyStore(context);
            if (dsn == null || !dsn.startsWith("http"))
                dsn = null;
            if (dsn != null)
                Sentry.init(context, dsn);
            ExceptionCatcher.makePusheDefaultExceptionCatcher(context);

        } catch (Exception e) {
            android.util.Log.e("Pushe", "Error occurred while initializing Pushe", e);
        }
    }

    private String readDsnFromManifestToKeyStore(Context context) {
        String dsn = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            dsn = bundle.getString("co.ronash.pushe.cr");

        } catch (Exception e) {
            android.util.Log.e("Pushe", "Initializing Crash-Reporter failed.", e);
        }
        if (dsn == null || dsn.isEmpty())
            return null;
        dsn = Utility.decodeBase64(dsn);
        KeyStore.getInstance(context).putString("user_sentry_report_manifest_dsn", dsn);
        return dsn;
    }

    /**
     * Use this method to globally log a specific log
     *
     * @param log the log to be logged
     */
    public static void log(Log log) {
        getInstance().logGeneral(log);
    }

    /**
     * Use this method to globally log a specific log with specified level,
     * optional data, and an error message.
     *
     * @param logLevel the level of the log
     * @param message  the error message to be logged
     * @param data     optional {@link LogData}
     */
    public static void log(LogLevel logLevel, String message, LogData data) {
        getInstance().logGeneral(logLevel, message, data);
    }

    /**
     * Use this method to globally log a specific log with specified level,
     * optional data, and an error message. if there is any {@link Throwable}
     * in params, log will be provided with it
     *
     * @param logLevel     the level of the log
     * @param errorMessage the error message to be logged
     * @param params       optional data
     */
    public static void log(LogLevel logLevel, String errorMessage, Object... params) {
        getInstance().logGeneral(logLevel, errorMessage, params);
    }

    /**
     * Use this method to set this log a globally Debug log
     * Note: log's level will be changed with given one
     *
     * @param log the log to be logged
     */
    public static void debug(Log log) {
        getInstance().logDebug(log);
    }

    /**
     * Use this method to log this error as a globally Debug log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public static void debug(String errorMessage, LogData data) {
        getInstance().logDebug(errorMessage, data);
    }

    /**
     * Use this method to log this error as a globally Debug log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public static void debug(String logMessage, Object... formatArgs) {
        getInstance().logDebug(logMessage, formatArgs);
    }

    /**
     * Use this method to set this log a globally Info log
     * Note: log's level will be changed with given one
     *
     * @param log the log to be logged
     */
    public static void info(Log log) {
        getInstance().logInfo(log);
    }

    /**
     * Use this method to log this error as a globally Info log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public static void info(String errorMessage, LogData data) {
        getInstance().logInfo(errorMessage, data);
    }

    /**
     * Use this method to log this error as a globally Info log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public static void info(String logMessage, Object... formatArgs) {
        getInstance().logInfo(logMessage, formatArgs);
    }

    /**
     * Use this method to set this log a globally Warning log
     * Note: log's level will be changed with given one
     *
     * @param log the log to be logged
     */
    public static void warning(Log log) {
        getInstance().logWarning(log);
    }

    /**
     * Use this method to log this error as a globally Warning log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public static void warning(String errorMessage, LogData data) {
        getInstance().logWarning(errorMessage, data);
    }

    /**
     * Use this method to log this error as a globally Warning log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public static void warning(String logMessage, Object... formatArgs) {
        getInstance().logWarning(logMessage, formatArgs);
    }

    /**
     * Use this method to set this log as a globally Error log
     * Note: log's level will be changed with given one
     *
     * @param log the log to be logged
     */
    public static void error(Log log) {
        getInstance().logError(log);
    }

    /**
     * Use this method to log this error as a globally Error log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public static void error(String errorMessage, LogData data) {
        getInstance().logError(errorMessage, data);
    }

    /**
     * Use this method to log this error as a globally Error log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public static void error(String logMessage, Object... formatArgs) {
        getInstance().logError(logMessage, formatArgs);
    }

    /**
     * Use this method to set this log as a globally Fatal log
     * Note: log's level will be changed with given one
     *
     * @param log the log to be logged
     */
    public static void fatal(Log log) {
        getInstance().logFatal(log);
    }

    /**
     * Use this method to log this error as a globally Fatal log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public static void fatal(String errorMessage, LogData data) {
        getInstance().logFatal(errorMessage, data);
    }

    /**
     * Use this method to log this error as a globally Fatal log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public static void fatal(String logMessage, Object... formatArgs) {
        getInstance().logFatal(logMessage, formatArgs);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Subscribe for future logs.
     * Note: it only receives logs if the logged level is equal or higher than registered one
     *
     * @param handler  the {@link LogHandler} which will handle logs
     * @param minLevel {@link LogLevel} of the min logs to be handled
     */
    public synchronized void registerHandler(LogHandler handler, LogLevel minLevel) {
        if (minLevel == null) minLevel = LogLevel.ERROR;
        if (minLevel.ordinal() < mMinLogLevel.ordinal())
            mMinLogLevel = minLevel;
        mLogHandlers.put(handler, minLevel);
    }

    public boolean isRegistered(LogHandler handler) {
        return mLogHandlers.containsKey(handler);
    }

    /**
     * Subscribe for future logs.
     * Note: it only receives logs if the logged level is equal or higher than registered one
     *
     * @param handler  the {@link LogHandler} which will handle logs
     * @param minLevel String representation of {@link LogLevel} of
     *                 the min logs to be handled
     */
    public synchronized void registerHandler(LogHandler handler, String minLevel) {
        LogLevel level;
        switch (minLevel.toLowerCase().trim()) {
            case "debug":
                level = LogLevel.DEBUG;
                break;
            case "error":
                level = LogLevel.ERROR;
                break;
            case "fatal":
                level = LogLevel.FATAL;
                break;
            case "info":
                level = LogLevel.INFO;
                break;
            case "warning":
                level = LogLevel.WARNING;
                break;
            default:
                level = LogLevel.DEBUG;
                break;
        }
        registerHandler(handler, level);
    }

    /**
     * Unsubscribe from future logs. this {@link LogHandler}
     * won't receive logs anymore
     *
     * @param handler the {@link LogHandler} which has to be removed
     */
    public synchronized void unregisterHandler(LogHandler handler) {
        mLogHandlers.remove(handler);
    }

    /**
     * Clears all subscribed handlers. No {@link LogHandler} will
     * receive logs anymore.
     */
    public synchronized void unregisterAllHandlers() {
        mLogHandlers.clear();
        mMinLogLevel = LogLevel.ERROR;
    }

    /**
     * @return all registered handlers
     */
    public Set<LogHandler> getHandlers() {
        return mLogHandlers.keySet();
    }

    private synchronized void initializeHandlers(Context context) {
        setEnabled(true);
        readAndInitHandlers(context);

    }

    private void readAndInitHandlers(Context context) {
        InputStream inputStream;
        int resourceIdentifier;
        try {
            resourceIdentifier = context.getResources().getIdentifier("log_handlers", "raw", context.getPackageName());
            inputStream = context.getResources().openRawResource(resourceIdentifier);
        } catch (Exception e) {
            return;
        }

        BufferedReader r;
        StringBuilder total = new StringBuilder();
        try {
            r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line).append('\n');
            }
            String set_json = total.toString();
            if (set_json.isEmpty())
                return;
            JSONObject json = new JSONObject(set_json);
            JSONArray logHandlersJSON = json.getJSONArray("logHandlers");
            JSONObject currentJSON;
            if (logHandlersJSON == null || logHandlersJSON.length() <= 0)
                return;
            for (int i = 0; i < logHandlersJSON.length(); i++) {
                currentJSON = logHandlersJSON.getJSONObject(i);
                String handlerName = currentJSON.getString("logHandlerClass");
                String logLevelString = currentJSON.getString("logLevel");

                Class<?> handlerClass = Class.forName(handlerName);
                Object logHandler = handlerClass.getConstructor(Context.class).newInstance(context);
                if (logHandler instanceof LogHandler)
                    registerHandler((LogHandler) logHandler, logLevelString);
                else
                    android.util.Log.e("Pushe", handlerName + ", used in log_handlers.json as a handler, is not a subClass of LogHandler");
            }
        } catch (FileNotFoundException | UnsupportedEncodingException | JSONException | ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException | NoSuchMethodException | InvocationTargetException e) {
            android.util.Log.e("Pushe", "Exception in readAndInitHandlers() ", e);
        } catch (IOException e) {
            android.util.Log.e("Pushe", "IOException in readAndInitHandlers() ", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }

    }

    // --------------------------HANDLE LOG AND ERRORS-----------------------------

    private synchronized void notifyLog(Log log) {
        if (!mEnabled)
            return;

        LogLevel handlerMinLevel;
        for (LogHandler logHandler : mLogHandlers.keySet()) {
            handlerMinLevel = mLogHandlers.get(logHandler);
            if (handlerMinLevel == null || handlerMinLevel.ordinal() > log.getLogLevel().ordinal())
                continue;
            logHandler.onLog(log);
        }
    }

    private void notifyLog(LogLevel logLevel, LogData logData, String errorMessage, Object... params) {
        if (!mEnabled)
            return;

        if (logLevel != null && logLevel.ordinal() < mMinLogLevel.ordinal())
            return;

        Log log = new Log().setLogLevel(logLevel)
                .setMessage(errorMessage).setParams(params)
                .setLogData(logData).setTimestamp(new Date().getTime());

        for (Object param : params)
            if (param instanceof Throwable)
                log.setException((Throwable) param);
        notifyLog(log);
    }

    /**
     * Use this method to log this specific log
     *
     * @param log the log to be logged
     */
    public void logGeneral(Log log) {
        notifyLog(log);
    }

    /**
     * Use this method to log this error with specified level,
     * and optional data.
     *
     * @param logLevel the level of the log
     * @param message  the error message to be logged
     * @param data     optional {@link LogData}
     */
    public void logGeneral(LogLevel logLevel, String message, LogData data) {
        notifyLog(logLevel, data, message);
    }

    /**
     * Use this method to log this error with specified level,
     * the given {@link Throwable} and optional data.
     *
     * @param logLevel  the level of the log
     * @param message   the error message to be logged
     * @param throwable {@link Throwable} of the message
     * @param data      optional {@link LogData}
     */
    public void logGeneral(LogLevel logLevel, String message, Throwable throwable, LogData data) {
        notifyLog(logLevel, data, message, throwable);
    }

    /**
     * Use this method to log this error with specified level,
     * and optional data. if there is any {@link Throwable}
     * in params, log will be provided with it
     *
     * @param logLevel     the level of the log
     * @param errorMessage the error message to be logged
     * @param params       optional data
     */
    public void logGeneral(LogLevel logLevel, String errorMessage, Object... params) {
        notifyLog(logLevel, null, errorMessage, params);
    }

    /**
     * Use this method to log this log as a Debug log
     *
     * @param log the log to be logged
     */
    public void logDebug(Log log) {
        notifyLog(log.setLogLevel(LogLevel.DEBUG));
    }

    /**
     * Use this method to log this error as a Debug log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public void logDebug(String errorMessage, LogData data) {
        notifyLog(LogLevel.DEBUG, data, errorMessage);
    }

    /**
     * Use this method to log this error as a Debug log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public void logDebug(String logMessage, Object... formatArgs) {
        notifyLog(LogLevel.DEBUG, null, logMessage, formatArgs);
    }

    /**
     * Use this method to log this log as an Info log
     *
     * @param log the log to be logged
     */
    public void logInfo(Log log) {
        notifyLog(log.setLogLevel(LogLevel.INFO));
    }

    /**
     * Use this method to log this error as an Info log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public void logInfo(String errorMessage, LogData data) {
        notifyLog(LogLevel.INFO, data, errorMessage);
    }

    /**
     * Use this method to log this error as an Info log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public void logInfo(String logMessage, Object... formatArgs) {
        notifyLog(LogLevel.INFO, null, logMessage, formatArgs);
    }

    /**
     * Use this method to log this log as a Warning log
     *
     * @param log the log to be logged
     */
    public void logWarning(Log log) {
        notifyLog(log.setLogLevel(LogLevel.WARNING));
    }

    /**
     * Use this method to log this error as a Warning log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public void logWarning(String errorMessage, LogData data) {
        notifyLog(LogLevel.WARNING, data, errorMessage);
    }

    /**
     * Use this method to log this error as a Warning log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public void logWarning(String logMessage, Object... formatArgs) {
        notifyLog(LogLevel.WARNING, null, logMessage, formatArgs);
    }

    /**
     * Use this method to log this log as an Error log
     *
     * @param log the log to be logged
     */
    public void logError(Log log) {
        notifyLog(log.setLogLevel(LogLevel.ERROR));
    }

    /**
     * Use this method to log this error as an Error log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public void logError(String errorMessage, LogData data) {
        notifyLog(LogLevel.ERROR, data, errorMessage);
    }

    /**
     * Use this method to log this error as an Error log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public void logError(String logMessage, Object... formatArgs) {
        notifyLog(LogLevel.ERROR, null, logMessage, formatArgs);
    }

    /**
     * Use this method to log this log as a Fatal log
     *
     * @param log the log to be logged
     */
    public void logFatal(Log log) {
        notifyLog(log.setLogLevel(LogLevel.FATAL));
    }

    /**
     * Use this method to log this error as a Fatal log
     *
     * @param errorMessage the error message to be logged
     * @param data         optional {@link LogData}
     */
    public void logFatal(String errorMessage, LogData data) {
        notifyLog(LogLevel.FATAL, data, errorMessage);
    }

    /**
     * Use this method to log this error as a Fatal log
     *
     * @param logMessage the log message to be logged
     * @param formatArgs arguments to format into message
     */
    public void logFatal(String logMessage, Object... formatArgs) {
        notifyLog(LogLevel.FATAL, null, logMessage, formatArgs);
    }
}
