/*
 * Runs an editor whose canvas is the first child of canvasParent: texts, stickers, photos and
 * colour backgrounds become child views there, drawn in child order. The focused item is the
 * shared state that the tool strips, colour lists, seek bars and lock icon act on; onTouch moves
 * focus to the touched item, drags it and opens its tool sheet. Picker activities return content
 * through onActivityResult by request code. AsyncTasks render the canvas to a PNG or store a JSON
 * project with a preview, and font zips are unpacked into per-language folders that the font sheet
 * lists.
 */
package com.zalrotor.view.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import co.ronash.pushe.Pushe;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;
import com.zalrotor.R;
import com.zalrotor.api.download.FileDownloader;
import com.zalrotor.api.download.ProgressListener;
import com.zalrotor.app.App;
import com.zalrotor.app.AppUtils;
import com.zalrotor.model.ArtProjectModel;
import com.zalrotor.model.InstalledApp;
import com.zalrotor.model.ProjectModel;
import com.zalrotor.view.customView.AppEditText;
import com.zalrotor.view.customView.AppTextView;
import com.zalrotor.view.customView.ArtImageView;
import com.zalrotor.view.customView.DraggableTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import ir.myteam.adsdk.AdCommon;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropSquareTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SwirlFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.VignetteFilterTransformation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Acts as the touch listener of every text and image it places on the canvas, so focus changes,
 * sheet switching and dragging for all items run through the single onTouch method below.
 */
