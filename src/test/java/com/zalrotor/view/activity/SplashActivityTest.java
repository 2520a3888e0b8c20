package com.zalrotor.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zalrotor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Order matters: assertArrayEquals compares it with the request's names.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // As the launcher starts the app; the permission check comes after the logo, 3 s in.
    private SplashActivity launch() {
        // The same intent the launcher sends, taken from the manifest.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Runs the delayed permission check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    // The answer to the permission request, as the system gives it back.
    private static void answer(SplashActivity splash, Intent request, int result) {
        // Robolectric models the request as a started activity. RESULT_OK comes back even on
        // denial, because the verdict is in the results array.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void grantingTheStoragePermissionsOpensTheEditor() {
        SplashActivity splash = launch();
        // The first activity started is the permission request.
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertArrayEquals(STORAGE, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // The answer alone does not change what permission checks report, so the grant is set as
        // well.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answer(splash, request, PackageManager.PERMISSION_GRANTED);

        assertEquals(ArtActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Finished, so going back does not return to the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsAreExplainedAndRetryAsksAgain() {
        SplashActivity splash = launch();
        Intent request = shadowOf(splash).getNextStartedActivity();

        answer(splash, request, PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.retry).performClick();

        assertFalse(dialog.isShowing());
        // Retry sends a fresh request with the same permissions.
        request = shadowOf(splash).getNextStartedActivity();
        assertArrayEquals(STORAGE, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // After a denial nothing else is started, including the editor.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
