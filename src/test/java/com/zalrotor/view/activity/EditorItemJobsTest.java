package com.zalrotor.view.activity;

import static com.zalrotor.view.activity.EditorScreensTest.clickItem;
import static com.zalrotor.view.activity.EditorScreensTest.idle;
import static com.zalrotor.view.activity.EditorScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.iconify.Iconify;
import com.zalrotor.R;
import com.zalrotor.app.AppUtils;
import com.zalrotor.view.customView.ArtImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The tools of the canvas' items, from their buttons in the editor, on a text, an image and a
 * sticker; and the tools that add or change pictures, stickers and the background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorItemJobsTest {

    // Each tool's position in the text, image and sticker tool lists.
    private static final int[] TOOL_LISTS = {R.id.rv_tools_text, R.id.rv_tools_image, R.id.rv_tools_sticker};
    /**
     * Indexed by kind: 0 text, 1 image, 2 sticker, matching TOOL_LISTS.
     */
    private static final int[] DELETE = {5, 4, 2};
    private static final int[] ROTATE = {9, 1, 0};
    private static final int[] MIRROR = {10, 6, 4};
    private static final int[] OPACITY = {11, 7, 5};
    private static final int[] FRONT = {13, 9, 6};

    private ArtActivity editor;
    private FrameLayout canvas;

    @Before
    public void openEditor() {
        editor = Robolectric.buildActivity(ArtActivity.class).setup().get();
        // The tool lists get their adapters 200 ms after the start.
        idle(300);
        canvas = (FrameLayout) editor.findViewById(R.id.art_frame);
    }

    // Robolectric's getCurrentFocus() answers only what a test sets: it is handed the window's
    // focus, that the editor's tools and touches act on.
    private void syncFocus() {
        // Called before every click and touch, so focus moved by requestFocus or a touch is seen
        // by the editor.
        shadowOf(editor).setCurrentFocus(editor.getWindow().getCurrentFocus());
    }

    private void click(int id) {
        syncFocus();
        editor.findViewById(id).performClick();
        // A short idle lets work posted by the click run before the next check.
        idle(10);
    }

    private void tool(int list, int position) {
        syncFocus();
        clickItem((RecyclerView) editor.findViewById(list), position);
    }

    /** Focuses item (0 text, 1 image, 2 sticker) as a touch does, and clicks its tool. */
    private void itemTool(int kind, View item, int[] positions) {
        item.requestFocus();
        tool(TOOL_LISTS[kind], positions[kind]);
    }

    private void touch(View item, int action, float x, float y) {
        syncFocus();
        // Down time, event time and meta state are all 0; only the action and the position matter
        // to the item.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        item.dispatchTouchEvent(event);
        event.recycle();
        idle(10);
    }

    private void drag(View item, float dx, float dy) {
        // Down at (100, 100) and then one move, so the item's translation should change by exactly
        // (dx, dy).
        touch(item, MotionEvent.ACTION_DOWN, 100, 100);
        touch(item, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
    }

    /** A PNG in external storage, its left half red and its right half blue. */
    private static File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // width / 2 is integer division: for 64 px the blue starts at column 32.
        new Canvas(bitmap).drawRect(width / 2, 0, width, height, blue);
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG ignores the quality value and is lossless, so the bytes decode back to the same
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Clicks an add tool, hands the editor the path that the screen it starts returns, and gives
     * the item added.
     */
    private ArtImageView addFromScreen(int position, int requestCode, File file) throws Exception {
        int count = canvas.getChildCount();
        tool(R.id.rv_tools, position);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // Request codes used here: 104 for the image, 105 for the small sticker, 106 for the large
        // one.
        assertEquals(requestCode, started.requestCode);
        // The result carries only the path, as the started screen returns it.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        return (ArtImageView) top(count + 1);
    }

    /** The item on top of the canvas, once there are count items and it shows its picture. */
    private View top(int count) throws Exception {
        // The item and its picture may arrive after the click returns, so both are waited for.
        waitFor(() -> canvas.getChildCount() == count);
        View item = canvas.getChildAt(count - 1);
        if (item instanceof ArtImageView)
            waitFor(() -> ((ArtImageView) item).getDrawable() != null);
        return item;
    }

    private ArtImageView addImage() throws Exception {
        return addFromScreen(0, 104, picture("picture.png", 64, 48));
    }

    private ArtImageView addSticker(int position, int requestCode) throws Exception {
        return addFromScreen(position, requestCode, picture("sticker.png", 20, 20));
    }

    /** A text, an image and a small sticker, in that order on the canvas; the sticker has focus. */
    private View[] addItems() throws Exception {
        editor.addTextView("سلام");
        // The order matters: indexes match the TOOL_LISTS kinds, and the sticker added last holds
        // the focus.
        return new View[]{top(1), addImage(), addSticker(6, 105)};
    }

    private BottomSheetBehavior sheetOf(int kind) {
        return new BottomSheetBehavior[]{editor.textSheet, editor.imageSheet, editor.stickerSheet}[kind];
    }

    private static Bitmap decode(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static int dp(int value) {
        return AppUtils.dpToPx(value);
    }

    @Test
    public void deleteRemovesTheFocusedTextImageOrSticker() throws Exception {
        View[] items = addItems();
        for (int kind = 0; kind < 3; kind++) {
            itemTool(kind, items[kind], DELETE);

            assertEquals(-1, canvas.indexOfChild(items[kind]));
            // Three items with one removed per pass: 2, 1, then 0 remain.
            assertEquals(2 - kind, canvas.getChildCount());
            assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetOf(kind).getState());
        }
    }

    @Test
    public void rotateTurnsEachItemFromItsOwnAngleByNinetyDegreeSteps() throws Exception {
        View[] items = addItems();
        for (int kind = 0; kind < 3; kind++) {
            itemTool(kind, items[kind], ROTATE);
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.rotateSheet.getState());
            // The buttons go round the circle at either end of the bar.
            click(R.id.rotate_left);
            // Left from 0 wraps to 270 rather than going to -90.
            assertEquals(270f, items[kind].getRotation(), 0);
            click(R.id.rotateRight);
            assertEquals(0f, items[kind].getRotation(), 0);
            click(R.id.rotateRight);

            // The bar starts at the item's own angle, not where the last item left it.
            assertEquals(90f, items[kind].getRotation(), 0);
        }
    }

    @Test
    public void mirrorFlipsEachItemAndBack() throws Exception {
        View[] items = addItems();
        for (int kind = 0; kind < 3; kind++) {
            itemTool(kind, items[kind], MIRROR);
            assertEquals(-1f, items[kind].getScaleX(), 0);
            itemTool(kind, items[kind], MIRROR);
            assertEquals(1f, items[kind].getScaleX(), 0);
        }
    }

    @Test
    public void opacityFadesEachItemFromItsOwnAlpha() throws Exception {
        View[] items = addItems();
        for (int kind = 0; kind < 3; kind++) {
            itemTool(kind, items[kind], OPACITY);
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.textAlphaSheet.getState());
            click(R.id.textAlphaDown);
            click(R.id.textAlphaDown);

            // Two steps down from 1.0 give 0.9, so each step is 0.05.
            assertEquals(0.9f, items[kind].getAlpha(), 0.001f);
        }
    }

    @Test
    public void bringToFrontPutsACopyOfTheItemOnTop() throws Exception {
        View[] items = addItems();
        for (int kind = 0; kind < 3; kind++) {
            // A set angle shows that the copy keeps the original's properties.
            items[kind].setRotation(30);
            itemTool(kind, items[kind], FRONT);

            // The item is replaced, so there are still three children, with the copy last.
            View front = top(3);
            assertEquals(-1, canvas.indexOfChild(items[kind]));
            assertSame(items[kind].getClass(), front.getClass());
            assertEquals(30f, front.getRotation(), 0);
        }
        // Bringing text, image and sticker forward in turn leaves them in that order again.
        assertEquals("سلام", ((TextView) canvas.getChildAt(0)).getText().toString());
        assertFalse(((ArtImageView) canvas.getChildAt(1)).isSticker());
        assertTrue(((ArtImageView) canvas.getChildAt(2)).isSticker());
    }

    @Test
    public void lockStopsDraggingTheFocusedItemAndUnlockAllowsIt() throws Exception {
        View[] items = addItems();
        TextView lock = (TextView) editor.findViewById(R.id.ic_lock);
        items[0].requestFocus();
        click(R.id.ic_lock);
        // The icon shows the lock state of the focused item.
        assertEquals(Iconify.compute(editor, "{mdi-lock}", lock).toString(), lock.getText().toString());
        drag(items[0], 30, 40);
        // A locked item ignores the drag.
        assertEquals(0f, items[0].getTranslationX(), 0);

        // Images are added locked: the lock opens them.
        items[1].requestFocus();
        float y = items[1].getTranslationY();
        click(R.id.ic_lock);
        assertEquals(Iconify.compute(editor, "{mdi-lock-open}", lock).toString(), lock.getText().toString());
        drag(items[1], 30, 40);
        assertEquals(30f, items[1].getTranslationX(), 0);
        // Moves are relative: the image keeps its earlier offset plus the drag.
        assertEquals(y + 40, items[1].getTranslationY(), 0);
    }

    @Test
    public void touchingAnItemSelectsItShowsItsToolsAndDragsIt() throws Exception {
        View[] items = addItems();
        // An option sheet open for the sticker closes at the touch.
        itemTool(2, items[2], ROTATE);

        drag(items[0], 30, 40);
        assertTrue(items[0].isFocused());
        // The touch closes the sticker's rotate sheet and swaps in the text's tool sheet.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, editor.rotateSheet.getState());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.textSheet.getState());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, editor.stickerSheet.getState());
        // The translation equals the drag distance, from the item's start at 0.
        assertEquals(30f, items[0].getTranslationX(), 0);
        assertEquals(40f, items[0].getTranslationY(), 0);

        // The image is added locked, so it is selected but stays.
        float y = items[1].getTranslationY();
        drag(items[1], 30, 40);
        assertTrue(items[1].isFocused());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.imageSheet.getState());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, editor.textSheet.getState());
        assertEquals(0f, items[1].getTranslationX(), 0);
        assertEquals(y, items[1].getTranslationY(), 0);

        drag(items[2], -10, 20);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.stickerSheet.getState());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, editor.imageSheet.getState());
        assertEquals(-10f, items[2].getTranslationX(), 0);
        assertEquals(20f, items[2].getTranslationY(), 0);
    }

    /** Taps a filter of the strip and gives the picture that the image keeps afterwards. */
    private Bitmap applyFilter(ArtImageView image, int filter) throws Exception {
        byte[] before = image.getImageCache();
        syncFocus();
        clickItem((RecyclerView) editor.findViewById(R.id.rv_filters), filter);
        // The cache is compared by reference, so each filter must hand the image a new array.
        waitFor(() -> image.getImageCache() != before);
        return decode(image.getImageCache());
    }

    @Test
    public void filtersRecolourTheImageFromItsOriginalPicture() throws Exception {
        ArtImageView image = addImage();
        tool(R.id.rv_tools_image, 2);
        // The strip slides up in 100 ms.
        idle(200);
        assertEquals(0f, editor.findViewById(R.id.layout_filter).getTranslationY(), 0);
        // 28 filters are in the strip; filter 0 gives back the original picture.
        assertEquals(28, ((RecyclerView) editor.findViewById(R.id.rv_filters)).getAdapter().getItemCount());

        Bitmap gray = applyFilter(image, 13);
        // A quarter of the way across is well inside the red half; gray means equal channels.
        int pixel = gray.getPixel(gray.getWidth() / 4, gray.getHeight() / 2);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));

        // Filters do not stack: each starts from the picture the strip opened with.
        Bitmap tinted = applyFilter(image, 3);
        pixel = tinted.getPixel(tinted.getWidth() / 4, tinted.getHeight() / 2);
        // Ranges rather than exact values, so small colour rounding does not fail the check.
        assertTrue(Color.red(pixel) > 180 && Color.red(pixel) < 240 && Color.blue(pixel) > 30);

        Bitmap blurred = applyFilter(image, 15);
        // Four pixels left of the red and blue edge, which is column 28 at 64 px, where the blur
        // mixes in blue.
        pixel = blurred.getPixel(blurred.getWidth() / 2 - 4, blurred.getHeight() / 2);
        assertTrue(Color.red(pixel) > 60 && Color.blue(pixel) > 60);

        // The gpu filters' stand-in hands the picture back unchanged.
        Bitmap sepia = applyFilter(image, 19);
        pixel = sepia.getPixel(sepia.getWidth() / 2 - 4, sepia.getHeight() / 2);
        // At column 28 the red is unmixed, so nothing of the earlier blur remains.
        assertTrue(Color.red(pixel) > 220 && Color.blue(pixel) < 40);

        Bitmap original = applyFilter(image, 0);
        pixel = original.getPixel(original.getWidth() / 4, original.getHeight() / 2);
        // Filter 0 brings back the pure red of the added picture.
        assertTrue(Color.red(pixel) > 220 && Color.green(pixel) < 40 && Color.blue(pixel) < 40);
    }

    @Test
    public void borderPadsTheImageAndColoursIt() throws Exception {
        ArtImageView image = addImage();
        tool(R.id.rv_tools_image, 8);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.imageStrokeSheet.getState());
        click(R.id.textStrokeUp);
        click(R.id.textStrokeUp);
        syncFocus();
        // Index 2 in the colour strip maps to AppUtils.COLORS[2].
        clickItem((RecyclerView) editor.findViewById(R.id.rv_stroke_colors), 2);

        // Two steps up give 10 px on every side, so each step adds 5 px.
        assertEquals(10, image.getPaddingLeft());
        assertEquals(10, image.getPaddingTop());
        assertEquals(10, image.getPaddingRight());
        assertEquals(10, image.getPaddingBottom());
        assertEquals(Color.parseColor(AppUtils.COLORS[2]), ((ColorDrawable) image.getBackground()).getColor());
    }

    @Test
    public void copyAddsImagesAndStickersShowingTheSamePicture() throws Exception {
        ArtImageView image = addImage();
        tool(R.id.rv_tools_image, 5);
        // The copy goes on top and takes the focus.
        ArtImageView copy = (ArtImageView) top(2);
        assertTrue(copy.isFocused());
        assertFalse(copy.isSticker());
        // Separate LayoutParams, so resizing one item does not resize the other.
        assertNotSame(image.getLayoutParams(), copy.getLayoutParams());
        assertEquals(image.getLayoutParams().width, copy.getLayoutParams().width);
        // A copy of the copy shows the picture too.
        tool(R.id.rv_tools_image, 5);
        assertFalse(((ArtImageView) top(3)).isSticker());

        ArtImageView sticker = addSticker(6, 105);
        tool(R.id.rv_tools_sticker, 3);
        // The image, its two copies and the sticker make four; the sticker's copy is the fifth.
        ArtImageView stickerCopy = (ArtImageView) top(5);
        assertTrue(stickerCopy.isSticker());
        // Resizing the copy leaves the original as it was.
        idle(100);
        tool(R.id.rv_tools_sticker, 1);
        click(R.id.textSizeup);
        // One step up on the 100dp base adds 5dp: 50 becomes 55.
        assertEquals(dp(55), stickerCopy.getLayoutParams().width);
        assertEquals(dp(50), sticker.getLayoutParams().width);
    }

    @Test
    public void galleryPickerAddsTheStickerSmall() throws Exception {
        File file = picture("sticker.png", 20, 20);
        tool(R.id.rv_tools, 6);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(105, started.requestCode);
        // The picker runs for real, with the intent the editor started it with.
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, started.intent).setup().get();
        RecyclerView images = (RecyclerView) picker.findViewById(R.id.rv_wallpapers);
        // Only the one picture written above is listed.
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 1);
        clickItem(images, 0);
        waitFor(picker::isFinishing);
        // Hands back the picker's own result code and intent.
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ArtImageView sticker = (ArtImageView) top(1);
        assertTrue(sticker.isSticker());
        assertFalse(sticker.isLargeSticker());
        assertEquals(dp(50), sticker.getLayoutParams().width);
        // The sticker keeps the file's bytes as they are.
        assertArrayEquals(Files.readAllBytes(file.toPath()), sticker.getImageCache());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.stickerSheet.getState());
    }

    @Test
    public void resizeScalesSmallAndLargeStickersFromTheirOwnBase() throws Exception {
        ArtImageView small = addSticker(6, 105);
        // Tool 7 with code 106 adds the large kind of sticker.
        ArtImageView large = addSticker(7, 106);
        // The bar starts from the laid-out height.
        idle(100);

        small.requestFocus();
        tool(R.id.rv_tools_sticker, 1);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.textSizeSheet.getState());
        // 50dp of the small stickers' 100dp base.
        assertEquals(50, editor.textSizeSeekBar.getProgress());
        click(R.id.textSizeup);
        // Up adds 5 progress points: 55% of the 100dp base is 55dp, for width and height alike.
        assertEquals(dp(55), small.getLayoutParams().width);
        assertEquals(dp(55), small.getLayoutParams().height);

        large.requestFocus();
        tool(R.id.rv_tools_sticker, 1);
        // 200dp of the large stickers' 200dp base.
        assertEquals(100, editor.textSizeSeekBar.getProgress());
        // Up again adds 5 points: 105% of the 200dp base is 210dp.
        click(R.id.textSizeup);
        // 105% as a float may fall a pixel short.
        assertEquals(dp(210), large.getLayoutParams().width, 1);
        assertEquals(dp(210), large.getLayoutParams().height, 1);
    }

    private BitmapDrawable icon(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return new BitmapDrawable(editor.getResources(), bitmap);
    }

    private void install(String packageName, int flags, BitmapDrawable icon) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(editor.getPackageManager()).installPackage(info);
        // The unbadged icon is the drawable that the apps list shows.
        shadowOf(editor.getPackageManager()).setUnbadgedApplicationIcon(packageName, icon);
    }

    @Test
    public void appIconsOfUserAppsBecomeStickers() throws Exception {
        BitmapDrawable notes = icon(Color.GREEN);
        BitmapDrawable settings = icon(Color.GRAY);
        install("com.example.notes", 0, notes);
        // A system app must not appear in the list.
        install("com.example.settings", ApplicationInfo.FLAG_SYSTEM, settings);
        RecyclerView apps = (RecyclerView) editor.findViewById(R.id.rv_list_apps);
        // Tapped twice while the apps are read.
        RecyclerView tools = (RecyclerView) editor.findViewById(R.id.rv_tools);
        // Scrolled first, so the holder at position 8 is laid out and can be clicked.
        tools.scrollToPosition(8);
        idle(10);
        tools.findViewHolderForAdapterPosition(8).itemView.performClick();
        // A second tap while the apps load must not list them twice.
        tools.findViewHolderForAdapterPosition(8).itemView.performClick();
        // The wheel turns while the apps are read; then the sheet shows them.
        waitFor(() -> editor.findViewById(R.id.app_progressbar).getVisibility() == View.GONE);
        // Gives the sheet time to open after the wheel hides.
        idle(300);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.appsSheet.getState());
        int row = -1;
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            apps.scrollToPosition(i);
            idle(10);
            // Each row is scrolled into view before its holder is read.
            ImageView shown = (ImageView) apps.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.icon_art);
            assertNotSame(settings, shown.getDrawable());
            if (shown.getDrawable() == notes) {
                // Listed once.
                assertEquals(-1, row);
                row = i;
            }
        }
        clickItem(apps, row);

        ArtImageView sticker = (ArtImageView) top(1);
        assertTrue(sticker.isSticker());
        // The sticker shows the very icon drawable, not a copy of it.
        assertSame(notes, sticker.getDrawable());
        assertEquals(dp(50), sticker.getLayoutParams().width);
        // Picking an app closes the apps sheet.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, editor.appsSheet.getState());
    }

    @Test
    public void backgroundColourGoesBeneathTheItems() throws Exception {
        editor.addTextView("سلام");
        View text = top(1);
        tool(R.id.rv_tools, 2);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.fillColorSheet.getState());
        syncFocus();
        clickItem((RecyclerView) editor.findViewById(R.id.rv_fill_colors), 3);

        // The colour is a new child at index 0, beneath the text.
        assertEquals(2, canvas.getChildCount());
        assertEquals(Color.parseColor(AppUtils.COLORS[3]), ((ColorDrawable) canvas.getChildAt(0).getBackground()).getColor());
        assertSame(text, canvas.getChildAt(1));

        // A colour chosen later takes the earlier one's place.
        syncFocus();
        clickItem((RecyclerView) editor.findViewById(R.id.rv_fill_colors), 24);
        // Still two children: the first colour was replaced, not stacked.
        assertEquals(2, canvas.getChildCount());
        assertEquals(Color.parseColor(AppUtils.COLORS[24]), ((ColorDrawable) canvas.getChildAt(0).getBackground()).getColor());
        assertSame(text, canvas.getChildAt(1));
    }
}
