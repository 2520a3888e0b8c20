/*
 * Downloads a URL into a local file on RxJava background threads and reports progress as it goes.
 * The constructor builds a private OkHttp client whose interceptor wraps each response body to
 * count the bytes read, plus a Retrofit instance on top of that client. download subscribes and
 * copies the body into the file, and cancel disposes the latest subscription. On any error the
 * target file is deleted and the listener's onFailure is called.
 */
package com.zalrotor.api.download;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.zalrotor.api.ApiService;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class FileDownloader {
    /**
     * This instance has no converter factory, so only calls whose body type is ResponseBody, such
     * as downloadFile, can go through it.
     */
    public Retrofit retrofit;
    /**
     * Holds only the latest download's subscription: a second download overwrites it, after which
     * cancel reaches only the newer one.
     */
    private Disposable disposable;
    private final ProgressListener progressListener;

    public FileDownloader(ProgressListener progressListener) {
        this.progressListener = progressListener;
        ProgressInterceptor interceptor = new ProgressInterceptor(progressListener);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        this.retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("zalrotor.backend.url", "http://backend.example/android/"))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Call this only after download has started, because disposable is first assigned there.
     * Disposing stops delivery to both consumers.
     */
    public void cancel() {
        disposable.dispose();
    }

    public void download(final String url, final File file) {
        disposable = retrofit
                .create(ApiService.class)
                .downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody response) throws Exception {
                        // This runs on the computation scheduler. The progress callbacks fire from
                        // the wrapped body as this loop reads it, so the listener hears them on
                        // this thread too.
                        InputStream is = response.byteStream();
                        OutputStream output = new FileOutputStream(file);

                        // Copies in 4 KiB chunks until read returns -1, and the finally block
                        // closes both streams whether the loop ends normally or throws.
                        byte[] buffer = new byte[4 * 1024];
                        int read;

                        try {
                            while ((read = is.read(buffer)) != -1) {
                                output.write(buffer, 0, read);
                            }

                            output.flush();
                        } finally {
                            output.close();
                            is.close();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // This is also reached when the copy above throws, because RxJava routes
                        // an exception from the success consumer to onError. Deleting the file
                        // drops any partial content before the listener is told.
                        file.delete();
                        progressListener.onFailure();
                    }
                });
    }
}
