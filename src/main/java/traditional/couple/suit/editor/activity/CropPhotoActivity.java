/*
 * Crops one photo given by path in the SELECTED_PHOTOS extra. initViews decodes it, passes it
 * through BitmapOrientation and finds the crop view; setupListeners then loads the image and wires
 * the ratio, rotate and next buttons, so initViews must run first. Next stores the crop in
 * EditorState.background and starts the screen picked by the static ClickCounter.mode. For mode 7
 * it waits for the eraser at request 235, then finishes with RESULT_OK so its caller learns the
 * photo is ready.
 */
package traditional.couple.suit.editor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileInputStream;
import java.io.IOException;

import coupleapp.editor.core.base.common.BitmapOrientation;
import app.effect.EditorState;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

public class CropPhotoActivity extends AppCompatActivity {
    /**
     * Null when the decode failed; the crop view is then left empty.
     */
    public Bitmap selectedBitmap;
    /**
     * Returns null when the file cannot be opened or decoded, and the error is only printed. The
     * stream is closed once decoded.
     */
    public static Bitmap loadBitmap(String imagePath){
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options;
            options = new BitmapFactory.Options();
            // ARGB_8888 decodes to 32-bit color with an alpha channel.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream stream = new FileInputStream(imagePath);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Read and reset only inside RotateTask; nothing in this class adds to it, so it stays 0.
     */
    public int rotation = 0;
    public CropImageView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);
        initViews();
        setupListeners();
    }

    public final void setupListeners() {
        findViewById(R.id.backbutton).setOnClickListener(v -> goBackClicked(v));
        try {
            // Skipped when decoding failed; any error from setting the image is swallowed.
            if (selectedBitmap != null)
                cropView.setImageBitmap(selectedBitmap);
        } catch (Exception e) {
        }
        findViewById(R.id.free_size_img).setOnClickListener(v -> setFreeSizeRatio(v));
        findViewById(R.id.square_img).setOnClickListener(v -> setSquareRatio(v));
        findViewById(R.id.rotate_img).setOnClickListener(v -> rotateImage(v));
        findViewById(R.id.nextbtn).setOnClickListener(v -> saveAndContinue(v));
    }

    public final void initViews() {
        try {
            selectedBitmap = loadBitmap(getIntent().getStringExtra("SELECTED_PHOTOS"));
            try {
                // Passes the same path and the decoded bitmap to rotateIfRequired; on IOException
                // the assignment is skipped and the decoded bitmap stays.
                selectedBitmap = BitmapOrientation.rotateIfRequired(getIntent().getStringExtra("SELECTED_PHOTOS"), selectedBitmap);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        cropView = findViewById(R.id.CropImageView);
    }

    private void saveAndContinue(View v) {
        ClickCounter.count++;
        try {
            // If cropping throws, EditorState.background keeps its earlier value and the chosen
            // screen still starts.
            EditorState.background = cropView.getCroppedImage();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Only modes 1, 2, 4, 5 and 7 start a screen; any other mode starts nothing and the user
        // stays here.
        if (ClickCounter.mode == 1) {
            Intent intent = new Intent(CropPhotoActivity.this, SetBeardoActivity.class);
            startActivity(intent);
        }

        if (ClickCounter.mode == 2) {
            Intent intent = new Intent(CropPhotoActivity.this, PhotoEditActivity.class);
            startActivity(intent);
        }


        if (ClickCounter.mode == 4) {
            Intent intent = new Intent(CropPhotoActivity.this, MirrorEffectActivity.class);
            startActivity(intent);
        }

        if (ClickCounter.mode == 5) {
            Intent intent = new Intent(CropPhotoActivity.this, EditActivity.class);
            startActivity(intent);
        }

        if (ClickCounter.mode == 7) {
            Intent intent = new Intent(CropPhotoActivity.this, EraserActivity.class);
            // The only mode that waits for a result; onActivityResult relays it.
            startActivityForResult(intent, 235);
        }
    }

    private void rotateImage(View v) {
        ClickCounter.count++;
        // Rotating switches back to a free ratio and marks the rotate icon pressed.
        cropView.setFixedAspectRatio(false);
        ((ImageView) findViewById(R.id.rotate_img)).setImageResource(R.drawable.rotate_press);
        ((ImageView) findViewById(R.id.square_img)).setImageResource(R.drawable.square_unpress);
        ((ImageView) findViewById(R.id.free_size_img)).setImageResource(R.drawable.freestyle_unpress);
        class RotateTask implements Runnable {
            public void run() {
                // rotation is 0 on each run, so next is 0 + 90 = 90, and every tap passes 90 to
                // cropView.rotateImage.
                int current = rotation;
                int next = current + 90;
                if (current == 360) {

                    rotation = 0;
                }
                cropView.rotateImage(next);

            }
        }
        // A no-argument Handler uses the current thread's looper, here the main thread, so the
        // rotation runs on the UI thread after 300 ms.
        new Handler().postDelayed(new RotateTask(), 300);
    }

    private void setSquareRatio(View v) {
        ClickCounter.count++;
        // Square mode fixes the crop frame's aspect ratio; the free size button releases it.
        cropView.setFixedAspectRatio(true);
        ((ImageView) findViewById(R.id.square_img)).setImageResource(R.drawable.square_press);
        ((ImageView) findViewById(R.id.rotate_img)).setImageResource(R.drawable.rotate_unpress);
        ((ImageView) findViewById(R.id.free_size_img)).setImageResource(R.drawable.freestyle_unpress);

    }

    private void setFreeSizeRatio(View v) {
        ClickCounter.count++;
        cropView.setFixedAspectRatio(false);
        ((ImageView) findViewById(R.id.free_size_img)).setImageResource(R.drawable.freestyle_press);
        ((ImageView) findViewById(R.id.rotate_img)).setImageResource(R.drawable.rotate_unpress);
        ((ImageView) findViewById(R.id.square_img)).setImageResource(R.drawable.square_unpress);
    }

    private void goBackClicked(View v) {
        ClickCounter.count++;
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 235) {
            // Passes the eraser's OK to the activity that started this one for a result, then
            // closes the crop screen.
            setResult(RESULT_OK);
            finish();
        }
    }
}
