package com.zalrotor.view.customView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid laid out right to left, the first item at the right edge, whatever the layout direction.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Always true, so the grid ignores the view's own layout direction.
     */
    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
