package com.zalrotor.model;

/**
 * One hit of the online search: a text, and a file (an image) at an absolute URL that ends in
 * its extension.
 */
public class PostModel {
    /**
     * No setters or constructors: the fields are filled only from the search response.
     */
    private String id;
    private String fileUrl;
    private String text;

    public String getId() {
        return id;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getText() {
        return text;
    }
}
