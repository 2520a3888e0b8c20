package co.ronash.pushe.internal.log;

import android.content.Context;

import co.ronash.pushe.PusheInfo;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Crash reporter of the SDK. Each captured log becomes a Sentry event kept in a file until
 * {@link #sendAllCachedCapturedEvents()} has posted it to the store endpoint of the DSN.
 */
public class Sentry {
    private static final String EVENTS_DIR = "pushe_sentry_events";

    /**
     * Set by init. Until then, capture keeps nothing and sending does nothing.
     */
    private static Context mContext;
    private static String mDsn;

    public static synchronized void init(Context context, String dsn) {
        mContext = context.getApplicationContext();
        mDsn = dsn;
    }

    /**
     * Keeps the log as an event until it is sent; nothing is kept before a DSN is known
     *
     * @param log the log to report
     */
    public static synchronized void capture(Log log) {
        if (mContext == null)
            return;
        // Gives 32 hex digits without dashes. The id also names the event's file, so every event
        // gets its own file.
        String eventId = UUID.randomUUID().toString().replace("-", "");
        // Times are written in UTC to the second, with no zone suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Pack event = new Pack();
        event.putString("event_id", eventId);
        event.putString("message", log.getFormatedMessage());
        event.putString("culprit", log.getCulprit());
        event.putString("level", log.getLogLevel().name().toLowerCase(Locale.US));
        event.putString("timestamp", format.format(new Date(log.getTimestamp())));
        event.putString("platform", "java");
        Pack tags = new Pack();
        tags.putString("pushe", String.valueOf(log.isPusheError()));
        event.putPack("tags", tags);
        if (log.getLogData() != null) {
            Pack extra = new Pack();
            extra.putAll(log.getLogData().toMap());
            event.putPack("extra", extra);
        }
        if (log.getException() != null)
            event.putPack("exception", exceptionPack(log.getException()));

        try {
            // Nothing is sent from here. The file waits for sendAllCachedCapturedEvents.
            OutputStream out = new FileOutputStream(new File(getEventsDir(), eventId));
            out.write(event.toJson().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // not through Logger: this runs inside its handlers
            android.util.Log.e("Pushe", "Keeping crash report failed", e);
        }
    }

    /**
     * Posts the kept events to the DSN and forgets each one that was sent
     *
     * @throws IOException when an event could not be sent; it is kept for the next call
     */
    public static synchronized void sendAllCachedCapturedEvents() throws IOException {
        // Without init, no DSN is known and the kept events stay on disk.
        if (mDsn == null)
            return;
        // listFiles gives null when the directory cannot be read, and an empty array when no
        // events are kept.
        File[] events = getEventsDir().listFiles();
        if (events == null)
            return;
        // For a DSN whose path is /path/42, projectStart is 6, so the store path becomes
        // /path/api/42/store/. A port of -1 means the scheme's default port.
        URI dsn = URI.create(mDsn);
        String path = dsn.getPath();
        int projectStart = path.lastIndexOf('/') + 1;
        URL storeUrl = new URL(dsn.getScheme(), dsn.getHost(), dsn.getPort(),
                path.substring(0, projectStart) + "api/" + path.substring(projectStart) + "/store/");
        // The user info is either key or key:secret. Without a secret, only sentry_key is sent.
        String[] keys = dsn.getUserInfo().split(":");
        String auth = "Sentry sentry_version=7, sentry_client=pushe/" + PusheInfo.VERSION_NAME
                + ", sentry_key=" + keys[0] + (keys.length > 1 ? ", sentry_secret=" + keys[1] : "");

        for (File event : events) {
            // One connection per event. The first failing post ends the loop with its exception
            // and leaves that file and the rest for the next call.
            HttpURLConnection connection = (HttpURLConnection) storeUrl.openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("X-Sentry-Auth", auth);
                OutputStream out = connection.getOutputStream();
                out.write(readFile(event));
                out.close();
                int code = connection.getResponseCode();
                // Any answer outside 2xx counts as a failure, so that event's file is kept.
                if (code / 100 != 2)
                    throw new IOException("Sentry answered " + code);
            } finally {
                connection.disconnect();
            }
            // Reached only after a 2xx answer, because an exception above skips it.
            event.delete();
        }
    }

    private static Pack exceptionPack(Throwable throwable) {
        ListPack frames = new ListPack();
        StackTraceElement[] trace = throwable.getStackTrace();
        // Sentry lists the frames from the outermost call
        for (int i = trace.length - 1; i >= 0; i--) {
            Pack frame = new Pack();
            frame.putString("module", trace[i].getClassName());
            frame.putString("function", trace[i].getMethodName());
            frame.putString("filename", trace[i].getFileName());
            // getLineNumber is negative when the line is unknown, and it is sent as it is.
            frame.putInt("lineno", trace[i].getLineNumber());
            frames.addPack(frame);
        }
        Pack stacktrace = new Pack();
        stacktrace.putListPack("frames", frames);
        Pack value = new Pack();
        value.putString("type", throwable.getClass().getName());
        value.putString("value", throwable.getMessage());
        value.putPack("stacktrace", stacktrace);
        ListPack values = new ListPack();
        values.addPack(value);
        Pack exception = new Pack();
        exception.putListPack("values", values);
        return exception;
    }

    private static File getEventsDir() {
        File dir = new File(mContext.getFilesDir(), EVENTS_DIR);
        // mkdirs returns false when the directory already exists, so its result is ignored.
        dir.mkdirs();
        return dir;
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the file, which ends the loop.
        for (int count; (count = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, count);
        in.close();
        return bytes.toByteArray();
    }
}
