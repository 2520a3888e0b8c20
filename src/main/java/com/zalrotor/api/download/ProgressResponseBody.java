/*
 * Decorates a ResponseBody so that reading it reports cumulative progress to a ProgressListener.
 * The source is wrapped lazily and only once, in a forwarding source that counts bytes and calls
 * onProgress after every read. Content type and length pass through unchanged.
 */
package com.zalrotor.api.download;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {

    private ProgressListener listener;
    private ResponseBody responseBody;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // Keeps a running total for this wrapper; because source() caches the wrapper, the
            // total covers the whole body.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    // totalBytes is -1 when the server sent no length. Example: for a 10000-byte
                    // body whose reads return 8192 and then 1808 bytes, the callbacks report 8192,
                    // then 10000, then 10000 with done true on the final read that returns -1.
                    listener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Caching keeps one counter and one buffer. Wrapping again would restart the total at zero
        // and lose bytes already buffered.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }
}
