/*
 * Base screen that clears the title, reads the theme's primary and dark primary colors into static
 * fields and, from Lollipop on, paints the status bar with the dark one; subclasses call
 * super.onCreate first.
 */
package com.zalrotor.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import com.zalrotor.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so all activities share one value, overwritten by whichever subclass ran onCreate
     * last.
     */
    public static int primaryDarkColor;
    public static int primaryColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        primaryDarkColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryDarkColor);
        }

    }
}
