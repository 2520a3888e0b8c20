package com.zalrotor.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectModelTest {

    // Sugar is started by the app (App.onCreate).
    @Test
    public void savedProjectIsFoundAgainByItsId() {
        ProjectModel project = new ProjectModel();
        project.setProjectName("card");
        project.setProjectObjects("[{\"type\":\"TYPE_TEXT\",\"text\":\"hi\"}]");
        project.setProjectPreview("/9j/4AAQ");
        // save() gives the row id that findById reads back.
        long id = project.save();

        ProjectModel found = ProjectModel.findById(ProjectModel.class, id);

        assertEquals("card", found.getProjectName());
        // The objects JSON and the preview string are stored as text and come back unchanged.
        assertEquals("[{\"type\":\"TYPE_TEXT\",\"text\":\"hi\"}]", found.getProjectObjects());
        assertEquals("/9j/4AAQ", found.getProjectPreview());
    }
}
