/*
 * Builds mirror-style pictures from one bitmap and saves the result. initViews loads the starting
 * bitmap from EditorState.background into a two-view layout and a four-view grid. Choosing a
 * mirror item fills those views with flipped copies through applyEffect. Applying a GPU filter
 * stores the filtered image in originalBitmap, so later mirror choices start from it. Touching an
 * image view moves its sibling views to match, using the shared effectIndex. Saving copies the
 * square captureLayout on the UI thread, writes it through ImageSaver and to DCIM on a background
 * task, then opens SaveAndShareActivity.
 */
package traditional.couple.suit.editor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.adapter.FilterAdapter;
import app.adapter.FrameAdapter;
import app.adapter.MirrorAdapter;
import app.photo.editor.core.common.ImageSaver;
import app.filter.model.FilterItem;
import app.effect.BorderItem;
import app.effect.EditorState;
import app.effect.EffectFactory;
import app.effect.MaskItem;
import app.touch.ClickCounter;
import app.touch.ItemClickListener;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.utils.TouchImageView;

/**
 * Implements the listener interfaces of FilterAdapter and MirrorAdapter, whose adapters receive
 * this activity in initViews, and handles the three tab buttons registered there.
 */
public class MirrorEffectActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener, MirrorAdapter.MirrorListener , View.OnClickListener {
    public final Activity activity = this;
    public ArrayList<FilterItem> filterList = new ArrayList<>();
    public ArrayList<BorderItem> frameList = new ArrayList<>();
    public LinearLayout topLayer , captureLayout;
    public TouchImageView shapeImageView1, shapeImageView2, shapeImageView3, shapeImageView4,mainImageView,overlayImageView;
    /**
     * Filled in initViews in the order of imageViewIds, so imageViews[i] is the view with id
     * imageViewIds[i]; alignImageViews and applyEffect rely on that index.
     */
    public final TouchImageView[] imageViews = new TouchImageView[4];
    /**
     * currentBitmap is the bitmap the next applyEffect works on, and some effects replace it with
     * a flipped copy. originalBitmap stays null until a filter is applied, then holds the filtered
     * image.
     */
    public Bitmap currentBitmap ,originalBitmap;
    public ArrayList<MaskItem> mirrorList = new ArrayList<>();
    /**
     * mirrorIndex lets onEffectApplied rebuild the current mirror after a filter.
     */
    public int imageIndex = 0,mirrorIndex = 0;
    public GPUImageView gpuImageView;
    public FrameAdapter frameAdapter;
    public final int[] imageViewIds = {R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6};
    /**
     * effectIndex is the effect type last passed to applyEffect. The touch handlers pass it on,
     * and 0 turns off alignment of the two-view pair.
     */
    public int effectIndex = 0,selectedTab = 0;
    /**
     * layoutModeValue is 0 while the two-view layout is shown and 1 for the four-view grid;
     * onClick uses it to restore the right one.
     */
    public int widthDp, heightDp, layoutModeValue = 0;
    /**
     * Both hold the shorter side of topLayer in dp, set once by setupLayoutListener.
     */
    public int captureSideDp, captureSide;
    public String imageUri;

