/*
 * Final screen after an image is saved: it takes the saved file's path and a title from the intent
 * and fills the screen with a blurred copy of the image, drawn behind transparent system bars. A
 * general share button opens the system chooser for any app that accepts images. Three further
 * buttons, shown only when their app is installed, send the same share to that one app. Back
 * returns to ArtActivity.
 */
package com.zalrotor.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.zalrotor.R;
import com.zalrotor.app.AppUtils;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;

public class DoneActivity extends BaseActivity {

    View moreAppsIcon;

    /**
     * Builds one image share: with a package it targets that app, with null it leaves the choice
     * open; the file comes from the same "path" extra that onCreate loads.
     */
    private void shareToApp(String appPackage) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (appPackage != null) {
            share.setPackage(appPackage);
        }
        share.putExtra(Intent.EXTRA_SUBJECT, "عکس نوشته‌ساز\n\n" + AppUtils.getStoreLink() + getPackageName() + "\n");
        // A file URI of the saved image, so the receiving app reads it from that path.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getIntent().getStringExtra("path"))));

        startActivity(Intent.createChooser(share, "اشتراک با ..."));
    }

    /**
     * super finishes this screen first, then ArtActivity is started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, ArtActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);

        // Transparent bars plus the full-screen layout flags let the blurred background draw under
        // the status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        ImageView background = (ImageView) findViewById(R.id.background);
        String path = getIntent().getStringExtra("path");

        // Downscaled to 500x500 and center-cropped before the radius-25 blur, so the blur works on
        // a small bitmap whatever the file's size.
        Glide.with(this)
                .load(new File(path))
                .override(500, 500)
                .centerCrop()
                .bitmapTransform(new Transformation[]{new BlurTransformation(this, 25)})
                .crossFade()
                .into(background);

        moreAppsIcon = findViewById(R.id.more_apps_icon);

        moreAppsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToApp(null);
            }
        });

        // getApplicationIcon throws the checked NameNotFoundException, so the block needs the
        // catch; a failure on one app skips the apps after it.
        try {
            ImageView iv;
            iv = (ImageView) findViewById(R.id.insta_icon);
            // Each icon is made visible and given the app's own icon only when that package is
            // installed; otherwise it keeps the visibility the layout gives it.
            if (AppUtils.isPackageInstalled(this, "com.instagram.android")) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(getPackageManager().getApplicationIcon("com.instagram.android"));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToApp("com.instagram.android");
                    }
                });
            }
            iv = (ImageView) findViewById(R.id.whatsapp_icon);
            if (AppUtils.isPackageInstalled(this, "com.whatsapp")) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(getPackageManager().getApplicationIcon("com.whatsapp"));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToApp("com.whatsapp");
                    }
                });
            }
            iv = (ImageView) findViewById(R.id.telegram_icon);
            if (AppUtils.isPackageInstalled(this, "org.telegram.messenger")) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(getPackageManager().getApplicationIcon("org.telegram.messenger"));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToApp("org.telegram.messenger");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView)findViewById(R.id.title_result)).setText(getIntent().getStringExtra("title"));
    }
}
