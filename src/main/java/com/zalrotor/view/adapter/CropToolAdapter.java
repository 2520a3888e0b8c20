/*
 * Six-entry grid of crop tools for a CropImageView: each cell shows an icon string and a label
 * from two arrays that share one index. A tap rotates the image or changes the crop frame's aspect
 * rule. The adapter holds the crop view it acts on, so each action applies straight to the view
 * the caller passed in.
 */
package com.zalrotor.view.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.cropper.CropImageView;
import com.zalrotor.widget.IconTextView2;

public class CropToolAdapter extends RecyclerView.Adapter {

    /**
     * Paired by index with labels; getItemCount uses this array, so labels needs at least as many
     * entries.
     */
    private String[] iconNames = {
            "{md-rotate-left}",
            "{md-rotate-90-degrees-ccw}",
            "{md-rotate-right}",
            "{md-crop-landscape}",
            "{md-crop-portrait}",
            "{md-crop-free}"
    };

    private String[] labels = {
            " چرخش به‌چپ",
            " چرخش 180",
            " چرخش به‌راست",
            "برش افقی",
            "برش عمودی",
            "برش آزاد"
    };

    private CropImageView cropView;
    private Activity activity;

    public CropToolAdapter(Activity activity, CropImageView crop) {
        this.activity = activity;
        this.cropView = crop;
    }

    @Override
    public int getItemCount() {
        return iconNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CropToolHolder) holder, position);
    }

    public void bindHolder(CropToolHolder holder, int position) {
        holder.item.getIcon().setText(iconNames[position]);
        holder.item.getText().setText(labels[position]);
    }

    public CropToolHolder createHolder(ViewGroup parent, int viewType) {
        // Cells are built in code rather than inflated from a layout.
        return new CropToolHolder(new IconTextView2(parent.getContext()));
    }

    public class CropToolHolder extends RecyclerView.ViewHolder {
        IconTextView2 item;

        CropToolHolder(IconTextView2 item) {
            super(item);
            this.item = item;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() is called at click time, so the action follows the holder's current
                    // position after recycling; positions 0-2 rotate, 3-5 set the crop aspect.
                    switch (getAdapterPosition()) {
                        case 0:
                            cropView.rotateImage(-90);
                            break;
                        case 1:
                            cropView.rotateImage(180);
                            break;
                        case 2:
                            cropView.rotateImage(90);
                            break;
                        case 3:
                            cropView.setFixedAspectRatio(true);
                            // A landscape 16:9 frame; position 4 sets a portrait 3:5 one.
                            cropView.setAspectRatio(16, 9);
                            break;
                        case 4:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(3, 5);
                            break;
                        case 5:
                            // Free crop only drops the fixed ratio; the last ratio passed to
                            // setAspectRatio(int, int) is not reset.
                            cropView.setFixedAspectRatio(false);
                            break;
                    }

                }
            });
        }
    }
}
