package com.zalrotor.view.activity;

import static com.zalrotor.view.activity.EditorScreensTest.clickItem;
import static com.zalrotor.view.activity.EditorScreensTest.idle;
import static com.zalrotor.view.activity.EditorScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalrotor.R;
import com.zalrotor.app.AppUtils;
import com.zalrotor.model.ArtProjectModel;
import com.zalrotor.model.ProjectModel;
import com.zalrotor.view.customView.ArtImageView;
import com.zalrotor.view.customView.DraggableTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's start, its sheets and exit dialog, and saving: to the gallery, as a project, and a
 * project opened again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveJobsTest {

    /**
     * Short names for the two sheet states these tests check.
     */
    private static final int HIDDEN = BottomSheetBehavior.STATE_HIDDEN;
    private static final int EXPANDED = BottomSheetBehavior.STATE_EXPANDED;
    /**
     * Entry 24 of the app's colour list; fillCanvas picks the same position in the fill tool, so
     * the saved and reopened background must carry this colour.
     */
    private static final int BLUE = Color.parseColor(AppUtils.COLORS[24]);
    private ArtActivity editor;

    @Before
    public void openEditor() {
        editor = openArt();
    }

    private static ArtActivity openArt() {
        ArtActivity art = Robolectric.buildActivity(ArtActivity.class).setup().get();
        // The tool lists get their adapters 200 ms after the start.
        idle(300);
        return art;
    }

    private static FrameLayout canvas(ArtActivity art) {
        return (FrameLayout) art.findViewById(R.id.art_frame);
    }

    /**
     * Both the text tools and the image tools act on whichever item has focus.
     */
    private void clickTool(int list, int position) {
        // The tools act on the focused item, which Robolectric's getCurrentFocus() only knows when told.
        shadowOf(editor).setCurrentFocus(editor.getWindow().getCurrentFocus());
        clickItem((RecyclerView) editor.findViewById(list), position);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    /** A small picture in the gallery. */
    private static String picture(String name, String from) throws Exception {
        // Copies a stub picture into the gallery folder under the given name; a name already there
        // makes Files.copy throw, so each name is used once per test.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        picture.getParentFile().mkdirs();
        Files.copy(new File(from).toPath(), picture.toPath());
        return picture.getAbsolutePath();
    }

    /** Saves the art through the save button and the project dialog. */
    private static void saveAsProject(ArtActivity art, String name) throws Exception {
        // The toast count is taken before saving, so the wait below ends on the new toast even if
        // an earlier one had the same text.
        int toasts = ShadowToast.shownToastCount();
        art.findViewById(R.id.saveArt).performClick();
        // Picking "project" in the save dialog opens a second dialog for the name; idle lets it
        // show before it is fetched as the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_project).performClick();
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_tx)).setText(name);
        dialog.findViewById(R.id.confirm).performClick();
        // The project is saved a second after the confirm, off the main thread.
        idle(1000);
        // idle alone only moves the main looper's clock; waitFor also gives the background save
        // real time to finish.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("با موفقیت ذخیره شد :)", toast());
    }

    /** A canvas with an image, a sticker, a text and a single-colour background beneath them. */
    private void fillCanvas() throws Exception {
        // Waiting here puts the image on the canvas before the sticker; the saved order checked
        // below (image at 1, sticker at 2) rests on it.
        editor.addImageFromPath(picture("picture.png", "stubs/example/backend/data/posts/1.png"));
        waitFor(() -> canvas(editor).getChildCount() == 1);
        editor.addStickerFromUrl(picture("sticker.png", "stubs/example/backend/data/stickers/shapes/circle.png"));
        editor.addTextView("سلام");
        editor.addColorBlock(Color.YELLOW);
        // A colour chosen from the fill tool takes the first one's place.
        clickTool(R.id.rv_tools, 2);
        clickTool(R.id.rv_fill_colors, 24);
        idle(100);
    }

    /**
     * Every sheet the editor has, for the checks that none is left open.
     */
    private List<BottomSheetBehavior> sheets() {
        return Arrays.asList(editor.textSheet, editor.imageSheet, editor.stickerSheet, editor.appsSheet,
                editor.textColorSheet, editor.textSizeSheet, editor.textAlphaSheet, editor.rotateSheet,
                editor.textShadowSheet, editor.imageStrokeSheet, editor.fillColorSheet, editor.fontSheet);
    }

    @Test
    public void theEditorOpensOnItsStartLayoutWithItsToolsListedAndNoSheet() {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.initial_layout).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.art_parent).getVisibility());
        RecyclerView tools = (RecyclerView) editor.findViewById(R.id.rv_tools);
        // These counts are the lengths of the tool lists and must follow any change to them.
        assertEquals(9, tools.getAdapter().getItemCount());
        assertEquals("تصویر از گالری", ((TextView) tools.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_art)).getText().toString());
        assertEquals(14, ((RecyclerView) editor.findViewById(R.id.rv_tools_text)).getAdapter().getItemCount());
        assertEquals(10, ((RecyclerView) editor.findViewById(R.id.rv_tools_image)).getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) editor.findViewById(R.id.rv_tools_sticker)).getAdapter().getItemCount());
        for (BottomSheetBehavior sheet : sheets()) {
            assertEquals(HIDDEN, sheet.getState());
        }
        // The filter layout starts moved down by 120 dp.
        assertEquals(AppUtils.dpToPx(120), editor.findViewById(R.id.layout_filter).getTranslationY(), 0);
    }

    @Test
    public void aHideButtonClosesItsSheetAndATapOnTheCanvasClosesThemAll() {
        editor.addTextView("سلام");
        idle(100);
        // Text tool 1 opens the colour sheet on top of the text sheet.
        clickTool(R.id.rv_tools_text, 1);
        idle(500);
        assertEquals(EXPANDED, editor.textColorSheet.getState());

        editor.findViewById(R.id.hide_color_picker).performClick();
        idle(500);
        assertEquals(HIDDEN, editor.textColorSheet.getState());
        // Hiding a tool sheet leaves the text sheet it was opened from.
        assertEquals(EXPANDED, editor.textSheet.getState());
        canvas(editor).performClick();
        idle(500);
        for (BottomSheetBehavior sheet : sheets()) {
            assertEquals(HIDDEN, sheet.getState());
        }
    }

    @Test
    public void backClosesTheSheetsOneByOneThenAsksBeforeLeaving() {
        editor.addTextView("سلام");
        idle(100);
        // Text tool 2 opens the size sheet.
        clickTool(R.id.rv_tools_text, 2);
        idle(500);
        assertEquals(EXPANDED, editor.textSizeSheet.getState());

        // Each back press closes only the topmost sheet.
        editor.onBackPressed();
        idle(500);
        assertEquals(HIDDEN, editor.textSizeSheet.getState());
        assertEquals(EXPANDED, editor.textSheet.getState());
        editor.onBackPressed();
        idle(500);
        assertEquals(HIDDEN, editor.textSheet.getState());
        // No exit dialog while any sheet was still open.
        assertNull(ShadowDialog.getLatestDialog());
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling the exit dialog keeps the editor.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theBackIconClosesTheSheetsAndItsDialogLeavesTheEditor() {
        editor.addTextView("سلام");
        idle(100);
        editor.findViewById(R.id.ic_back).performClick();
        idle(500);
        assertEquals(HIDDEN, editor.textSheet.getState());

        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void savingAnEmptyCanvasOnlyShowsAToast() {
        editor.findViewById(R.id.saveArt).performClick();

        // An empty canvas gives this toast and no save dialog.
        assertEquals("  \\_((~_~))_/  ", toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aProjectIsSavedWithItsItemsTheirPicturesAndAPreview() throws Exception {
        fillCanvas();
        saveAsProject(editor, "card");

        // Exactly one project, so the store holds none when the test starts.
        assertEquals(1, ProjectModel.count(ProjectModel.class));
        ProjectModel project = ProjectModel.first(ProjectModel.class);
        assertEquals("card", project.getProjectName());
        ArtProjectModel[] items = new Gson().fromJson(project.getProjectObjects(), ArtProjectModel[].class);
        assertEquals(4, items.length);
        // The single-colour background is stored first, then the other items in the order they
        // were added.
        assertEquals("TYPE_COLOR", items[0].getType());
        assertEquals(BLUE, items[0].getColor());
        assertEquals("TYPE_IMAGE", items[1].getType());
        assertEquals("TYPE_STICKER", items[2].getType());
        assertEquals("TYPE_TEXT", items[3].getType());
        assertEquals("سلام", items[3].getText());
        // Each picture is kept in a file of its own, beside the gallery's.
        String temp = new File(Environment.getExternalStorageDirectory(), "AX/.temp").getAbsolutePath();
        assertTrue(items[1].getImagePath().startsWith(temp));
        // The saved pictures must decode at these widths; they change if the stub pictures do.
        assertEquals(64, BitmapFactory.decodeFile(items[1].getImagePath()).getWidth());
        assertEquals(48, BitmapFactory.decodeFile(items[2].getImagePath()).getWidth());
        byte[] preview = Base64.decode(project.getProjectPreview(), Base64.DEFAULT);
        // The preview is stored as Base64 text and decodes to a 300 px wide picture.
        assertEquals(300, BitmapFactory.decodeByteArray(preview, 0, preview.length).getWidth());
    }

    @Test
    public void anEmptyProjectNameIsRefusedAndTheDialogStaysOpen() {
        editor.addTextView("سلام");
        idle(100);
        editor.findViewById(R.id.saveArt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_project).performClick();
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        // Waits past the one-second save delay, so a save that was not refused would have shown
        // here.
        idle(2000);

        assertEquals("یه اسم برای پروژه بنویس", toast());
        assertTrue(dialog.isShowing());
        assertEquals(0, ProjectModel.count(ProjectModel.class));
    }

    @Test
    public void aSavedProjectOpensAgainWithAllItsItemsAndSavesAgain() throws Exception {
        fillCanvas();
        saveAsProject(editor, "card");
        // A second editor in the same test; the first one's canvas stays for comparison below.
        ArtActivity reopened = openArt();
        reopened.findViewById(R.id.import_project).performClick();
        ShadowActivity.IntentForResult started = shadowOf(reopened).getNextStartedActivityForResult();
        // The editor handles the picker's result only under this request code.
        assertEquals(9547, started.requestCode);
        SelectProjectActivity picker = Robolectric.buildActivity(SelectProjectActivity.class, started.intent).setup().get();
        clickItem((RecyclerView) picker.findViewById(R.id.rv_projects), 0);
        // Robolectric does not route a finished screen's result back, so it is handed to the
        // editor here.
        shadowOf(reopened).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle(100);

        FrameLayout canvas = canvas(reopened);
        assertEquals(4, canvas.getChildCount());
        for (int i = 0; i < 4; i++) {
            View saved = canvas(editor).getChildAt(i);
            View item = canvas.getChildAt(i);
            assertEquals(saved.getClass(), item.getClass());
            assertEquals(saved.getX(), item.getX(), 0);
            assertEquals(saved.getY(), item.getY(), 0);
            // The text's size is left out: a project keeps no font style, so it reopens regular.
            if (i < 3) {
                assertEquals(saved.getWidth(), item.getWidth());
                assertEquals(saved.getHeight(), item.getHeight());
            }
        }
        assertEquals(BLUE, ((ColorDrawable) canvas.getChildAt(0).getBackground()).getColor());
        ArtImageView image = (ArtImageView) canvas.getChildAt(1);
        ArtImageView sticker = (ArtImageView) canvas.getChildAt(2);
        assertFalse(image.isSticker());
        assertTrue(sticker.isSticker());
        ArtProjectModel[] items = new Gson().fromJson(ProjectModel.first(ProjectModel.class).getProjectObjects(), ArtProjectModel[].class);
        // The reopened pictures hold exactly the bytes of the files the project saved.
        assertArrayEquals(Files.readAllBytes(new File(items[1].getImagePath()).toPath()), image.getImageCache());
        assertArrayEquals(Files.readAllBytes(new File(items[2].getImagePath()).toPath()), sticker.getImageCache());
        DraggableTextView text = (DraggableTextView) canvas.getChildAt(3);
        assertEquals("سلام", text.getText().toString());
        assertEquals(((DraggableTextView) canvas(editor).getChildAt(3)).getCurrentTextColor(), text.getCurrentTextColor());

        // Opened again, the art saves as a project of its own.
        saveAsProject(reopened, "card 2");
        // Saving the reopened art adds a second project; the first is still there.
        assertEquals(2, ProjectModel.count(ProjectModel.class));
    }
}
