// Stand-in for PRDownloader 0.6.0's Error: PRDownloader is not served; says why a download failed.
package com.downloader;

public class Error {

    private final String message;
    private final Throwable cause;

    public Error(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "Error(" + message + (cause != null ? ", " + cause : "") + ")";
    }
}
