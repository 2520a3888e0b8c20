/*
 * Turns uncaught exceptions into fatal logs. A lazily created singleton can be installed as the
 * process-wide default handler, and the handler it replaced can be kept for later.
 * Logger.initializeSentry stores that previous handler here first and only then installs this
 * catcher. On each uncaught exception, a report rate read from KeyStore decides by random draw
 * whether the exception is logged. Logged exceptions become a Log holding a culprit, a message,
 * the exception and a timestamp, which is passed to Logger.fatal. Exceptions with no frame in the
 * library's or the job library's packages are then handed on to the stored handler;
 * library-related ones are not.
 */
package co.ronash.pushe.internal.log;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.db.KeyStore;

import java.util.Date;
import java.util.Random;

public class ExceptionCatcher implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    /**
     * Receives exceptions that are not tied to the library. catchException calls it with no null
     * check.
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtEH;
    private static volatile ExceptionCatcher mInstance;

    public ExceptionCatcher(Context context) {
        mContext = context;
    }

    /**
     * Uses double-checked locking on the volatile field. Only the first caller's context is kept,
     * as its application context, so the long-lived singleton holds nothing shorter-lived.
     */
    public static ExceptionCatcher getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ExceptionCatcher.class) {
                if (mInstance == null)
                    mInstance = new ExceptionCatcher(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    public static void makePusheDefaultExceptionCatcher(Context context) {
        // Skips the install when a catcher is already the default, so repeated calls never replace
        // it.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionCatcher)) {
            Thread.setDefaultUncaughtExceptionHandler(ExceptionCatcher.getInstance(context));
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        catchException(t, e);
    }

    /**
     * Writes to the singleton, not to this. Handlers that are themselves catchers are ignored, so
     * forwarding can never loop back into this class.
     */
    public void setDefaultUncaughtExcepHandler(Thread.UncaughtExceptionHandler handler) {
        if (!(handler instanceof ExceptionCatcher))
            mInstance.defaultUncaughtEH = handler;
    }

    public void catchException(Thread t, Throwable e) {
        // When the key is unset, the rate defaults to 100, meaning every exception is reported.
        int report_rate = KeyStore.getInstance(mContext).getInt(Constants.getVal(""), 100);
        boolean canSendCrash = canSendCrash(report_rate);
        if (canSendCrash) {

            // Library-related exceptions are logged with the flag set to true and go no further.
            // Other exceptions are logged with the flag set to false, then passed to the previous
            // handler.
            if (isRelatedToPusheLib(e.getStackTrace())) {
                catchException(e, true);
                Logger.debug("exception is related to pushe, sending it with pushe tag");
            } else {
                catchException(e, false);
                Logger.debug("exception is NOT related to pushe.");
                defaultUncaughtEH.uncaughtException(t, e);
            }
        } else {
            Logger.debug("Report rate is set to " + report_rate + " . This error log will not send to server.");
            // Even when an exception is not sampled, exceptions unrelated to the library still
            // reach the previous handler.
            if (!isRelatedToPusheLib(e.getStackTrace()))
                defaultUncaughtEH.uncaughtException(t, e);
        }
    }

    /**
     * A rate of 0 or below never reports, and 100 always does. For 1 to 99, a time-seeded draw
     * from 0 to 99 is compared with the rate: at 30, draws 0 to 29 pass, about 30%. Above 100,
     * every draw passes.
     */
    private boolean canSendCrash(int report_rate) {
        if (report_rate > 0 && report_rate != 100) {
            Random random = new Random(System.currentTimeMillis());
            int rand = random.nextInt(100);
            if (rand < report_rate)
                return true;
        } else if (report_rate == 100)
            return true;
        return false;
    }

    public void catchException(Throwable e, boolean pusheError) {
        android.util.Log.d("Pushe", "Exception caught " + Logger.getInstance().getHandlers().size());

        android.util.Log.wtf("Pushe", "Exception caught ", e);
        // Sets up the handlers if the crash came before initialization. This does nothing once
        // Logger has been initialized with a context.
        Logger.initialize(mContext);
        Log log = createLogFromError(e);
        log.setPusheError(pusheError);
        Logger.fatal(log);
    }

    /**
     * Treats the exception as library-related.
     */
    public void catchException(Throwable e) {
        catchException(e, true);
    }


    private Log createLogFromError(Throwable e) {
        String culprit, message;
        StackTraceElement stackTraceElement = getGoodStacktrace(e.getStackTrace());
        culprit = e.getClass().getSimpleName();
        if (e.getStackTrace().length > 0) {
            // The chosen frame is non-null here, because a non-empty trace always yields one.
            culprit += String.format("", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
        }
        if (e.getMessage() != null) {
            message = e.getMessage();
            if (stackTraceElement != null) {
                message += "\n" + String.format("", stackTraceElement.getClassName(),
                        stackTraceElement.getMethodName(), stackTraceElement.getLineNumber());
            }
        } else {
            // With no message, the fully qualified class name takes its place.
            message = e.getClass().getName();
            if (stackTraceElement != null) {
                message += "\n" + String.format("", stackTraceElement.getClassName(),
                        stackTraceElement.getMethodName());
            }
        }
        message += "\n -- Pushe ExceptionCatcher -- ";

        return new Log().setCulprit(culprit).setMessage(message)
                .setException(e)
                .setTimestamp(new Date().getTime());
    }

    /**
     * Returns the first frame whose class lies outside the platform, JDK and this log package. If
     * every frame is excluded, it falls back to frame 0. For example, [java.lang.Integer.parseInt,
     * com.example.Foo.bar] yields the Foo.bar frame. It returns null only for an empty trace.
     */
    private StackTraceElement getGoodStacktrace(StackTraceElement[] stackTraceElements) {
        StackTraceElement stackTraceElement = null;
        for (int i = 0; i < stackTraceElements.length; i++) {
            String className = stackTraceElements[i].getClassName();
            if (className.startsWith("android.") || className.startsWith("java.") || className.startsWith("dalvik.")
                    || className.startsWith("com.android.") || className.startsWith("co.ronash.pushe.internal.log.")) {
            } else {
                stackTraceElement = stackTraceElements[i];
                break;
            }
        }
        if (stackTraceElements.length > 0 && stackTraceElement == null)
            stackTraceElement = stackTraceElements[0];
        return stackTraceElement;
    }

    /**
     * True as soon as any frame's class begins with either package prefix. An empty trace gives
     * false.
     */
    public boolean isRelatedToPusheLib(StackTraceElement[] stackTraceElements) {
        for (int i = 0; i < stackTraceElements.length; i++) {
            String className = stackTraceElements[i].getClassName();
            if (className.startsWith("co.ronash.pushe.")
                    || className.startsWith("com.evernote.android.job.")) {
                return true;
            }
        }
        return false;
    }
}
