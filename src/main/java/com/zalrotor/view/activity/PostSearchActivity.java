package com.zalrotor.view.activity;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zalrotor.R;
import com.zalrotor.api.ApiService;
import com.zalrotor.app.AppUtils;
import com.zalrotor.model.PostModel;
import com.zalrotor.model.SearchResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The online post search that the image and text screens share: a search box, a list that asks
 * for the next page at its end, a swipe that starts again, and the no-connection view.
 */
public abstract class PostSearchActivity extends BaseActivity {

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
    /**
     * True while a page is on its way; keeps the scroll and layout listeners from asking for the
     * same page twice.
     */
    boolean loading;

    /**
     * Holds only the latest search; a new one drops it, so an older answer never replaces the
     * results of a newer search.
     */
    private Disposable request;

    private void search(final int page) {

        // Offline, no request is made and the results already shown stay in the list.
        if (!AppUtils.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(false);
            findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.no_connection).setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);
            loading = true;
            // A disposed request never calls back, so only the new request resets loading and the
            // spinner.
            if (request != null)
                request.dispose();
            request = apiService.search("", searchText.getText().toString(), String.valueOf(page))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<SearchResult>() {
                        @Override
                        public void accept(SearchResult result) throws Exception {

                            // The first page starts the list again; later pages are appended.
                            if (page == 1)
                                posts.clear();
                            posts.addAll(result.getPosts());
                            // Page 3 with ten posts gives 4; an empty page 4 then gives 0, and
                            // paging stops.
                            nextPage = result.getPosts().isEmpty() ? 0 : page + 1;

                            // The list is cleared or appended in place, so the whole adapter is
                            // redrawn.
                            resultsRecycler.getAdapter().notifyDataSetChanged();

                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }, new Consumer<Throwable>() {
                        // A failed page stops the spinner and the paging; a swipe or a new search
                        // asks again.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            refreshLayout.setRefreshing(false);
                            // Below 2, so searchNextPageAtEnd asks for nothing until page 1 is
                            // searched again.
                            nextPage = 0;
                            loading = false;
                        }
                    });
        }
    }

    /**
     * At the end of the list the next page is asked for.
     */
    private void searchNextPageAtEnd() {
        // canScrollVertically(1) is false at the bottom, and also when the rows are too few to
        // scroll. nextPage is 0 before the first answer and after the last page, so only page 2
        // and on are asked for here.
        if (!resultsRecycler.canScrollVertically(1) && !loading && nextPage > 1)
            search(nextPage);
    }

    /**
     * Shows the screen's layout with the results in the given list, and starts on the results of
     * the empty search.
     */
    protected void initViews(int layout, RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter) {
        // Must come first: every findViewById below reads this layout.
        setContentView(layout);

        resultsRecycler = (RecyclerView) findViewById(R.id.rv_results);
        resultsRecycler.setLayoutManager(layoutManager);
        resultsRecycler.setAdapter(adapter);
        resultsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                searchNextPageAtEnd();
            }
        });
        // Also after each layout, so pages are added until the list fills the screen, even when a
        // new search shows as many rows as the last one did.
        resultsRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, including those notifyDataSetChanged causes; the
                // loading flag stops repeats while a page is on its way.
                searchNextPageAtEnd();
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
        // Runs with whatever the search box holds when the layout is first shown.
        search(1);

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
