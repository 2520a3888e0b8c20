package com.zalrotor.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.zalrotor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The done screen shares the saved picture: straight to an installed app, or through the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class DoneActivityTest {

    private File picture;

    @Before
    public void savePicture() throws Exception {
        picture = new File(Environment.getExternalStorageDirectory(), "AX/axneveshteh/1.png");
        picture.getParentFile().mkdirs();
        // Files.copy without options throws if the target already exists.
        Files.copy(new File("stubs/example/backend/data/posts/1.png").toPath(), picture.toPath());
    }

    // As the editor opens it after saving to the gallery.
    private DoneActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoneActivity.class)
                .putExtra("path", picture.getAbsolutePath())
                .putExtra("title", "با موفقیت ذخیره شد :)");
        // setup() runs the screen through create, start and resume, so its icons are in place
        // before any click.
        return Robolectric.buildActivity(DoneActivity.class, intent).setup().get();
    }

    /** The share that the screen hands to the chooser, with the picture. */
    private Intent share(DoneActivity done) {
        // Each call takes the next started activity off the queue, so call share() once per click.
        Intent chooser = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The picture goes as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("http://cafebazaar.ir/app/?id=com.zalrotor\n"));
        return share;
    }

    @Test
    public void moreAppsSharesThePictureThroughTheChooser() {
        DoneActivity done = open();
        done.findViewById(R.id.more_apps_icon).performClick();

        // With no package on the inner intent, the chooser offers every app that can take the
        // share.
        assertNull(share(done).getPackage());
    }

    @Test
    public void anInstalledAppShowsItsIconThatSharesStraightToIt() {
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        telegram.applicationInfo = new ApplicationInfo();
        telegram.applicationInfo.packageName = telegram.packageName;
        ColorDrawable icon = new ColorDrawable(Color.BLUE);
        // Installed before open(), since the icons' visibility is checked straight after the
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(telegram.packageName, icon);
        DoneActivity done = open();

        // Apps that are not installed keep their icons hidden.
        assertEquals(View.GONE, done.findViewById(R.id.insta_icon).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.whatsapp_icon).getVisibility());
        ImageView telegramIcon = (ImageView) done.findViewById(R.id.telegram_icon);
        assertEquals(View.VISIBLE, telegramIcon.getVisibility());
        assertSame(icon, telegramIcon.getDrawable());
        telegramIcon.performClick();
        // The icon's click still goes through the chooser, with the inner intent bound to that one
        // package.
        assertEquals("org.telegram.messenger", share(done).getPackage());
    }
}
