package com.zalrotor.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrotor.R;
import com.zalrotor.model.ProjectModel;
import com.zalrotor.view.customView.ArtImageView;
import com.zalrotor.view.customView.DraggableTextView;
import com.zalrotor.widget.StickerGroupView;

import example.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Each screen opens from the editor's tool that starts it, and its result reaches the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreensTest {

    private static BackendServer backend;
    private ArtActivity editor;

    // Before the app starts: App builds its ApiService once, from the backend setting.
    @BeforeClass
    public static void startBackend() throws Exception {
        // The property values are read back from the running server.
        backend = new BackendServer(0);
        System.setProperty("zalrotor.backend.url", backend.getUrl());
        System.setProperty("zalrotor.stickers.url", backend.getUrl() + "stickers/");
    }

    @AfterClass
    public static void stopBackend() {
        // Cleared so later test classes do not inherit this backend.
        System.clearProperty("zalrotor.backend.url");
        System.clearProperty("zalrotor.stickers.url");
        backend.stop();
    }

    @Before
    public void openEditor() {
        editor = Robolectric.buildActivity(ArtActivity.class).setup().get();
        // The tool lists get their adapters 200 ms after the start.
        idle(300);
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward, so delayed posts such as the 200 ms
        // adapter setup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, while downloads and tasks run on theirs. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time before the wait fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            // Real time for worker threads; idle only advances the looper's clock.
            Thread.sleep(10);
        }
    }

    static void clickItem(RecyclerView list, int position) {
        // Scrolling first makes the row bound; findViewHolderForAdapterPosition gives null for a
        // row that is not laid out.
        list.scrollToPosition(position);
        idle(10);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(10);
    }

    private void clickTool(int list, int position) {
        // Robolectric's getCurrentFocus() answers only what a test sets, so it is handed the
        // window's real focus, that the editor's tools act on.
        shadowOf(editor).setCurrentFocus(editor.getWindow().getCurrentFocus());
        clickItem((RecyclerView) editor.findViewById(list), position);
    }

    private FrameLayout canvas() {
        return (FrameLayout) editor.findViewById(R.id.art_frame);
    }

    private void waitForItems(int count) throws Exception {
        waitFor(() -> canvas().getChildCount() == count);
    }

    private static void waitForRows(RecyclerView list, int count) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    /** Starts the screen that the editor asked for, as the system would. */
    private <T extends Activity> T open(Class<T> screen, int requestCode) {
        // Each call takes the next started screen, so two screens started in a row are read in
        // turn.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    private void returnResult(Activity screen) throws Exception {
        // The screen sets its result before finishing, so the result is read only once it is
        // finishing.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not route the result back, so the editor's result handler is run by
        // hand.
        shadowOf(editor).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle(10);
    }

    /** Picks Pictures/picture.png of the given bytes in the gallery picker, and hands it to the editor. */
    private void pickPicture(byte[] content) throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/picture.png");
        picture.getParentFile().mkdirs();
        // The picker is expected to list just this one file.
        Files.write(picture.toPath(), content);
        clickTool(R.id.rv_tools, 0);
        SelectImageActivity picker = open(SelectImageActivity.class, 104);
        RecyclerView images = (RecyclerView) picker.findViewById(R.id.rv_wallpapers);
        waitForRows(images, 1);
        clickItem(images, 0);
        // The editor reads the picked file from the "path" extra.
        assertEquals(picture.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
        returnResult(picker);
    }

    /** A picture on the canvas, through the gallery picker. */
    private ArtImageView addPicture() throws Exception {
        pickPicture(Files.readAllBytes(new File("stubs/example/backend/data/posts/1.png").toPath()));
        waitForItems(1);
        ArtImageView image = (ArtImageView) canvas().getChildAt(0);
        // Shown once Glide has loaded it.
        waitFor(() -> image.getDrawable() != null);
        return image;
    }

    @Test
    public void galleryPickerAddsThePickedImage() throws Exception {
        ArtImageView image = addPicture();

        assertFalse(image.isSticker());
        assertTrue(image.hasFocus());
    }

    @Test
    public void aPictureThatCannotBeDecodedAddsNothing() throws Exception {
        pickPicture("not a picture".getBytes(StandardCharsets.UTF_8));
        // The editor's progress dialog closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(0, canvas().getChildCount());
        // A failed decode also leaves the image sheet unopened.
        assertNotEquals(BottomSheetBehavior.STATE_EXPANDED, editor.imageSheet.getState());
    }

    @Test
    public void onlineImageSearchDownloadsThePickedPictureAndAddsIt() throws Exception {
        clickTool(R.id.rv_tools, 1);
        SelectArtImageActivity search = open(SelectArtImageActivity.class, 170);
        ((TextView) search.findViewById(R.id.search_tx)).setText("عشق");
        search.findViewById(R.id.search).performClick();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_results);
        // Three posts a page: the second page comes at the end of the list.
        waitForRows(results, 4);
        clickItem(results, 1);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.download_progress) != null);
        returnResult(search);

        // The downloaded post is kept in the AX folder under its post number; row 1 of the results
        // is post 3.
        File file = new File(Environment.getExternalStorageDirectory(), "AX/axneveshteh/AX-3.png");
        assertEquals(file.getAbsolutePath(), shadowOf(search).getResultIntent().getStringExtra("path"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/example/backend/data/posts/3.png").toPath()), Files.readAllBytes(file.toPath()));
        waitForItems(1);
        assertFalse(((ArtImageView) canvas().getChildAt(0)).isSticker());
    }

    @Test
    public void onlineTextSearchAddsThePickedText() throws Exception {
        clickTool(R.id.rv_tools, 4);
        SelectArtTextActivity search = open(SelectArtTextActivity.class, 171);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_results);
        waitForRows(results, 6);
        clickItem(results, 1);
        returnResult(search);

        assertEquals("هر روز یک آغاز تازه است", ((DraggableTextView) canvas().getChildAt(0)).getText().toString());
    }

    @Test
    public void withoutANetworkTheSearchShowsTheNoConnectionView() {
        // With no active network the search screen shows its no-connection view instead of
        // searching.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickTool(R.id.rv_tools, 4);
        SelectArtTextActivity search = open(SelectArtTextActivity.class, 171);

        assertEquals(View.VISIBLE, search.findViewById(R.id.no_connection).getVisibility());
    }

    @Test
    public void stickerPickerAddsTheDownloadedStickerLarge() throws Exception {
        clickTool(R.id.rv_tools, 7);
        SelectStickerActivity picker = open(SelectStickerActivity.class, 106);
        RecyclerView groups = (RecyclerView) picker.findViewById(R.id.rv_stickers);
        waitForRows(groups, 2);
        clickItem(((StickerGroupView) groups.findViewHolderForAdapterPosition(0).itemView).getStickersList(), 1);
        returnResult(picker);

        File file = new File(Environment.getExternalStorageDirectory(), "AX/.temp/square.png");
        assertEquals(file.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
        assertTrue(file.exists());
        ArtImageView sticker = (ArtImageView) canvas().getChildAt(0);
        assertTrue(sticker.isSticker());
        assertTrue(sticker.isLargeSticker());
    }

    @Test
    public void aFailedStickerRequestStopsTheSpinnerAndShowsTheNoConnectionView() throws Exception {
        // The backend is gone when the picker asks for the stickers.
        backend.stop();
        try {
            clickTool(R.id.rv_tools, 7);
            SelectStickerActivity picker = open(SelectStickerActivity.class, 106);
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) picker.findViewById(R.id.refreshLayout);
            waitFor(() -> !refresh.isRefreshing());

            assertEquals(View.VISIBLE, picker.findViewById(R.id.no_connection).getVisibility());
        } finally {
            // A new backend is started even if the test fails, so the other tests in this class
            // still have one.
            startBackend();
        }
    }

    @Test
    public void cropGivesTheFocusedImageTheCroppedPicture() throws Exception {
        ArtImageView image = addPicture();
        clickTool(R.id.rv_tools_image, 0);
        CropImageActivity crop = open(CropImageActivity.class, 951);
        crop.findViewById(R.id.crop).performClick();
        returnResult(crop);

        // The focused image takes exactly the bytes the crop screen returned.
        assertArrayEquals(shadowOf(crop).getResultIntent().getByteArrayExtra("bitmap"), image.getImageCache());
    }

    @Test
    public void drawingGivesTheFocusedImageTheDrawnPicture() throws Exception {
        ArtImageView image = addPicture();
        clickTool(R.id.rv_tools_image, 3);
        DrawActivity draw = open(DrawActivity.class, 951);
        // Saving is only meaningful once the picture is in the drawing view.
        waitFor(() -> draw.drawingView.getDrawable() != null);
        draw.findViewById(R.id.saveDraw).performClick();
        returnResult(draw);

        assertArrayEquals(shadowOf(draw).getResultIntent().getByteArrayExtra("bitmap"), image.getImageCache());
    }

    @Test
    public void savingADrawingBeforeItsPictureShowsLeavesTheImageAsItWas() throws Exception {
        ArtImageView image = addPicture();
        byte[] picture = image.getImageCache();
        clickTool(R.id.rv_tools_image, 3);
        // Saved as the screen opens, before the picture is loaded: nothing opaque is drawn.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Only created, not started or resumed, so the picture is never loaded into the drawing
        // view.
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, started).create().get();
        draw.findViewById(R.id.saveDraw).performClick();
        waitFor(draw::isFinishing);

        // An empty drawing returns RESULT_CANCELED, and the image keeps its bytes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(draw).getResultCode());
        assertArrayEquals(picture, image.getImageCache());
    }

    @Test
    public void projectPickerLoadsThePickedProject() throws Exception {
        ProjectModel project = new ProjectModel();
        project.setProjectName("card");
        // A hand-written project with one text item; fields left out take their defaults.
        project.setProjectObjects("[{\"type\":\"TYPE_TEXT\",\"text\":\"سلام\",\"textSize\":40,\"alpha\":1,\"scaleX\":1,\"scaleY\":1}]");
        project.setProjectPreview("");
        project.save();
        editor.findViewById(R.id.import_project).performClick();
        SelectProjectActivity picker = open(SelectProjectActivity.class, 9547);
        clickItem((RecyclerView) picker.findViewById(R.id.rv_projects), 0);
        returnResult(picker);

        assertEquals("سلام", ((DraggableTextView) canvas().getChildAt(0)).getText().toString());
    }

    @Test
    public void savingToTheGalleryOpensTheDoneScreenAndBackOpensANewEditor() throws Exception {
        editor.addTextView("سلام");
        idle(100);
        editor.findViewById(R.id.saveArt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_to_gallery).performClick();
        // After a gallery save the editor finishes itself and starts the done screen.
        waitFor(editor::isFinishing);
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), started.getComponent().getClassName());
        // The written picture must not be empty.
        assertTrue(new File(started.getStringExtra("path")).length() > 0);
        DoneActivity done = Robolectric.buildActivity(DoneActivity.class, started).setup().get();

        assertEquals("با موفقیت ذخیره شد :)", ((TextView) done.findViewById(R.id.title_result)).getText().toString());
        done.onBackPressed();
        // Back on the done screen starts a new editor.
        assertEquals(ArtActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
