/*
 * Shows sticker groups fetched from ApiService and returns the local path of the sticker the user
 * taps. loadStickers requests the groups through RxJava on an io thread and fills stickerGroups on
 * the main thread. The outer StickerGroupAdapter gives each group a row whose inner list uses a
 * StickerAdapter. A tapped sticker already in the temp folder is returned at once. Otherwise
 * startDownload shows a progress dialog, FileDownloader saves the file to that folder, and
 * finishWithResult returns its path under "path". Pulling to refresh calls loadStickers again, and
 * onDestroy disposes the pending request.
 */
package com.zalrotor.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.zalrotor.R;
import com.zalrotor.api.ApiService;
import com.zalrotor.api.download.FileDownloader;
import com.zalrotor.api.download.ProgressListener;
import com.zalrotor.app.App;
import com.zalrotor.app.AppUtils;
import com.zalrotor.widget.StickerGroupView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class SelectStickerActivity extends BaseActivity {

    RecyclerView groupsRecycler;
    SwipeRefreshLayout refreshLayout;

    @Inject
    ApiService stickerService;


    /**
     * The group adapter counts its rows from this list, and loadStickers refills it in place.
     */
    ArrayList<ArrayList<String>> stickerGroups = new ArrayList<>();

    /**
     * File for the current pick; it must be set before finishWithResult reads it, both for a
     * cached sticker and for a download.
     */
    private File downloadedFile;

    /**
     * The current download, kept so the dialog's cancel button can stop it; each startDownload
     * replaces it.
     */
    FileDownloader downloader;

    /**
     * The sticker request, dropped when the screen is destroyed.
     */
    private Disposable stickersRequest;

    /**
     * The file name is the part of url from its last slash, e.g. "group/star.png" gives
     * "/star.png". startDownload saves to the same name, so a later tap finds the file.
     */
    private boolean isCached(String url) {

        File file = new File(AppUtils.getStoragePath("/AX/.temp/"), url.substring(url.lastIndexOf("/")));

        return file.exists();
    }

    private void loadStickers() {

        // Without a network no request is made; the spinner stops and the no-connection view
        // shows.
        if (!AppUtils.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(false);
            findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.no_connection).setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);
            // Kept so onDestroy can dispose it; each call stores the newest subscription here.
            stickersRequest = stickerService.getStickers()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ArrayList<ArrayList<String>>>() {
                        @Override
                        public void accept(ArrayList<ArrayList<String>> stickers) throws Exception {

                            // Replaced in place on the main thread so the group adapter, which
                            // sizes itself from stickerGroups, sees the new groups.
                            stickerGroups.clear();
                            stickerGroups.addAll(stickers);

                            groupsRecycler.getAdapter().notifyDataSetChanged();

                            refreshLayout.setRefreshing(false);
                        }
                    }, new Consumer<Throwable>() {
                        // A failed request stops the spinner and shows the no-connection view; a
                        // swipe asks again.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            refreshLayout.setRefreshing(false);
                            findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        /**
         * One group's sticker names, each appended to the base sticker URL to load or download it.
         */
        ArrayList<String> stickerNames;

        public StickerAdapter(ArrayList<String> names) {
            this.stickerNames = names;
        }

        @Override
        public int getItemCount() {
            return stickerNames.size();
        }

        public void bindSticker(StickerViewHolder stickerViewHolder, int position) {

            // The URL is the zalrotor.stickers.url system property, or the built-in default when
            // it is unset, followed by the sticker name. A gray circle shows until the image
            // loads.
            Glide
                    .with(SelectStickerActivity.this)
                    .load(System.getProperty("zalrotor.stickers.url", "http://assets.example/android/stickers/") + stickerNames.get(position))
                    .placeholder(R.drawable.circle_gray)
                    .fitCenter()
                    .into(stickerViewHolder.imageView);

        }

        public StickerViewHolder createStickerHolder(ViewGroup viewGroup, int viewType) {

            // The FrameLayout is created fresh and not attached to viewGroup; the holder adds its
            // ImageView to it.
            return new StickerViewHolder(new FrameLayout(SelectStickerActivity.this));
        }

        @Override
        public StickerViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return createStickerHolder(viewGroup, viewType);

        }

        @Override
        public void onBindViewHolder(StickerViewHolder viewHolder, int i) {
            bindSticker(viewHolder, i);
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public StickerViewHolder(FrameLayout v) {
                super(v);
                this.imageView = new ImageView(SelectStickerActivity.this);

                // Each tile is 90 dp square with 8 dp padding on every side, converted to pixels
                // by AppUtils.dpToPx.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(90), AppUtils.dpToPx(90));
                imageView.setLayoutParams(params);

                imageView.setPadding(AppUtils.dpToPx(8), AppUtils.dpToPx(8), AppUtils.dpToPx(8), AppUtils.dpToPx(8));

                v.addView(imageView);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The position is read at click time through getAdapterPosition; a cached
                        // file skips the download and returns immediately.
                        if (isCached(stickerNames.get(getAdapterPosition())))
                        {
                            downloadedFile = new File(AppUtils.getStoragePath("/AX/.temp/"), stickerNames.get(getAdapterPosition()).substring(stickerNames.get(getAdapterPosition()).lastIndexOf("/")));
                            finishWithResult();
                        }else
                        {
                            startDownload(System.getProperty("zalrotor.stickers.url", "http://assets.example/android/stickers/") + stickerNames.get(getAdapterPosition()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads downloadedFile, so that field must be set first; the caller receives its absolute path
     * as "path" with RESULT_OK.
     */
    protected void finishWithResult() {

        Intent data = new Intent();
        data.putExtra("path", downloadedFile.getAbsolutePath());
        setResult(RESULT_OK, data);

        finish();
    }

    protected void startDownload(String url) {

        final Dialog dialog = createDownloadDialog();

        dialog.show();

        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress);

        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {

                // Percent done, e.g. 512 of 2048 bytes gives 25; 0 while the length is unknown or 0.
                int progress = contentLength > 0 ? (int) ((bytesRead * 100) / contentLength) : 0;

                progressBar.setProgress(progress);

                // On completion the dialog closes and the path set in startDownload is returned.
                if (done)
                {
                    dialog.dismiss();
                    finishWithResult();
                }
            }

            // A failed download only closes the dialog, leaving the user on the sticker list to
            // try again.
            @Override
            public void onFailure() {
                dialog.cancel();
            }
        };

        downloader = new FileDownloader(progressListener);

        // Set before the download starts so both the listener's done branch and the dialog's
        // cancel button refer to this file.
        downloadedFile = new File(AppUtils.getStoragePath("/AX/.temp/"), url.substring(url.lastIndexOf("/")));

        downloader.download(url, downloadedFile);
    }

    public Dialog createDownloadDialog() {
        final Dialog dialog = new Dialog(SelectStickerActivity.this, R.style.CustomDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_downloading);

        // Back presses are ignored, so the dialog's cancel button is the way out. It also stops
        // the downloader and deletes the partial file.
        dialog.setCancelable(false);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                downloader.cancel();

                try {
                    // Any exception from delete is printed and ignored so the dialog still closes.
                    downloadedFile.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.cancel();
            }
        });

        return dialog;
    }

    private class StickerGroupAdapter extends RecyclerView.Adapter<StickerGroupAdapter.StickerGroupViewHolder> {

        /**
         * The same list as stickerGroups, passed in onCreate; getItemCount reads stickerGroups
         * while binding reads groups.
         */
        ArrayList<ArrayList<String>> groups;

        public StickerGroupAdapter(ArrayList<ArrayList<String>> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            return stickerGroups.size();
        }

        public void bindGroup(StickerGroupViewHolder groupViewHolder, int position) {

            // The label is the group's sticker count followed by a fixed word.
            groupViewHolder
                    .groupItem
                    .getCountTx()
                    .setText(groups.get(position).size() + " برچسب");

            // A new StickerAdapter on every bind, so a recycled row shows its new group's
            // stickers.
            groupViewHolder
                    .groupItem
                    .getStickersList()
                    .setAdapter(new StickerAdapter(groups.get(position)));
        }

        public StickerGroupViewHolder createGroupHolder(ViewGroup viewGroup, int viewType) {

            return new StickerGroupViewHolder(new StickerGroupView(SelectStickerActivity.this));
        }

        @Override
        public StickerGroupAdapter.StickerGroupViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return createGroupHolder(viewGroup, viewType);

        }

        @Override
        public void onBindViewHolder(StickerGroupAdapter.StickerGroupViewHolder groupViewHolder, int i) {
            bindGroup(groupViewHolder, i);
        }

        class StickerGroupViewHolder extends RecyclerView.ViewHolder {

            StickerGroupView groupItem;

            public StickerGroupViewHolder(StickerGroupView v) {
                super(v);
                this.groupItem = v;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Right after this, the app component injects stickerService, which loadStickers below
        // needs.
        super.onCreate(savedInstanceState);

        ((App) getApplication()).getAppComponent().inject(this);

        setContentView(R.layout.activity_select_sticker);

        groupsRecycler = (RecyclerView) findViewById(R.id.rv_stickers);
        groupsRecycler.setLayoutManager(new LinearLayoutManager(this));
        groupsRecycler.setAdapter(new StickerGroupAdapter(stickerGroups));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.blue));
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadStickers();
                    }
                }
        );
        // First load at startup; it also shows or hides the spinner and the no-connection view.
        loadStickers();
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectStickerActivity.this.onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Still null if no request was ever made, e.g. when there was no network.
        if (stickersRequest != null)
            stickersRequest.dispose();
        super.onDestroy();
    }
}
