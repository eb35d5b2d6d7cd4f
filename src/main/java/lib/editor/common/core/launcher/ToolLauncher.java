package lib.editor.common.core.launcher;

import android.app.Activity;
import android.content.Intent;

import traditional.couple.suit.editor.picker.PhotoPickerActivity;

/**
 * Opens the photo picker. The tool it serves travels in ClickCounter.mode, set by the caller
 * before start; a caller that waits for the photo gets it under request code 233.
 */
public class ToolLauncher {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * One intent per builder; the setters add extras to it, so call them before start.
         */
        private final Intent intent = new Intent();

        /** The most photos that can be chosen: 1 for the one-photo tools, 9 for the collage. */
        public void setMaxCount(int maxCount) {
            intent.putExtra("MAX_COUNT", maxCount);
        }

        public void setShowCamera(boolean showCamera) {
            intent.putExtra("SHOW_CAMERA", showCamera);
        }

        /** Turns both the preview screen and GIFs in the grid on or off. */
        public void setPreviewAndGifEnabled(boolean enabled) {
            intent.putExtra("PREVIEW_ENABLED", enabled);
            // Both extras always take the same value and can't be set apart here.
            intent.putExtra("SHOW_GIF", enabled);
        }

        public void start(Activity activity) {
            intent.setClass(activity, PhotoPickerActivity.class);
            // The caller's onActivityResult must match request code 233 to get the photos.
            activity.startActivityForResult(intent, 233);
        }
    }
}
