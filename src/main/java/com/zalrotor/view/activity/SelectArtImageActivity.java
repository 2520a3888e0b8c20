package com.zalrotor.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrotor.R;
import com.zalrotor.api.ApiService;
import com.zalrotor.api.download.FileDownloader;
import com.zalrotor.api.download.ProgressListener;
import com.zalrotor.app.App;
import com.zalrotor.app.AppUtils;
import com.zalrotor.model.PostModel;
import com.zalrotor.model.SearchResult;
import com.zalrotor.view.customView.RtlGridLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Searches the online posts and shows their pictures; picking one returns its local file path
 * under "path", downloading it first if it is not there yet.
 */
public class SelectArtImageActivity extends BaseActivity {

    RecyclerView resultsRecycler;
    SwipeRefreshLayout refreshLayout;
    TextView searchText;

    @Inject
    ApiService apiService;

    /**
     * Shared with the adapter, so it is refilled in place rather than replaced.
     */
    ArrayList<PostModel> posts = new ArrayList<>();

    /**
     * The page the end of the list asks for; 0 once a page came back empty.
     */
    int nextPage;
    boolean loading;

    private File downloadedFile;

    FileDownloader downloader;

    private void search(final int page) {

        if (!AppUtils.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(false);
            findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.no_connection).setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);
            loading = true;
            apiService.search("", searchText.getText().toString(), String.valueOf(page))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<SearchResult>() {
                        @Override
                        public void accept(SearchResult result) throws Exception {

                            // The first page starts the list again; later pages are appended.
                            if (page == 1)
                                posts.clear();
                            posts.addAll(result.getPosts());
                            nextPage = result.getPosts().isEmpty() ? 0 : page + 1;

                            resultsRecycler.getAdapter().notifyDataSetChanged();

                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }, new Consumer<Throwable>() {
                        // A failed page stops the spinner; a swipe or a new search asks again.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    });
        }
    }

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
                downloadedFile.delete();
                dialog.cancel();
            }
        });
        dialog.show();

        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress);

        downloader = new FileDownloader(new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {

                progressBar.setProgress((int) ((bytesRead * 100) / contentLength));

                if (done) {
                    dialog.dismiss();
                    finishWithResult();
                }
            }
        });
        downloader.download(url, downloadedFile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App) getApplication()).getAppComponent().inject(this);

        setContentView(R.layout.activity_select_art_image);

        resultsRecycler = (RecyclerView) findViewById(R.id.rv_results);
        resultsRecycler.setLayoutManager(new RtlGridLayoutManager(this, 3));
        resultsRecycler.setAdapter(new PostAdapter());
        resultsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // At the end of the list the next page is asked for; this also runs after a
                // layout, so pages are added until the list fills the screen.
                if (!recyclerView.canScrollVertically(1) && !loading && nextPage > 1)
                    search(nextPage);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.blue));
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        search(1);
                    }
                }
        );

        searchText = (TextView) findViewById(R.id.search_tx);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                search(1);
                return true;
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(1);
            }
        });
        // The screen opens on the results of the empty search.
        search(1);

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectArtImageActivity.this.onBackPressed();
            }
        });
    }
}
