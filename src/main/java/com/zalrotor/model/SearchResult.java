package com.zalrotor.model;

import java.util.List;

/**
 * One page of the online search; a page past the last one has no posts.
 */
public class SearchResult {
    /**
     * An empty list ends paging in PostSearchActivity, which sets its next page to 0.
     */
    private List<PostModel> posts;

    public List<PostModel> getPosts() {
        return posts;
    }
}
