/*
 * Grid of image files to choose from: each cell loads its file with Glide, center-cropped. A tap
 * hands that file's path back to the hosting activity as the "path" extra with RESULT_OK and
 * finishes it. Cell height follows the screen width, so cells keep one height per orientation.
 */
package com.zalrotor.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrotor.R;
import com.zalrotor.model.ImageFileModel;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectAdapter extends RecyclerView.Adapter {

    private ArrayList<ImageFileModel> images = new ArrayList<>();
    private Activity activity;

    public ImageSelectAdapter(Activity activity, ArrayList<ImageFileModel> images) {
        // Keeps the caller's own list, so items added to it show once the adapter is notified.
        this.images = images;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageHolder) holder, position);
    }

    public void bindHolder(ImageHolder holder, int position) {
        Glide.with(activity)
                .load(new File(images.get(position).getPath()))
                .crossFade()
                .centerCrop()
                .into(holder.imageView);
    }

    public ImageHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the item layout params, which the
        // holder's constructor then resizes.
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_select_images, parent, false));
    }

    class ImageHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        ImageHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.image_view);

            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // A third of the screen width in portrait, a fifth in landscape; a 1080 px wide
                // screen gives 360 px tall cells in portrait.
                v.getLayoutParams().height = activity.getResources().getDisplayMetrics().widthPixels / 3;
            } else {
                v.getLayoutParams().height = activity.getResources().getDisplayMetrics().widthPixels / 5;
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The position is read at click time, so the path matches the item the holder
                    // shows after recycling.
                    intent.putExtra("path", images.get(getAdapterPosition()).getPath());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }
    }
}
