package com.zalrotor.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotor.view.customView.AppTextView;

/**
 * A full-width row of the saved projects: the preview, the project's name and a delete control.
 */
public class ProjectItemView extends LinearLayout {

    private ImageView projectPreview;
    private TextView projectName;
    private AppTextView delete;

    public ProjectItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // RecyclerView params, as the row is a list item; it spans the list's width.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);

        projectPreview = new ImageView(context);
        // An 80 dp square; at density 3.0 this is 240 px.
        addView(projectPreview, new LayoutParams((int) (80 * density), (int) (80 * density)));

        projectName = new AppTextView(context);
        projectName.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1: the name takes all the width the preview and the delete
        // control leave.
        addView(projectName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        delete = new AppTextView(context);
        delete.setText("{md-delete}");
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        delete.setPadding(padding, padding, padding, padding);
        addView(delete);
    }

    public TextView getProjectName() {
        return projectName;
    }

    public ImageView getProjectPreview() {
        return projectPreview;
    }

    public View getDelete() {
        return delete;
    }
}
