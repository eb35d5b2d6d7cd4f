// Stand-in for PRDownloader 0.6.0's OnStartOrResumeListener: PRDownloader is not served; same shape.
package com.downloader;

public interface OnStartOrResumeListener {

    void onStartOrResume();
}
