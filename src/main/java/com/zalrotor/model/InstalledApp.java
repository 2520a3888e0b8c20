package com.zalrotor.model;

import android.graphics.drawable.Drawable;

/**
 * A user-installed app as the editor lists it; its icon can be put on the canvas as a sticker.
 */
public class InstalledApp {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    /**
     * Fields are public and set directly; nothing here keeps them consistent with the package.
     */
    public Drawable icon;
}
