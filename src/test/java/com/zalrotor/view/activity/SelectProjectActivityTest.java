package com.zalrotor.view.activity;

import static com.zalrotor.view.activity.EditorScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrotor.R;
import com.zalrotor.model.ProjectModel;
import com.zalrotor.widget.ProjectItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The saved projects' screen: newest first, a project deleted through its dialog, and the empty
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectProjectActivityTest {

    /**
     * Returns the saved row's id. The empty object list and preview are enough for a row.
     */
    private static long saveProject(String name) {
        ProjectModel project = new ProjectModel();
        project.setProjectName(name);
        project.setProjectObjects("[]");
        project.setProjectPreview("");
        return project.save();
    }

    /**
     * Confirms in the dialog with its exit button. The 500 ms wait lets the delete and list update
     * finish.
     */
    private static void delete(RecyclerView list, int position) {
        ((ProjectItemView) list.findViewHolderForAdapterPosition(position).itemView).getDelete().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        idle(500);
    }

    @Test
    public void deletingProjectsRemovesTheirRowsAndTheLastShowsTheEmptyView() {
        long older = saveProject("old card");
        // Saved second, so it is listed first.
        long newer = saveProject("new card");
        SelectProjectActivity screen = Robolectric.buildActivity(SelectProjectActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_projects);
        assertEquals("new card", ((ProjectItemView) list.findViewHolderForAdapterPosition(0).itemView).getProjectName().getText().toString());

        delete(list, 0);
        assertEquals("پروژه حذف شد", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
        assertNull(ProjectModel.findById(ProjectModel.class, newer));
        // Only the older project is left.
        assertEquals(older, (long) ProjectModel.first(ProjectModel.class).getId());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.no_project).getVisibility());

        delete(list, 0);
        assertEquals(0, ProjectModel.count(ProjectModel.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_project).getVisibility());
    }

    @Test
    public void withoutProjectsTheEmptyViewShows() {
        SelectProjectActivity screen = Robolectric.buildActivity(SelectProjectActivity.class).setup().get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_project).getVisibility());
        // With no projects the list never gets an adapter, so there is no item count to read.
        assertNull(((RecyclerView) screen.findViewById(R.id.rv_projects)).getAdapter());
    }
}
