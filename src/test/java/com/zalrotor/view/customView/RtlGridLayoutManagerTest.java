package com.zalrotor.view.customView;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtlGridLayoutManagerTest {

    @Test
    public void firstItemsStartAtTheRightEdge() {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        // Three spans in a 300 px wide list make each cell 100 px wide.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                // 50 px rows, so both rows fit in the 300 px height and all positions are laid
                // out.
                cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });

        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);

        // Position 0 is at the right edge and position 1 ends where it begins (300 - 100 = 200).
        // Position 3 starts the second row back at the right edge.
        assertEquals(300, layoutManager.findViewByPosition(0).getRight());
        assertEquals(200, layoutManager.findViewByPosition(1).getRight());
        assertEquals(300, layoutManager.findViewByPosition(3).getRight());
    }
}
