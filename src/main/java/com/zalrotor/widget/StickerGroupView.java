package com.zalrotor.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotor.view.customView.AppTextView;

/**
 * A full-width row of the sticker picker: the group's sticker count above its horizontal list of
 * stickers. The list brings its own layout manager; the picker only sets the adapter.
 */
public class StickerGroupView extends LinearLayout {

    private TextView countTx;
    private RecyclerView stickersList;

    public StickerGroupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // RecyclerView params, as the row is an item of the picker's list; it spans its width.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // 8 dp; at density 2.0 this is 16 px on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        countTx = new AppTextView(context);
        // Added first in a vertical layout, so the count sits above the list.
        addView(countTx, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        stickersList = new RecyclerView(context);
        // Reverse layout puts the first sticker at the right edge of the horizontal list.
        stickersList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        addView(stickersList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getCountTx() {
        return countTx;
    }

    public RecyclerView getStickersList() {
        return stickersList;
    }
}
