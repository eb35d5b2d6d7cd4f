// Stand-in for PRDownloader 0.6.0's OnDownloadListener: PRDownloader is not served; same shape
// (0.6.0's onDownloadComplete takes no argument).
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
