/*
 * Shows a dialog holding a CropImageView loaded with the given bitmap. Done passes the crop view's
 * cropped image to the Callback and then dismisses the dialog, while Cancel only dismisses it. The
 * static show method builds the dialog, shows it and widens it.
 */
package photo.editor.app.core.collage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImageView;

import traditional.couple.suit.editor.R;

/** The piece editor: crops the piece's photo and hands the cropped photo to the callback. */
public class CropDialog extends Dialog {

    public final CropImageView cropView;

    public CropDialog(Activity activity, Callback callback, Bitmap bitmap) {
        super(activity);
        setContentView(R.layout.collage_dialog_crop);
        cropView = findViewById(R.id.collage_crop_view);
        cropView.setImageBitmap(bitmap);
        findViewById(R.id.collage_crop_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.collage_crop_done).setOnClickListener(v -> {
            // The callback gets the cropped bitmap before dismiss runs.
            callback.onBitmapEdited(cropView.getCroppedImage());
            dismiss();
        });
    }

    public static CropDialog show(Activity activity, Callback callback, Bitmap bitmap) {
        CropDialog dialog = new CropDialog(activity, callback, bitmap);
        dialog.show();
        // This is set after show, so the dialog spans the screen's width while its height follows
        // the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public interface Callback {
        void onBitmapEdited(Bitmap bitmap);
    }
}
