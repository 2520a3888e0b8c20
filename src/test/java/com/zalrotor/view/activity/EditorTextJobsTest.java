package com.zalrotor.view.activity;

import static com.zalrotor.view.activity.EditorScreensTest.clickItem;
import static com.zalrotor.view.activity.EditorScreensTest.idle;
import static com.zalrotor.view.activity.EditorScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrotor.R;
import com.zalrotor.view.customView.DraggableTextView;

import example.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The text jobs, each from its tool in the editor: add (typed, from the clipboard), edit, colour,
 * size, fonts, copy, alignment and shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTextJobsTest {

    /**
     * One server serves every test in the class. The font URL must be set in the system property
     * before any editor is built in openEditor.
     */
    private static BackendServer backend;
    private ArtActivity editor;

    // The fonts come from the backend stand-in.
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0);
        System.setProperty("zalrotor.fonts.url", backend.getUrl() + "fonts/");
    }

    @AfterClass
    public static void stopBackend() {
        // Cleared so that later test classes in the same JVM do not point at this server after it
        // stops.
        System.clearProperty("zalrotor.fonts.url");
        backend.stop();
    }

    @Before
    public void openEditor() {
        editor = Robolectric.buildActivity(ArtActivity.class).setup().get();
        // The tool lists get their adapters 200 ms after the start.
        idle(300);
    }

    /**
     * The list is a RecyclerView id and the position is an adapter position. Tests choose tools by
     * their place in the list, so reordering a tool list changes which job each test runs.
     */
    private void click(int list, int position) {
        // The editor's tools act on getCurrentFocus(), that Robolectric answers only as a test sets.
        shadowOf(editor).setCurrentFocus(editor.getWindow().getCurrentFocus());
        clickItem((RecyclerView) editor.findViewById(list), position);
    }

    private FrameLayout canvas() {
        return (FrameLayout) editor.findViewById(R.id.art_frame);
    }

    /**
     * Index is child order in the canvas. A view added later has a higher index and sits on top.
     */
    private DraggableTextView text(int index) {
        return (DraggableTextView) canvas().getChildAt(index);
    }

    /** Types into the open text dialog and confirms; the dialog waits 300 ms before it acts. */
    private void typeAndConfirm(String typed) {
        // Takes the latest dialog, so call it right after the click that opened the text dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_tx)).setText(typed);
        dialog.findViewById(R.id.confirm).performClick();
        // 400 ms covers the dialog's 300 ms delay.
        idle(400);
    }

    private DraggableTextView addText() {
        // Adds the text directly, without the dialog.
        editor.addTextView("سلام");
        idle(100);
        // Assumes the canvas was empty, so the new text is child 0.
        return text(0);
    }

    @Test
    public void typedTextIsAddedFocusedWithTheTextTools() {
        // Tool 3 is the typed-text tool.
        click(R.id.rv_tools, 3);
        typeAndConfirm("سلام دنیا");

        assertEquals(1, canvas().getChildCount());
        assertEquals("سلام دنیا", text(0).getText().toString());
        assertTrue(text(0).hasFocus());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.textSheet.getState());
    }

    @Test
    public void clipboardTextIsAddedAndAnEmptyClipboardShowsAToast() {
        // Tool 5 reads the clipboard. Each test starts with it empty, so nothing is added and a
        // toast is shown.
        click(R.id.rv_tools, 5);
        assertEquals(0, canvas().getChildCount());
        assertEquals("خطا در خواندن کلیپ\u200cبورد",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());

        ((ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "متن کپی شده"));
        click(R.id.rv_tools, 5);
        assertEquals("متن کپی شده", text(0).getText().toString());
    }

    @Test
    public void editingShowsTheTextAndReplacesIt() {
        DraggableTextView text = addText();
        click(R.id.rv_tools_text, 0);
        assertEquals("سلام", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_tx)).getText().toString());
        typeAndConfirm("درود");

        assertEquals("درود", text.getText().toString());
        // The text is replaced in the same view. No second view is added.
        assertEquals(1, canvas().getChildCount());
    }

    @Test
    public void pickedColourColoursTheText() {
        DraggableTextView text = addText();
        click(R.id.rv_tools_text, 1);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.textColorSheet.getState());
        // Colour 2 is #C62828.
        click(R.id.rv_colors, 2);

        assertEquals(Color.parseColor("#C62828"), text.getCurrentTextColor());
    }

    @Test
    public void sizeBarStartsAtTheTextSizeAndSetsItInPixels() {
        DraggableTextView text = addText();
        // getTextSize() is in pixels. The bar's progress holds the same pixel count as an int.
        int size = (int) text.getTextSize();
        click(R.id.rv_tools_text, 2);
        assertEquals(size, ((SeekBar) editor.findViewById(R.id.textSizeSeekBar)).getProgress());
        // One press adds 5 px, so 40 becomes 45.
        editor.findViewById(R.id.textSizeup).performClick();

        assertEquals(size + 5, text.getTextSize(), 0);
    }

    @Test
    public void downloadedFontsAreListedAndThePickedOneIsSetOnTheText() throws Exception {
        DraggableTextView text = addText();
        Typeface appFont = text.getTypeface();
        click(R.id.rv_tools_text, 3);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.no_font).getVisibility());
        // The Persian tab is the one selected: its zip is fetched and unpacked into AX/fonts/fa.
        editor.findViewById(R.id.download_fonts).performClick();
        RecyclerView fonts = (RecyclerView) editor.findViewById(R.id.rv_fonts);
        // Polls until the download has been unpacked and listed. The zip gives two rows.
        waitFor(() -> fonts.getAdapter().getItemCount() == 2);
        // The download's progress dialog is closed once the list fills.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, editor.findViewById(R.id.no_font).getVisibility());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AX/fonts/fa/IRANSansMobile.ttf").isFile());
        click(R.id.rv_fonts, 1);

        assertTrue(text.getFontPath().startsWith(new File(Environment.getExternalStorageDirectory(), "AX/fonts/fa/").getPath()));
        assertNotSame(appFont, text.getTypeface());
        // The Latin tab has none yet.
        ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(0).select();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.no_font).getVisibility());
    }

    @Test
    public void copyAddsAFocusedDuplicateOnTop() {
        DraggableTextView text = addText();
        click(R.id.rv_tools_text, 1);
        // Colour 3 is #E53935. The copy must carry it over.
        click(R.id.rv_colors, 3);
        // Tool 4 copies the focused text.
        click(R.id.rv_tools_text, 4);

        assertEquals(2, canvas().getChildCount());
        // The copy is added after the original, so it is on top at index 1.
        DraggableTextView copy = text(1);
        assertNotSame(text, copy);
        assertEquals("سلام", copy.getText().toString());
        assertEquals(text.getTextSize(), copy.getTextSize(), 0);
        assertEquals(Color.parseColor("#E53935"), copy.getCurrentTextColor());
        assertTrue(copy.hasFocus());
    }

    @Test
    public void alignmentToolsSetTheGravity() {
        DraggableTextView text = addText();
        click(R.id.rv_tools_text, 6);
        // The mask drops the vertical bits, which these tools leave alone.
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(R.id.rv_tools_text, 8);
        assertEquals(Gravity.LEFT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(R.id.rv_tools_text, 7);
        // CENTER holds both the horizontal and vertical centre bits, so the whole gravity is
        // compared.
        assertEquals(Gravity.CENTER, text.getGravity());
    }

    @Test
    public void shadowBarSetsTheRadiusAndAPickedColourShowsIt() {
        DraggableTextView text = addText();
        // Tool 12 opens the shadow bar.
        click(R.id.rv_tools_text, 12);
        assertEquals(0, ((SeekBar) editor.findViewById(R.id.textShadowSeekBar)).getProgress());
        editor.findViewById(R.id.textShadowUp).performClick();
        editor.findViewById(R.id.textShadowUp).performClick();
        // Each press adds 5, so two presses go from 0 to 10.
        assertEquals(10, text.getShadowRadius(), 0);
        // Colour 0 is fully transparent. The shadow stays invisible until a colour is picked.
        assertEquals(0, text.getShadowColor());
        click(R.id.rv_shadow_colors, 1);

        assertEquals(10, text.getShadowRadius(), 0);
        // Picking a colour sets the offset and keeps the radius.
        assertEquals(5, text.getShadowDx(), 0);
        assertEquals(Color.BLACK, text.getShadowColor());
    }
}
