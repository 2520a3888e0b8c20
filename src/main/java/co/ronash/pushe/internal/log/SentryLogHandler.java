package co.ronash.pushe.internal.log;

import android.content.Context;

/**
 * Hands the logs it receives (error and fatal ones, as log_handlers registers it) to {@link Sentry}
 */
public class SentryLogHandler implements LogHandler {

    // Logger makes the handlers named in log_handlers with a Context
    public SentryLogHandler(Context context) {
    }

    @Override
    public void onLog(Log log) {
        Sentry.capture(log);
    }
}
