/*
 * Shows a fading logo, starts Pushe, and after a 3-second delay checks storage permissions before
 * opening ArtActivity. On Android M and up, checkPermissions requests whichever of read and write
 * external storage is missing, under request code 1234. onRequestPermissionsResult opens
 * ArtActivity only if nothing was denied; otherwise it shows a dialog offering retry or the app's
 * system settings. Below M, or when both are already granted, ArtActivity opens at once.
 */
package com.zalrotor.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import co.ronash.pushe.Pushe;

import com.zalrotor.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * finish() removes the splash so pressing back in ArtActivity does not return here.
     */
    private void openArtActivity() {

        startActivity(new Intent(SplashActivity.this, ArtActivity.class));
        finish();
    }

    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Only missing permissions are requested; e.g. read granted and write not gives a
            // one-element request.
            List<String> permissions = new ArrayList<>();
            if (readPermission != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!permissions.isEmpty())
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1234);
            else
                openArtActivity();
        } else
            openArtActivity();

    }

    /**
     * Back presses and outside taps do nothing, so the user must choose retry or settings.
     */
    public void showPermissionDialog() {
        final Dialog dialog = new Dialog(SplashActivity.this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_explain_external_storage);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.app_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // The splash finishes before the settings screen opens, so returning from settings
                // does not land back on it.
                finish();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        });

        dialog.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Retry runs the check again, which requests whatever is still missing or opens
                // ArtActivity.
                checkPermissions();
            }
        });

        dialog.show();
    }

    /**
     * Holds the delayed permission check, which is dropped when the screen is destroyed.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        // Drops the pending 3-second check so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, transparent system bars and these layout flags let the splash draw
        // behind the status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_splash);

        Pushe.initialize(this, true);

        // The logo fades to full opacity over 1 second after a 0.5 second wait, so it finishes
        // before the 3-second check.
        findViewById(R.id.logo).animate().alpha(1).setStartDelay(500).setDuration(1000).start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermissions();
            }

        }, 3000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1234:
            {
                // A single denial is enough to show the dialog; an empty result array leaves
                // denied false and opens ArtActivity.
                boolean denied = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                        denied = true;
                }
                if (denied)
                    showPermissionDialog();
                else
                    openArtActivity();
                break;
            }
            // Request codes other than 1234 go to the base handler.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
