/*
 * Crop screen: it decodes the image bytes passed in the "bytes" extra into a cropper view and puts
 * a grid of rotate and aspect tools under it. The crop button returns the cropped region as JPEG
 * bytes in the "bitmap" extra with RESULT_OK. The back arrow acts like the system back key, which
 * finishes with no result.
 */
package com.zalrotor.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.edmodo.cropper.CropImageView;
import com.zalrotor.R;
import com.zalrotor.view.adapter.CropToolAdapter;

import java.io.ByteArrayOutputStream;

public class CropImageActivity extends BaseActivity {

    CropImageView cropImageView;
    FrameLayout cropFrame;
    View cropButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarFrame);
        setSupportActionBar(toolbar);
        // Cleared again now that the toolbar is the action bar, so the toolbar shows no title.
        setTitle("");

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setGuidelines(2);

        cropButton = findViewById(R.id.crop);

        byte[] bytes = getIntent().getByteArrayExtra("bytes");
        cropImageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));

        cropFrame = (FrameLayout) findViewById(R.id.cropFrame);

        RecyclerView rvCrop = (RecyclerView) findViewById(R.id.rv_tools_text);
        rvCrop.setHasFixedSize(true);
        // The six tools fill two rows of three in portrait and one row of six in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rvCrop.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            rvCrop.setLayoutManager(new GridLayoutManager(this, 6));
        }
        rvCrop.setAdapter(new CropToolAdapter(this, cropImageView));

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bitmap cropped = cropImageView.getCroppedImage();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 95 of 100; DrawActivity returns its result under the same "bitmap" key
                // and format.
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                intent.putExtra("bitmap", stream.toByteArray());

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropImageActivity.this.onBackPressed();
            }
        });
    }
}
