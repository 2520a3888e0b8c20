package com.zalrotor.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.zalrotor.view.customView.AppTextView;

/**
 * A tool cell: an Iconify icon above its label. A layout, not a TextView, since getText() hands
 * out the label view.
 */
public class IconTextView2 extends LinearLayout {

    private TextView icon;
    private TextView text;

    public IconTextView2(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 8 dp in pixels; at density 2.0 this is 16 px on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        // An Iconify view, so its text is read as icon markup.
        icon = new IconTextView(context);
        // Set in sp, so the icon scales with the user's font size.
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        icon.setGravity(Gravity.CENTER);
        addView(icon);

        text = new AppTextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text);
    }

    public TextView getIcon() {
        return icon;
    }

    public TextView getText() {
        return text;
    }
}
