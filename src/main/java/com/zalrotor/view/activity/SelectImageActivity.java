/*
 * Lets the user pick image files from external storage and returns the chosen ones to the caller.
 * onCreate builds a 3- or 5-column grid over the images list and starts a LoadImagesTask. That
 * task walks the storage tree with collectImages off the UI thread, sorts the files newest first,
 * then refills images and refreshes the grid. Pulling to refresh runs the scan again. The confirm
 * button saves every selected model and sends them back in the result Intent under
 * "selected_wallpapers".
 */
package com.zalrotor.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrotor.R;
import com.zalrotor.model.ImageFileModel;
import com.zalrotor.view.adapter.ImageSelectAdapter;
import com.zalrotor.view.customView.RtlGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectImageActivity extends BaseActivity {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    View confirmButton;
    TextView counterText;

    /**
     * Passed to the adapter in onCreate; the task refills this same list object in place rather
     * than assigning a new one.
     */
    ArrayList<ImageFileModel> images = new ArrayList<>();

    /**
     * Recursively gathers readable .png, .jpg and .jpeg files under folder, matching only
     * all-lower or all-upper extensions, so "a.Jpg" is not taken. Hidden entries are skipped, and
     * so is any subfolder that directly holds a file ending in .nomedia or .NOMEDIA. Returns an
     * empty list for a null, missing or non-directory folder, or one whose listing is null.
     */
    public ArrayList<ImageFileModel> collectImages(File folder) {

        ArrayList<ImageFileModel> result = new ArrayList<>();

        if (folder != null && folder.exists() && folder.isDirectory() && folder.listFiles() != null) {

            for (File f : folder.listFiles()) {

                if (!f.isHidden()) {
                    if (f.isDirectory()) {
                        // folders marked with .nomedia are skipped
                        boolean skip = false;
                        // children is null when a folder can't be listed; that folder is not
                        // skipped, and the recursive call then returns an empty list for it.
                        File[] children = f.listFiles();
                        if (children != null)
                            for (File fi : children)
                                if (fi.getAbsolutePath().endsWith(".nomedia") || fi.getAbsolutePath().endsWith(".NOMEDIA")) {
                                    skip = true;
                                    break;
                                }
                        if (!skip)
                            result.addAll(collectImages(f));
                    } else if (f.exists() && f.canRead() && (f.getAbsolutePath().endsWith(".png") || f.getAbsolutePath().endsWith(".PNG") ||
                            f.getAbsolutePath().endsWith(".jpg") || f.getAbsolutePath().endsWith(".JPG") ||
                            f.getAbsolutePath().endsWith(".jpeg") || f.getAbsolutePath().endsWith(".JPEG"))) {
                        ImageFileModel imageFileModel = new ImageFileModel(Parcel.obtain());
                        imageFileModel.setPath(f.getAbsolutePath());
                        result.add(imageFileModel);
                    }
                }
            }
        }

        return result;
    }

    /**
     * doInBackground hands off to loadImages on a worker thread, and onPostExecute hands off to
     * showResult on the UI thread, so images and the views are only changed on the UI thread.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled on the background thread; the adapter's list takes it on the UI thread.
         */
        ArrayList<ImageFileModel> found;

        protected Void loadImages(Void... voids) {

            found = collectImages(Environment.getExternalStorageDirectory().getAbsoluteFile());

            // With zero or one result there is nothing to reorder, so the sort is skipped.
            if(found != null && found.size()>1)
                Collections.sort(found, new Comparator<ImageFileModel>() {
                    @Override
                    public int compare(ImageFileModel first, ImageFileModel second) {

                        // Newest first: a later modification time compares as smaller. For
                        // example, times 2000 and 1000 give -1, so the 2000 file comes first.
                        // Times are read from disk on every comparison.
                        if (new File(first.getPath()).lastModified() > new File(second.getPath()).lastModified())
                            return -1;
                        else if (new File(first.getPath()).lastModified() < new File(second.getPath()).lastModified())
                            return 1;
                        else
                            return 0;
                    }
                });

            return null;
        }

        protected void showResult(Void status) {
            super.onPostExecute(status);

            // Cleared and refilled in place so the list the adapter was given holds the new scan.
            images.clear();
            images.addAll(found);
            // The grid is refreshed whether or not images were found; an empty result also shows
            // the no-media view.
            recyclerView.getAdapter().notifyDataSetChanged();
            if (images.size() > 0) {

                findViewById(R.id.no_media).setVisibility(View.GONE);
            } else
                findViewById(R.id.no_media).setVisibility(View.VISIBLE);


            // Stops the spinner that onCreate turns on before the first scan and that a swipe
            // turns on for later ones.
            refreshLayout.setRefreshing(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadImages(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        counterText = (TextView) findViewById(R.id.tx_counter);
        confirmButton = findViewById(R.id.confirm);

        // Collects the selected models in the order of images (newest first) and saves each one.
        // With nothing selected, an empty list is still returned with RESULT_OK.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<ImageFileModel> list = new ArrayList<ImageFileModel>();
                for (ImageFileModel model : images)
                    if (model.isSelected()) {
                        list.add(model);
                        model.save();
                    }

                Intent data = new Intent();
                data.putParcelableArrayListExtra("selected_wallpapers", list);
                setResult(RESULT_OK, data);

                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_wallpapers);
        // 3 columns in portrait, 5 in any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            recyclerView.setLayoutManager(new RtlGridLayoutManager(this, 3));
        else
            recyclerView.setLayoutManager(new RtlGridLayoutManager(this, 5));
        recyclerView.setAdapter(new ImageSelectAdapter(this, images));
        // With no off-screen view cache, items scrolled back into view are rebound through the
        // adapter.
        recyclerView.setItemViewCacheSize(0);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.blue));
        // Shown now for the first scan started below; showResult turns it off when that scan ends.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Every swipe starts a new task, so two scans can overlap; the last to
                        // finish fills the list.
                        new LoadImagesTask().execute();
                    }
                }
        );
        new LoadImagesTask().execute();

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelectImageActivity.this.onBackPressed();
            }
        });
    }
}
