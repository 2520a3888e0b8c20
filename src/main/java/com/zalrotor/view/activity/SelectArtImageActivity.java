package com.zalrotor.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.zalrotor.R;
import com.zalrotor.api.download.FileDownloader;
import com.zalrotor.api.download.ProgressListener;
import com.zalrotor.app.App;
import com.zalrotor.app.AppUtils;
import com.zalrotor.model.PostModel;
import com.zalrotor.view.customView.RtlGridLayoutManager;

import java.io.File;

/**
 * Searches the online posts and shows their pictures; picking one returns its local file path
 * under "path", downloading it first if it is not there yet.
 */
public class SelectArtImageActivity extends PostSearchActivity {

    /**
     * Set on every tap before finishing or downloading; finishWithResult and the cancel button
     * both read it.
     */
    private File downloadedFile;

    /**
     * The latest download, kept so the cancel button can reach it.
     */
    FileDownloader downloader;

    private class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new PostViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_art_image, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(PostViewHolder viewHolder, int i) {
            // Tied to this activity, so Glide stops the loads when it ends; centerCrop fills each
            // grid cell.
            Glide
                    .with(SelectArtImageActivity.this)
                    .load(posts.get(i).getFileUrl())
                    .centerCrop()
                    .into(viewHolder.imageView);
        }

        class PostViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public PostViewHolder(View v) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.image_view);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A picture downloaded before returns at once; otherwise it is downloaded
                        // and returned once done.
                        PostModel post = posts.get(getAdapterPosition());
                        downloadedFile = new File(AppUtils.getFilePath(post));
                        if (AppUtils.isFileDownloaded(post))
                            finishWithResult();
                        else
                            startDownload(post.getFileUrl());
                    }
                });
            }
        }
    }

    protected void finishWithResult() {

        Intent data = new Intent();
        // The caller reads the picture's absolute path under "path".
        data.putExtra("path", downloadedFile.getAbsolutePath());
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Shows the progress dialog and downloads url into downloadedFile, returning it when done.
     */
    protected void startDownload(String url) {

        final Dialog dialog = new Dialog(SelectArtImageActivity.this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_downloading);
        // Only the cancel button stops the download and deletes the partial file.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloader.cancel();
                // The downloader is cancelled first, then the partial file is deleted.
                downloadedFile.delete();
                dialog.cancel();
            }
        });
        dialog.show();

        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress);

        downloader = new FileDownloader(new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {

                // Example: 512000 of 2048000 bytes gives 25. The product is a long, so large files
                // do not overflow; an unknown length of 0 or less shows 0.
                progressBar.setProgress(contentLength > 0 ? (int) ((bytesRead * 100) / contentLength) : 0);

                if (done) {
                    // The dialog is closed before finishing, so it is not left attached to a
                    // finished activity.
                    dialog.dismiss();
                    finishWithResult();
                }
            }

            @Override
            public void onFailure() {
                // The dialog closes and no result is set; the user stays on the list and can pick
                // again.
                dialog.cancel();
            }
        });
        downloader.download(url, downloadedFile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App) getApplication()).getAppComponent().inject(this);

        // Three columns of pictures.
        initViews(R.layout.activity_select_art_image, new RtlGridLayoutManager(this, 3), new PostAdapter());
    }
}
