// Stand-in for PRDownloader 0.6.0's OnProgressListener: PRDownloader is not served; same shape.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
