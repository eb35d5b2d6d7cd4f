// Stand-in for PRDownloader 0.6.0's OnCancelListener: PRDownloader is not served; same shape.
package com.downloader;

public interface OnCancelListener {

    void onCancel();
}
