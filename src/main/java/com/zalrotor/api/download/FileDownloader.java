package com.zalrotor.api.download;

import b.ac;
import b.w;

import com.b.a.a.a.g;
import com.zalrotor.api.ApiService;

import d.l;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class FileDownloader {
    public l retrofit;
    /**
     * Holds only the latest download; starting another replaces it, and cancel then stops only
     * that one.
     */
    private io.reactivex.a.b_2 disposable;

    public FileDownloader(ProgressListener progressListener) {
        // Progress is reported by wrapping the response body, so it covers only downloads through
        // this client.
        ProgressInterceptor interceptor = new ProgressInterceptor(progressListener);

        w client = new w.a_2()
                .a(interceptor)
                .a(true)
                .a(15, TimeUnit.SECONDS)
                .a();

        this.retrofit = new l.a_2()
                .a("http://backend.example/android/")
                .a(client)
                .a(g.a())
                .a();
    }

    public void cancel() {
        // Throws if called before download has started, because the disposable is still null.
        disposable.a();
    }

    public void download(final String url, final File file) {
        disposable = retrofit
                .a(ApiService.class)
                .downloadFile(url)
                .b(io.reactivex.f.a_2.b())
                .a(io.reactivex.f.a_2.a())
                .a(new io.reactivex.c.d_2<ac>() {
                    @Override
                    public void a(ac response) throws Exception {
                        InputStream is = response.d();
                        OutputStream output = new FileOutputStream(file);

                        // Copies in 4 KB chunks, so memory use stays constant regardless of file
                        // size.
                        byte[] buffer = new byte[4 * 1024];
                        int read;

                        while ((read = is.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }

                        output.flush();
                        output.close();
                        // The streams are closed only on success; an exception in the loop leaves
                        // them open.
                        is.close();
                    }
                }, new io.reactivex.c.d_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        throwable.toString();
                    }
                });
    }
}
