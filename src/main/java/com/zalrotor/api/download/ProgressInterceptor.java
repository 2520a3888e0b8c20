package com.zalrotor.api.download;

import b.ab;
import b.t;

import java.io.IOException;

public class ProgressInterceptor implements t {
    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public ab a(t.a_2 chain) throws IOException {
        // Passes the request on unchanged; only the response body is replaced.
        ab originalResponse = chain.a(chain.a());
        return originalResponse.h()
                .a(new ProgressResponseBody(originalResponse.g(), listener))
                .a();
    }

}
