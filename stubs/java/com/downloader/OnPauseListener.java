// Stand-in for PRDownloader 0.6.0's OnPauseListener: PRDownloader is not served; same shape.
package com.downloader;

public interface OnPauseListener {

    void onPause();
}
