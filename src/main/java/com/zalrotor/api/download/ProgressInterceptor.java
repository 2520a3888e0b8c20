/*
 * Acts as an application interceptor: it lets the request proceed unchanged, then swaps the
 * response body for a ProgressResponseBody. As a result, progress is reported while the body is
 * read, not when the headers arrive.
 */
package com.zalrotor.api.download;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class ProgressInterceptor implements Interceptor {
    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), listener))
                .build();
    }

}
