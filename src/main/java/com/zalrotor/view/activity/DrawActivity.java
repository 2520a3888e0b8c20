/*
 * Drawing screen: it shows the passed image bytes in a DrawingView, with a horizontal color list
 * and a line-size seek bar with +/- buttons. Saving renders the view into a bitmap sized like the
 * source image, trims its fully transparent margins and returns the result as JPEG bytes in the
 * "bitmap" extra with RESULT_OK. The drawn flag, set on the first touch, decides whether back asks
 * to save or discard first. A render with nothing opaque finishes with no result.
 */
package com.zalrotor.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrotor.R;
import com.zalrotor.app.AppUtils;
import com.zalrotor.view.customView.DrawingView;

import java.io.ByteArrayOutputStream;

public class DrawActivity extends BaseActivity {

    Bitmap sourceBitmap;
    DrawingView drawingView;
    RecyclerView colorList;
    TextView sizeDown;
    TextView sizeUp;
    SeekBar sizeSeekBar;
    int screenWidth;
    boolean drawn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        byte[] bytes = getIntent().getByteArrayExtra("bytes");
        // Decoded here only for its width and height, which size the render in renderView.
        sourceBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        drawingView = (DrawingView) findViewById(R.id.drawView);
        // Glide shows the same bytes, fitted inside the view, as the picture drawn over.
        Glide.with(this).load(bytes).fitCenter().into(drawingView);

        drawingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so DrawingView still handles it as
                // drawing; this listener only records that a touch happened.
                drawn = true;
                return false;
            }
        });

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        colorList = (RecyclerView) findViewById(R.id.rv_colors);
        colorList.setNestedScrollingEnabled(false);
        // reverseLayout true lays the colors out from the end side of the row.
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        colorList.setAdapter(new ColorAdapter());

        sizeDown = (TextView) findViewById(R.id.textSizeDown);
        sizeUp = (TextView) findViewById(R.id.textSizeup);
        sizeSeekBar = (SeekBar) findViewById(R.id.textSizeSeekBar);
        // Starts at the view's current line size so the bar and the view agree before any change.
        sizeSeekBar.setProgress(drawingView.getLineSize());

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every progress change, including those from the +/- buttons below, becomes the
                // new line size.
                drawingView.setLineSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sizeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps of one, stopping at 100 at the top and 0 at the bottom.
                if (sizeSeekBar.getProgress() != 100)
                    sizeSeekBar.setProgress(sizeSeekBar.getProgress() + 1);
            }
        });

        sizeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sizeSeekBar.getProgress() != 0)
                    sizeSeekBar.setProgress(sizeSeekBar.getProgress() - 1);
            }
        });

        findViewById(R.id.saveDraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveBitmapTask().execute();
            }
        });

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawActivity.this.onBackPressed();
            }
        });
    }

    // Crops the bitmap to the bounding box of its non-transparent pixels; null if there are none.
    private Bitmap trimTransparent(Bitmap img) {
        // Minimums start past the last index and maximums at -1 so the first opaque pixel sets all
        // four. Example: opaque pixels only at (3,5) and (7,2) give x 3..7 and y 2..5, a 5x4 crop
        // from (3,2).
        int smallX = img.getWidth();
        int smallY = img.getHeight();
        int largestX = -1;
        int largestY = -1;

        // Every pixel is read with getPixel, so the cost grows with width times height.
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // The top byte of the ARGB int is alpha; any value above 0 counts as content.
                int alpha = (img.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {
                    smallX = x < smallX ? x : smallX;
                    if (x > largestX)
                        largestX = x;
                    smallY = y < smallY ? y : smallY;
                    if (y > largestY)
                        largestY = y;
                }
            }
        }

        // The bounds keep their start values only when no pixel had alpha, leaving nothing to crop
        // to.
        if (largestX < smallX || largestY < smallY)
            return null;

        // +1 because both bounds are inclusive.
        img = Bitmap.createBitmap(img, smallX, smallY, largestX - smallX + 1, largestY - smallY + 1);

        return img;
    }

    private Bitmap renderView(View view) {
        // Sized like the source image, not like the view: parts of the view past that size are cut
        // off, and transparent space around the drawing is dropped by trimTransparent.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lays the view out again at its current bounds before drawing it into the canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);

        return trimTransparent(bitmap);
    }

    @Override
    public void onBackPressed() {
        // An untouched drawing leaves at once with no result; once touched, the dialog asks to
        // save or discard.
        if (drawn)
            showConfirmDialog();
        else
            super.onBackPressed();
    }

    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_cancel_drawing);

        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save runs the same task as the save button, and that task finishes the screen.
                dialog.dismiss();
                new SaveBitmapTask().execute();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Finishing without setResult gives the caller RESULT_CANCELED.
                DrawActivity.this.finish();
            }
        });

        dialog.show();
    }

    private class ColorAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return AppUtils.COLORS.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ColorHolder) holder, position);
        }

        public void bindHolder(ColorHolder holder, int position) {
            // Each COLORS entry is a color string parsed with Color.parseColor; the same entry
            // becomes the line color on click.
            holder.colorButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(AppUtils.COLORS[position])));
        }

        public ColorHolder createHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_colors, parent, false));
        }

        class ColorHolder extends RecyclerView.ViewHolder {

            FloatingActionButton colorButton;

            public ColorHolder(View itemView) {
                super(itemView);
                colorButton = (FloatingActionButton) itemView.findViewById(R.id.color);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time, so the color matches the item
                        // the holder shows now.
                        drawingView.setLineColor(Color.parseColor(AppUtils.COLORS[getAdapterPosition()]));
                    }
                });
            }
        }
    }

    /**
     * Saving runs in three steps: the progress dialog and rendering on the UI thread, trimming in
     * the background, then the result intent back on the UI thread.
     */
    private class SaveBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        Dialog progressDialog;
        Bitmap rendered;

        /**
         * Runs off the main thread, on the picture that onPreExecute rendered.
         */
        @Override
        protected Bitmap doInBackground(Void... voids) {
            // A null render passes straight through to onPostExecute.
            return rendered == null ? null : trimTransparent(rendered);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.createSpannedProgressDialog(DrawActivity.this, "یه لحظه..");
            progressDialog.show();
            // The view is drawn on the UI thread.
            rendered = renderView(drawingView);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.cancel();
            // Nothing opaque was rendered: the screen closes without a result, as cancel does.
            if (bitmap == null) {
                finish();
                return;
            }
            Intent resultIntent = new Intent();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG keeps no alpha channel, so transparent pixels inside the trimmed box lose their
            // transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            resultIntent.putExtra("bitmap", stream.toByteArray());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
