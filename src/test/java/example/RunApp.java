package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalrotor.view.activity.ArtActivity;
import com.zalrotor.view.activity.SplashActivity;

import example.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: starts the app as its users do, under Robolectric, and saves a screenshot of the
 * editor. Run with `mvn -B test -Dtest=RunApp` (the test command leaves it out by its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * The same two permissions SplashActivity asks for.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    // The app's servers on this machine, set before the app starts and builds its API client.
    @BeforeClass
    public static void startBackend() throws Exception {
        // Never stopped, so it runs until the JVM exits.
        BackendServer backend = new BackendServer(0);
        System.setProperty("zalrotor.backend.url", backend.getUrl());
        // One server answers the API, sticker and font paths.
        System.setProperty("zalrotor.stickers.url", backend.getUrl() + "stickers/");
        System.setProperty("zalrotor.fonts.url", backend.getUrl() + "fonts/");
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Runs the splash's 3 s delay, after which it asks for permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The user grants the storage permissions that the splash asks for.
        Intent request = shadowOf(splash).getNextStartedActivity();
        shadowOf(app).grantPermissions(STORAGE);
        // The same answer the splash tests give. The grant must also be set above, or permission
        // checks still fail.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));

        // The intent the splash actually started, so anything it passes reaches the editor.
        Intent editorIntent = shadowOf(splash).getNextStartedActivity();
        ArtActivity editor = Robolectric.buildActivity(ArtActivity.class, editorIntent).setup().get();
        // Covers the 200 ms delay before the tool lists get their adapters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = editor.getWindow().getDecorView();
        // The decor view must already be laid out. A zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Relative to the working directory, so under Maven it lands in target. Made absolute for
        // the printed path.
        File file = new File("target/editor.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Editor screenshot: " + file);
    }
}
