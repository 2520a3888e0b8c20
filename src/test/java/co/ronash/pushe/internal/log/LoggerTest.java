package co.ronash.pushe.internal.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import co.ronash.pushe.Constants;
import co.ronash.pushe.SdkTestSupport;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.message.ResponseMessage;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.tasks.SentryReportTask;
import co.ronash.pushe.util.Pack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // the Sentry server: the events it got, and the request lines and auth headers
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer sentryServer;
    private int sentryPort;

    @Before
    public void setUp() throws IOException {
        // a new process: Logger reads log_handlers and the DSN again
        ReflectionHelpers.setStaticField(Logger.class, "mInstance", null);
        ServerSocket socket = new ServerSocket(0);
        sentryPort = socket.getLocalPort();
        socket.close();
        // the crash-report DSN, as the server's sentry config message keeps it
        KeyStore.getInstance(app).putString("user_sentry_report_dsn",
                "http://pubkey:secret@127.0.0.1:" + sentryPort + "/42");
    }

    @After
    public void tearDown() {
        if (sentryServer != null)
            sentryServer.stop(0);
    }

    private void startSentryServer() throws IOException {
        sentryServer = HttpServer.create(new InetSocketAddress("127.0.0.1", sentryPort), 0);
        sentryServer.createContext("/", (HttpExchange exchange) -> {
            try {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("X-Sentry-Auth"));
                events.add(new JSONObject(readAll(exchange.getRequestBody())));
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        sentryServer.start();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private List<ShadowLog.LogItem> logcat(String messageStart) {
        List<ShadowLog.LogItem> items = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pushe"))
            if (item.msg != null && item.msg.startsWith(messageStart))
                items.add(item);
        return items;
    }

    @Test
    public void eachLogReachesOnlyTheHandlersOfItsLevelAndBelow() throws IOException {
        startSentryServer();
        Logger.initialize(app);

        Logger.debug("level %s", "debug");
        Logger.info("level %s", "info");
        Logger.warning("level %s", "warning");
        Logger.error("level %s", "error");
        Logger.fatal("level %s", "fatal");

        // logcat's handler is registered at info
        assertTrue(logcat("level debug").isEmpty());
        assertEquals(Log.INFO, logcat("level info").get(0).type);
        assertEquals(Log.WARN, logcat("level warning").get(0).type);
        assertEquals(Log.ERROR, logcat("level error").get(0).type);
        assertEquals(Log.ASSERT, logcat("level fatal").get(0).type);

        // Sentry's at error
        assertEquals(Result.SUCCESS, new SentryReportTask().runTask(app, null));
        assertEquals(2, events.size());
        List<String> levels = new ArrayList<>();
        for (JSONObject event : events)
            levels.add(event.optString("level") + ": " + event.optString("message"));
        Collections.sort(levels);
        assertEquals("[error: level error, fatal: level fatal]", levels.toString());
    }

    @Test
    public void logWithoutMessageIsWrittenFromItsParams() {
        Logger.initialize(app);

        // as ResponseMessage logs: a null message, then the text among the params
        Logger.warning(null, "Invalid type:", "x");

        assertEquals(Log.WARN, logcat("Invalid type: x").get(0).type);
    }

    @Test
    public void reportOfAResponseWithoutStatusShowsItsLogData() throws Exception {
        startSentryServer();
        Logger.initialize(app);

        new ResponseMessage.Factory().buildResponse(new Pack());

        assertEquals(Result.SUCCESS, new SentryReportTask().runTask(app, null));
        assertEquals("Missing status in response {Message ID=null}", events.get(0).getString("message"));
    }

    @Test
    public void sentryKeepsEventsWhileItsServerIsDownAndForgetsThemOnceSent() throws Exception {
        Logger.initialize(app);
        Logger.error("failure %d", 1);

        assertEquals(Result.RESCHEDULE, new SentryReportTask().runTask(app, null));

        startSentryServer();
        assertEquals(Result.SUCCESS, new SentryReportTask().runTask(app, null));
        assertEquals(Result.SUCCESS, new SentryReportTask().runTask(app, null));

        assertEquals(1, events.size());
        assertEquals("failure 1", events.get(0).getString("message"));
        assertEquals("error", events.get(0).getString("level"));
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /api/42/store/ Sentry "));
        assertTrue(requests.get(0), requests.get(0).contains("sentry_key=pubkey"));
    }

    /** A crash in the app's own code */
    private static Throwable appCrash() {
        Throwable crash = new IllegalStateException("app crash");
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.zalrotor.App", "onCreate", "App.java", 1)});
        return crash;
    }

    @Test
    public void crashLeftOutOfTheReportsStillReachesTheDefaultHandler() {
        List<Throwable> crashes = new ArrayList<>();
        ReflectionHelpers.setStaticField(ExceptionCatcher.class, "mInstance", null);
        ExceptionCatcher catcher = ExceptionCatcher.getInstance(app);
        catcher.setDefaultUncaughtExcepHandler((thread, e) -> crashes.add(e));
        // the report rate, under its hidden key
        KeyStore.getInstance(app).putInt(Constants.getVal(""), 0);

        Throwable crash = appCrash();
        catcher.uncaughtException(Thread.currentThread(), crash);

        assertEquals(Collections.singletonList(crash), crashes);
    }

    @Test
    public void crashInAProcessThatAPushStartedReachesTheDefaultHandler() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ReflectionHelpers.setStaticField(ExceptionCatcher.class, "mInstance", null);
        try {
            // the push's service puts the catcher in place before it initializes the logger
            SdkTestSupport.fcmService().onMessageReceived(SdkTestSupport.push("another", "t1", "{}"));

            Throwable crash = appCrash();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
