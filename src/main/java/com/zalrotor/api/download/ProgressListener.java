package com.zalrotor.api.download;

public interface ProgressListener {
    /**
     * The final call has done set to true; totalBytes may be -1 when the length is unknown.
     */
    void onProgress(long downloadedBytes, long totalBytes, boolean done);

    /**
     * Called instead of the final progress when the download fails; the partial file is deleted.
     */
    void onFailure();
}
