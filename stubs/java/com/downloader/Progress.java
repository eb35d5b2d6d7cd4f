// Stand-in for PRDownloader 0.6.0's Progress: PRDownloader is not served; bytes written so far and
// the expected total (-1 when the server does not say).
package com.downloader;

public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
