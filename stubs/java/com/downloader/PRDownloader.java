// Stand-in for PRDownloader 0.6.0's PRDownloader: PRDownloader is not served; this small
// replacement downloads with URLConnection (see request.DownloadRequest).
package com.downloader;

import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
