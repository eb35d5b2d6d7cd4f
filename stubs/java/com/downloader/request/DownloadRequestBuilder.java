// Stand-in for PRDownloader 0.6.0's DownloadRequestBuilder: PRDownloader is not served; it only
// carries the URL and the target file to the request.
package com.downloader.request;

public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