public class ArtActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * canvasFrame only gets a click listener that closes the sheets; items are added to
     * getCanvas(), the first child of canvasParent, and canvasParent becomes visible when the
     * first item is added.
     */
    FrameLayout canvasFrame;
    FrameLayout canvasParent;
    /**
     * Strip of filter previews that slides instead of using a BottomSheetBehavior: translationY 0
     * shows it and dpToPx(120) moves it away, and onBackPressed and onTouch test exactly those two
     * values to know whether it is open.
     */
    private FrameLayout filterLayout;

    /**
     * The twelve option sheets all start hidden in initBottomSheets; onTouch, hideAllSheets and
     * onBackPressed switch them by state, and the tool adapters expand the one that fits the
     * focused item.
     */
    BottomSheetBehavior stickerSheet;
    BottomSheetBehavior appsSheet;
    BottomSheetBehavior fontSheet;
    BottomSheetBehavior rotateSheet;
    BottomSheetBehavior fillColorSheet;
    BottomSheetBehavior textSizeSheet;
    BottomSheetBehavior textColorSheet;
    BottomSheetBehavior textAlphaSheet;
    BottomSheetBehavior textShadowSheet;
    BottomSheetBehavior textSheet;
    BottomSheetBehavior imageSheet;
    BottomSheetBehavior imageStrokeSheet;

    TextView textSizeUpView;
    TextView textSizeDownView;
    TextView textAlphaUpView;
    TextView textAlphaDownView;
    TextView textShadowDownView;
    TextView textShadowUpView;
    TextView textStrokeDownView;
    TextView textStrokeUpView;
    View hideColorPickerButton;
    View hideTextSizeButton;
    View hideTextAlphaButton;
    View hideTextToolsButton;
    View hideTextShadowButton;
    View hideImageToolsButton;
    View hideImageStrokeButton;
    View hideStickerToolsButton;
    View hideFillColorButton;
    View hideAppsButton;
    View rotateRightButton;
    View rotateLeftButton;
    View hideRotateButton;
    /**
     * These bars are shared across item kinds: textSizeSeekBar sets a text's pixel size or an
     * image's size percent, textStrokeSeekBar sets an image's padding, and the alpha and rotate
     * bars act on any focused view.
     */
    SeekBar textSizeSeekBar;
    SeekBar textAlphaSeekBar;
    SeekBar textShadowSeekBar;
    SeekBar textStrokeSeekBar;
    SeekBar rotateSeekBar;
    RecyclerView toolsRecycler;
    RecyclerView shadowColorsRecycler;
    RecyclerView strokeColorsRecycler;
    RecyclerView fillColorsRecycler;
    RecyclerView textColorsRecycler;
    RecyclerView appsRecycler;
    RecyclerView textToolsRecycler;
    RecyclerView imageToolsRecycler;
    RecyclerView stickerToolsRecycler;
    RecyclerView filtersRecycler;
    ProgressWheel appProgressWheel;

    View initialLayoutView;
    View importProjectButton;
    View fontSheetLayout;

    /**
     * Replaced by each downloadFonts call and cancelled from the download dialog, so the cancel
     * button reaches the most recent download.
     */
    private FileDownloader downloader;

    /**
     * JPEG bytes of the focused photo, cleared on every image-tool tap and refilled by the crop
     * and draw tools just before they start an activity for result.
     */
    byte[] imageBytes;
    /**
     * Zip file of the download in progress; the dialog's cancel button deletes it and unzipFonts
     * deletes it after unpacking.
     */
    private File fontZipFile;
    /**
     * Folder key of the list now held in fontPaths, set each time fontPaths is refilled;
     * FontAdapter reads it to choose the sample word for its previews.
     */
    private String fontType;
    RecyclerView fontsRecycler;
    private TabLayout fontTabs;
    View noFontView;
    View downloadFontsButton;
    /**
     * Display width in pixels, read once in onCreate and used by addImageFromPath to size and
     * center photos.
     */
    int screenWidth;
    View hideFontButton;
    View hideFiltersButton;
    /**
     * Shows the draggable state of the focused item; onTouch updates it on every event and the
     * lock click updates it when toggling.
     */
    IconTextView lockIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getAppComponent().inject(this);
        setContentView(R.layout.activity_art);
        Pushe.initialize(this, true);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // One output path is fixed per activity instance, named by the time of creation in
        // milliseconds; every save to the gallery writes that same file, and SaveImageTask hands
        // it on to DoneActivity.
        tempImagePath = AppUtils.getStoragePath("/AX/axneveshteh/") + System.currentTimeMillis() + ".png";
        // initRecyclerViews posts its adapter and font-tab setup for 200 ms later; by then
        // initBottomSheets below has set fontSheetLayout and fontSheet, which that delayed setup
        // reads.
        initTopViews();
        initRecyclerViews();
        initBottomSheets();
        initSeekBars();
        AdCommon.init(this, "YOUR_ADSDK_APP_ID", false, true);
    }

    /**
     * Wires the top bar and the canvas: tapping empty canvas or the back icon closes every sheet,
     * save needs at least one item, import opens the project picker, and the lock toggles dragging
     * of the focused item.
     */
    private void initTopViews() {
        filterLayout = (FrameLayout) findViewById(R.id.layout_filter);

        canvasParent = (FrameLayout) findViewById(R.id.art_parent);
        canvasFrame = (FrameLayout) findViewById(R.id.art_frame);
        canvasFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllSheets();
            }
        });
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllSheets();
                showExitDialog();
            }
        });

        findViewById(R.id.saveArt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty canvas shows a toast instead of the save dialog, so no render is
                // attempted from a canvas with no children.
                if (getCanvas().getChildCount() > 0) {
                    hideAllSheets();
                    // The canvas asks for focus before the save dialog opens, taking focus away
                    // from the item that last held it.
                    getCanvas().requestFocus();
                    showSaveDialog();
                } else {
                    AppUtils.showCustomToast(ArtActivity.this,"  \\_((~_~))_/  ");
                }
            }
        });
        initialLayoutView = findViewById(R.id.initial_layout);
        importProjectButton = findViewById(R.id.import_project);
        importProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 9547 comes back to onActivityResult, which reads the chosen
                // project's JSON and appends its items to the canvas.
                startActivityForResult(new Intent(ArtActivity.this, SelectProjectActivity.class), 9547);
            }
        });

        lockIcon = (IconTextView) findViewById(R.id.ic_lock);
        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only texts and images can be locked; with any other view focused the click does
                // nothing. The icon shows the state after the toggle: a locked item shows the
                // closed lock, an unlocked one the open lock.
                if (getCurrentFocus() instanceof DraggableTextView) {
                    DraggableTextView textView = ((DraggableTextView) getCurrentFocus());
                    if (textView.isDraggable()) {
                        lockIcon.setText("{mdi-lock}");
                        textView.setDraggable(false);
                    } else {
                        lockIcon.setText("{mdi-lock-open}");
                        textView.setDraggable(true);
                    }
                } else if (getCurrentFocus() instanceof ArtImageView) {
                    ArtImageView imageView = ((ArtImageView) getCurrentFocus());
                    if (imageView.isDraggable()) {
                        lockIcon.setText("{mdi-lock}");
                        imageView.setDraggable(false);
                    } else {
                        lockIcon.setText("{mdi-lock-open}");
                        imageView.setDraggable(true);
                    }
                }
            }
        });
    }

    /**
     * Leaves the editor only through the exit button; the cancel button, the back key while the
     * dialog is up and touches outside it all dismiss the dialog and keep the canvas as it was.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_cancel_art);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                ArtActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Builds the two font tabs inside the font sheet: tab 0 lists the TYPE_FONT_EN folder and tab
     * 1 the TYPE_FONT_FA folder, and a folder with no fonts shows the no-font view with its
     * download button instead of the list.
     */
    private void initFontTabs() {
        noFontView = findViewById(R.id.no_font);
        downloadFontsButton = findViewById(R.id.download_fonts);
        fontTabs = (TabLayout) fontSheetLayout.findViewById(R.id.tabs);
        fontTabs.addTab(fontTabs.newTab().setText(" لاتین "));
        fontTabs.addTab(fontTabs.newTab().setText(" فارسی "));
        // Tab 1 is selected before the listener is added, so this selection fires no callback; the
        // explicit block after the listener fills the list for the starting tab instead.
        fontTabs.getTabAt(1).select();
        fontTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if (AppUtils.hasFonts("TYPE_FONT_EN")) {
                        // fontPaths is cleared and refilled in place because FontAdapter reads
                        // this same list object; assigning a new list would leave the adapter
                        // showing the old one.
                        fontPaths.clear();
                        fontPaths.addAll(listFontFiles("TYPE_FONT_EN"));
                        fontType = "TYPE_FONT_EN";
                        // Both a full data-set change and a range change over the new size are
                        // announced, so every row rebinds with a font from the new folder.
                        fontsRecycler.getAdapter().notifyDataSetChanged();
                        fontsRecycler.getAdapter().notifyItemRangeChanged(0,fontPaths.size());
                        fontsRecycler.setVisibility(View.VISIBLE);
                        noFontView.setVisibility(View.GONE);
                    } else {
                        // INVISIBLE rather than GONE keeps the list's space in the sheet while the
                        // no-font view is shown.
                        fontsRecycler.setVisibility(View.INVISIBLE);
                        noFontView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (AppUtils.hasFonts("TYPE_FONT_FA")) {
                        noFontView.setVisibility(View.GONE);
                        fontPaths.clear();
                        fontPaths.addAll(listFontFiles("TYPE_FONT_FA"));
                        fontType = "TYPE_FONT_FA";
                        fontsRecycler.getAdapter().notifyDataSetChanged();
                        fontsRecycler.getAdapter().notifyItemRangeChanged(0,fontPaths.size());
                        fontsRecycler.setVisibility(View.VISIBLE);
                    } else {
                        noFontView.setVisibility(View.VISIBLE);
                        fontsRecycler.setVisibility(View.INVISIBLE);
                    }
                }
                // The sheet is hidden and, 200 ms later, expanded again, so it reopens showing the
                // new list or the no-font view.
                fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fontSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }, 200);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Starting state matches the selected tab 1: the TYPE_FONT_FA folder is listed when
        // AppUtils.hasFonts reports fonts there, otherwise the no-font view shows.
        if (AppUtils.hasFonts("TYPE_FONT_FA")) {
            noFontView.setVisibility(View.GONE);
            fontPaths.clear();
            fontPaths.addAll(listFontFiles("TYPE_FONT_FA"));
            fontType = "TYPE_FONT_FA";
            fontsRecycler.getAdapter().notifyDataSetChanged();
            fontsRecycler.getAdapter().notifyItemRangeChanged(0,fontPaths.size());
            fontsRecycler.setVisibility(View.VISIBLE);
        } else {
            noFontView.setVisibility(View.VISIBLE);
            fontsRecycler.setVisibility(View.INVISIBLE);
        }
        downloadFontsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                // The download type follows the tab selected at the moment of the click, so the
                // zip fetched always matches the visible tab.
                String selectedType = (fontTabs.getSelectedTabPosition() == 0) ? "TYPE_FONT_EN" : "TYPE_FONT_FA";
                downloadFonts(selectedType);
            }
        });
        // The tab font is applied after both tabs exist, so it reaches both tab labels.
        AppUtils.applyTabFont(this,fontSheetLayout);
    }

    /**
     * Every strip uses a horizontal LinearLayoutManager with reverseLayout true, so item 0 is
     * placed at the far end of the row and later items follow back from it.
     */
    private void initRecyclerViews() {
        toolsRecycler = (RecyclerView) findViewById(R.id.rv_tools);
        // Nested scrolling is turned off so a strip's scrolling is not dispatched as nested scroll
        // to the enclosing coordinator layout and its bottom sheets.
        toolsRecycler.setNestedScrollingEnabled(false);
        toolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        // Only the add-tools strip gets its adapter at once; the other strips receive theirs in
        // the delayed runnable at the end of this method.
        toolsRecycler.setAdapter(new AddToolsAdapter());
        textToolsRecycler = (RecyclerView) findViewById(R.id.rv_tools_text);
        textToolsRecycler.setNestedScrollingEnabled(false);
        textToolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        imageToolsRecycler = (RecyclerView) findViewById(R.id.rv_tools_image);
        imageToolsRecycler.setNestedScrollingEnabled(false);
        imageToolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        stickerToolsRecycler = (RecyclerView) findViewById(R.id.rv_tools_sticker);
        stickerToolsRecycler.setNestedScrollingEnabled(false);
        stickerToolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        filtersRecycler = (RecyclerView) findViewById(R.id.rv_filters);
        filtersRecycler.setNestedScrollingEnabled(false);
        filtersRecycler.setHasFixedSize(true);
        filtersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));

        appsRecycler = (RecyclerView) findViewById(R.id.rv_list_apps);
        appsRecycler.setNestedScrollingEnabled(false);
        appsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        // The progress wheel sits beside the apps list and is shown and hidden by LoadAppsTask.
        appProgressWheel = (ProgressWheel) findViewById(R.id.app_progressbar);
        textColorsRecycler = (RecyclerView) findViewById(R.id.rv_colors);
        textColorsRecycler.setNestedScrollingEnabled(false);
        textColorsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        shadowColorsRecycler = (RecyclerView) findViewById(R.id.rv_shadow_colors);
        shadowColorsRecycler.setNestedScrollingEnabled(false);
        shadowColorsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        strokeColorsRecycler = (RecyclerView) findViewById(R.id.rv_stroke_colors);
        strokeColorsRecycler.setNestedScrollingEnabled(false);
        strokeColorsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        fillColorsRecycler = (RecyclerView) findViewById(R.id.rv_fill_colors);
        fillColorsRecycler.setNestedScrollingEnabled(false);
        fillColorsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        fontsRecycler = (RecyclerView) findViewById(R.id.rv_fonts);
        fontsRecycler.setNestedScrollingEnabled(false);
        fontsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        // The 200 ms delay runs after onCreate has returned, so initBottomSheets has already
        // created fontSheet and fontSheetLayout. FontAdapter is set before initFontTabs runs,
        // because initFontTabs calls notifyDataSetChanged on fontsRecycler.getAdapter().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textToolsRecycler.setAdapter(new TextToolsAdapter());
                imageToolsRecycler.setAdapter(new ImageToolsAdapter());
                stickerToolsRecycler.setAdapter(new StickerToolsAdapter());
                appsRecycler.setAdapter(new AppsAdapter());
                fontsRecycler.setAdapter(new FontAdapter());
                initFontTabs();
                // Four ColorAdapters share one colour list and differ only by mode: text colour,
                // shadow colour, background colour for the stroke, and fill, which falls to the
                // default branch and adds a colour block.
                textColorsRecycler.setAdapter(new ColorAdapter("TYPE_TEXT_COLOR"));
                shadowColorsRecycler.setAdapter(new ColorAdapter("TYPE_SHADOW"));
                strokeColorsRecycler.setAdapter(new ColorAdapter("TYPE_STROKE_COLOR"));
                fillColorsRecycler.setAdapter(new ColorAdapter("TYPE_FILL_COLOR"));
            }
        }, 200);
    }

    /**
     * Binds each option sheet's BottomSheetBehavior from the coordinator layout, hides it at once,
     * and gives it a button that hides just that sheet; the filter strip has no behavior, and its
     * button slides it down by dpToPx(120) instead.
     */
    private void initBottomSheets() {
        CoordinatorLayout layout = (CoordinatorLayout) findViewById(R.id.cl);

        textSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_text));
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideTextToolsButton = findViewById(R.id.hide_text_tools);
        hideTextToolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        imageSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_image));
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideImageToolsButton = findViewById(R.id.hide_image_tools);
        hideImageToolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        stickerSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_sticker));
        stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideStickerToolsButton = findViewById(R.id.hide_sticker_tools);
        hideStickerToolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        appsSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_apps));
        appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideAppsButton = findViewById(R.id.hide_list_apps);
        hideAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        textColorSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_text_color_picker));
        textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideColorPickerButton = findViewById(R.id.hide_color_picker);
        hideColorPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        textSizeSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_text_size));
        textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideTextSizeButton = findViewById(R.id.hide_text_size);
        hideTextSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        textAlphaSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_text_alpha));
        textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideTextAlphaButton = findViewById(R.id.hide_text_alpha);
        hideTextAlphaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        rotateSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_rotate));
        rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideRotateButton = findViewById(R.id.hide_rotate);
        hideRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        textShadowSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_text_shadow));
        textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideTextShadowButton = findViewById(R.id.hide_text_shadow);
        hideTextShadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        imageStrokeSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_image_stroke));
        imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideImageStrokeButton = findViewById(R.id.hide_image_stroke);
        hideImageStrokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        fillColorSheet = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet_fill_color));
        fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideFillColorButton = findViewById(R.id.hide_fill_color);
        hideFillColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        // The font sheet's root view is kept in a field because initFontTabs later finds the tab
        // layout inside it.
        fontSheetLayout = layout.findViewById(R.id.bottom_sheet_font);
        fontSheet = BottomSheetBehavior.from(fontSheetLayout);
        fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        hideFontButton = findViewById(R.id.hide_font);
        hideFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        hideFiltersButton = findViewById(R.id.hide_filters);
        hideFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A 100 ms slide to dpToPx(120), the same resting place onTouch and onBackPressed
                // test for.
                filterLayout.animate().setDuration(100).translationY(AppUtils.dpToPx(120)).start();
            }
        });
    }

    /**
     * Wires the size, alpha, shadow, stroke and rotate bars to whichever view is focused, each
     * with buttons that move the bar by 5 (rotate by 90), so a button press runs the same listener
     * as a drag.
     */
    private void initSeekBars() {
        textSizeDownView = (TextView) findViewById(R.id.textSizeDown);
        textSizeUpView = (TextView) findViewById(R.id.textSizeup);
        textSizeSeekBar = (SeekBar) findViewById(R.id.textSizeSeekBar);
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For text the progress is used directly as a pixel size: progress 40 sets 40 px
                // text.
                if (getCurrentFocus() instanceof DraggableTextView) {
                    ((DraggableTextView) getCurrentFocus()).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSeekBar.getProgress());
                } else {
                    // for images the progress is a percentage of the base sticker size
                    ArtImageView view = ((ArtImageView) getCurrentFocus());
                    // Worked example: a large sticker has base dpToPx(200); if that returns 600,
                    // progress 50 sets width and height to 300 px, so the sticker stays square.
                    // Other images use the 100 dp base.
                    int baseSize = view.isLargeSticker() ? AppUtils.dpToPx(200) : AppUtils.dpToPx(100);
                    view.getLayoutParams().width = (int) (baseSize * ((float)i/100));
                    view.getLayoutParams().height = (int) (baseSize * ((float)i/100));
                    // requestLayout makes the parent re-measure the view with its changed layout
                    // params.
                    view.requestLayout();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        textSizeUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up button compares with 300 exactly and adds 5; setProgress clamps any value
                // past the bar's max from the layout, and the down button likewise steps toward 0,
                // where setProgress clamps below 0.
                if (textSizeSeekBar.getProgress() != 300) {
                    textSizeSeekBar.setProgress(textSizeSeekBar.getProgress() + 5);
                }
            }
        });
        textSizeDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textSizeSeekBar.getProgress() != 0) {
                    textSizeSeekBar.setProgress(textSizeSeekBar.getProgress() - 5);
                }
            }
        });
        textAlphaDownView = (TextView) findViewById(R.id.textAlphaDown);
        textAlphaUpView = (TextView) findViewById(R.id.textAlphaUp);
        textAlphaSeekBar = (SeekBar) findViewById(R.id.textAlphaSeekBar);
        textAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 to 100 maps to alpha 0.0 to 1.0, e.g. 75 gives 0.75; it applies to
                // any focused view, text or image.
                getCurrentFocus().setAlpha(textAlphaSeekBar.getProgress() / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        textAlphaUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alpha steps by 5 up to 100, the progress that gives alpha 1.0.
                if (textAlphaSeekBar.getProgress() != 100) {
                    textAlphaSeekBar.setProgress(textAlphaSeekBar.getProgress() + 5);
                }
            }
        });
        textAlphaDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textAlphaSeekBar.getProgress() != 0) {
                    textAlphaSeekBar.setProgress(textAlphaSeekBar.getProgress() - 5);
                }
            }
        });
        textShadowDownView = (TextView) findViewById(R.id.textShadowDown);
        textShadowUpView = (TextView) findViewById(R.id.textShadowUp);
        textShadowSeekBar = (SeekBar) findViewById(R.id.textShadowSeekBar);
        textShadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The radius comes from the bar, the offsets stay 5 px right and down, and the
                // current shadow colour is read back, so a colour picked from the shadow list
                // survives radius changes.
                DraggableTextView textView = (DraggableTextView) getCurrentFocus();
                textView.setShadowLayer(textShadowSeekBar.getProgress(), 5.0f, 5.0f, textView.getShadowColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        textShadowUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shadow radius steps up by 5 until the progress equals 100.
                if (textShadowSeekBar.getProgress() != 100) {
                    textShadowSeekBar.setProgress(textShadowSeekBar.getProgress() + 5);
                }
            }
        });
        textShadowDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textShadowSeekBar.getProgress() != 0) {
                    textShadowSeekBar.setProgress(textShadowSeekBar.getProgress() - 5);
                }
            }
        });
        textStrokeDownView = (TextView) findViewById(R.id.textStrokeDown);
        textStrokeUpView = (TextView) findViewById(R.id.textStrokeUp);
        textStrokeSeekBar = (SeekBar) findViewById(R.id.textStrokeSeekBar);
        // Progress becomes equal padding on all four sides of the focused image; the stroke colour
        // list sets the view's background, which shows in that padding as a border around the
        // picture.
        textStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                ((ArtImageView) getCurrentFocus()).setPadding(i, i, i, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        textStrokeUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Border padding steps up by 5 until the progress equals 200.
                if (textStrokeSeekBar.getProgress() != 200) {
                    textStrokeSeekBar.setProgress(textStrokeSeekBar.getProgress() + 5);
                }
            }
        });
        textStrokeDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textStrokeSeekBar.getProgress() != 0) {
                    textStrokeSeekBar.setProgress(textStrokeSeekBar.getProgress() - 5);
                }
            }
        });
        rotateRightButton = findViewById(R.id.rotateRight);
        rotateLeftButton = findViewById(R.id.rotate_left);
        rotateSeekBar = (SeekBar) findViewById(R.id.rotateSeekBar);
        // Progress is the rotation in degrees; the rotate tools copy the item's current rotation
        // into the bar before opening the sheet, so the bar starts from the item's angle.
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                getCurrentFocus().setRotation(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons step by 90 degrees around the circle.
                rotateSeekBar.setProgress((rotateSeekBar.getProgress() + 90) % 360);
            }
        });
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding 270 and taking the remainder turns left by 90 without going negative: 0
                // becomes 270, 90 becomes 0, 180 becomes 90.
                rotateSeekBar.setProgress((rotateSeekBar.getProgress() + 270) % 360);
            }
        });
    }

    /**
     * Draws the given view into a bitmap sized to the canvas, then scales it to twice the canvas
     * size: a 720 x 1000 canvas gives a 1440 x 2000 result. Both callers pass the canvas itself,
     * so the bitmap size matches the view drawn.
     */
    public Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(getCanvas().getWidth(), getCanvas().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // layout re-applies the view's current bounds, so it is drawn at the size and place it has
        // on screen.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return AppUtils.scaleBitmap(bitmap, getCanvas().getWidth() * 2, getCanvas().getHeight() * 2);
    }

    /**
     * Adds a drawable, such as an app icon, as a 50 dp sticker; the drawable is also stored as its
     * image cache, which cloning and saving read back. Focus is requested, the sticker sheet opens
     * and the text and image sheets close.
     */
    public void addStickerFromDrawable(Drawable drawable) {
        ArtImageView imageView = new ArtImageView(this);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(AppUtils.dpToPx(50),
                AppUtils.dpToPx(50)));
        imageView.setFocusable(true);
        imageView.setClickable(true);
        imageView.setSticker(true);
        imageView.setFocusableInTouchMode(true);
        imageView.setOnTouchListener(this);
        imageView.setImageDrawable(drawable);
        // The image cache keeps the source of the picture, so copies and saved projects can reload
        // it instead of reading pixels from the view.
        imageView.setImageCache(drawable);
        imageView.requestFocus();
        stickerSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        addViewToCanvas(imageView);
    }

    /**
     * A package counts as a user app when neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is set,
     * so preinstalled apps stay out of the list even after they have been updated.
     */
    boolean isUserApp(ApplicationInfo ai) {
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (ai.flags & mask) == 0;
    }

    /**
     * Creates a text item at 20 dip in font style 2 with 4 dp padding and the framed text
     * background, focuses it and opens the text tool sheet while the image and sticker sheets
     * close. addViewToCanvas appends it, so it draws above the existing items.
     */
    public void addTextView(String text) {
        DraggableTextView textView = new DraggableTextView(this);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(AppUtils.dpToPx(4), AppUtils.dpToPx(4), AppUtils.dpToPx(4), AppUtils.dpToPx(4));
        textView.setText(text);
        // Size is given in dip here, while the size bar and saved projects use pixels read back
        // from getTextSize.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        textView.setFontStyle(2);
        textView.setClickable(true);
        textView.setGravity(Gravity.CENTER);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.setOnTouchListener(this);
        textView.setBackgroundResource(R.drawable.art_text_background);
        textView.setTextColor(ContextCompat.getColor(this, R.color.softBlack));
        textView.requestFocus();
        textSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        addViewToCanvas(textView);
    }

    /**
     * Opens the text dialog either for a new text (isNew true) or to edit the focused one, which
     * it pre-fills and gives a different header. Only the confirm button changes the canvas;
     * cancelling or touching outside leaves every item as it was.
     */
    public void showTextInputDialog(final boolean isNew) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_write_text);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final InputMethodManager inputManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        AppTextView headerView = (AppTextView) dialog.findViewById(R.id.headerTX);
        final AppEditText input = (AppEditText) dialog.findViewById(R.id.edit_tx);
        if (!isNew) {
            // Editing reads the current text from the focused view, so a text must hold focus when
            // the dialog opens with isNew false.
            input.setText(((AppTextView) getCurrentFocus()).getText().toString());
            headerView.setText("ویرایش متن");
        }
        TextView confirmButton = (TextView) dialog.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first; the add or edit and the closing of the dialog then
                // run together 300 ms later.
                inputManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isNew) {
                            addTextView(input.getText().toString());
                        } else {
                            ((DraggableTextView) getCurrentFocus()).setText(input.getText().toString());
                            // After an edit the text tool sheet, hidden by the edit tool, opens
                            // again for the same item.
                            textSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                        dialog.cancel();
                    }
                }, 300);
            }
        });
        dialog.show();
        // Posting to the input runs after show() has attached the dialog, so the focus request and
        // the implicit keyboard request reach a view that is on screen.
        input.post(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                inputManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Fills the whole canvas with one colour beneath every item; the block matches the parent and
     * is not clickable, so it is never the target of the item tools.
     */
    public void addColorBlock(int color) {
        View blockView = new View(this);
        blockView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        blockView.setBackgroundColor(color);
        blockView.setClickable(false);
        blockView.requestFocus();
        // It is added through addViewToCanvas first so that a colour chosen on an empty canvas
        // also hides the initial layout and shows the canvas; it is then moved to index 0.
        addViewToCanvas(blockView);
        // A background goes beneath the items already on the canvas, in place of an earlier one.
        getCanvas().removeView(blockView);
        View earlier = getCanvas().getChildAt(0);
        // Child 0 is removed only if it is neither a text nor an image, which leaves an earlier
        // colour block. Canvas [blue, text] with red gives [red, text]; canvas [text] with red
        // gives [red, text].
        if (earlier != null && !(earlier instanceof DraggableTextView) && !(earlier instanceof ArtImageView)) {
            getCanvas().removeView(earlier);
        }
        getCanvas().addView(blockView, 0);
    }

    /**
     * Adds a 50 dp sticker loaded by Glide from a URL or path; the string itself becomes the image
     * cache, so copies and saved projects reload it through Glide.
     */
    public void addStickerFromUrl(String url) {
        ArtImageView stickerView = new ArtImageView(this);
        stickerView.setLayoutParams(new FrameLayout.LayoutParams(AppUtils.dpToPx(50),
                AppUtils.dpToPx(50)));
        stickerView.setFocusable(true);
        stickerView.setClickable(true);
        stickerView.setFocusableInTouchMode(true);
        stickerView.setSticker(true);
        // fitCenter scales the picture to fit the square view without cropping, and dontAnimate
        // shows it at once.
        Glide.with(this).load(url).dontAnimate().fitCenter().into(stickerView);
        stickerView.setImageCache(url);
        stickerView.setOnTouchListener(this);
        stickerView.requestFocus();
        stickerSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        addViewToCanvas(stickerView);
    }

    /**
     * Works like addStickerFromUrl but at 200 dp and flagged large, so the size tool uses a 200 dp
     * base instead of 100 dp. DiskCacheStrategy.SOURCE keeps the downloaded source on disk for
     * later loads of the same URL.
     */
    public void addLargeStickerFromUrl(String url) {
        ArtImageView stickerView = new ArtImageView(this);
        stickerView.setLayoutParams(new FrameLayout.LayoutParams(AppUtils.dpToPx(200),
                AppUtils.dpToPx(200)));
        stickerView.setFocusable(true);
        stickerView.setClickable(true);
        stickerView.setFocusableInTouchMode(true);
        stickerView.setLargeSticker(true);
        stickerView.setSticker(true);
        Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().fitCenter().into(stickerView);
        stickerView.setImageCache(url);
        stickerView.setOnTouchListener(this);
        stickerView.requestFocus();
        stickerSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        addViewToCanvas(stickerView);
    }

    /**
     * Adds a photo from a file path: decoding and sizing run in doInBackground, while the progress
     * dialog, the Glide load and the insertion into the canvas run on the UI thread before and
     * after it. The photo starts locked, so it stays in place until the lock icon opens it.
     */
    public void addImageFromPath(final String path) {
        new AsyncTask<Void, Void, Void>() {
            ArtImageView imageView;
            Bitmap bitmap;
            DrawableRequestBuilder<String> requestBuilder;
            Dialog dialog;

            @Override
            protected Void doInBackground(Void... voids) {
                FrameLayout.LayoutParams params;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoded bitmap is used only for its width and height and for the null check;
                // the picture shown comes from the Glide request built below.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decoding happens off the UI thread. A file that cannot be decoded leaves bitmap
                // null, and nothing is added.
                bitmap = BitmapFactory.decodeFile(path, options);
                // A null bitmap ends the background step early; onPostExecute sees the same null
                // and returns after closing the dialog.
                if (bitmap == null)
                    return null;
                imageView = new ArtImageView(ArtActivity.this);
                // fit the image to the screen width or height and center it on the other axis
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Example with screenWidth 1080: a 4000 x 3000 photo is shown 1080 wide and
                    // 1080 * 3000 / 4000 = 810 tall, so translationY is half the canvas height
                    // minus 405.
                    imageView.setTranslationY((getCanvas().getHeight() / 2) - (int) (((float) screenWidth * bitmap.getHeight()) / bitmap.getWidth()) / 2);
                } else {
                    params = new FrameLayout.LayoutParams((int) (((float) bitmap.getWidth() / bitmap.getHeight()) * screenWidth),
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    // Example with screenWidth 1080: a 3000 x 4000 photo gets width 0.75 * 1080 =
                    // 810 and full height, so translationX is half the canvas width minus 405.
                    imageView.setTranslationX((getCanvas().getWidth() / 2) - (int) (((float) bitmap.getWidth() / bitmap.getHeight()) * screenWidth) / 2);
                }
                imageView.setLayoutParams(params);
                imageView.setFocusable(true);
                // Photos start locked against dragging, unlike new texts and stickers.
                imageView.setDraggable(false);
                imageView.setClickable(true);
                imageView.setFocusableInTouchMode(true);
                imageView.setOnTouchListener(ArtActivity.this);
                // The request is only built here; into() is called in onPostExecute on the UI
                // thread. Skipping the memory cache keeps large photos out of Glide's memory
                // cache.
                requestBuilder = Glide.with(ArtActivity.this).load(path).skipMemoryCache(true).dontAnimate().fitCenter();
                imageView.setImageCache(path);
                imageView.requestFocus();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = AppUtils.createSpannedProgressDialog(ArtActivity.this, "در حال آماده\u200cسازی تصویر...");
                dialog.show();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The dialog is dismissed before the null check, so a failed decode still closes
                // it.
                dialog.dismiss();
                if (bitmap == null)
                    return;
                // The image is loaded, the sheets set and the view added to the canvas only after
                // the background step, on the UI thread.
                imageSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                // Loading starts just before the view is added, so the picture appears once Glide
                // delivers it.
                requestBuilder.into(imageView);
                addViewToCanvas(imageView);
            }
        }.execute();
    }

    /**
     * Starts LoadAppsTask only while the list is empty, then opens the apps sheet at once; the
     * task hides and reopens the sheet when it finishes.
     */
    public void showAppsSheet() {
        if (installedApps.size() == 0) {
            new LoadAppsTask().execute();
        }
        appsSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void showFillColorSheet() {
        fillColorSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Hides the start layout, shows the canvas and appends the view as the last child of the
     * canvas, so each new item draws above all earlier ones.
     */
    private void addViewToCanvas(View view) {
        initialLayoutView.setVisibility(View.GONE);
        canvasParent.setVisibility(View.VISIBLE);
        if (view instanceof ArtImageView) {
            if (((ArtImageView) view).isSticker()) {
                getCanvas().addView(view);
            } else {
                getCanvas().addView(view);
            }
        } else {
            getCanvas().addView(view);
        }
    }

    // Trims fully transparent borders; null when no pixel is visible.
    private Bitmap cropToContent(Bitmap bmp) {
        int imgWidth = bmp.getWidth();
        int imgHeight = bmp.getHeight();
        int smallX = imgWidth;
        int largeX = -1;
        int smallY = imgHeight;
        int largeY = -1;
        // Every pixel is read with getPixel and its alpha is the top byte. If only (10, 20) and
        // (30, 25) are visible, the bounds become x 10 to 30 and y 20 to 25, giving a 21 x 6 crop.
        for (int y = 0; y < imgHeight; ++y) {
            for (int x = 0; x < imgWidth; ++x) {
                int alpha = (bmp.getPixel(x,y) >> 24) & 0xff;
                if (alpha > 0) {
                    smallX = x < smallX ? x : smallX;
                    largeX = x > largeX ? x : largeX;

                    smallY = y < smallY ? y : smallY;
                    largeY = y > largeY ? y : largeY;
                }
            }
        }
        // With no visible pixel largeX stays -1, below smallX's start of imgWidth, which yields
        // the null result.
        if (largeX < smallX || largeY < smallY) {
            return null;
        }

        // The +1 makes the found bounds inclusive on both ends.
        Bitmap cropped = Bitmap.createBitmap(bmp, smallX, smallY, largeX-smallX+1, largeY-smallY+1);
        return cropped;
    }

    /**
     * Builds an unattached copy of a text, image or colour block for the copy and bring-to-front
     * tools; callers add it to the canvas themselves. A null target is returned unchanged.
     */
    private View cloneView(View target) {
        View newView = target;
        if (target != null) {
            if (target instanceof DraggableTextView) {
                DraggableTextView originalView = (DraggableTextView) target;
                DraggableTextView textView = new DraggableTextView(this);
                // The layout params are copied into a new object, so the copy and the original do
                // not share one params instance.
                textView.setLayoutParams(new FrameLayout.LayoutParams((FrameLayout.LayoutParams) originalView.getLayoutParams()));
                textView.setPadding(AppUtils.dpToPx(4), AppUtils.dpToPx(4), AppUtils.dpToPx(4), AppUtils.dpToPx(4));
                textView.setFontStyle(originalView.getFontStyle());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalView.getTextSize());
                textView.setText(originalView.getText().toString());
                textView.setTextColor(originalView.getTextColors());
                textView.setGravity(originalView.getGravity());
                textView.setClickable(true);
                textView.setFocusable(true);
                textView.requestFocus();
                textView.setFocusableInTouchMode(true);
                textView.setScaleX(originalView.getScaleX());
                textView.setScaleY(originalView.getScaleY());
                textView.setTranslationX(originalView.getTranslationX());
                textView.setTranslationY(originalView.getTranslationY());
                // setX and setY run after the translation setters and overwrite them: the new view
                // has not been laid out, so its left is 0 and translationX becomes the original's
                // X.
                textView.setX(originalView.getX());
                textView.setY(originalView.getY());
                textView.setTypeface(originalView.getTypeface());
                textView.setRotationX(originalView.getRotationX());
                textView.setRotationY(originalView.getRotationY());
                textView.setRotation(originalView.getRotation());
                textView.setDraggable(originalView.isDraggable());
                textView.setAlpha(originalView.getAlpha());
                textView.setFontPath(originalView.getFontPath());
                // The shadow radius, offsets and colour are carried over as one layer, matching
                // how the shadow bar and shadow colours set them.
                textView.setShadowLayer(originalView.getShadowRadius(),
                        originalView.getShadowDx(),
                        originalView.getShadowDy(),
                        originalView.getShadowColor());
                textView.setOnTouchListener(this);
                textView.setBackgroundResource(R.drawable.art_text_background);
                newView = textView;
            } else if (target instanceof ArtImageView) {
                ArtImageView clonedImage = new ArtImageView(this);
                ArtImageView targetImageView = (ArtImageView) target;
                if (targetImageView.isSticker()) {
                    clonedImage.setSticker(true);
                } else {
                    clonedImage.setSticker(false);
                }
                // The large flag is copied so the size tool keeps using the same base size on the
                // copy.
                clonedImage.setLargeSticker(targetImageView.isLargeSticker());
                clonedImage.setLayoutParams(new FrameLayout.LayoutParams((FrameLayout.LayoutParams) targetImageView.getLayoutParams()));
                clonedImage.setFocusable(true);
                clonedImage.setClickable(true);
                clonedImage.requestFocus();
                clonedImage.setFocusableInTouchMode(true);
                clonedImage.setX(targetImageView.getX());
                clonedImage.setY(targetImageView.getY());
                clonedImage.setScaleX(targetImageView.getScaleX());
                clonedImage.setScaleY(targetImageView.getScaleY());
                clonedImage.setRotationX(targetImageView.getRotationX());
                clonedImage.setTranslationX(targetImageView.getTranslationX());
                clonedImage.setTranslationY(targetImageView.getTranslationY());
                clonedImage.setRotationY(targetImageView.getRotationY());
                clonedImage.setRotation(targetImageView.getRotation());
                clonedImage.setAlpha(targetImageView.getAlpha());
                clonedImage.setScaleType(targetImageView.getScaleType());
                clonedImage.setDraggable(targetImageView.isDraggable());
                // The picture is reloaded from the original's image cache rather than copied from
                // its drawable, so the copy shows what the cache holds, which includes an applied
                // filter.
                Glide.with(this).load(targetImageView.getImageCache()).fitCenter().dontAnimate().into(clonedImage);
                clonedImage.setImageCache(targetImageView.getImageCache());
                clonedImage.setOnTouchListener(this);
                newView = clonedImage;
            } else {
                // Anything else is treated as a colour block and must have a ColorDrawable
                // background; the copy fills the parent with that colour.
                View clonedView = new View(this);
                clonedView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                clonedView.setBackgroundColor(((ColorDrawable) target.getBackground()).getColor());
                clonedView.setClickable(false);
                newView = clonedView;
            }
        }
        return newView;
    }

    /**
     * The canvas is the first child of canvasParent; every item lookup, insertion and removal goes
     * through this method.
     */
    private FrameLayout getCanvas() {
        return (FrameLayout) canvasParent.getChildAt(0);
    }

    /**
     * Runs on SaveImageTask's worker thread: renders the canvas at double size, trims transparent
     * borders and writes a PNG to tempImagePath. It returns true once compress has run; any
     * exception, including a null crop from an all-transparent render, leaves it false.
     */
    private boolean saveImageToFile() {
        boolean saved = false;
        Bitmap outputBitmap = cropToContent(getViewBitmap(getCanvas()));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempImagePath);
            // PNG is lossless, so the quality value 99 has no effect on the file written.
            outputBitmap.compress(Bitmap.CompressFormat.PNG, 99, out);
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // The media scan runs in the finally block after the stream is closed, even when
                // writing failed; only an IOException while closing makes the method return false
                // from here.
                scanMediaFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return saved;
    }

    /**
     * Tells the media store about the saved image: from KitKat on with a scan-file broadcast for
     * tempImagePath, before that with a media-mounted broadcast for the storage folder. If sending
     * throws, MediaScannerConnection.scanFile is tried with an empty completion callback.
     */
    private void scanMediaFile() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(tempImagePath));
                mediaScanIntent.setData(contentUri);
                ArtActivity.this.sendBroadcast(mediaScanIntent);
            } else {
                ArtActivity.this.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + AppUtils.getStoragePath("/AX/"))));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                MediaScannerConnection.scanFile(ArtActivity.this, new String[]{
                        tempImagePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on SaveProjectTask's worker thread. Turns every canvas child into an ArtProjectModel,
     * stores them as JSON with a Base64 JPEG preview, and saves a ProjectModel under the given
     * name. Any exception, including a failed temp image write, returns false before save is
     * reached.
     */
    private boolean saveProject(String name) {
        try {
            ArrayList<ArtProjectModel> models = new ArrayList<>();
            // Texts, images/stickers and plain colour blocks are written in canvas order.
            for (int i = 0; i < getCanvas().getChildCount(); i++) {
                if (getCanvas().getChildAt(i) instanceof DraggableTextView) {
                    DraggableTextView textView = (DraggableTextView) getCanvas().getChildAt(i);
                    // Text entries keep the measured width and height, gravity, position,
                    // rotation, padding, font path, pixel text size, colour, text, scale,
                    // translation, alpha, lock flag and shadow; loadProjectModels restores all but
                    // the size, using WRAP_CONTENT.
                    models.add(new ArtProjectModel(textView.getWidth(),
                            textView.getHeight(),
                            "TYPE_TEXT",
                            textView.getGravity(),
                            textView.getX(),
                            textView.getY(),
                            textView.getRotation(),
                            textView.getRotationX(),
                            textView.getRotationY(),
                            textView.getPaddingRight(),
                            textView.getPaddingTop(),
                            textView.getPaddingLeft(),
                            textView.getPaddingBottom(),
                            textView.getFontPath(),
                            textView.getTextSize(),
                            textView.getCurrentTextColor(),
                            textView.getText().toString(),
                            textView.getScaleX(),
                            textView.getScaleY(),
                            textView.getTranslationX(),
                            textView.getTranslationY(),
                            textView.getAlpha(),
                            textView.isDraggable(),
                            textView.getShadowRadius(),
                            textView.getShadowDx(),
                            textView.getShadowDy(),
                            textView.getShadowColor()));
                } else if (getCanvas().getChildAt(i) instanceof ArtImageView) {
                    ArtImageView imageView = (ArtImageView) getCanvas().getChildAt(i);
                    // Images and stickers share one constructor; the type string records the
                    // sticker flag, and each picture is written to a new temp PNG whose path is
                    // stored in place of the picture.
                    models.add(new ArtProjectModel(
                            imageView.getWidth(),
                            imageView.getHeight(),
                            (imageView.isSticker()) ? "TYPE_STICKER" : "TYPE_IMAGE",
                            imageView.getX(),
                            imageView.getY(),
                            imageView.getRotation(),
                            imageView.getRotationX(),
                            imageView.getRotationY(),
                            imageView.getPaddingRight(),
                            imageView.getPaddingTop(),
                            imageView.getPaddingLeft(),
                            imageView.getPaddingBottom(),
                            imageView.getScaleX(),
                            imageView.getScaleY(),
                            imageView.getTranslationX(),
                            imageView.getTranslationY(),
                            imageView.getAlpha(),
                            imageView.isDraggable(),
                            0,
                            saveBitmapToTemp(imageView.getImageCache())
                    ));
                } else {
                    // A colour block, saved with its colour.
                    models.add(new ArtProjectModel(0, 0, "TYPE_COLOR", 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, false,
                            ((ColorDrawable) getCanvas().getChildAt(i).getBackground()).getColor(), null));
                }
            }
            // The preview is 300 px wide with its height in proportion: a 1440 x 2000 render gives
            // 300 * 2000 / 1440 = 416 px after the int cast.
            Bitmap previewBitmap = getViewBitmap(getCanvas());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int previewWidth = 300;
            int previewHeight = (int) (((float)previewWidth * previewBitmap.getHeight()) / previewBitmap.getWidth());
            AppUtils.scaleBitmap(previewBitmap, previewWidth, previewHeight).compress(Bitmap.CompressFormat.JPEG, 95,outputStream);
            // The JPEG preview at quality 95 is Base64 encoded so it can be stored as a string
            // beside the JSON.
            String projectPreview = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            // Gson writes the models in canvas order, which loadProjectModels later relies on to
            // restore drawing order.
            String data = new Gson().toJson(models);
            ProjectModel projectModel = new ProjectModel();
            projectModel.setProjectName(name);
            projectModel.setProjectObjects(data);
            projectModel.setProjectPreview(projectPreview);
            projectModel.save();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Rebuilds items from a saved array in array order, appending each through addViewToCanvas, so
     * saved order becomes drawing order above anything already on the canvas. Types other than the
     * four known strings are skipped, and colour blocks are appended where they fall rather than
     * moved to index 0 as addColorBlock does.
     */
    private void loadProjectModels(ArtProjectModel[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i].getType().equals("TYPE_TEXT")) {
                DraggableTextView textView = new DraggableTextView(this);
                ArtProjectModel model = data[i];
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setPadding(model.getPaddingLeft(), model.getPaddingTop(), model.getPaddingRight(), model.getPaddingBottom());
                // The saved size is in pixels from getTextSize, so it is set back with
                // COMPLEX_UNIT_PX and comes out at the same pixel size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, model.getTextSize());
                textView.setText(model.getText());
                textView.setTextColor(model.getTextColor());
                textView.setGravity(model.getGravity());
                textView.setClickable(true);
                textView.setFocusable(true);
                textView.requestFocus();
                textView.setFocusableInTouchMode(true);
                textView.setScaleX(model.getScaleX());
                textView.setScaleY(model.getScaleY());
                textView.setTranslationX(model.getTranslationX());
                textView.setTranslationY(model.getTranslationY());
                // As in cloneView, setX and setY after the translation setters make translation
                // equal to the saved X and Y on this view that has not been laid out yet.
                textView.setX(model.getX());
                textView.setY(model.getY());
                // A text saved in the default font has no font path and keeps the default face.
                if (model.getFontPath() != null)
                    textView.setTypeface(Typeface.createFromFile(model.getFontPath()));
                textView.setRotationX(model.getRotationX());
                textView.setRotationY(model.getRotationY());
                textView.setRotation(model.getRotation());
                textView.setDraggable(model.isDraggable());
                textView.setAlpha(model.getAlpha());
                textView.setFontPath(model.getFontPath());
                textView.setShadowLayer(model.getShadowRadius(),
                        model.getShadowDx(),
                        model.getShadowDy(),
                        model.getShadowColor());

                textView.setOnTouchListener(this);
                textView.setBackgroundResource(R.drawable.art_text_background);
                addViewToCanvas(textView);
            } else if (data[i].getType().equals("TYPE_IMAGE")) {
                ArtImageView imageView = new ArtImageView(this);
                ArtProjectModel model = data[i];
                imageView.setSticker(false);
                // Photos get their saved width, height and gravity as layout params; stickers
                // below use width and height alone.
                imageView.setLayoutParams(new FrameLayout.LayoutParams(model.getWidth(), model.getHeight(), model.getGravity()));
                imageView.setFocusable(true);
                imageView.setClickable(true);
                imageView.requestFocus();
                imageView.setFocusableInTouchMode(true);
                imageView.setX(model.getX());
                imageView.setY(model.getY());
                imageView.setScaleX(model.getScaleX());
                imageView.setScaleY(model.getScaleY());
                imageView.setRotationX(model.getRotationX());
                imageView.setTranslationX(model.getTranslationX());
                imageView.setTranslationY(model.getTranslationY());
                imageView.setRotationY(model.getRotationY());
                imageView.setRotation(model.getRotation());
                imageView.setAlpha(model.getAlpha());
                imageView.setDraggable(model.isDraggable());
                // The picture is reloaded from the saved temp file path, and that path becomes the
                // image cache used by the next save.
                Glide.with(this).load(model.getImagePath()).fitCenter().dontAnimate().into(imageView);
                imageView.setImageCache(model.getImagePath());
                imageView.setOnTouchListener(this);
                addViewToCanvas(imageView);
            } else if (data[i].getType().equals("TYPE_STICKER")) {
                ArtImageView imageView = new ArtImageView(this);
                ArtProjectModel model = data[i];
                imageView.setSticker(true);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(model.getWidth(), model.getHeight()));
                imageView.setFocusable(true);
                imageView.setClickable(true);
                imageView.requestFocus();
                imageView.setFocusableInTouchMode(true);
                imageView.setX(model.getX());
                imageView.setY(model.getY());
                imageView.setScaleX(model.getScaleX());
                imageView.setScaleY(model.getScaleY());
                imageView.setRotationX(model.getRotationX());
                imageView.setTranslationX(model.getTranslationX());
                imageView.setTranslationY(model.getTranslationY());
                imageView.setRotationY(model.getRotationY());
                imageView.setRotation(model.getRotation());
                imageView.setAlpha(model.getAlpha());
                imageView.setDraggable(model.isDraggable());
                Glide.with(this).load(model.getImagePath()).fitCenter().dontAnimate().into(imageView);
                imageView.setImageCache(model.getImagePath());
                imageView.setOnTouchListener(this);
                addViewToCanvas(imageView);
            } else if (data[i].getType().equals("TYPE_COLOR")) {
                ArtProjectModel model = data[i];
                View blockView = new View(this);
                blockView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The colour comes from the model slot that saveProject fills with the block's
                // ColorDrawable colour.
                blockView.setBackgroundColor(model.getColor());
                blockView.setClickable(false);
                addViewToCanvas(blockView);
            }
        }
    }

    /**
     * Dispatches picker results by request code; any result other than RESULT_OK is ignored and
     * leaves the canvas unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 951) {
            // Request 951 comes from the crop and draw tools: the returned bytes replace the
            // focused photo's picture and its image cache, so that photo must still hold focus
            // when the result arrives.
            ArtImageView imageView = ((ArtImageView) getCurrentFocus());
            byte[] array = data.getByteArrayExtra("bitmap");
            Glide.with(this).load(array).dontAnimate().fitCenter().into(imageView);
            imageView.setImageCache(array);
        } else if (resultCode == RESULT_OK && requestCode == 9547) {
            // Request 9547: the project id arrives as a long extra (0 if absent), and the stored
            // JSON is parsed back into an ArtProjectModel array.
            ProjectModel model = ProjectModel.findById(ProjectModel.class, data.getLongExtra("project", 0));
            String jsonData = model.getProjectObjects();
            ArtProjectModel[] modelArray = new Gson().fromJson(jsonData, ArtProjectModel[].class);
            loadProjectModels(modelArray);
        } else if (resultCode == RESULT_OK && requestCode == 104) {
            // Requests 104 and 170 both add a photo from the returned path; 105 and 106 add small
            // and large stickers from it, and 171 adds a text.
            addImageFromPath(data.getStringExtra("path"));
        } else if (resultCode == RESULT_OK && requestCode == 105) {
            addStickerFromUrl(data.getStringExtra("path"));
        } else if (resultCode == RESULT_OK && requestCode == 106) {
            addLargeStickerFromUrl(data.getStringExtra("path"));
        } else if (resultCode == RESULT_OK && requestCode == 170) {
            addImageFromPath(data.getStringExtra("path"));
        } else if (resultCode == RESULT_OK && requestCode == 171) {
            addTextView(data.getStringExtra("text"));
        }
    }

    /**
     * Offers saving to the gallery through SaveImageTask or as a project through the name dialog;
     * choosing either dismisses this dialog first.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_art);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.save_to_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveImageTask().execute();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.save_project).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveProjectDialog();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Target file of the gallery save, set once in onCreate and reused by every save in this
     * activity.
     */
    String tempImagePath;

    /**
     * Decodes image cache bytes and re-encodes them as PNG in the hidden temp folder, returning
     * the path written. A failed write is raised as a RuntimeException, which saveProject catches
     * to return false.
     */
    private String saveBitmapToTemp(byte[] imageBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        FileOutputStream out = null;
        long imageName = System.currentTimeMillis();
        try {
            // The temp file name is the current time in milliseconds.
            out = new FileOutputStream(AppUtils.getStoragePath("/AX/.temp/") + imageName + ".png");
            // compress returning false is turned into an IOException so it takes the same failure
            // path as a thrown error.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out))
                throw new IOException("Could not write " + imageName + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            // The project is not saved with a path to a missing file.
            throw new RuntimeException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is rebuilt from the same imageName, so it names the file just written.
        return AppUtils.getStoragePath("/AX/.temp/") + imageName + ".png";
    }

    /**
     * Asks for a project name and starts the save; an empty name only shows a toast and keeps the
     * dialog open for another try.
     */
    private void showSaveProjectDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_project);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final InputMethodManager inputManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        final EditText input = (EditText) dialog.findViewById(R.id.edit_tx);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.getText().toString().isEmpty()) {
                    AppUtils.showCustomToast(ArtActivity.this, "یه اسم برای پروژه بنویس");
                } else {
                    inputManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                    // After the keyboard is told to hide, the save starts 1000 ms later, and the
                    // dialog is dismissed in the same step.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new SaveProjectTask().execute(input.getText().toString());
                            dialog.dismiss();
                        }
                    }, 1000);
                }
            }
        });
        // Posted before show(); the runnable runs after show on the same looper, focusing the
        // input and asking for the keyboard.
        input.post(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                inputManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * Hides all twelve option sheets and slides the filter strip down; used for taps on empty
     * canvas, the back icon, save, and tool taps that find no matching item focused.
     */
    private void hideAllSheets() {
        rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        filterLayout.animate().setDuration(120).translationY(AppUtils.dpToPx(120)).start();
    }

    @Override
    public void onBackPressed() {
        // Each press closes one layer in a fixed order: the filter strip if shown, then the first
        // open sheet in this chain; the exit dialog appears only once all are hidden. Any state
        // other than STATE_HIDDEN, such as collapsed, counts as open.
        if (filterLayout.getTranslationY() == 0) {
            filterLayout.animate().setDuration(120).translationY(AppUtils.dpToPx(120)).start();
        } else if (rotateSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (fontSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (appsSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (imageStrokeSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (fillColorSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textShadowSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textAlphaSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textColorSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textSizeSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (textSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (imageSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (stickerSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            showExitDialog();
        }
    }

    /**
     * Offset from the finger's raw screen position to the item's X and Y, taken on ACTION_DOWN and
     * reused on every following ACTION_MOVE.
     */
    float touchOffsetX = 0.0f;
    float touchOffsetY = 0.0f;

    // Closes open option sheets, shows the tool sheet of the touched item and drags it unless locked.
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Option sheets close only when fully expanded; a sheet in any other state is left as it
        // is.
        if (rotateSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            rotateSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (textSizeSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            textSizeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (textColorSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            textColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (textShadowSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            textShadowSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (textAlphaSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            textAlphaSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (imageStrokeSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            imageStrokeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (fillColorSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            fillColorSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (appsSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (fontSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        // The filter strip slides away on any touch on an item unless it already rests at
        // dpToPx(120).
        if (filterLayout.getTranslationY() != AppUtils.dpToPx(120)) {
            filterLayout.animate().setDuration(100).translationY(AppUtils.dpToPx(120)).start();
        }
        // Focus is read before view.requestFocus() below, so on ACTION_DOWN the sheets and lock
        // icon follow the item focused before; from the next event on they follow the touched
        // item. With neither kind focused, dragging is allowed.
        boolean isDraggableObject = true;
        if (getCurrentFocus() instanceof DraggableTextView) {
            isDraggableObject = ((DraggableTextView) getCurrentFocus()).isDraggable();
            if (textSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                textSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            if (imageSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            if (stickerSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } else if (getCurrentFocus() instanceof ArtImageView) {
            isDraggableObject = ((ArtImageView) getCurrentFocus()).isDraggable();
            if (((ArtImageView) getCurrentFocus()).isSticker()) {
                if (stickerSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    stickerSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                if (textSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                if (imageSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            } else {
                if (imageSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    imageSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                if (textSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                if (stickerSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        }
        // The lock icon is set on every event to match the state just read.
        if (isDraggableObject) {
            lockIcon.setText("{mdi-lock-open}");
        } else {
            lockIcon.setText("{mdi-lock}");
        }
        view.setFocusable(true);
        view.requestFocus();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Example: an item at X 100 touched at raw X 250 gives offset -150; moving the
                // finger to 300 sets translationX to 150, so the item follows the finger by 50.
                touchOffsetX = view.getX() - event.getRawX();
                touchOffsetY = view.getY() - event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A locked item still consumes the move event but stays in place.
                if (isDraggableObject) {
                    view.setTranslationX(event.getRawX() + touchOffsetX);
                    view.setTranslationY(event.getRawY() + touchOffsetY);
                }
                break;
            }
            // Other actions, such as ACTION_UP, return false and are left to the view's own touch
            // handling.
            default:
                return false;
        }
        return true;
    }

    /**
     * Builds a progress dialog that the back key cannot close; its cancel button stops the current
     * download, deletes the partial zip and closes the dialog.
     */
    public Dialog createDownloadDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_downloading);
        dialog.setCancelable(false);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloader.cancel();
                try {
                    // The delete is wrapped so that a failure there still lets the dialog close.
                    fontZipFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Downloads the zip for the chosen type into the fonts folder as fa.zip or en.zip and shows
     * its progress; when the listener reports done it closes the dialog and unzips. A failure just
     * cancels the dialog.
     */
    private void downloadFonts(final String type) {
        if (type.equals("TYPE_FONT_FA")) {
            fontZipFile = new File(AppUtils.getStoragePath("/AX/fonts/"), "fa.zip");
        } else {
            fontZipFile = new File(AppUtils.getStoragePath("/AX/fonts/"), "en.zip");
        }
        final Dialog dialog = createDownloadDialog();
        dialog.show();
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress);
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // Integer percent of bytes read. Example: 512 of 2048 bytes gives 25; 0 while the
                // length is unknown or 0.
                int progress = contentLength > 0 ? (int) ((100 * bytesRead) / contentLength) : 0;
                // The bar receives the integer percent computed above.
                progressBar.setProgress(progress);
                if (done) {
                    dialog.dismiss();
                    unzipFonts(fontZipFile, type);
                }
            }

            @Override
            public void onFailure() {
                dialog.cancel();
            }
        };
        downloader = new FileDownloader(progressListener);
        // A system property can override the base URL; the zip name matching the type is appended
        // to it.
        String downloadUrl = System.getProperty("zalrotor.fonts.url", "https://downloads.example/android/fonts/") + ((type.equals("TYPE_FONT_FA")) ? "fa.zip" : "en.zip");
        downloader.download(downloadUrl, fontZipFile);
    }

    /**
     * Unpacks the font zip into the fa or en subfolder, copying each file entry through an
     * 8192-byte buffer. The finally block always closes the stream, posts a UI refresh that lists
     * the folder and reopens the font sheet, and deletes the zip; exceptions end in the outer
     * catch.
     */
    private void unzipFonts(File file, final String type) {
        try {
            File parent;
            if (type.equals("TYPE_FONT_FA")) {
                parent = new File(AppUtils.getStoragePath("/AX/fonts/") + "/fa/");
            } else {
                parent = new File(AppUtils.getStoragePath("/AX/fonts/") + "/en/");
            }
            int BUFFER_SIZE = 8192;
            String zipFile = file.getAbsolutePath();
            ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            try {
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((ze = zip.getNextEntry()) != null) {
                    File unzipFile = new File(parent, ze.getName());
                    // entries that would land outside the font folder are skipped
                    if (!unzipFile.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator))
                        continue;
                    // A directory entry is itself the folder to create; for a file entry the
                    // folder is its parent.
                    File dir = ze.isDirectory() ? unzipFile : unzipFile.getParentFile();
                    // A folder that is missing and cannot be created throws, ending the unzip; the
                    // finally block still runs the refresh and delete.
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                dir.getAbsolutePath());
                    if (ze.isDirectory())
                        continue;
                    FileOutputStream fout = new FileOutputStream(unzipFile);

                    try {
                        // zip.read returns data for the current entry only and -1 at its end, so
                        // each file receives just its own bytes.
                        while ((count = zip.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                    } finally {
                        fout.close();
                    }
                }
            } finally {
                zip.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fontsRecycler.setVisibility(View.VISIBLE);
                        noFontView.setVisibility(View.GONE);
                        fontPaths.clear();
                        fontPaths.addAll(listFontFiles(type));
                        fontType = type;
                        fontsRecycler.getAdapter().notifyDataSetChanged();
                        fontSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fontSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }, 100);
                    }
                });
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute paths of .ttf and .otf files in the language folder, matching all-lower
     * or all-upper extensions; a mixed-case name such as .Ttf is left out. Order is whatever
     * listFiles returns.
     */
    private ArrayList<String> listFontFiles(String type) {
        ArrayList<String> fonts = new ArrayList<>();
        File dir;
        if (type.equals("TYPE_FONT_FA")) {
            dir = new File(AppUtils.getStoragePath("/AX/fonts/") + "/fa/");
        } else {
            dir = new File(AppUtils.getStoragePath("/AX/fonts/") + "/en/");
        }
        File[] allFiles = dir.listFiles();
        for (int i = 0; i < allFiles.length; i++) {
            if (allFiles[i].getAbsolutePath().endsWith(".ttf")
                    || allFiles[i].getAbsolutePath().endsWith(".otf")
                    || allFiles[i].getAbsolutePath().endsWith(".TTF")
                    || allFiles[i].getAbsolutePath().endsWith(".OTF")) {
                fonts.add(allFiles[i].getAbsolutePath());
            }
        }
        return fonts;
    }

    /**
     * Shared by FontAdapter and every refresh; it is always cleared and refilled in place so the
     * adapter keeps reading the same list.
     */
    private ArrayList<String> fontPaths = new ArrayList<>();
    /**
     * Filled once by the first LoadAppsTask to finish; AppsAdapter reads it for both its rows and
     * its clicks.
     */
    ArrayList<InstalledApp> installedApps = new ArrayList<>();

    /**
     * Shows one preview per path in fontPaths, drawn in that font, with a sample word chosen by
     * fontType.
     */
    private class FontAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return fontPaths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder(((FontViewHolder) holder), position);
        }

        public void bindHolder(FontViewHolder holder, int position) {
            // A Typeface is created from the file on every bind, not cached between binds.
            holder.fontPreview.setTypeface(Typeface.createFromFile(fontPaths.get(position)));
            if (fontType.equals("TYPE_FONT_FA")) {
                holder.fontPreview.setText("فونت");
            } else {
                holder.fontPreview.setText("Text");
            }
        }

        public FontViewHolder createHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.items_font, parent, false));
        }

        class FontViewHolder extends RecyclerView.ViewHolder {

            TextView fontPreview;

            public FontViewHolder(final View itemView) {
                super(itemView);
                fontPreview = (TextView) itemView.findViewById(R.id.previewFont);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap applies the font to the focused text and records its path, which
                        // saveProject stores and loadProjectModels reloads; with anything else
                        // focused the tap does nothing.
                        if (getCurrentFocus() instanceof DraggableTextView) {
                            DraggableTextView textView = ((DraggableTextView) getCurrentFocus());
                            textView.setTypeface(Typeface.createFromFile(fontPaths.get(getAdapterPosition())));
                            textView.setFontPath(fontPaths.get(getAdapterPosition()));
                        }
                    }
                });
            }
        }
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        /**
         * The package list is read when the task is constructed on the UI thread. Labels and icons
         * are loaded in the background, into a list of the task's own.
         */
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        ArrayList<InstalledApp> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                // Only user apps are kept; label and icon are loaded through the package manager
                // inside the loop, off the UI thread.
                if (isUserApp(packageInfo.applicationInfo)) {
                    InstalledApp installedApp = new InstalledApp();
                    installedApp.appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                    installedApp.packageName = packageInfo.packageName;
                    installedApp.versionName = packageInfo.versionName;
                    installedApp.versionCode = packageInfo.versionCode;
                    installedApp.icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                    loaded.add(installedApp);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            appProgressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The first task to finish fills the shown list and announces the added range; the
            // sheet is re-shown 200 ms later.
            if (installedApps.isEmpty()) {
                installedApps.addAll(loaded);
                // notifyItemRangeInserted from 0 fits here because the shown list was empty before
                // the add.
                appsRecycler.getAdapter().notifyItemRangeInserted(0, installedApps.size());
            }
            appProgressWheel.setVisibility(View.GONE);
            appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    appsSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }, 200);
        }
    }

    /**
     * Lists installed user apps by icon; a tap adds that icon as a sticker through
     * addStickerFromDrawable and hides the apps sheet.
     */
    private class AppsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return installedApps.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder(((AppViewHolder) holder), position);
        }

        public void bindHolder(AppViewHolder holder, int position) {
            InstalledApp app = installedApps.get(position);
            holder.iconView.setImageDrawable(app.icon);
        }

        public AppViewHolder createHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.items_apps, parent, false));
        }

        class AppViewHolder extends RecyclerView.ViewHolder {

            ImageView iconView;

            public AppViewHolder(final View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.icon_art);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InstalledApp app = installedApps.get(getAdapterPosition());
                        addStickerFromDrawable(app.icon);
                        appsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                });
            }
        }
    }

    /**
     * One adapter class serves four colour lists; colorMode decides what a tapped swatch changes.
     * Each list shows AppUtils.COLORS in order, parsed with Color.parseColor for both the swatch
     * and the applied colour.
     */
    private class ColorAdapter extends RecyclerView.Adapter {

        private String colorMode;

        public ColorAdapter(String mode) {
            this.colorMode = mode;
        }

        @Override
        public int getItemCount() {
            return AppUtils.COLORS.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder(((ColorViewHolder) holder), position);
        }

        public void bindHolder(ColorViewHolder holder, int position) {
            // Each swatch is tinted with its colour through the background tint list.
            holder.colorButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(AppUtils.COLORS[position])));
        }

        public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.items_colors, parent, false));
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {

            FloatingActionButton colorButton;

            public ColorViewHolder(final View itemView) {
                super(itemView);
                colorButton = (FloatingActionButton) itemView.findViewById(R.id.color);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Text and shadow modes cast the focused view to DraggableTextView, so
                        // they expect a text to be focused. Stroke mode sets the focused view's
                        // background, which on a photo shows in the padding set by the stroke bar.
                        // Any other mode, here TYPE_FILL_COLOR, adds a colour block.
                        View target = getCurrentFocus();
                        switch (colorMode) {
                            case "TYPE_TEXT_COLOR":
                                ((DraggableTextView) target).setTextColor(Color.parseColor(AppUtils.COLORS[getAdapterPosition()]));
                                break;
                            // The shadow keeps its radius and offsets; only the colour changes.
                            case "TYPE_SHADOW":
                                ((DraggableTextView) target).setShadowLayer(((DraggableTextView) target).getShadowRadius(),
                                        ((DraggableTextView) target).getShadowDx(),
                                        ((DraggableTextView) target).getShadowDy(),
                                        Color.parseColor(AppUtils.COLORS[getAdapterPosition()]));
                                break;
                            case "TYPE_STROKE_COLOR":
                                target.setBackgroundColor(Color.parseColor(AppUtils.COLORS[getAdapterPosition()]));
                                break;
                            default:
                                addColorBlock(Color.parseColor(AppUtils.COLORS[getAdapterPosition()]));
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs saveProject with the entered name off the UI thread and reports success or failure with
     * a toast.
     */
    private class SaveProjectTask extends AsyncTask<String, Void, Boolean> {
        Dialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            return saveProject(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.createSpannedProgressDialog(ArtActivity.this, "در حال ذخیره\u200cی پروژه...");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (aBoolean) {
                AppUtils.showCustomToast(ArtActivity.this, "با موفقیت ذخیره شد :)");
            } else {
                AppUtils.showCustomToast(ArtActivity.this, "مشکلی در ذخیره\u200cسازی به\u200cوجود اومد :(");
            }
        }
    }

    /**
     * Runs saveImageToFile off the UI thread; on success it opens DoneActivity with tempImagePath
     * and closes the editor, on failure it shows a toast and keeps the editor open.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveImageToFile();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.createSpannedProgressDialog(ArtActivity.this, "در حال ذخیره در گالری...");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (aBoolean) {
                Intent intent = new Intent(ArtActivity.this, DoneActivity.class);
                intent.putExtra("path", tempImagePath);
                intent.putExtra("title", "با موفقیت ذخیره شد :)");
                startActivity(intent);
                finish();
            } else {
                AppUtils.showCustomToast(ArtActivity.this, "مشکلی در ذخیره\u200cسازی به\u200cوجود اومد :(");
            }
        }
    }

    /**
     * Tool strip for stickers: the label and icon arrays are parallel, and the adapter position
     * picks both what a row shows and which case runs on a tap, so the arrays and the switch must
     * keep the same order.
     */
    private class StickerToolsAdapter extends RecyclerView.Adapter {

        private final String[] toolLabels = {
                "چرخش",
                "بزرگنمایی",
                "حذف",
                "کپی",
                "آیینه",
                "شفافیت",
                "آوردن به لایه اول"
        };
        private final String[] toolIcons = {
                "{mdi-sync}",
                "{md-settings-overscan}",
                "{md-delete}",
                "{mdi-content-duplicate}",
                "{mdi-compare}",
                "{md-invert-colors}",
                "{mdi-vector-arrange-above}"
        };

        @Override
        public int getItemCount() {
            return toolLabels.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder(((StickerToolViewHolder) holder), position);
        }

        public void bindHolder(StickerToolViewHolder holder, int position) {
            holder.iconView.setText(toolIcons[position]);
            holder.titleView.setText(toolLabels[position]);
        }

        public StickerToolViewHolder createHolder(ViewGroup parent, int viewType) {
            return new StickerToolViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.items_art, parent, false));
        }

        class StickerToolViewHolder extends RecyclerView.ViewHolder {

            AppTextView iconView;
            AppTextView titleView;

            public StickerToolViewHolder(final View itemView) {
                super(itemView);
                iconView = (AppTextView) itemView.findViewById(R.id.icon_art);
                titleView = (AppTextView) itemView.findViewById(R.id.title_art);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tools act only when a sticker is focused; otherwise the tap closes every
                        // sheet.
                        if (getCurrentFocus() instanceof ArtImageView && ((ArtImageView) getCurrentFocus()).isSticker()) {
                            ArtImageView target = (ArtImageView) getCurrentFocus();
                            switch (getAdapterPosition()) {
                                case 0:
                                    rotateSeekBar.setProgress((int) target.getRotation());
                                    rotateSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 1:
                                    int baseSize = (target.isLargeSticker()) ? AppUtils.dpToPx(200) : AppUtils.dpToPx(100);
                                    // The bar starts at the current height as a percent of the
                                    // base: a 300 px height on a 300 px base gives 100, so the
                                    // size sheet opens at the sticker's present size.
                                    textSizeSeekBar.setProgress((target.getHeight() * 100 / baseSize));
                                    textSizeSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 2:
                                    getCanvas().removeView(target);
                                    stickerSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    break;
                                case 3:
                                    // The copy is appended above the other items and then takes
                                    // focus.
                                    ArtImageView imageView = ((ArtImageView) cloneView(target));
                                    addViewToCanvas(imageView);
                                    imageView.requestFocus();
                                    break;
                                case 4:
                                    // Mirroring flips scaleX between 1 and -1; any other value is
                                    // reset to 1.
                                    if (target.getScaleX() == 1) {
                                        target.setScaleX(-1);
                                    } else {
                                        target.setScaleX(1);
                                    }
                                    break;
                                case 5:
                                    textAlphaSeekBar.setProgress((int) (target.getAlpha() * 100));
                                    textAlphaSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                // Bring to front: the sticker is removed and a copy is appended as
                                // the last child, so it draws above the rest.
                                case 6:
                                    getCanvas().removeView(target);
                                    target.requestFocus();
                                    addViewToCanvas(cloneView(target));
                                    break;
                            }
                        } else {
                            hideAllSheets();
                        }
                    }
                });
            }
        }
    }

    /**
     * Tool strip for photos, the images that are not stickers, built like the sticker strip with
     * parallel label and icon arrays indexed by position.
     */
    private class ImageToolsAdapter extends RecyclerView.Adapter {

        private final String[] toolLabels = {
                "برش",
                "چرخش",
                "فیلتر",
                "نقاشی",
                "حذف",
                "کپی",
                "آیینه",
                "شفافیت",
                "حاشیه",
                "آوردن به لایه اول"
        };
        private final String[] toolIcons = {
                "{mdi-crop}",
                "{mdi-sync}",
                "{mdi-auto-fix}",
                "{md-gesture}",
                "{md-delete}",
                "{mdi-content-duplicate}",
                "{mdi-compare}",
                "{md-invert-colors}",
                "{mdi-arrange-send-backward}",
                "{mdi-vector-arrange-above}"
        };

        @Override
        public int getItemCount() {
            return toolLabels.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder(((ImageToolViewHolder) holder), position);
        }

        public void bindHolder(ImageToolViewHolder holder, int position) {
            holder.iconView.setText(toolIcons[position]);
            holder.titleView.setText(toolLabels[position]);
        }

        public ImageToolViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ImageToolViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.items_art, parent, false));
        }

        class ImageToolViewHolder extends RecyclerView.ViewHolder {

            AppTextView iconView;
            AppTextView titleView;
            Bitmap originalBitmap;
            ByteArrayOutputStream jpegStream;

            public ImageToolViewHolder(final View itemView) {
                super(itemView);
                iconView = (AppTextView) itemView.findViewById(R.id.icon_art);
                titleView = (AppTextView) itemView.findViewById(R.id.title_art);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getCurrentFocus() instanceof ArtImageView && !((ArtImageView) getCurrentFocus()).isSticker()) {
                            ArtImageView target = (ArtImageView) getCurrentFocus();
                            // The buffers are cleared on every tap and refilled only by the crop
                            // and draw tools.
                            originalBitmap = null;
                            imageBytes = null;
                            jpegStream = null;
                            switch (getAdapterPosition()) {
                                case 0:
                                    // Crop and draw both send the photo as JPEG bytes at quality
                                    // 95 and come back under request 951, which replaces the
                                    // focused photo's picture.
                                    Intent cropIntent = new Intent(ArtActivity.this, CropImageActivity.class);
                                    originalBitmap = AppUtils.drawableToBitmap(target.getDrawable());
                                    jpegStream = new ByteArrayOutputStream();
                                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpegStream);
                                    imageBytes = jpegStream.toByteArray();
                                    cropIntent.putExtra("bytes", imageBytes);
                                    cropIntent.putExtra("forResult", true);
                                    startActivityForResult(cropIntent, 951);
                                    break;
                                case 1:
                                    rotateSeekBar.setProgress((int) target.getRotation());
                                    rotateSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 2:
                                    // The filter strip slides in, and a new FilterAdapter takes a
                                    // snapshot of the focused photo at this moment.
                                    filterLayout.animate().setDuration(100).translationY(0).start();
                                    filtersRecycler.setAdapter(new FilterAdapter());
                                    imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    break;
                                case 3:
                                    Intent drawIntent = new Intent(ArtActivity.this, DrawActivity.class);
                                    originalBitmap = AppUtils.drawableToBitmap(target.getDrawable());
                                    jpegStream = new ByteArrayOutputStream();
                                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpegStream);
                                    imageBytes = jpegStream.toByteArray();
                                    drawIntent.putExtra("bytes", imageBytes);
                                    startActivityForResult(drawIntent, 951);
                                    break;
                                case 4:
                                    getCanvas().removeView(target);
                                    imageSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    break;
                                case 5:
                                    ArtImageView imageView = ((ArtImageView) cloneView(target));
                                    // The copy is added to the canvas directly; the canvas is
                                    // already visible because the photo is on it.
                                    getCanvas().addView(imageView);
                                    imageView.requestFocus();
                                    break;
                                case 6:
                                    if (target.getScaleX() == 1) {
                                        target.setScaleX(-1);
                                    } else {
                                        target.setScaleX(1);
                                    }
                                    break;
                                case 7:
                                    textAlphaSeekBar.setProgress((int) (target.getAlpha() * 100));
                                    textAlphaSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 8:
                                    // The stroke sheet opens at the current padding, read from the
                                    // bottom side since the bar sets all four sides equal.
                                    textStrokeSeekBar.setProgress(target.getPaddingBottom());
                                    imageStrokeSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 9:
                                    // Bring to front: the photo is removed and a copy appended as
                                    // the last child, so it draws above the rest.
                                    getCanvas().removeView(target);
                                    addViewToCanvas(cloneView(target));
                                    target.requestFocus();
                                    break;
                            }
                        } else {
                            hideAllSheets();
                        }
                    }
                });
            }
        }
    }

    /**
     * Tool strip for texts, laid out like the other strips; positions 6 to 8 set gravity right,
     * center and left.
     */
    private class TextToolsAdapter extends RecyclerView.Adapter {

        private final String[] toolLabels = {
                "ویرایش",
                "رنگ",
                "اندازه",
                "فونت",
                "کپی\u200c\u200c",
                "حذف",
                "راست\u200cچین",
                "وسط\u200cچین",
                "چپ\u200cچین",
                "چرخش",
                "آیینه",
                "شفافیت",
                "سایه",
                "آوردن به لایه \u200cاول"
        };
        private final String[] toolIcons = {
                "{mdi-border-color}",
                "{md-color-lens}",
                "{md-format-size}",
                "ف",
                "{mdi-content-duplicate}",
                "{md-delete}",
                "{mdi-format-align-right}",
                "{mdi-format-align-center}",
                "{mdi-format-align-left}",
                "{mdi-sync}",
                "{mdi-compare}",
                "{md-invert-colors}",
                "{mdi-arrange-send-backward}",
                "{mdi-vector-arrange-above}"
        };

        @Override
        public int getItemCount() {
            return toolLabels.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder(((TextToolViewHolder) holder), position);
        }

        public void bindHolder(TextToolViewHolder holder, int position) {
            holder.iconView.setText(toolIcons[position]);
            holder.titleView.setText(toolLabels[position]);
        }

        public TextToolViewHolder createHolder(ViewGroup parent, int viewType) {
            return new TextToolViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.items_art, parent, false));
        }

        class TextToolViewHolder extends RecyclerView.ViewHolder {

            AppTextView iconView;
            AppTextView titleView;

            public TextToolViewHolder(final View itemView) {
                super(itemView);
                iconView = (AppTextView) itemView.findViewById(R.id.icon_art);
                titleView = (AppTextView) itemView.findViewById(R.id.title_art);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tools act only when a text is focused; otherwise the tap closes every
                        // sheet.
                        if (getCurrentFocus() instanceof DraggableTextView) {
                            DraggableTextView target = (DraggableTextView) getCurrentFocus();
                            switch (getAdapterPosition()) {
                                case 0:
                                    // Editing opens the dialog in edit mode and hides the text
                                    // sheet; confirming the edit opens it again.
                                    showTextInputDialog(false);
                                    textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    break;
                                case 1:
                                    textColorSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 2:
                                    // The pixel text size is truncated for the bar, so 52.5
                                    // becomes 52.
                                    int fontSize = (int) target.getTextSize();
                                    textSizeSeekBar.setProgress(fontSize);
                                    textSizeSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 3:
                                    fontSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 4:
                                    // The copy takes focus and is appended above the other items.
                                    DraggableTextView textView = (DraggableTextView) cloneView(target);
                                    textView.requestFocus();
                                    addViewToCanvas(textView);
                                    break;
                                case 5:
                                    getCanvas().removeView(target);
                                    textSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    break;
                                case 6:
                                    target.setGravity(Gravity.RIGHT);
                                    break;
                                case 7:
                                    target.setGravity(Gravity.CENTER);
                                    break;
                                case 8:
                                    target.setGravity(Gravity.LEFT);
                                    break;
                                case 9:
                                    rotateSeekBar.setProgress((int) target.getRotation());
                                    rotateSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 10:
                                    if (getCurrentFocus().getScaleX() == 1) {
                                        getCurrentFocus().setScaleX(-1);
                                    } else {
                                        getCurrentFocus().setScaleX(1);
                                    }
                                    break;
                                case 11:
                                    textAlphaSeekBar.setProgress((int) (target.getAlpha() * 100));
                                    textAlphaSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 12:
                                    // The shadow bar opens at the current radius, truncated to an
                                    // int.
                                    textShadowSeekBar.setProgress((int) target.getShadowRadius());
                                    textShadowSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    break;
                                case 13:
                                    getCanvas().removeView(target);
                                    target.requestFocus();
                                    addViewToCanvas(cloneView(target));
                                    break;
                            }
                        } else {
                            hideAllSheets();
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds one snapshot of the focused photo, taken in the constructor as JPEG bytes at quality
     * 95; each of the 28 rows previews one filter on that snapshot, and a tap applies the same
     * filter to the focused image.
     */
    public class FilterAdapter extends RecyclerView.Adapter {

        int imageWidth;
        int imageHeight;
        ByteArrayOutputStream sourceStream;
        byte[] sourceBytes;

        public FilterAdapter() {
            // The snapshot is fixed, so filters do not stack: choosing grayscale and then sepia
            // gives sepia of the snapshot, not of the grey image.
            Bitmap bmp = AppUtils.drawableToBitmap(((ArtImageView) getCurrentFocus()).getDrawable().getCurrent());
            imageWidth = bmp.getWidth();
            imageHeight = bmp.getHeight();
            sourceStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, sourceStream);
            sourceBytes = sourceStream.toByteArray();
        }

        @Override
        public int getItemCount() {
            // 28 rows: index 0, which adds no transformation, plus cases 1 to 27 in applyFilter.
            return 28;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
            bindHolder(((FilterViewHolder) v), i);
        }

        public void bindHolder(FilterViewHolder holder, int position) {
            try {
                // Previews pass updateCache false, so only a tapped filter changes a photo's image
                // cache.
                applyFilter(position, holder.previewView, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public FilterViewHolder createHolder(ViewGroup viewGroup, int i) {
            return new FilterViewHolder(LayoutInflater.from(ArtActivity.this).inflate(R.layout.items_filter, viewGroup, false));
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {

            public ArtImageView previewView;

            FilterViewHolder(View view) {
                super(view);
                previewView = (ArtImageView) view.findViewById(R.id.filter_preview);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Applied to the focused view, which must be the photo; updateCache
                            // true stores the filtered drawable as its image cache for later
                            // saving and copying.
                            applyFilter(getAdapterPosition(), (ArtImageView) getCurrentFocus(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Loads the source image with the filter at the given index; index 0 is the unfiltered image.
        private void applyFilter(int filterIndex, final ArtImageView imageView, final boolean updateCache) throws Exception {
            // Every request starts from the same snapshot bytes, fitted to the target; the switch
            // adds at most one transformation, and index 0 or any unknown index adds none.
            DrawableRequestBuilder<byte[]> requestBuilder = Glide.with(ArtActivity.this).load(sourceBytes).fitCenter();
            switch (filterIndex) {
                case 1:
                    requestBuilder.bitmapTransform(new Transformation[]{new CropSquareTransformation(ArtActivity.this)});
                    break;
                case 2:
                    requestBuilder.bitmapTransform(new Transformation[]{new CropCircleTransformation(ArtActivity.this)});
                    break;
                case 3:
                    // Cases 3 to 12 each overlay their own fixed colour with
                    // ColorFilterTransformation.
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30108BF3"))});
                    break;
                case 4:
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30dd3c43"))});
                    break;
                case 5:
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30FDC01F"))});
                    break;
                case 6:
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30FFFFFF"))});
                    break;
                case 7:
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#3034495e"))});
                    break;
                case 8:
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#301ABC9C"))});
                    break;
                case 9:
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30673AB7"))});
                    break;
                case 10:
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#30d64073"))});
                    break;
                case 11:
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#3000BCD4"))});
                    break;
                case 12:
                    requestBuilder.bitmapTransform(new Transformation[]{new ColorFilterTransformation(ArtActivity.this, Color.parseColor("#303c499f"))});
                    break;
                case 13:
                    requestBuilder.bitmapTransform(new Transformation[]{new GrayscaleTransformation(ArtActivity.this)});
                    break;
                case 14:
                    requestBuilder.bitmapTransform(new Transformation[]{new RoundedCornersTransformation(ArtActivity.this, 50, 0, RoundedCornersTransformation.CornerType.ALL)});
                    break;
                case 15:
                    // Cases 15 to 17 blur with radius 25, 15 and 5, from strongest to weakest.
                    requestBuilder.bitmapTransform(new Transformation[]{new BlurTransformation(ArtActivity.this, 25)});
                    break;
                case 16:
                    requestBuilder.bitmapTransform(new Transformation[]{new BlurTransformation(ArtActivity.this, 15)});
                    break;
                case 17:
                    requestBuilder.bitmapTransform(new Transformation[]{new BlurTransformation(ArtActivity.this, 5)});
                    break;
                case 18:
                    requestBuilder.bitmapTransform(new Transformation[]{new ToonFilterTransformation(ArtActivity.this)});
                    break;
                case 19:
                    requestBuilder.bitmapTransform(new Transformation[]{new SepiaFilterTransformation(ArtActivity.this)});
                    break;
                case 20:
                    requestBuilder.bitmapTransform(new Transformation[]{new ContrastFilterTransformation(ArtActivity.this, 2.0f)});
                    break;
                case 21:
                    requestBuilder.bitmapTransform(new Transformation[]{new InvertFilterTransformation(ArtActivity.this)});
                    break;
                case 22:
                    requestBuilder.bitmapTransform(new Transformation[]{new PixelationFilterTransformation(ArtActivity.this, 20.0f)});
                    break;
                case 23:
                    requestBuilder.bitmapTransform(new Transformation[]{new SketchFilterTransformation(ArtActivity.this)});
                    break;
                case 24:
                    requestBuilder.bitmapTransform(new Transformation[]{new SwirlFilterTransformation(ArtActivity.this, 0.5f, 1.0f,
                            new PointF(0.5f, 0.5f))});
                    break;
                case 25:
                    requestBuilder.bitmapTransform(new Transformation[]{new BrightnessFilterTransformation(ArtActivity.this, 0.5f)});
                    break;
                case 26:
                    requestBuilder.bitmapTransform(new Transformation[]{new KuwaharaFilterTransformation(ArtActivity.this, 25)});
                    break;
                case 27:
                    requestBuilder.bitmapTransform(new Transformation[]{new VignetteFilterTransformation(ArtActivity.this,
                            new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.0f, 0.75f)});
                    break;
                default:
                    break;
            }
            // Both listener methods return false, so Glide still places the result or error on the
            // view itself.
            requestBuilder.listener(new RequestListener<byte[], GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, byte[] model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The cache is taken from the delivered drawable, so it holds the filtered
                    // picture rather than the snapshot bytes.
                    if (updateCache)
                        imageView.setImageCache(resource.getCurrent());
                    return false;
                }

                @Override
                public boolean onException(Exception e, byte[] model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(imageView);
        }

    }

    /**
     * Strip of ways to add content; positions map to request codes 104 (gallery photo), 170
     * (online photo), 171 (online text), 105 (gallery sticker) and 106 (online sticker), handled
     * in onActivityResult. Positions 2, 3, 5 and 8 act at once without another activity.
     */
    private class AddToolsAdapter extends RecyclerView.Adapter {

        private final String[] toolLabels = {
                "تصویر از گالری",
                "تصویر آنلاین",
                "پس\u200cزمینه تک\u200cرنگ",
                "متن جدید",
                "متن آنلاین",
                "متن از کلیپ\u200cبورد",
                "برچسب از گالری",
                "برچسب آنلاین",
                "آیکون برنامه\u200cها"
        };
        private final String[] toolIcons = {
                "{md-perm-media}",
                "{md-wallpaper}",
                "{md-format-paint}",
                "{mdi-border-color}",
                "{md-sms}",
                "{md-content-paste}",
                "{entypo-emoji-happy}",
                "{mdi-tag-faces}",
                "{mdi-apps}"
        };

        @Override
        public int getItemCount() {
            return toolLabels.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder(((AddToolViewHolder) holder), position);
        }

        public void bindHolder(AddToolViewHolder holder, int position) {
            holder.iconView.setText(toolIcons[position]);
            holder.titleView.setText(toolLabels[position]);
        }

        public AddToolViewHolder createHolder(ViewGroup parent, int viewType) {
            return new AddToolViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.items_add_art, parent, false));
        }

        class AddToolViewHolder extends RecyclerView.ViewHolder {

            AppTextView iconView;
            AppTextView titleView;
            Intent launchIntent;

            public AddToolViewHolder(final View itemView) {
                super(itemView);
                iconView = (AppTextView) itemView.findViewById(R.id.icon_art);
                titleView = (AppTextView) itemView.findViewById(R.id.title_art);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (getAdapterPosition()) {
                            case 0:
                                launchIntent = new Intent(ArtActivity.this, SelectImageActivity.class);
                                startActivityForResult(launchIntent, 104);
                                break;
                            case 1:
                                launchIntent = new Intent(ArtActivity.this, SelectArtImageActivity.class);
                                startActivityForResult(launchIntent, 170);
                                break;
                            case 2:
                                showFillColorSheet();
                                break;
                            case 3:
                                showTextInputDialog(true);
                                break;
                            case 4:
                                launchIntent = new Intent(ArtActivity.this, SelectArtTextActivity.class);
                                startActivityForResult(launchIntent, 171);
                                break;
                            case 5:
                                try {
                                    // Any failure reading the clipboard, such as a missing clip or
                                    // item, ends in a toast instead of a new text.
                                    ClipboardManager clipboard = (ClipboardManager)
                                            getSystemService(Context.CLIPBOARD_SERVICE);
                                    addTextView(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showCustomToast(ArtActivity.this, "خطا در خواندن کلیپ\u200cبورد");
                                }
                                break;
                            case 6:
                                // Same picker as position 0, but request 105 turns the result into
                                // a 50 dp sticker instead of a photo.
                                launchIntent = new Intent(ArtActivity.this, SelectImageActivity.class);
                                startActivityForResult(launchIntent, 105);
                                break;
                            case 7:
                                launchIntent = new Intent(ArtActivity.this, SelectStickerActivity.class);
                                startActivityForResult(launchIntent, 106);
                                break;
                            case 8:
                                // The apps sheet loads installed apps on its first use and reuses
                                // the list afterwards.
                                showAppsSheet();
                                break;
                        }
                    }
                });
            }
        }
    }

}
