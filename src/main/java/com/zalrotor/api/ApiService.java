package com.zalrotor.api;

import b.ac;

import com.zalrotor.model.SearchResult;

import d.b.o;
import d.b.v;
import d.b.w;

import io.reactivex.e_2;

import java.util.ArrayList;

public interface ApiService {
    /**
     * Relative path, resolved against the base URL set on the builder in ApiFactory.
     */
    @d.b.f(a = "stickers.php")
    e_2<ArrayList<ArrayList<String>>> getStickers();

    /**
     * Streams the body instead of buffering it whole, so large files are not held in memory.
     */
    @v
    @d.b.f
    e_2<ac> downloadFile(@w String url);

    /**
     * Form-encoded POST; each field is sent as a named form parameter.
     */
    @d.b.e
    @o(a = "V4/search.php")
    e_2<SearchResult> search(@d.b.c_2(a = "secure_id") String secureId,
                    @d.b.c_2(a = "search") String s,
                    @d.b.c_2(a = "page") String page);
}
