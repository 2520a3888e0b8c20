package com.zalrotor.api.download;

import b.ac;
import b.u;

import c.e;
import c.g;
import c.k;
import c.r;

import java.io.IOException;

public class ProgressResponseBody extends ac {

    private ProgressListener listener;
    private ac responseBody;
    /**
     * Created lazily and reused, so repeated calls share one wrapped stream and one running count.
     */
    private e bufferedSource;

    public ProgressResponseBody(ac responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    private r wrapSource(r source) {
        return new g(source) {
            long totalBytesRead = 0L;

            @Override
            public long a(c.c_2 sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    // Runs on the reading thread for every chunk, so listeners must be quick and
                    // thread-aware.
                    listener.onProgress(totalBytesRead, responseBody.b(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }

    @Override
    public u a() {
        return responseBody.a();
    }

    @Override
    public long b() {
        return responseBody.b();
    }

    @Override
    public e c() {
        // Wrapping a second time would restart the count and read the underlying source twice.
        if (bufferedSource == null) {
            bufferedSource = k.a(wrapSource(responseBody.c()));
        }
        return bufferedSource;
    }
}
