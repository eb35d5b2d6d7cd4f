// Stand-in for PRDownloader 0.6.0's DownloadRequest: PRDownloader is not served. This small
// replacement downloads the URL on a worker thread into dirPath/fileName (through a ".part" file
// that is renamed at the end) and reports start, progress, completion or error on the main thread.
// Nothing here pauses or cancels, so the pause and cancel listeners are kept but never called.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Starts the download and returns its id at once; the listener hears the outcome later. */
    public int start(OnDownloadListener listener) {
        // Ids here count up from 1 for each start in the process, so the same URL and target get a
        // new id every time, whereas PRDownloader derives the id from url, dirPath and fileName.
        int id = NEXT_ID.getAndIncrement();
        Thread worker = new Thread(() -> run(listener), "PRDownloader-" + id);
        worker.setDaemon(true);
        worker.start();
        return id;
    }

    private void run(OnDownloadListener listener) {
        OnStartOrResumeListener startListener = onStartOrResumeListener;
        if (startListener != null) {
            mainHandler.post(startListener::onStartOrResume);
        }
        File target = new File(dirPath, fileName);
        File part = new File(dirPath, fileName + ".part");
        URLConnection connection = null;
        try {
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            connection = new URL(url).openConnection();
            connection.setConnectTimeout(20_000);
            connection.setReadTimeout(20_000);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            long lastReport = 0;
            // The .part file is always written from its first byte, and a failure deletes it
            // below, whereas PRDownloader can resume a partly downloaded file.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(current, total);
                    }
                }
            }
            reportProgress(current, total < 0 ? current : total);
            if (target.exists() && !target.delete()) {
                throw new IOException("Cannot replace " + target);
            }
            if (!part.renameTo(target)) {
                throw new IOException("Cannot rename " + part + " to " + target);
            }
            mainHandler.post(listener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            part.delete();
            Error error = new Error(e.getMessage(), e);
            mainHandler.post(() -> listener.onError(error));
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private void reportProgress(long current, long total) {
        OnProgressListener progressListener = onProgressListener;
        if (progressListener != null) {
            Progress progress = new Progress(current, total);
            mainHandler.post(() -> progressListener.onProgress(progress));
        }
    }
}
