/*
 * Declares the backend endpoints as Retrofit calls that return RxJava Observables: a nested
 * sticker list, a raw file download and a form-posted paged search.
 */
package com.zalrotor.api;

import okhttp3.ResponseBody;

import com.zalrotor.model.SearchResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface ApiService {
    @GET("stickers.php")
    Observable<ArrayList<ArrayList<String>>> getStickers();

    /**
     * Streaming keeps the body from being buffered in memory, so the subscriber must read and
     * close it; a full URL passed here replaces the base URL.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    /**
     * All three form fields are sent as strings, the page number included.
     */
    @FormUrlEncoded
    @POST("V4/search.php")
    Observable<SearchResult> search(@Field("secure_id") String secureId,
                    @Field("search") String query,
                    @Field("page") String page);
}
