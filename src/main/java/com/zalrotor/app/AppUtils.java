/*
 * Static helpers for the app's screens and files: density conversion and system bar sizes, dialogs
 * and toasts in bundled fonts, bitmap scaling and conversion, network and package checks, and
 * paths under external storage. dpToPx, and the methods that call it, read the static App.context,
 * so it must be set before they are used. Downloaded post files live in a fixed folder under
 * external storage and are named by formatId plus the URL's extension. getFilePath and
 * isFileDownloaded share this naming rule.
 */
package com.zalrotor.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotor.R;
import com.zalrotor.model.PostModel;

import java.io.File;

public class AppUtils {
    /**
     * Each entry is a hex string that Color.parseColor accepts, in either letter case; index 0 is
     * white and index 1 is black.
     */
    public static final String[] COLORS = new String[]{"#FFFFFF", "#000000", "#C62828", "#E53935", "#F44336", "#E57373", "#AD1457", "#D81B60", "#E91E63",
            "#F06292", "#6A1B9A", "#8E24AA", "#9C27B0", "#BA68C8", "#4527A0", "#5E35B1", "#673AB7", "#9575CD", "#283593", "#3949AB", "#3F51B5", "#7986CB",
            "#1565C0", "#1E88E5", "#2196F3", "#64B5F6", "#0277BD", "#039BE5", "#03A9F4", "#4FC3F7", "#00838F", "#00ACC1", "#00BCD4", "#4DD0E1",
            "#00695C", "#00897B", "#009688", "#4DB6AC", "#2E7D32", "#43A047", "#4CAF50", "#81C784", "#558B2F", "#7CB342", "#8BC34A", "#AED581", "#9E9D24",
            "#C0CA33", "#CDDC39", "#DCE775", "#F9A825", "#FDD835", "#f9e508", "#FFF176", "#FF8F00", "#FFB300", "#FFC107", "#FFD54F", "#EF6C00", "#FB8C00",
            "#FF9800", "#FFB74D", "#D84315", "#F4511E", "#FF5722", "#FF8A65", "#4E342E", "#6D4C41", "#795548", "#A1887F", "#424242", "#757575", "#9E9E9E",
            "#E0E0E0", "#37474F", "#546E7A", "#607D8B", "#90A4AE", "#02b9a0", "#02cbaf", "#04d5b8", "#06e2c3"};

    /**
     * Uses the display metrics of App.context and truncates toward zero. For example, 3 dp at
     * density 2.75 is 8.25, which gives 8 px.
     */
    public static int dpToPx(final int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.context.getResources().getDisplayMetrics());
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks the dimension up by name among the platform's own resources. An unknown name gives
        // id 0, in which case 0 is returned.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static Dialog createSpannedProgressDialog(Activity activity, String text) {
        SpannableString s = new SpannableString(text);
        // The span covers the whole text, so the message is drawn in the bundled font. The dialog
        // has an empty title and an indeterminate spinner.
        s.setSpan(new CustomTypefaceSpan(activity), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ProgressDialog.show(activity, "", s, true);
    }

    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Each scale factor is the target size divided by the source size, so 200x100 scaled to
        // 100x100 gives 0.5 and 1.0. The aspect ratio is not preserved.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // Recycles the source, so callers must not use bm afterwards; an unscaled result may be
        // bm itself, which is then kept.
        if (resizedBitmap != bm)
            bm.recycle();
        return resizedBitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable returns its own bitmap without any drawing.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            // Drawables with no intrinsic size, such as plain colors, report -1. Clamping to 1
            // keeps createBitmap from rejecting a size of zero or less, so such a drawable renders
            // into a 1x1 bitmap.
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public static String getStoreLink() {
        final String storePrefix = "http://cafebazaar.ir/app/?id=";
        final PackageManager pm = App.context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(App.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi.versionName.endsWith("c")) {
        }

        return storePrefix;
    }

    public static String getStoragePath(String path) {
        // The File is turned back into a string and path is appended directly, so path must start
        // with a slash; for example, /AX/fonts/ gives the storage root followed by /AX/fonts/.
        // mkdirs also creates any missing parent folders.
        String dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()) + path;
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        return dirPath;
    }

    public static void applyTabFont(Activity context, View tabRoot) {
        // Searches the given root for R.id.tabs, or the whole activity when root is null. This
        // relies on TabLayout's internal layout: its first child holds one ViewGroup per tab, and
        // each TextView inside gets the bold font.
        TabLayout tabLayout = tabRoot != null ? (TabLayout) tabRoot.findViewById(R.id.tabs) : (TabLayout) context.findViewById(R.id.tabs);

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile_Bold.ttf"));
                }
            }
        }
    }

    public static void setRoundedBackground(View view) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Gives a white fill, 3 dp rounded corners and a 1 dp light grey border. The sizes go
        // through dpToPx, so App.context must be set.
        shape.setCornerRadius(AppUtils.dpToPx(3));
        shape.setColor(Color.parseColor("#FFFFFF"));
        shape.setStroke(AppUtils.dpToPx(1), Color.parseColor("#EEEEEE"));
        view.setBackground(shape);
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any installed package resolves here; NameNotFoundException is the only way a missing
            // package is reported.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFileDownloaded(PostModel item) {
        // Checks for a file at the path getFilePath builds, so the two methods always agree on the
        // naming rule.
        return new File(AppUtils.getFilePath(item)).exists();
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The result stays 0 when the platform defines no such dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getFilePath(PostModel item) {
        // The extension is taken from the last dot in the URL, dot included. For example, id 42
        // with a URL ending in photo.jpg gives the storage folder plus AX-42.jpg. A URL with no
        // dot makes lastIndexOf return -1, and substring then throws. Calling getStoragePath also
        // creates the folder.
        String ext = item.getFileUrl().substring(item.getFileUrl().lastIndexOf("."));
        return AppUtils.getStoragePath("/AX/axneveshteh/") + AppUtils.formatId(item.getId()) + ext;
    }

    public static void showCustomToast(Activity context, String message) {
        // A null activity shows nothing.
        if (context != null) {
            View layout = context.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) context.findViewById(R.id.customToast));
            TextView text = (TextView) layout.findViewById(R.id.toastText);
            text.setText(message);

            Toast toast = new Toast(context);
            // The toast sits 100 dp above the bottom edge and stays for the long duration.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
            toast.setGravity(Gravity.BOTTOM, 0, margin);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever an active network is reported, without checking whether it is
        // connected.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public static boolean hasFonts(String typefaceType) {
        File fontsFile;
        // Only the exact string TYPE_FONT_FA selects the fa folder; any other value selects en.
        if (typefaceType.equals("TYPE_FONT_FA"))
            fontsFile = new File(getStoragePath("/AX/fonts/") + "/fa/");
        else
            fontsFile = new File(getStoragePath("/AX/fonts/") + "/en/");

        // True only for an existing folder that has at least one entry; the parent fonts folder is
        // created as a side effect.
        return fontsFile.exists() && fontsFile.listFiles().length > 0;
    }

    public static String formatId(String id) {
        // For example, id 42 becomes AX-42, which getFilePath uses as the file name before the
        // extension.
        return "AX-" + id;
    }
}
