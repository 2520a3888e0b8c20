package com.zalrotor.model;

import com.orm.SugarRecord;

/**
 * A saved project: its name, its canvas items as a JSON array of ArtProjectModel, and a Base64
 * JPEG preview. Stored by Sugar in PROJECT_MODEL.
 */
public class ProjectModel extends SugarRecord {
    private String projectName;
    /**
     * A JSON array string of ArtProjectModel; the editor parses it back into canvas items.
     */
    private String projectObjects;
    /**
     * Base64 text of the JPEG, kept as a string column; decode it before showing.
     */
    private String projectPreview;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectObjects() {
        return projectObjects;
    }

    public void setProjectObjects(String projectObjects) {
        this.projectObjects = projectObjects;
    }

    public String getProjectPreview() {
        return projectPreview;
    }

    public void setProjectPreview(String projectPreview) {
        this.projectPreview = projectPreview;
    }
}