    public enum FlipDirection {
        VERTICAL, HORIZONTAL
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mirror_activity);
        // initViews must run first, because the two setup calls use the views it looks up.
        initViews();
        setupTouchListeners();
        setupLayoutListener();
    }

    /**
     * Copies the layout on the UI thread, writes the files in the background, then reports back
     * and opens the next screen on the UI thread. As an inner class it reaches captureLayout and
     * the activity's methods directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressDialog progressDialog;
        public Bitmap capture;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MirrorEffectActivity.this);
            progressDialog.setMessage("Saving Image...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The layout is copied here on the UI thread. The cache is released once copied, so
            // the bitmap is not kept on the view.
            capture = Bitmap.createBitmap(captureLayout.getDrawingCache());
            captureLayout.destroyDrawingCache();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // The capture is written through ImageSaver and that file is decoded back, so
            // EditorState.background holds the saved copy for the next screen. The DCIM copy is
            // then written from the decoded bitmap.
            File file = ImageSaver.saveBitmap(getApplicationContext(), capture);

            Bitmap bitmap = BitmapFactory.decodeFile(new File(file.getAbsolutePath()).getAbsolutePath(), new BitmapFactory.Options());
            EditorState.background = bitmap;
            // The task's result comes only from the DCIM write.
            return saveBitmapFromTask(MirrorEffectActivity.this, bitmap);
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Nothing was written to DCIM, so the next screen is not opened.
            if (!result) {
                Toast.makeText(activity, "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), SaveAndShareActivity.class));
        }
    }

    /**
     * Runs when shapeImageView3 is touched. Each of the other three shape views is placed against
     * it, given the source number 3 and its own number.
     */
    private void alignShapesToImage3() {
        shapeImageView1.setShapeGridImagePosition(shapeImageView3, 3, 1);
        shapeImageView2.setShapeGridImagePosition(shapeImageView3, 3, 2);
        shapeImageView4.setShapeGridImagePosition(shapeImageView3, 3, 4);
    }

    /**
     * Same as alignShapesToImage3, with shapeImageView4 as the source and number 4.
     */
    private void alignShapesToImage4() {
        shapeImageView1.setShapeGridImagePosition(shapeImageView4, 4, 1);
        shapeImageView2.setShapeGridImagePosition(shapeImageView4, 4, 2);
        shapeImageView3.setShapeGridImagePosition(shapeImageView4, 4, 3);
    }

    /**
     * Acts only while a mirror effect is active. With effectIndex 0 the overlay is hidden, and
     * neither view is moved.
     */
    private void alignMainImage() {
        if (effectIndex != 0) mainImageView.setImagePosition(overlayImageView, effectIndex);
    }

    private void alignSecondImage() {
        if (effectIndex != 0) overlayImageView.setImagePosition(mainImageView, effectIndex);
    }

    /**
     * Runs on the main thread 100 ms after onFilterSelected. The filtered image becomes both the
     * working bitmap and the base bitmap, so the current mirror is rebuilt from it and later
     * mirror choices keep the filter.
     */
    private void onEffectApplied(ProgressDialog progressDialog){
        currentBitmap = originalBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
        if (selectedTab == 0) onMirrorSelected(mirrorIndex);
        else if (selectedTab == 1) loadImageFromUri(imageIndex);
        progressDialog.dismiss();
    }

    /**
     * Sends the on-screen back button through the same confirmation dialog as the system back key.
     */
    private void onBackButtonClick(View v){
        ClickCounter.count++;
        onBackPressed();
    }

    /**
     * The drawing cache must be enabled on the UI thread before the task starts, because
     * onPreExecute copies it.
     */
    private void onSaveClicked(View v){
        ClickCounter.count++;
        captureLayout.setDrawingCacheEnabled(true);
        new SaveImageTask().execute();
    }

    /**
     * Reached only from the Yes answer of the exit dialog.
     */
    private void onExitConfirmed(DialogInterface dialog, int which){
        finish();
    }

    /**
     * Position 0 clears the frame to a transparent background, and any other position uses that
     * item's frame drawable. The adapter keeps the selection as a string and redraws every row so
     * the highlight moves.
     */
    private void onFrameSelected(View view, int position){
        findViewById(R.id.borderRelative).setBackgroundResource(position == 0 ? R.drawable.transparent_background : frameList.get(position).getFrameResource());
        frameAdapter.setSelected(String.valueOf(position));
        frameAdapter.notifyDataSetChanged();
    }

    /**
     * shapeImageView1 and shapeImageView2 form a pair: touching one places the other against it.
     */
    private void alignShapeImage1() {
        shapeImageView1.setShapeImagePosition(shapeImageView2);
    }

    private void alignShapeImage2() {
        shapeImageView2.setShapeImagePosition(shapeImageView1);
    }

    /**
     * Places every grid view except the touched one against it, passing indexes shifted by 3. For
     * example, touching imageViews[1] makes calls for views 0, 2 and 3, with source number 4 and
     * target numbers 3, 5 and 6.
     */
    private void alignImageViews(int selected) {
        for (int i = 0; i < imageViews.length; ++i) {
            if (selected != i) {
                imageViews[i].setGridImagePosition(imageViews[selected], effectIndex, selected+3, i+3);
            }
        }
    }

    /**
     * Connects frame taps and the touch callbacks that keep the image views aligned. Frame rows
     * are picked through an item touch listener on the RecyclerView, not through the adapter.
     */
    public final void setupTouchListeners() {
        RecyclerView frameRecyclerView = findViewById(R.id.recyclerlayMirrorFrame);
        frameRecyclerView.addOnItemTouchListener(new ItemClickListener(activity, (view, position) -> {
            onFrameSelected(view, position);
        }));

        shapeImageView1.setOnTouchImageViewListener(this::alignShapeImage2);
        shapeImageView2.setOnTouchImageViewListener(this::alignShapeImage1);
        shapeImageView3.setOnTouchImageViewListener(this::alignShapesToImage3);
        shapeImageView4.setOnTouchImageViewListener(this::alignShapesToImage4);
        mainImageView.setOnTouchImageViewListener(this::alignSecondImage);
        overlayImageView.setOnTouchImageViewListener(this::alignMainImage);
        for (int i = 0; i < imageViews.length; ++i) {
            // The lambda needs a final copy of the loop index.
            int finalI = i;
            imageViews[i].setOnTouchImageViewListener(() -> alignImageViews(finalI));
        }
    }

    /**
     * Looks up the views, builds the three lists and their horizontal RecyclerViews, and shows the
     * starting image in the two-view layout with the mirror panel open.
     */
    public final void initViews() {

        findViewById(R.id.mirroreffectimg).setOnClickListener(this);
        findViewById(R.id.mirrorfilter).setOnClickListener(this);
        findViewById(R.id.mirrorframeimage).setOnClickListener(this);

        mirrorList.clear();
        filterList.clear();
        frameList.clear();

        // The factory lists replace the fields, so the adapters created below work on these new
        // lists.
        mirrorList = EffectFactory.createMasks();
        filterList = EffectFactory.createFilters();
        frameList = EffectFactory.createBorders();

        topLayer = findViewById(R.id.topLayer);
        captureLayout = findViewById(R.id.captureLayout);
        shapeImageView1 = findViewById(R.id.shapeImageView1);
        shapeImageView2 = findViewById(R.id.shapeImageView2);
        shapeImageView3 = findViewById(R.id.shapeImageView3);
        shapeImageView4 = findViewById(R.id.shapeImageView4);
        mainImageView = findViewById(R.id.imageView1);
        overlayImageView = findViewById(R.id.imageView2);
        for (int i = 0; i < imageViewIds.length; ++i) {
            imageViews[i] = findViewById(imageViewIds[i]);
        }
        gpuImageView = findViewById(R.id.gpuImageView);

        RecyclerView mirrorRecyclerView = findViewById(R.id.recyclerViewMirror);
        mirrorRecyclerView.setLayoutManager(new LinearLayoutManager(activity , LinearLayoutManager.HORIZONTAL, false));

        RecyclerView filterRecyclerView = findViewById(R.id.rerViwMFilter);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(activity , LinearLayoutManager.HORIZONTAL, false));

        RecyclerView frameRecyclerView = findViewById(R.id.recyclerlayMirrorFrame);
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(activity , LinearLayoutManager.HORIZONTAL, false));

        mirrorRecyclerView.setAdapter(new MirrorAdapter(activity , mirrorList));
        filterRecyclerView.setAdapter(new FilterAdapter(activity, filterList));
        frameAdapter = new FrameAdapter(activity, frameList);
        frameRecyclerView.setAdapter(frameAdapter);

        // Starts in the two-view layout with the overlay hidden, the same state a mirror item of
        // effect type 0 produces.
        layoutModeValue = 0;
        findViewById(R.id.mainFrameLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.mainLayout1).setVisibility(View.GONE);
        // imageUri is read only by loadImageFromUri.
        imageUri = getIntent().getStringExtra("aaa");
        // EditorState.background holds the image handed in from the previous screen. When it is
        // null the views stay empty, and every applyEffect case does nothing but redraw.
        currentBitmap = EditorState.background;
        overlayImageView.setVisibility(View.GONE);
        if (currentBitmap != null) {
            mainImageView.setImageBitmap(currentBitmap);
            gpuImageView.setImage(currentBitmap);
        }
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);

        // Only the mirror list is visible at start.
        showPanel(View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * Reloads the picture from imageUri. A failed read is only logged and leaves currentBitmap as
     * it was. A filtered originalBitmap, when present, still replaces the loaded bitmap, and both
     * preview layouts are hidden afterwards.
     */
    public void loadImageFromUri(int index) {
        imageIndex = index;
        try {
            Uri sourceUri = Uri.parse(imageUri);
            currentBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), sourceUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (originalBitmap != null) currentBitmap = originalBitmap;
        findViewById(R.id.mainFrameLayout).setVisibility(View.GONE);
        findViewById(R.id.mainLayout1).setVisibility(View.GONE);
    }

    /**
     * Returns a new bitmap of the same size, mirrored on one axis: the matrix scales x or y by -1,
     * and createBitmap draws the source through it with filtering on. A horizontal flip moves the
     * pixel at x = 0 to x = width - 1. A null direction returns the source itself.
     */
    public static Bitmap flipBitmap(Bitmap source, FlipDirection direction) {
        Matrix matrix = new Matrix();
        if (direction == FlipDirection.VERTICAL) {
            matrix.preScale(1.0f, -1.0f);
        } else if (direction == FlipDirection.HORIZONTAL) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return source;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    // flipNumber 2 fills the two-view layout, any other value the four-view grid
    public void applyEffect(int effectNumber, int flipNumber) {
        // The views filled depend on effectNumber, and numbers with no case only redraw. Several
        // cases leave a flipped copy in currentBitmap, so onMirrorSelected reloads it before each
        // call and flips never pile up.
        effectIndex = effectNumber;
        if (flipNumber == 2) {
            if (effectNumber == 1 && currentBitmap != null) {
                mainImageView.setImageBitmap(currentBitmap);
                overlayImageView.setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
            } else if (effectNumber == 2 && currentBitmap != null) {
                mainImageView.setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
                overlayImageView.setImageBitmap(currentBitmap);
            } else if (effectNumber == 3 && currentBitmap != null) {
                mainImageView.setImageBitmap(currentBitmap);
                overlayImageView.setImageBitmap(flipBitmap(currentBitmap, FlipDirection.VERTICAL));
            } else if (effectNumber == 4 && currentBitmap != null) {
                // Effect 4 keeps the upside-down copy in currentBitmap: the main view shows it,
                // and the overlay shows the upright image.
                overlayImageView.setImageBitmap(currentBitmap);
                currentBitmap = flipBitmap(currentBitmap, FlipDirection.VERTICAL);
                mainImageView.setImageBitmap(currentBitmap);
            } else if (effectNumber == 9 || effectNumber == 10) {
                if (currentBitmap != null) {
                    mainImageView.setImageBitmap(currentBitmap);
                    overlayImageView.setImageBitmap(currentBitmap);
                }
            } else if (effectNumber == 11 && currentBitmap != null) {
                mainImageView.setImageBitmap(currentBitmap);
                // For 11 the overlay is the mirror flipped again vertically, which turns it 180
                // degrees. Effect 12 gets the same overlay in the opposite order but leaves a
                // different currentBitmap.
                currentBitmap = flipBitmap(currentBitmap, FlipDirection.HORIZONTAL);
                overlayImageView.setImageBitmap(flipBitmap(currentBitmap, FlipDirection.VERTICAL));
            } else if (effectNumber == 12 && currentBitmap != null) {
                mainImageView.setImageBitmap(currentBitmap);
                currentBitmap = flipBitmap(currentBitmap, FlipDirection.VERTICAL);
                overlayImageView.setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
            }
            mainImageView.invalidate();
            overlayImageView.invalidate();
        } else {
            // In effect 5, view 0 gets the image, view 1 its mirror, view 2 the upside-down copy,
            // and view 3 that copy mirrored, which is the image turned 180 degrees. Effects 6 to 8
            // make the same four tiles with the upright image in view 1, 2 or 3.
            if (effectNumber == 5 && currentBitmap != null) {
                imageViews[0].setImageBitmap(currentBitmap);
                imageViews[1].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
                currentBitmap = flipBitmap(currentBitmap, FlipDirection.VERTICAL);
                imageViews[2].setImageBitmap(currentBitmap);
                imageViews[3].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
            } else if (effectNumber == 6 && currentBitmap != null) {
                imageViews[1].setImageBitmap(currentBitmap);
                imageViews[3].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.VERTICAL));
                currentBitmap = flipBitmap(currentBitmap, FlipDirection.HORIZONTAL);
                imageViews[0].setImageBitmap(currentBitmap);
                imageViews[2].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.VERTICAL));
            } else if (effectNumber == 7 && currentBitmap != null) {
                imageViews[2].setImageBitmap(currentBitmap);
                imageViews[3].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
                currentBitmap = flipBitmap(currentBitmap, FlipDirection.VERTICAL);
                imageViews[0].setImageBitmap(currentBitmap);
                imageViews[1].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
            } else if (effectNumber == 8 && currentBitmap != null) {
                imageViews[3].setImageBitmap(currentBitmap);
                imageViews[1].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.VERTICAL));
                currentBitmap = flipBitmap(currentBitmap, FlipDirection.HORIZONTAL);
                imageViews[2].setImageBitmap(currentBitmap);
                imageViews[0].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.VERTICAL));
            } else if (effectNumber == 13 && currentBitmap != null) {
                imageViews[3].setImageBitmap(currentBitmap);
                imageViews[1].setImageBitmap(currentBitmap);
                imageViews[2].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
                imageViews[0].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
            } else if (effectNumber == 14 && currentBitmap != null) {
                imageViews[0].setImageBitmap(currentBitmap);
                imageViews[3].setImageBitmap(currentBitmap);
                imageViews[1].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
                imageViews[2].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
            } else if (effectNumber == 15 && currentBitmap != null) {
                imageViews[1].setImageBitmap(currentBitmap);
                imageViews[2].setImageBitmap(currentBitmap);
                imageViews[0].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
                imageViews[3].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
            } else if (effectNumber == 16 && currentBitmap != null) {
                imageViews[0].setImageBitmap(currentBitmap);
                imageViews[1].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
                imageViews[2].setImageBitmap(currentBitmap);
                imageViews[3].setImageBitmap(flipBitmap(currentBitmap, FlipDirection.HORIZONTAL));
            }
            // All four grid views are redrawn whichever branch ran.
            imageViews[0].invalidate();
            imageViews[1].invalidate();
            imageViews[2].invalidate();
            imageViews[3].invalidate();
        }
    }

    /**
     * Takes the visibilities in a fixed order: mirror list, 3D panel, filter list, frame list.
     */
    public final void showPanel(int mirrorLayout, int layoutMirror3D, int layoutMirrorFilter, int layoutMirrorFrame) {
        findViewById(R.id.layout_mirror).setVisibility(mirrorLayout);
        findViewById(R.id.layout_mirror_3d).setVisibility(layoutMirror3D);
        findViewById(R.id.layout_mirror_filter).setVisibility(layoutMirrorFilter);
        findViewById(R.id.layout_mirror_frame).setVisibility(layoutMirrorFrame);
    }

    public void setupLayoutListener(){
        topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the size is set only on the first layout pass.
                topLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Pixels are turned into dp with the system density, and the shorter side wins.
                widthDp = (int) (topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
                heightDp = (int) (topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);
                if (widthDp < heightDp) {
                    captureSideDp = widthDp;  // Width is smaller
                    captureSide = widthDp;
                } else {
                    captureSideDp = heightDp;  // Height is smaller
                    captureSide = heightDp;
                }
                // Converting back with the activity's metrics makes captureLayout square. For
                // example, 1080 x 1500 px at density 2.625 is 411 x 571 dp, so the side is 411 dp,
                // which converts back to 1078 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, captureSideDp, activity.getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, captureSide, activity.getResources().getDisplayMetrics());
                captureLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
        });

        findViewById(R.id.backbtn).setOnClickListener(this::onBackButtonClick);
        findViewById(R.id.savebtn).setOnClickListener(this::onSaveClicked);
    }

    /**
     * A result with request code 11 and RESULT_OK is passed up to this screen's caller as
     * RESULT_OK, and this screen closes; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Replaces the default back handling. super is not called, so leaving needs the Yes answer,
     * and the dialog can't be dismissed by tapping outside it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.alert_save_image));
        builder.setPositiveButton("Yes", (dialog, which) -> onExitConfirmed(dialog, which));
        builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Writes a PNG under DCIM, in a folder named after the app name string. Returns true only when
     * storage is mounted and the write completes.
     */
    @SuppressLint("SimpleDateFormat")
    public final boolean saveBitmapToFile(Bitmap bitmap) {
        File pictureFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File MyDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "DCIM" + File.separator + getResources().getString(R.string.app_name));
            if (!MyDir.exists()) {
                MyDir.mkdirs();
            }

            // The 14-digit timestamp counts to the second, giving names of the form
            // mirror_6_<timestamp>.png.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            pictureFile = new File(MyDir.getAbsolutePath() + "/mirror_" + 6 + "_" + timeStamp + ".png");
            // Set before writing, so it is recorded even when the write then fails.
            ClickCounter.savedFile = pictureFile;

        } else {
            // No storage to write to: the save fails.
            return false;
        }

        try (FileOutputStream outputStream = new FileOutputStream(pictureFile)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Asks the media scanner to index the new file so it shows in the gallery.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(pictureFile)));
        return true;
    }

    /**
     * Sets the chosen filter on gpuImageView, and onEffectApplied reads the result back after 100
     * ms and closes the dialog there. The GPU view keeps the image given to it in initViews, so a
     * new filter replaces the last one instead of stacking on it.
     */
    @Override
    public void onFilterSelected(int filterType) {
        gpuImageView.setFilter(EffectFactory.createEffect(filterType, activity));
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Applying Effect...");
        dialog.show();
        new Handler().postDelayed(() -> onEffectApplied(dialog), 100);
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onMirrorSelected(int selectionType) {
        mirrorIndex  = selectionType;
        // Starts from the handed-in image, or from the filtered one once a filter has been
        // applied, so each selection flips a fresh bitmap.
        currentBitmap = EditorState.background;
        if (originalBitmap != null) currentBitmap = originalBitmap;
        // Effect type 0 means a plain image: the overlay is hidden, and effectIndex is reset so
        // the alignment of the two-view pair stops.
        if (mirrorList.get(selectionType).getEffectType() != 0) {
            overlayImageView.setVisibility(View.VISIBLE);
        } else {
            overlayImageView.setVisibility(View.GONE);
            effectIndex = 0;
            if (currentBitmap != null) {
                mainImageView.setImageBitmap(currentBitmap);
            }
            mainImageView.invalidate();
        }

        // The item's view count picks the layout: 4 shows the grid, and 2 shows the two-view
        // layout in the item's orientation. Other counts leave the layout unchanged, while
        // applyEffect still takes its grid branch.
        if (mirrorList.get(selectionType).getViewCount() == 4) {
            findViewById(R.id.mainFrameLayout).setVisibility(View.GONE);
            findViewById(R.id.mainLayout1).setVisibility(View.VISIBLE);
            layoutModeValue = 1;
        } else if(mirrorList.get(selectionType).getViewCount() == 2){
            findViewById(R.id.mainFrameLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.mainLayout1).setVisibility(View.GONE);
            layoutModeValue = 0;
            LinearLayout linearLayout = findViewById(R.id.mainFrameLayout);
            // The orientation comes from the item as a plain int, which is why WrongConstant is
            // suppressed.
            linearLayout.setOrientation(mirrorList.get(selectionType).getOrientation());
        }
        applyEffect(mirrorList.get(selectionType).getEffectType(), mirrorList.get(selectionType).getViewCount());
    }

    /**
     * Switches between the three tool panels and swaps the tab icons to mark the pressed one. Only
     * the mirror tab sets selectedTab and restores the preview layout recorded in layoutModeValue.
     */
    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view){
        ClickCounter.count++;
        switch (view.getId()){
            case R.id.mirroreffectimg :
                selectedTab = 0;
                showPanel(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                ((ImageView)findViewById(R.id.mirroreffectimg)).setImageResource(R.drawable.mirror_press);
                ((ImageView)findViewById(R.id.mirrorfilter)).setImageResource(R.drawable.effect_unpress);
                ((ImageView)findViewById(R.id.mirrorframeimage)).setImageResource(R.drawable.frame_unpress);
                // The shape views are hidden whenever the mirror tab is chosen.
                findViewById(R.id.shapeImageView).setVisibility(View.GONE);
                findViewById(R.id.shapeLayout).setVisibility(View.GONE);
                if(layoutModeValue == 0 || layoutModeValue == 1) {
                    findViewById(R.id.mainFrameLayout).setVisibility(layoutModeValue == 0 ? View.VISIBLE : View.GONE);
                    findViewById(R.id.mainLayout1).setVisibility(layoutModeValue == 1 ? View.VISIBLE : View.GONE);
                }
                break;
            case R.id.mirrorfilter :
                showPanel(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                ((ImageView)findViewById(R.id.mirroreffectimg)).setImageResource(R.drawable.mirror_unpress);
                ((ImageView)findViewById(R.id.mirrorfilter)).setImageResource(R.drawable.effect_press);
                ((ImageView)findViewById(R.id.mirrorframeimage)).setImageResource(R.drawable.frame_unpress);
                break;
            case R.id.mirrorframeimage :
                showPanel(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                ((ImageView)findViewById(R.id.mirroreffectimg)).setImageResource(R.drawable.mirror_unpress);
                ((ImageView)findViewById(R.id.mirrorfilter)).setImageResource(R.drawable.effect_unpress);
                ((ImageView)findViewById(R.id.mirrorframeimage)).setImageResource(R.drawable.frame_press);
                break;
        }
    }

    /**
     * Static entry used by SaveImageTask's background step; it delegates to saveBitmapToFile on
     * the given activity.
     */
    public static boolean saveBitmapFromTask(MirrorEffectActivity activity, Bitmap bitmap) {
        return activity.saveBitmapToFile(bitmap);
    }
}
