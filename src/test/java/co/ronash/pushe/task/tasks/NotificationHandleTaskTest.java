package co.ronash.pushe.task.tasks;

import static co.ronash.pushe.SdkTestSupport.clearFcmAndQueue;
import static co.ronash.pushe.SdkTestSupport.queuedUpstream;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.activities.PopupDialogActivity;
import co.ronash.pushe.activities.WebviewActivity;
import co.ronash.pushe.controller.controllers.NotificationController;
import co.ronash.pushe.message.downstream.NotificationDownstreamMessage;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.task.TaskService;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/*
 * A notification's intents reach NotificationHandleTask through the task service, but carry no
 * action: its data's hidden keys are one, and the last value written to it wins. So each action
 * runs here from a task intent whose data holds the action's pack under that key, as the task
 * reads it. The action's own fields share the key with its code, so an action that needs a URL
 * is built by its type's factory from a pack holding one, as the task builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandleTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    private static Pack pack(Object value) {
        Pack pack = new Pack();
        pack.put(Constants.getVal(""), value);
        return pack;
    }

    private void runInTaskService(Intent intent) {
        Robolectric.buildIntentService(TaskService.class, intent).create().handleIntent();
    }

    /** A tap on a notification whose action has the code */
    private void tap(String actionCode) {
        runInTaskService(TaskManager.getInstance(app)
                .createTaskIntent(NotificationHandleTask.class, pack(pack(actionCode))));
    }

    private Notification post(String messageId) {
        NotificationDownstreamMessage message = (NotificationDownstreamMessage)
                new NotificationDownstreamMessage.Factory().buildMessage(new Pack());
        message.setMessageId(messageId);
        message.setTitle("Title");
        message.setAction(ActionType.APP.getFactory().buildAction(new Pack()));
        new NotificationController(app).handleDownstreamMessage(message);
        return notifications.getAllNotifications().get(0);
    }

    private static ResolveInfo activity(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void appActionOpensTheLaunchActivityAndTheClickIsSentUpstream() {
        clearFcmAndQueue(app);
        // the notification's own tap reaches the task, but its action pack was overwritten
        Notification notification = post("notification-handle-app-test");
        runInTaskService(shadowOf(notification.contentIntent).getSavedIntent());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, queuedUpstream(app)); // the publish status and the click

        tap("app");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zalrotor.view.activity.SplashActivity", opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(3, queuedUpstream(app));
    }

    @Test
    public void intentActionStartsTheIntentItDescribesWhenAnAppTakesIt() {
        // its action and data stand under the code's key, so the intent is "intent" on "intent"
        tap("intent");
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("intent", Uri.parse("intent")), activity("com.example.viewer"));
        tap("intent");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("intent", started.getAction());
        assertEquals(Uri.parse("intent"), started.getData());
    }

    @Test
    public void cafeBazaarRateActionStartsTheStoresIntent() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.farsitel.bazaar";
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent rate = new Intent("android.intent.action.EDIT", Uri.parse("bazaar://details?id=com.zalrotor"))
                .setPackage("com.farsitel.bazaar");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(rate, activity("com.farsitel.bazaar"));

        tap("cafe_bazaar_rate");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(rate.filterEquals(started));
    }

    @Test
    public void dialogActionOpensPopupDialogActivityOnceWhileItShows() {
        tap("dialog");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupDialogActivity.class.getName(), opened.getComponent().getClassName());
        tap("dialog");
        assertNull(shadowOf(app).getNextStartedActivity());

        // the bundle's hidden keys are one too, and its last value is the list of message keys:
        // the dialog shows it for title and content, and has no buttons
        ActivityController<PopupDialogActivity> popup =
                Robolectric.buildActivity(PopupDialogActivity.class, opened).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("[]", shadowOf(dialog).getTitle());
        assertEquals("[]", shadowOf(dialog).getMessage());
        assertEquals(0, ((ViewGroup) shadowOf(dialog).getView()).getChildCount());

        // closing the dialog closes the activity, and the next dialog opens
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.get().isFinishing());
        popup.destroy();
        tap("dialog");
        assertEquals(PopupDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        PopupDialogActivity.setDialogShowing(false);
    }

    @Test
    public void dialogActionKeepsAButtonThatCarriesNoAction() {
        // a push holds the action and the buttons under the one hidden key, so none reaches this:
        // the notification's action is built as its factory builds it, from a pack of each
        ListPack buttons = new ListPack();
        buttons.addPack(new Pack());
        Action dialog = ReflectionHelpers.callStaticMethod(NotificationDownstreamMessage.Factory.class, "createAction",
                ClassParameter.from(Pack.class, pack("dialog")), ClassParameter.from(Pack.class, pack(buttons)));

        assertSame(ActionType.DIALOG, dialog.getActionType());
        assertEquals(buttons, dialog.toPack().getListPack(Constants.getVal("")));
    }

    @Test
    public void downloadActionFetchesTheFileIntoTheAppsFilesWithAProgressNotification() throws Exception {
        // from a tap its URL is its code: nothing is fetched
        tap("download");
        assertNull(shadowOf(app).getNextStartedActivity());

        final byte[] apk = "a package".getBytes("UTF-8");
        final AtomicReference<List<Notification>> shownWhileFetching = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            shownWhileFetching.set(new ArrayList<>(notifications.getAllNotifications()));
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
            ActionType.DOWNLOAD.getFactory().buildAction(pack(url)).execute(app);
        } finally {
            server.stop(0);
        }

        Notification progress = shownWhileFetching.get().get(0);
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, notifications.size());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "temp.apk").toPath()));

        // the installer is handed the file through PusheProvider
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.zalrotor.co.ronash.pushe.pusheprovider", install.getData().getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            byte[] read = new byte[apk.length];
            assertEquals(apk.length, in.read(read));
            assertArrayEquals(apk, read);
        }
    }

    @Test
    public void downloadAndWebviewActionOpensWebviewActivityWithTheUrl() {
        // from a tap its URL is its code
        tap("download_and_webview");
        assertEquals("download_and_webview", shadowOf(app).getNextStartedActivity().getStringExtra(Constants.getVal("")));

        // nothing listens there, so only the page opens
        String url = "http://127.0.0.1:1/page";
        ActionType.DOWNLOAD_AND_WEBVIEW.getFactory().buildAction(pack(url)).execute(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, opened).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dismissActionRunsNothing() {
        clearFcmAndQueue(app);
        // the notification's delete intent reaches the task with no action, and is sent upstream;
        // its id is under the hidden key too, so the task cancels nothing
        Notification notification = post("notification-handle-dismiss-test");
        runInTaskService(shadowOf(notification.deleteIntent).getSavedIntent());
        tap("dismiss");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, notifications.size());
        assertEquals(3, queuedUpstream(app));
    }
}
