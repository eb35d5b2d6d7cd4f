/*
 * Lets the user edit a fitted copy of EditorState.background in several ways: draw strokes that
 * clear pixels, draw strokes that paint the fitted original back, clip the image to a traced
 * outline, or tap to clear pixels near a tapped color. Undo, redo, reset and PNG saving are
 * supported. Three bitmaps share the work: baseBitmap is the fitted source, editedBitmap holds
 * committed results, and mainBitmap, shown in drawingView, is rebuilt from editedBitmap plus the
 * live stroke history. ImageTouchListener maps screen points into image coordinates through the
 * view's zoom and translation and builds currentPath. commitStroke appends it to four parallel
 * lists capped at ten, baking the oldest into editedBitmap. Saving snapshots the editor layout on
 * the UI thread, then SaveImageTask crops it and writes it in the background.
 */
package traditional.couple.suit.editor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import app.effect.BitmapUtils;
import app.effect.EditorState;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.utils.BrushView;
import traditional.couple.suit.editor.utils.TouchImageView;

/**
 * Inner listeners and tasks read and write these public fields directly, so the touch, slider and
 * save code all share one set of bitmaps, modes and stroke lists.
 */
public class PhotoEditActivity extends Activity {
    public FrameLayout editorLayout;
    public BrushView brushView;
    /**
     * Shows a stackBlur copy of mainBitmap set in bindButtons; it receives the same touch events
     * as drawingView so both stay panned and zoomed together.
     */
    public TouchImageView blurView;
    /**
     * Displays mainBitmap; its current zoom and translation are what every screen-to-image
     * coordinate conversion divides by and subtracts.
     */
    public TouchImageView drawingView;
    public ProgressDialog saveDialog;
    public Point screenSize;
    public int screenHeight;
    public int screenWidth;
    /**
     * Density times 66, in pixels, subtracted from the tap Y in onRemoveTap and onFillTap; a
     * density of 3 gives 198.
     */
    public float topOffset;
    /**
     * Source image taken from EditorState.background in onCreate; createFittedBitmap scales it
     * down into baseBitmap.
     */
    public Bitmap originalBitmap;
    /**
     * Committed result underneath the stroke history: redrawStrokes starts from it,
     * redrawLatestStroke bakes the oldest stroke into it, and a confirmed reset replaces it with a
     * copy of baseBitmap.
     */
    public Bitmap editedBitmap;
    /**
     * The bitmap on screen, drawn through mainCanvas; redrawStrokes clears and rebuilds it from
     * editedBitmap plus every listed stroke, so a direct pixel edit survives a rebuild only when
     * it is also recorded in a stroke.
     */
    public Bitmap mainBitmap;
    /**
     * Fitted copy of the source that mode 2 strokes paint back through a BitmapShader and that
     * undoFillStroke and reset copy pixels from; it is the same object as originalBitmap when no
     * scaling was needed.
     */
    public Bitmap baseBitmap;
    /**
     * Canvas over mainBitmap; null until loadWorkingBitmaps creates it.
     */
    public Canvas mainCanvas;
    /**
     * Becomes true after 20 move events of one stroke; from then on extra fingers no longer switch
     * the touch listener to pan and zoom. Each down event resets it.
     */
    public boolean multiTouchAllowed;
    /**
     * Brush diameter in screen pixels, set to slider progress plus 20, so 20 to 170; the cursor
     * circle uses half of it and strokes divide it by zoom.
     */
    public float brushRadius = 70.0f;
    public int drawMode = 1; // current tool mode: 1, 2 and 7 draw strokes, 3 and 4 remove colors on tap
    public int touchState = 0; // 0 = idle, 1 = drawing, 5 = pan/zoom
    /**
     * Screen-pixel distance subtracted from the finger's Y when mapping a stroke point, so strokes
     * land above the finger; the slider range is 0 to 350.
     */
    public int offsetProgress = 250;
    /**
     * Image coordinates of pixels cleared by the current fill or color replacement; commitStroke
     * moves this vector into strokePoints and starts a new one.
     */
    public Vector<Point> changedPoints;
    /**
     * Per-channel tolerance used by colorsMatch; the slider allows 0 to 50 and remove mode resets
     * it to 25 on each tap.
     */
    public int colorThreshold = 50;
    public SeekBar thresholdSeekBar = null;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Image coordinates of the last accepted tap, reused when the threshold slider reruns the
     * tool.
     */
    public int touchImageX;
    public int touchImageY;
    /**
     * Set when a tap hit the image in remove mode or cleared pixels in fill mode; the threshold
     * slider reapplies only while it is true, and undo, redo and reset clear it.
     */
    public boolean needsRemoval;
    /**
     * When true, applyRemoveBlur first rolls back the previous fill stroke, so a new threshold
     * replaces that fill instead of adding a second one.
     */
    public boolean hasTarget;
    /**
     * Running sums for stackBlur: the In sums cover the kernel's leading half, the Out sums its
     * trailing half with the center, and the plain sums the weighted total.
     */
    public int sumInBlue = 0;
    public int sumOutBlue = 0;
    public int sumBlue = 0;
    public int sumInGreen = 0;
    public int sumOutGreen = 0;
    public int sumGreen = 0;
    public int sumInRed = 0;
    public int sumOutRed = 0;
    public int sumRed = 0;
    /**
     * Loop position and scratch values for stackBlur, held in fields like the sums above.
     */
    public int columnIndex;
    /**
     * Last move position in view coordinates during a stroke.
     */
    public float lastTouchX = 0.0f;
    public float lastTouchY = 0.0f;
    public ProgressDialog loadingDialog;
    public int[] pixelBuffer;
    public int currentWeight;
    public int kernelCursor;
    public int currentPixel;
    /**
     * Move events counted for the current stroke, stopping at 20. A value above zero marks a
     * stroke that has moved; it is committed on release, or discarded when a gesture takes over.
     */
    public int moveCount;
    public final Vector<Integer> strokeSizes = new Vector(); // list of stroke widths
    public final Vector<Integer> strokeTypes = new Vector(); // list of stroke types
    public boolean panEnabled = false;
    /**
     * Set once a move lands strictly inside mainBitmap; a stroke that never enters the image is
     * not committed.
     */
    public boolean hasStroke;
    public final ArrayList<Path> strokePaths = new ArrayList(); // list of stroke paths
    public final Vector<Integer> undoWidths = new Vector(); // list of stroke widths that have been undone
    public final Vector<Integer> undoTypes = new Vector(); // list of stroke types that have been undone
    public final ArrayList<Path> undoPaths = new ArrayList(); // list of stroke paths that have been undone
    public final ArrayList<Vector<Point>> undoPoints = new ArrayList(); // list of points modified from undone strokes
    /**
     * Pixels cleared by each stroke, parallel to strokePaths; drawn strokes store an empty vector
     * and fills store the cleared points, and each index in the four stroke lists refers to the
     * same stroke.
     */
    public final ArrayList<Vector<Point>> strokePoints = new ArrayList();
    /**
     * Stroke in progress, in image coordinates; commitStroke hands it to strokePaths and replaces
     * it, so a committed path is not extended further.
     */
    public Path currentPath;
    /**
     * Stroke width in image pixels, brushRadius divided by zoom at stroke start; radius 70 at zoom
     * 2 gives 35, so the stroke matches the cursor on screen.
     */
    public int strokeWidth;
    /**
     * Layout snapshot captured in onPreExecute and then replaced by its cropped version in
     * doInBackground.
     */
    public Bitmap savedBitmap;
    /** Re-enabled by PhotoUnlockTask, with the window's touches, through an EditCallback. */
    public View actionButton;

    /**
     * Exposes the enclosing activity to subclasses through the activity field.
     */
    public abstract class EditCallback {
        public final PhotoEditActivity activity = PhotoEditActivity.this;
    }

    public class OffsetSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public OffsetSeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Applied on every progress step, so the cursor follows while the slider is dragged;
            // updateBrushOffset shifts it by the change.
            offsetProgress = progress;
            updateBrushOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {
        public BrushSizeListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 to 150 maps to a diameter of 20 to 170; the default 70 corresponds to
            // progress 50.
            brushRadius = progress + 20.0f;
            updateBrushRadius();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Installed as a separate instance on drawingView and on blurView; both instances act on the
     * same activity fields.
     */
    public class ImageTouchListener implements View.OnTouchListener {
        public ImageTouchListener() {
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View v, MotionEvent event) {
            int eventType = event.getAction();
            // The gesture branch runs when pan mode is on, or when more than one pointer is down
            // before the stroke has reached 20 moves; after that, extra fingers stay in the
            // drawing branch.
            if (panEnabled || !(event.getPointerCount() == 1 || multiTouchAllowed)) {
                // A stroke already under way is discarded: modes 1 and 2 rebuild mainBitmap from
                // the history without its preview and empty the path, and mode 7 clears the traced
                // overlay.
                if (moveCount > 0) {
                    if (drawMode == 1 || drawMode == 2) {
                        redrawStrokes(false);
                        currentPath.reset();
                    } else if (drawMode == 7) {
                        brushView.path.reset();
                        brushView.invalidate();
                    }
                    moveCount = 0;
                }
                // Both views get the event so their zoom and translation stay identical;
                // touchState 5 makes later move events skip drawing until the next down.
                drawingView.onTouchEvent(event);
                blurView.onTouchEvent(event);
                touchState = 5;
            } else {
                // The down event is also forwarded to both views so their gesture tracking sees
                // the start point if the touch later turns into pan or zoom.
                if (eventType == MotionEvent.ACTION_DOWN) {
                    hasStroke = false;
                    drawingView.onTouchEvent(event);
                    blurView.onTouchEvent(event);

                    touchState = 1;
                    moveCount = 0;
                    multiTouchAllowed = false;
                    if (drawMode == 1 || drawMode == 2 || drawMode == 7) {
                        // startStroke converts the point and sets the width from the zoom at this
                        // moment; the whole stroke keeps that width.
                        startStroke((TouchImageView) v, mainBitmap, event.getX(), event.getY());
                    }
                    // Mode 7 traces its outline in brushView as an overlay rather than in
                    // mainBitmap.
                    if (drawMode == 7) {
                        brushView.moveTo(event.getX(), event.getY());
                    }
                    updateBrushCursor(event.getX(), event.getY());
                } else if (eventType == MotionEvent.ACTION_MOVE) {
                    // Moves draw only after a down in the drawing branch; with touchState 5 or 0
                    // they are ignored.
                    if (touchState == 1) {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        if (drawMode == 7) {
                            brushView.lineTo(event.getX(), event.getY());
                        }
                        updateBrushCursor(lastTouchX, lastTouchY);
                        if (drawMode == 1 || drawMode == 2 || drawMode == 7) {
                            drawLineTo((TouchImageView) v, mainBitmap, lastTouchX, lastTouchY);
                            // Mode 1 and 2 previews are painted into mainBitmap on each move; mode
                            // 7 shows only the brushView outline until release.
                            if (drawMode != 7) {
                                drawPreviewStroke();
                            }
                        }
                    }
                } else if (eventType == MotionEvent.ACTION_UP || eventType == MotionEvent.ACTION_POINTER_UP) {
                    if (touchState == 1) {
                        // Remove mode resets the tolerance and its slider to 25 before each tap's
                        // removal, so a fresh tap starts from the default.
                        if (drawMode == 4) {
                            colorThreshold = 25;
                            thresholdSeekBar.setProgress(25);
                            onRemoveTap(event.getX(), event.getY());
                        } else if (drawMode == 3) {
                            onFillTap(event.getX(), event.getY());
                        } else if (drawMode == 1 || drawMode == 2 || drawMode == 7) {
                            // In drawing modes, a tap without movement commits no stroke.
                            if (moveCount > 0) {
                                if (drawMode == 7) {
                                    brushView.path.reset();
                                    brushView.invalidate();
                                    // The clip is applied only if part of the outline lay inside
                                    // the image.
                                    if (hasStroke) {
                                        applyBlurStroke();
                                    }
                                }
                                if (hasStroke) {
                                    commitStroke();
                                }
                            }
                        }
                    }
                    multiTouchAllowed = false;
                    moveCount = 0;
                    touchState = 0;
                }
            }
            // Up events always end in the idle state, including after a gesture, which undo and
            // redo require.
            if (eventType == MotionEvent.ACTION_UP || eventType == MotionEvent.ACTION_POINTER_UP) {
                touchState = 0;
            }
            // Consuming every event keeps the move and up events coming to this listener.
            return true;
        }
    }

    public class ThresholdSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public ThresholdSeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Reruns the tool only on release, once per adjustment, and only in modes 3 and 4 after a
         * tap that hit the image.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (drawMode == 3 || drawMode == 4) {
                colorThreshold = seekBar.getProgress();
                if (needsRemoval) {
                    if (drawMode == 4) {
                        // hasTarget makes applyRemoveBlur roll back the last fill before flooding
                        // again from the stored tap point.
                        hasTarget = true;
                        applyRemoveBlur();
                    } else if (drawMode == 3) {
                        // Clears pixels near the color now at the stored tap point; once that
                        // pixel has been cleared it is 0, and colorsMatch rejects 0, so nothing
                        // more changes.
                        replaceColor(mainBitmap, mainBitmap.getPixel(touchImageX, touchImageY), 0);
                    }
                }
            }
        }
    }

    /**
     * Saves the current editor image: snapshot on the UI thread, crop and PNG write in the
     * background, then the share screen.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {
        public SaveImageTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            saveDialog.setTitle("Image Saving");
            saveDialog.setMessage("Please Wait...");
            saveDialog.setIndeterminate(false);
            saveDialog.show();
            // The layout is drawn into its cache here on the UI thread; the background only
            // crops and writes the copy.
            editorLayout.setDrawingCacheEnabled(true);
            editorLayout.refreshDrawableState();
            editorLayout.buildDrawingCache();
            savedBitmap = Bitmap.createBitmap(editorLayout.getWidth(), editorLayout.getHeight(), Bitmap.Config.ARGB_8888);
            savedBitmap = Bitmap.createBitmap(editorLayout.getDrawingCache());
            editorLayout.setDrawingCacheEnabled(false);
        }

        /**
         * Shows a toast naming the folder, then starts SaveAndShareActivity; it runs only after a
         * successful write.
         */
        private void showSavedMessage() {
            Toast.makeText(getApplicationContext(), "Your Image is stored in " + getResources().getString(R.string.app_name) + "Folder", Toast.LENGTH_LONG).show();
            startActivity(new Intent(PhotoEditActivity.this, SaveAndShareActivity.class));
        }

        @Override
        public String doInBackground(Void... params) {
            File fullImagePath = null;
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            if (Environment.getExternalStorageState().equals("mounted")) {
                // This is used only when external storage reports "mounted". Otherwise
                // fullImagePath stays null and the write below throws, which fails the save.
                File path = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "DCIM" + File.separator + getResources().getString(R.string.app_name));
                if (!path.exists()) {
                    path.mkdirs();
                }
                // The timestamp has second resolution, so two saves in the same second use the
                // same name and the delete below replaces the earlier file.
                fullImagePath = new File(path.getAbsolutePath() + "/manualblur_4_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png");
                // Publishes the target file in ClickCounter.savedFile before the write runs.
                ClickCounter.savedFile = fullImagePath;
            }
            if (fullImagePath != null && fullImagePath.exists()) {
                fullImagePath.delete();
            }
            try {
                // The cropped bitmap also replaces EditorState.background, superseding the
                // uncropped capture onSaveClicked stored there.
                savedBitmap = BitmapUtils.cropToContent(savedBitmap);
                EditorState.background = savedBitmap;
                try (FileOutputStream fileOutputStream = new FileOutputStream(fullImagePath)) {
                    // PNG keeps the erased areas transparent.
                    savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                // Adds a MediaStore row for the new file; failures inside insertIntoGallery are
                // swallowed.
                registerImage(PhotoEditActivity.this, fullImagePath);
            } catch (Exception e) {
                // Any exception from cropping, opening, writing or registering ends the task here.
                e.printStackTrace();
                return null;
            }
            // A failed scan broadcast is ignored; the file is already written and its path is
            // returned.
            try {
                sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(fullImagePath.getParentFile())));
            } catch (Exception e2) {
            }
            return fullImagePath.getPath();
        }

        @Override
        public void onPostExecute(String savedPath) {
            super.onPostExecute(savedPath);
            saveDialog.dismiss();
            // A null result means nothing was written, so the share screen is not opened.
            if (savedPath == null) {
                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSavedMessage();
                }
            });
        }
    }

    @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
    public final void initViews() {
        getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        // The editor is kept in a field; bindButtons writes BLUR_VALUE through it.
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        thresholdSeekBar = findViewById(R.id.seekBar_threshold);
        editorLayout = findViewById(R.id.fl_editor);
        brushView = findViewById(R.id.brushContainingView);
        saveDialog = new ProgressDialog(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Creates currentPath and changedPoints before any listener can fire.
        initPaths();
        SeekBar brushSeekBar = findViewById(R.id.widthSeekBar);
        // A max of 150 plus the 20 offset gives the 170 upper brush size; progress starts at 50
        // for the default radius 70.
        brushSeekBar.setMax(150);
        brushSeekBar.setProgress((int) (brushRadius - 20.0f));
        brushSeekBar.setOnSeekBarChangeListener(new BrushSizeListener());
        SeekBar offsetSeekBar = findViewById(R.id.offsetSeekBar);
        // Offset slider range is 0 to 350, starting at 250.
        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(offsetProgress);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener());
        blurView = findViewById(R.id.blurImageView);
        drawingView = findViewById(R.id.drawingImageView);
        // Each view gets its own listener; either one drives the same stroke state.
        drawingView.setOnTouchListener(new ImageTouchListener());
        blurView.setOnTouchListener(new ImageTouchListener());
        // Tolerance range is 0 to 50, starting at the same 25 that remove mode resets to.
        thresholdSeekBar.setMax(50);
        thresholdSeekBar.setProgress(25);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekBarListener());
        mainCanvas = null;
    }

    public final void initPaths() {
        currentPath = new Path();
        changedPoints = new Vector();
    }

    public void measureScreen() {
        screenSize = new Point();
        // Full display size in pixels; screenWidth and screenHeight bound the fitted bitmap, so
        // this must run before loadWorkingBitmaps.
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        topOffset = (int) (getResources().getDisplayMetrics().density * 66);
        getWindow().getDecorView().getWindowVisibleDisplayFrame(new Rect());
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    public PointF getImageOffset() {
        // Screen position of the image origin in drawingView, subtracted before dividing by zoom
        // in every coordinate conversion.
        return drawingView.getTransForm();
    }

    public void loadWorkingBitmaps() {
        try {
            // Frees the previous working bitmaps first; recycle runs only on bitmaps not already
            // recycled.
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                baseBitmap.recycle();
                baseBitmap = null;
            }
            if (mainBitmap != null && !mainBitmap.isRecycled()) {
                mainBitmap.recycle();
                mainBitmap = null;
            }
            mainCanvas = null;
            // Scaled to the screen, or originalBitmap itself when no downscale is needed.
            baseBitmap = createFittedBitmap();
            // Prefers a stored BITMAP_EDITED image; when it is absent or unreadable, editing
            // starts from a copy of baseBitmap.
            Bitmap edited = loadEditedBitmap();
            if (edited != null) {
                // The decoded bitmap is copied into a mutable ARGB_8888 bitmap so canvases can
                // draw into it, then the decoded one is freed.
                editedBitmap = edited.copy(Bitmap.Config.ARGB_8888, true);
                if (!edited.isRecycled()) {
                    edited.recycle();
                }
            } else {
                editedBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (editedBitmap != null) {
                // mainBitmap is a separate transparent bitmap of the same size with editedBitmap
                // drawn onto it, so previews never touch editedBitmap.
                mainBitmap = Bitmap.createBitmap(editedBitmap.getWidth(), editedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                mainCanvas = new Canvas(mainBitmap);
                mainCanvas.drawBitmap(editedBitmap, 0.0f, 0.0f, null);
                drawingView.setImageBitmap(mainBitmap);
            }
        } catch (Exception e) {
            // Errors are printed, and the history and mode are still reset.
            e.printStackTrace();
        }
        // Old strokes refer to the previous bitmaps, so they are dropped.
        clearHistory();
        resetDrawMode();
    }

    /**
     * Reads BITMAP_EDITED from app-private storage. A missing file throws FileNotFoundException,
     * an IOException, so the method returns null, as decodeStream also does for undecodable data.
     */
    public Bitmap loadEditedBitmap() {
        try {
            FileInputStream fis = openFileInput("BITMAP_EDITED");
            Bitmap storedBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return storedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fits the image to the screen keeping its aspect ratio: landscape images take the screen
     * width, others the screen height. A 4000 by 3000 image on a 1080-wide screen becomes 1080 by
     * 810 at scale 0.27; a 3000 by 4000 image on a 1920-high screen becomes 1440 by 1920.
     */
    public Bitmap createFittedBitmap() {
        float targetWidth;
        float targetHeight;
        float width = originalBitmap.getWidth();
        float height = originalBitmap.getHeight();
        if (width > height) {
            targetWidth = screenWidth;
            targetHeight = screenWidth * height / width;
        } else {
            targetWidth = screenHeight * width / height;
            targetHeight = screenHeight;
        }
        // No upscaling: when either target side exceeds the source, the source object is returned
        // as is, and baseBitmap and originalBitmap are then the same bitmap.
        if (targetWidth > width || targetHeight > height) {
            return originalBitmap;
        }
        Bitmap fittedBitmap = Bitmap.createBitmap((int) targetWidth, (int) targetHeight, Bitmap.Config.ARGB_8888);
        Canvas fittedCanvas = new Canvas(fittedBitmap);
        float scale = targetWidth / width;
        Matrix scaleMatrix = new Matrix();
        // Both branches keep the aspect ratio, so height * scale equals targetHeight and this
        // vertical offset is zero apart from rounding.
        scaleMatrix.postTranslate(0.0f, (targetHeight - (height * scale)) / 2.0f);
        // preScale puts the scale before the translation, so the image is scaled first and then
        // shifted.
        scaleMatrix.preScale(scale, scale);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale.
        paint.setFilterBitmap(true);
        fittedCanvas.drawBitmap(originalBitmap, scaleMatrix, paint);
        return fittedBitmap;
    }

    public float getImageScale() {
        // Zoom factor of drawingView, the divisor in every screen-to-image conversion.
        return drawingView.getCurrentZoom();
    }

    /**
     * Image point = (screen - translation) / zoom, with offsetProgress first subtracted from Y.
     * For screen (540, 900), offsetProgress 250, translation (0, 100) and zoom 2: X = 540 / 2 =
     * 270, Y = (900 - 250 - 100) / 2 = 275.
     */
    public void startStroke(TouchImageView imageView, Bitmap imageBitmap, float screenX, float screenY) {
        float zoom = getImageScale();
        float adjustedScreenY = screenY - offsetProgress;
        // Starting any stroke drops the redo list, because those entries no longer follow the
        // current history.
        if (undoPaths.size() > 0) {
            clearRedoHistory();
        }
        PointF offset = getImageOffset();
        int imageX = (int) ((screenX - offset.x) / zoom);
        int imageY = (int) ((adjustedScreenY - offset.y) / zoom);
        strokeWidth = (int) (brushRadius / zoom);
        currentPath.moveTo(imageX, imageY);
    }

    public void drawLineTo(TouchImageView imageView, Bitmap imageBitmap, float screenX, float screenY) {
        // The 20th move of a stroke sets multiTouchAllowed; the counter stops there.
        if (moveCount < 20) {
            moveCount++;
            if (moveCount == 20) {
                multiTouchAllowed = true;
            }
        }
        float zoom = getImageScale();
        float adjustedScreenY = screenY - offsetProgress;
        PointF offset = getImageOffset();
        int imageX = (int) ((screenX - offset.x) / zoom);
        int imageY = (int) ((adjustedScreenY - offset.y) / zoom);
        // Strict bounds: points on row 0 or column 0 do not count as inside.
        if (!hasStroke && imageX > 0 && imageX < imageBitmap.getWidth() && imageY > 0 && imageY < imageBitmap.getHeight()) {
            hasStroke = true;
        }
        // Points outside the image are still added to the path; drawing clips them to the bitmap.
        currentPath.lineTo(imageX, imageY);
    }

    /**
     * Repaints the whole current path onto mainCanvas on each move, so the preview grows with the
     * stroke.
     */
    public void drawPreviewStroke() {
        Paint paint = new Paint();
        // A 1-pixel normal blur softens the stroke edge; redrawLatestStroke uses the same filter
        // when baking.
        paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));
        if (drawMode == 1) {
            paint.setStrokeWidth(strokeWidth);
            // A transparent color with SRC_IN clears the pixels under the stroke.
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else if (drawMode == 2) {
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The shader samples baseBitmap at the same image coordinates, so the stroke paints
            // the fitted original back; the opaque paint color lets it draw at full alpha.
            BitmapShader blurShader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(blurShader);
        }
        mainCanvas.drawPath(currentPath, paint);
        drawingView.invalidate();
    }

    // keeps only the part of the image inside the current path
    public void applyBlurStroke() {
        // The copy keeps the current pixels while mainCanvas is cleared.
        Bitmap editedCopy = mainBitmap.copy(mainBitmap.getConfig(), true);
        new Canvas(editedCopy).drawBitmap(mainBitmap, 0.0f, 0.0f, null);
        Paint editPaint = new Paint();
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        editPaint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));
        editPaint.setAntiAlias(true);
        // The default fill style fills the traced outline as a closed shape, so its interior
        // becomes the mask.
        mainCanvas.drawPath(currentPath, editPaint);
        // SRC_IN draws the copy only where the mask has alpha; everything outside the outline
        // stays transparent.
        editPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mainCanvas.drawBitmap(editedCopy, 0.0f, 0.0f, editPaint);
        drawingView.invalidate();
    }

    public void commitStroke() {
        // At ten strokes, the oldest is baked into editedBitmap and removed from all four lists
        // before the new one is added. With ten strokes, the first is baked, nine remain, and the
        // new one makes ten again.
        if (strokePaths.size() >= 10) {
            redrawLatestStroke();
            strokePoints.remove(0);
            strokePaths.remove(0);
            strokeTypes.remove(0);
            strokeSizes.remove(0);
        }
        // Modes 3 and 4 are stored as type 6, the pixel-list type; the redraw methods handle types
        // 1, 2, 6 and 7.
        if (drawMode == 1) {
            strokeTypes.add(1);
        } else if (drawMode == 2) {
            strokeTypes.add(2);
        } else if (drawMode == 4 || drawMode == 3) {
            strokeTypes.add(6);
        } else if (drawMode == 7) {
            strokeTypes.add(7);
        }
        // All four lists gain one entry together, keeping their indexes aligned.
        strokeSizes.add(strokeWidth);
        strokePaths.add(currentPath);
        currentPath = new Path();
        strokePoints.add(changedPoints);
        changedPoints = new Vector();
    }

    // bakes the oldest stroke into the edited bitmap
    public void redrawLatestStroke() {
        Canvas editedCanvas = new Canvas(editedBitmap);
        // The loop body runs once, for index 0, the oldest stroke.
        for (int i = 0; i < 1; i++) {
            int width = strokeSizes.get(i);
            int type = strokeTypes.get(i);
            Paint paint = new Paint();
            paint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));
            if (type == 1) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // SRC with a transparent color writes transparency under the stroke, matching the
                // mode 1 preview.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(width);
            } else if (type == 2) {
                paint.setStrokeWidth(width);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader fillShader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(fillShader);
            } else if (type == 7) {
                // Type 7 clips editedBitmap to the stored outline with the same copy, clear and
                // SRC_IN steps applyBlurStroke uses on mainBitmap.
                Bitmap editedCopy = editedBitmap.copy(editedBitmap.getConfig(), true);
                Canvas c = new Canvas(editedCopy);
                c.drawBitmap(editedBitmap, 0.0f, 0.0f, null);
                Canvas cEdited = new Canvas(editedBitmap);
                cEdited.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint editPaint = new Paint();
                editPaint.setAntiAlias(true);
                cEdited.drawPath(strokePaths.get(i), editPaint);
                editPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                cEdited.drawBitmap(editedCopy, 0.0f, 0.0f, editPaint);
            } else if (type == 6) {
                // Type 6 clears each recorded pixel directly.
                Vector<Point> modifiedPoints = strokePoints.get(i);
                for (int j = 0; j < modifiedPoints.size(); j++) {
                    Point p = modifiedPoints.get(j);
                    editedBitmap.setPixel(p.x, p.y, 0);
                }
            }
            // Types 1 and 2 are drawn with the paint set above; types 6 and 7 were applied in
            // their own branches.
            if (type == 1 || type == 2) {
                editedCanvas.drawPath(strokePaths.get(i), paint);
            }
        }
    }

    public void resetDrawMode() {
        // drawMode changes to 1 before redrawStrokes, so the rebuild skips the green mode 2
        // overlay.
        if (drawMode == 2) {
            drawMode = 1;
            redrawStrokes(false);
        }
        // Leaves pan mode and returns to the erase brush.
        drawingView.setPan(false);
        blurView.setPan(false);
        panEnabled = false;
        drawMode = 1;
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * Scanline fill from node: it clears connected pixels that colorsMatch the seed color and
     * records each in changedPoints. Each dequeued point scans west from itself and east from x +
     * 1, queuing matching neighbours above and below.
     */
    public void floodFill(Bitmap image, Point node, int targetColor, int replacementColor) {
        // A transparent seed cannot be matched, so nothing is filled and needsRemoval drops to
        // false, which stops applyRemoveBlur from committing.
        if (targetColor == 0) {
            needsRemoval = false;
            return;
        }
        Queue<Point> queue = new LinkedList<>();
        queue.add(node);
        while (queue.size() > 0) {
            Point n = queue.poll();
            // With the replacement 0 that applyRemoveBlur passes, filled pixels no longer match
            // because colorsMatch rejects 0, so duplicate queue entries are skipped and the loop
            // ends.
            if (n != null && colorsMatch(image.getPixel(n.x, n.y), targetColor)) {
                // Captured before the west scan moves n.x, so the east scan starts one right of
                // the original point.
                Point east = new Point(n.x + 1, n.y);
                while (true) {
                    // The west scan stops at x = 1 and the east scan below at width - 2, so the
                    // first and last columns keep their pixels.
                    if (n.x <= 0 || !colorsMatch(image.getPixel(n.x, n.y), targetColor)) {
                        break;
                    }
                    image.setPixel(n.x, n.y, replacementColor);
                    changedPoints.add(new Point(n.x, n.y));
                    if (n.y > 0 && colorsMatch(image.getPixel(n.x, n.y - 1), targetColor)) {
                        queue.add(new Point(n.x, n.y - 1));
                    }
                    if (n.y < image.getHeight() - 1 && colorsMatch(image.getPixel(n.x, n.y + 1), targetColor)) {
                        queue.add(new Point(n.x, n.y + 1));
                    }
                    n.x--;
                }
                while (true) {
                    if (east.x >= image.getWidth() - 1 || !colorsMatch(image.getPixel(east.x, east.y), targetColor)) {
                        break;
                    }
                    image.setPixel(east.x, east.y, replacementColor);
                    changedPoints.add(new Point(east.x, east.y));
                    if (east.y > 0 && colorsMatch(image.getPixel(east.x, east.y - 1), targetColor)) {
                        queue.add(new Point(east.x, east.y - 1));
                    }
                    if (east.y < image.getHeight() - 1 && colorsMatch(image.getPixel(east.x, east.y + 1), targetColor)) {
                        queue.add(new Point(east.x, east.y + 1));
                    }
                    east.x++;
                }
            }
        }
    }

    public void updateBrushRadius() {
        // brushRadius acts as a diameter, so the cursor circle gets half: progress 50 gives 70 and
        // a radius of 35.
        brushView.circleRadius = brushRadius / 2.0f;
        brushView.invalidate();
    }

    public void updateBrushOffset() {
        // Adds the change in offset to the cursor's Y: going from 250 to 300 shifts it by 50, then
        // the new offset is stored.
        brushView.centerY += offsetProgress - brushView.offsetY;
        brushView.offsetY = offsetProgress;
        brushView.invalidate();
    }

    /**
     * Rebuilds mainBitmap by clearing it, drawing editedBitmap, then replaying every listed stroke
     * in order. Later strokes act on the result of earlier ones, so a type 7 clip removes
     * everything outside its outline drawn so far.
     */
    public void redrawStrokes(boolean previewOnly) {
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawBitmap(editedBitmap, 0.0f, 0.0f, null);
        for (int i = 0; i < strokePaths.size(); i++) {
            int width = strokeSizes.get(i);
            int type = strokeTypes.get(i);
            Paint paint = new Paint();
            if (type == 1) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(width);
            } else if (type == 2) {
                paint.setStrokeWidth(width);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader blurShader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(blurShader);
            } else if (type == 7) {
                // Clips mainBitmap to the outline with the same copy, clear and SRC_IN steps as
                // applyBlurStroke, but without the edge blur.
                Bitmap editedCopy = mainBitmap.copy(mainBitmap.getConfig(), true);
                Canvas c = new Canvas(editedCopy);
                c.drawBitmap(mainBitmap, 0.0f, 0.0f, null);
                Canvas cResult = new Canvas(mainBitmap);
                cResult.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint blurMaskPaint = new Paint();
                cResult.drawPath(strokePaths.get(i), blurMaskPaint);
                blurMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                cResult.drawBitmap(editedCopy, 0.0f, 0.0f, blurMaskPaint);
            } else if (type == 6) {
                Vector<Point> modifiedPoints = strokePoints.get(i);
                for (int j = 0; j < modifiedPoints.size(); j++) {
                    Point p = modifiedPoints.get(j);
                    mainBitmap.setPixel(p.x, p.y, 0);
                }
            }
            if (type == 1 || type == 2) {
                mainCanvas.drawPath(strokePaths.get(i), paint);
            }
        }
        // With previewOnly false, mode 2 gets its tint overlay and the view is invalidated.
        if (!previewOnly) {
            if (drawMode == 2) {
                // Snapshot of the rebuilt image: the base image is drawn, tinted green at alpha
                // 150, and the snapshot is drawn over it, so transparent areas show the tinted
                // original.
                Bitmap editedCopy2 = mainBitmap.copy(mainBitmap.getConfig(), false);
                mainCanvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
                mainCanvas.drawColor(Color.argb(150, 0, 255, 20));
                mainCanvas.drawBitmap(editedCopy2, 0.0f, 0.0f, null);
            }
            drawingView.invalidate();
        }
    }

    public void updateBrushCursor(float imageX, float imageY) {
        // Receives view coordinates from the touch events and stores them with the current offset
        // and half the brush diameter.
        brushView.offsetY = offsetProgress;
        brushView.centerX = imageX;
        brushView.centerY = imageY;
        brushView.circleRadius = brushRadius / 2.0f;
        brushView.invalidate();
    }

    /**
     * Maps a remove-mode tap using topOffset instead of offsetProgress, with inclusive bounds; a
     * tap outside the image leaves needsRemoval false and does nothing else.
     */
    public void onRemoveTap(float screenX, float screenY) {
        needsRemoval = false;
        float zoom = getImageScale();
        float adjustedScreenY = screenY - topOffset;
        PointF offset = getImageOffset();
        int imageX = (int) ((screenX - offset.x) / zoom);
        int imageY = (int) ((adjustedScreenY - offset.y) / zoom);
        if (imageX >= 0 && imageX < mainBitmap.getWidth() && imageY >= 0 && imageY < mainBitmap.getHeight()) {
            needsRemoval = true;
            touchImageX = imageX;
            touchImageY = imageY;
            // A fresh tap adds a new fill rather than replacing the previous one.
            hasTarget = false;
            applyRemoveBlur();
        }
    }

    public void applyRemoveBlur() {
        // showDialog(0) builds loadingDialog through onCreateDialog.
        showDialog(0);
        // The slider stays disabled until 100 ms after the fill finishes.
        thresholdSeekBar.setEnabled(false);
        // The fill runs 100 ms later on the UI thread's handler, after this method has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasTarget) {
                    undoFillStroke();
                }
                // The seed color is read at run time, so after a rollback it is the restored base
                // pixel.
                floodFill(mainBitmap, new Point(touchImageX, touchImageY), mainBitmap.getPixel(touchImageX, touchImageY), 0);
                // needsRemoval is false here only when the seed was transparent; otherwise the
                // fill, even an empty one, is committed and redo is cleared.
                if (needsRemoval) {
                    commitStroke();
                    clearRedoHistory();
                }
                dismissDialog(0);
                loadingDialog.dismiss();

                new Handler().postDelayed(() -> thresholdSeekBar.setEnabled(true), 100);
            }
        }, 100);
    }

    /**
     * Rolls back the newest stroke only if it is a fill (type 6): each recorded pixel gets
     * baseBitmap's value back, and the entry leaves all four lists without going to the redo
     * lists.
     */
    public void undoFillStroke() {
        int last = strokePaths.size() - 1;
        if (strokeTypes.get(last) == 6) {
            Vector<Point> coloredPoints = strokePoints.get(last);
            for (int j = 0; j < coloredPoints.size(); j++) {
                Point p = coloredPoints.get(j);
                mainBitmap.setPixel(p.x, p.y, baseBitmap.getPixel(p.x, p.y));
            }
            strokePoints.remove(last);
            strokePaths.remove(last);
            strokeTypes.remove(last);
            strokeSizes.remove(last);
        }
    }

    /**
     * Clears every pixel in the image that colorsMatch the target, connected or not, and records
     * each; it reads every pixel once.
     */
    public void replaceColor(Bitmap image, int targetColor, int replacementColor) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (colorsMatch(image.getPixel(x, y), targetColor)) {
                    image.setPixel(x, y, replacementColor);
                    changedPoints.add(new Point(x, y));
                }
            }
        }
        drawingView.invalidate();
    }

    /**
     * Colors equal to 0 never match, so transparent pixels are never chosen. Alpha is otherwise
     * ignored, and red, green and blue must each differ by at most colorThreshold. With threshold
     * 25, 0xFF808080 and 0xFF909070 differ by 16, 16 and 16 and match.
     */
    public boolean colorsMatch(int color1, int color2) {
        if (color1 == 0 || color2 == 0) {
            return false;
        }
        if (color1 == color2) {
            return true;
        }
        return Math.abs(Color.red(color1) - Color.red(color2)) <= colorThreshold && Math.abs(Color.green(color1) - Color.green(color2)) <= colorThreshold && Math.abs(Color.blue(color1) - Color.blue(color2)) <= colorThreshold;
    }

    /**
     * Fill mode maps the tap with topOffset; a tap on a transparent pixel or outside the image
     * does nothing.
     */
    public void onFillTap(float screenX, float screenY) {
        needsRemoval = false;
        float zoom = getImageScale();
        int imageY = (int) ((screenY - topOffset - getImageOffset().y) / zoom);
        int imageX = (int) ((screenX - getImageOffset().x) / zoom);
        if (imageX >= 0 && imageX < mainBitmap.getWidth() && imageY >= 0 && imageY < mainBitmap.getHeight() && mainBitmap.getPixel(imageX, imageY) != 0) {
            touchImageX = imageX;
            touchImageY = imageY;
            replaceColor(mainBitmap, mainBitmap.getPixel(imageX, imageY), 0);
            // A stroke is recorded only if at least one pixel was cleared, and the redo list is
            // dropped first.
            if (changedPoints.size() != 0) {
                needsRemoval = true;
                if (undoPaths.size() > 0) {
                    clearRedoHistory();
                }
                commitStroke();
            }
        }
    }

    /**
     * Works only while no touch is in progress. Moves the newest stroke from the four history
     * lists to the undo lists and rebuilds mainBitmap; strokes already baked into editedBitmap
     * cannot be undone.
     */
    public void undo() {
        if (touchState == 0) {
            needsRemoval = false;
            int count = strokePaths.size();
            if (count != 0) {
                int last = count - 1;
                undoPoints.add(strokePoints.remove(last));
                undoPaths.add(strokePaths.remove(last));
                undoTypes.add(strokeTypes.remove(last));
                undoWidths.add(strokeSizes.remove(last));
                redrawStrokes(false);
                return;
            }
            Toast.makeText(getApplicationContext(), "can't undo more", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverse of undo: takes the newest undone stroke back into the history and rebuilds.
     */
    public void redo() {
        if (touchState == 0) {
            needsRemoval = false;
            int count = undoPaths.size();
            if (count != 0) {
                int last = count - 1;
                strokePoints.add(undoPoints.remove(last));
                strokePaths.add(undoPaths.remove(last));
                strokeTypes.add(undoTypes.remove(last));
                strokeSizes.add(undoWidths.remove(last));
                redrawStrokes(false);
                return;
            }
            Toast.makeText(getApplicationContext(), "can't redo more", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties the history and redo lists; pixels already baked into editedBitmap stay.
     */
    public void clearHistory() {
        strokePoints.clear();
        undoPoints.clear();
        strokePaths.clear();
        strokeSizes.clear();
        strokeTypes.clear();
        undoPaths.clear();
        undoWidths.clear();
        undoTypes.clear();
    }

    /**
     * Drops only the redo lists, keeping the active history.
     */
    public void clearRedoHistory() {
        undoPoints.clear();
        undoPaths.clear();
        undoWidths.clear();
        undoTypes.clear();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photoedit);
        // Views are found first. measureScreen and originalBitmap must be set before
        // loadWorkingBitmaps, which reads the screen size and the source image, and bindButtons
        // needs the mainBitmap it creates.
        initViews();
        showTutorial();
        measureScreen();
        originalBitmap = EditorState.background;
        loadWorkingBitmaps();
        // The cursor starts at the screen centre.
        updateBrushCursor(screenSize.x / 2, screenSize.y / 2);
        bindButtons();
    }

    public final void bindButtons() {
        // Blurs a copy of mainBitmap as it stands at startup with radius 10, and writes the same
        // value to preferences as BLUR_VALUE.
        blurView.setImageBitmap(stackBlur(mainBitmap, 10));
        prefsEditor.putInt("BLUR_VALUE", 10);
        prefsEditor.commit();
        findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoEditActivity.this.onRestoreClicked(view);
            }
        });
        findViewById(R.id.manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoEditActivity.this.onManualClicked(view);
            }
        });
        findViewById(R.id.repair).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoEditActivity.this.onRepairClicked(view);
            }
        });
        findViewById(R.id.zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoEditActivity.this.onZoomClicked(view);
            }
        });

        findViewById(R.id.savebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoEditActivity.this.onSaveClicked(view);
            }
        });
        findViewById(R.id.btnundo).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoEditActivity.this.onUndoClicked(view);
            }
        });
        findViewById(R.id.btnredo).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoEditActivity.this.onRedoClicked(view);
            }
        });
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoEditActivity.this.onBackClicked(view);
            }
        });
    }

    private void onRestoreClicked(View v) {
        ClickCounter.count++;
        // The reset waits for the confirm dialog; the buttons switch highlight immediately.
        showConfirmDialog();
        ((ImageView) findViewById(R.id.manual)).setImageResource(R.drawable.manual_unpress);
        ((ImageView) findViewById(R.id.restore)).setImageResource(R.drawable.reset_press);
        ((ImageView) findViewById(R.id.repair)).setImageResource(R.drawable.original_unpress);
        ((ImageView) findViewById(R.id.zoom)).setImageResource(R.drawable.zoom_unpressmanual);
    }

    private void onManualClicked(View v) {
        ClickCounter.count++;
        // Erase brush: resetDrawMode switches to mode 1, and the tool panels swap.
        resetDrawMode();
        findViewById(R.id.fourth_lay).setVisibility(View.GONE);
        findViewById(R.id.third_lay).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.manual)).setImageResource(R.drawable.manual_press);
        ((ImageView) findViewById(R.id.restore)).setImageResource(R.drawable.reset_unpress);
        ((ImageView) findViewById(R.id.repair)).setImageResource(R.drawable.original_unpress);
        ((ImageView) findViewById(R.id.zoom)).setImageResource(R.drawable.zoom_unpressmanual);
    }

    private void onRepairClicked(View v) {
        ClickCounter.count++;
        ((ImageView) findViewById(R.id.manual)).setImageResource(R.drawable.manual_unpress);
        ((ImageView) findViewById(R.id.restore)).setImageResource(R.drawable.reset_unpress);
        ((ImageView) findViewById(R.id.repair)).setImageResource(R.drawable.original_press);
        ((ImageView) findViewById(R.id.zoom)).setImageResource(R.drawable.zoom_unpressmanual);
        findViewById(R.id.third_lay).setVisibility(View.VISIBLE);
        // Switches to mode 2 with the green overlay.
        enterManualMode();
    }

    private void onZoomClicked(View v) {
        ClickCounter.count++;
        ((ImageView) findViewById(R.id.manual)).setImageResource(R.drawable.manual_unpress);
        ((ImageView) findViewById(R.id.restore)).setImageResource(R.drawable.reset_unpress);
        ((ImageView) findViewById(R.id.repair)).setImageResource(R.drawable.original_unpress);
        ((ImageView) findViewById(R.id.zoom)).setImageResource(R.drawable.zoom_pressmanual);
        // Turns on pan and zoom without changing the current tool.
        enterZoomMode();
    }

    private void onSaveClicked(View v) {
        ClickCounter.count++;

        // Leaving mode 2 removes the green overlay, and pan mode sets brushView to mode 0, before
        // the layout is captured.
        resetDrawMode();
        enterZoomMode();
        editorLayout.setDrawingCacheEnabled(true);

        // This uncropped capture is stored first; SaveImageTask later replaces it with its cropped
        // snapshot.
        EditorState.background = Bitmap.createBitmap(editorLayout.getDrawingCache());
        editorLayout.setDrawingCacheEnabled(false);
        new SaveImageTask().execute();

    }

    private void onUndoClicked(View v) {
        ClickCounter.count++;
        undo();
    }

    private void onRedoClicked(View v) {
        ClickCounter.count++;
        redo();
    }

    private void onBackClicked(View v) {
        ClickCounter.count++;

        onBackPressed();
    }

    public void showConfirmDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialogbox);
        dialog.setCancelable(true);
        dialog.show();
        // The No button only closes the dialog.
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickCounter.count++;
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoEditActivity.this.onResetConfirmed(dialog, view);
            }
        });
    }

    private void onResetConfirmed(Dialog dialog, View v) {
        ClickCounter.count++;
        clearHistory();
        // Shows baseBitmap in mainBitmap and makes a copy of it the new editedBitmap, so later
        // redraws start from the fitted original with an empty history.
        mainCanvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
        if (!(editedBitmap == null || editedBitmap.isRecycled())) {
            editedBitmap.recycle();
            editedBitmap = null;
        }
        editedBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
        drawingView.invalidate();
        needsRemoval = false;
        dialog.dismiss();
    }

    public void enterManualMode() {
        // The tint is drawn only when entering from another mode, so repeated taps do not stack
        // overlays.
        if (drawMode != 2) {
            Bitmap overlayCopy = mainBitmap.copy(mainBitmap.getConfig(), false);
            mainCanvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
            mainCanvas.drawColor(Color.argb(150, 0, 255, 20));
            mainCanvas.drawBitmap(overlayCopy, 0.0f, 0.0f, null);
        }
        blurView.setPan(false);
        drawingView.setPan(false);
        panEnabled = false;
        drawMode = 2;
        brushView.setMode(1);
        brushView.invalidate();
    }

    public void enterZoomMode() {
        // Only pan is switched on; drawMode stays, and panEnabled sends every touch to the gesture
        // branch.
        drawingView.setPan(true);
        blurView.setPan(true);
        panEnabled = true;
        brushView.setMode(0);
        brushView.invalidate();
    }

    public final void showTutorial() {
        // The sequence covers repair, restore and zoom; the manual hint shown separately starts
        // it.
        final TapTargetSequence sequence = new TapTargetSequence(PhotoEditActivity.this);
        TapTarget[] targets = new TapTarget[3];
        TapTarget repairTarget = TapTarget.forView(findViewById(R.id.repair),
                "Remove Blur ", "Click For The Remove Blur.");
        repairTarget.tintTarget(true);
        repairTarget.targetRadius(60);
        repairTarget.outerCircleColor(R.color.statusbar);
        targets[0] = repairTarget;
        TapTarget restoreTarget = TapTarget.forView(findViewById(R.id.restore),
                "Restore Blur ", "Click For The Restore Blur.");
        restoreTarget.tintTarget(true);
        restoreTarget.targetRadius(60);
        restoreTarget.outerCircleColor(R.color.statusbar);
        targets[1] = restoreTarget;
        TapTarget zoomTarget = TapTarget.forView(findViewById(R.id.zoom),
                "Zoom Image", "Click For The Zoom Imatge.");
        zoomTarget.tintTarget(true);
        zoomTarget.targetRadius(60);
        zoomTarget.outerCircleColor(R.color.statusbar);
        targets[2] = zoomTarget;
        sequence.targets(targets);
        sequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceCanceled(TapTarget targetView) {
            }

            @Override
            public void onSequenceFinish() {
            }

            @Override
            public void onSequenceStep(TapTarget targetView, boolean userInitiated) {
            }
        });
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("recordPref", true);
        // The editor change is still pending, so this read sees the stored value, true by default.
        // The hint shows until the apply below stores false, and after that it never shows again.
        boolean showHint = prefs.getBoolean("recordPref", true);


        if (showHint) {
            TapTarget manualTarget = TapTarget.forView(this.findViewById(R.id.manual),
                    "Manual Blur ",
                    "Click For The Change Size Of Point.");
            manualTarget.tintTarget(true);
            manualTarget.targetRadius(60);
            manualTarget.outerCircleColor(R.color.statusbar);

            // Dismissing or clicking the first hint starts the three-step sequence.
            TapTargetView.showFor(this, manualTarget,
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                            sequence.start();
                        }

                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            sequence.start();

                        }


                    });

            editor.putBoolean("recordPref", false);
            editor.apply();

        }
    }


    public static void registerImage(PhotoEditActivity activity, File picturePath) {
        // Static entry point that SaveImageTask uses to register the saved file.
        activity.insertIntoGallery(picturePath);
    }

    /**
     * Adds a MediaStore Images row pointing at the file's absolute path; any failure is swallowed.
     */
    public final void insertIntoGallery(File picturePath) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, picturePath.getAbsolutePath());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            editedBitmap.recycle();
            editedBitmap = null;
        }
        // baseBitmap can be the same object as originalBitmap; the isRecycled checks keep it from
        // being recycled twice.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            mainBitmap.recycle();
            mainBitmap = null;
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only dialog id 0 exists; it builds the non-cancelable loading spinner and keeps it in
        // loadingDialog for applyRemoveBlur to dismiss.
        if (id != 0) {
            return null;
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading");
        loadingDialog.setProgress(2);
        loadingDialog.setMax(100);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getVolumeControlStream();
        loadingDialog.show();
        return loadingDialog;
    }

    // stack blur on a copy of the bitmap; returns null for a radius below 1
    public Bitmap stackBlur(Bitmap sentBitmap, int radius) {
        // The input is copied before the radius check, so sentBitmap is never modified.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[(w * h)];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int lastColumn = w - 1;
        int lastRow = h - 1;
        int div = (radius + radius) + 1;
        int[] r = new int[(w * h)];
        int[] g = new int[(w * h)];
        int[] b = new int[(w * h)];
        int[] vmin = new int[Math.max(w, h)];
        // The triangular weights r + 1 - |k| over the div = 2r + 1 taps sum to (r + 1) squared,
        // which is divsum squared, and dv turns any weighted sum into the average by that
        // division. For radius 10: div 21, divsum 11, divisor 121, table size 256 * 121 = 30976.
        int divsum = (div + 1) >> 1;
        int[] dv = new int[(256 * divsum * divsum)];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = i / (divsum * divsum);
        }
        int rowStart = 0;
        // A div by 3 int array used as a ring buffer holding the red, green and blue of each pixel
        // currently in the kernel.
        int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, div, 3);
        int radiusPlusOne = radius + 1;
        int pixelIndex = 0;
        // Horizontal pass: for each row, the blurred channels go to r, g and b.
        for (int y = 0; y < h; y++) {
            sumBlue = 0;
            sumGreen = 0;
            sumRed = 0;
            sumOutBlue = 0;
            sumOutGreen = 0;
            sumOutRed = 0;
            sumInBlue = 0;
            sumInGreen = 0;
            sumInRed = 0;
            // Primes the kernel centered on column 0, clamping columns left of 0 to 0 and right
            // ones to the last column; the trailing half with the center goes into the Out sums,
            // the leading half into the In sums.
            for (int kernelOffset = -radius; kernelOffset <= radius; kernelOffset++) {
                currentPixel = pix[Math.min(lastColumn, Math.max(kernelOffset, 0)) + pixelIndex];
                pixelBuffer = stack[radius + kernelOffset];
                // The masks take red, green and blue from the packed color; alpha is not blurred.
                pixelBuffer[0] = (currentPixel & 16711680) >> 16;
                pixelBuffer[1] = (currentPixel & 65280) >> 8;
                pixelBuffer[2] = currentPixel & 255;
                currentWeight = radiusPlusOne - Math.abs(kernelOffset);
                sumRed += pixelBuffer[0] * currentWeight;
                sumGreen += pixelBuffer[1] * currentWeight;
                sumBlue += pixelBuffer[2] * currentWeight;
                if (kernelOffset > 0) {
                    sumInRed += pixelBuffer[0];
                    sumInGreen += pixelBuffer[1];
                    sumInBlue += pixelBuffer[2];
                } else {
                    sumOutRed += pixelBuffer[0];
                    sumOutGreen += pixelBuffer[1];
                    sumOutBlue += pixelBuffer[2];
                }
            }
            kernelCursor = radius;
            columnIndex = 0;
            // Each step emits the current average, then slides the kernel one column. It drops the
            // trailing half's sum, removes the oldest ring entry, reads the pixel r + 1 to the
            // right (clamped), and moves the new center from the leading to the trailing half.
            while (columnIndex < w) {
                r[pixelIndex] = dv[sumRed];
                g[pixelIndex] = dv[sumGreen];
                b[pixelIndex] = dv[sumBlue];
                sumRed -= sumOutRed;
                sumGreen -= sumOutGreen;
                sumBlue -= sumOutBlue;
                // Slot of the oldest entry, which the incoming pixel overwrites.
                pixelBuffer = stack[((kernelCursor - radius) + div) % div];
                sumOutRed -= pixelBuffer[0];
                sumOutGreen -= pixelBuffer[1];
                sumOutBlue -= pixelBuffer[2];
                // Clamped source columns are computed during the first row and reused for every
                // later row.
                if (y == 0) {
                    vmin[columnIndex] = Math.min(columnIndex + radius + 1, lastColumn);
                }
                currentPixel = pix[vmin[columnIndex] + rowStart];
                pixelBuffer[0] = (currentPixel & 16711680) >> 16;
                pixelBuffer[1] = (currentPixel & 65280) >> 8;
                pixelBuffer[2] = currentPixel & 255;
                sumInRed += pixelBuffer[0];
                sumInGreen += pixelBuffer[1];
                sumInBlue += pixelBuffer[2];
                sumRed += sumInRed;
                sumGreen += sumInGreen;
                sumBlue += sumInBlue;
                kernelCursor = (kernelCursor + 1) % div;
                pixelBuffer = stack[kernelCursor % div];
                sumOutRed += pixelBuffer[0];
                sumOutGreen += pixelBuffer[1];
                sumOutBlue += pixelBuffer[2];
                sumInRed -= pixelBuffer[0];
                sumInGreen -= pixelBuffer[1];
                sumInBlue -= pixelBuffer[2];
                pixelIndex++;
                columnIndex++;
            }
            rowStart += w;
        }
        // Vertical pass: the same sliding kernel runs down each column of r, g and b, writing
        // results back into pix.
        for (columnIndex = 0; columnIndex < w; columnIndex++) {
            sumBlue = 0;
            sumGreen = 0;
            sumRed = 0;
            sumOutBlue = 0;
            sumOutGreen = 0;
            sumOutRed = 0;
            sumInBlue = 0;
            sumInGreen = 0;
            sumInRed = 0;
            // yp begins r rows above the image; Math.max clamps those reads to row 0.
            int yp = -radius * w;
            for (int kernelOffset = -radius; kernelOffset <= radius; kernelOffset++) {
                int sourceIndex = columnIndex + Math.max(0, yp);
                pixelBuffer = stack[radius + kernelOffset];
                pixelBuffer[0] = r[sourceIndex];
                pixelBuffer[1] = g[sourceIndex];
                pixelBuffer[2] = b[sourceIndex];
                currentWeight = radiusPlusOne - Math.abs(kernelOffset);
                sumRed += r[sourceIndex] * currentWeight;
                sumGreen += g[sourceIndex] * currentWeight;
                sumBlue += b[sourceIndex] * currentWeight;
                if (kernelOffset > 0) {
                    sumInRed += pixelBuffer[0];
                    sumInGreen += pixelBuffer[1];
                    sumInBlue += pixelBuffer[2];
                } else {
                    sumOutRed += pixelBuffer[0];
                    sumOutGreen += pixelBuffer[1];
                    sumOutBlue += pixelBuffer[2];
                }
                // yp stops advancing once kernelOffset reaches lastRow, which keeps the priming reads
                // inside the image when the radius exceeds the height.
                if (kernelOffset < lastRow) {
                    yp += w;
                }
            }
            pixelIndex = columnIndex;
            kernelCursor = radius;
            for (int row = 0; row < h; row++) {
                // Keeps each pixel's original alpha and replaces its color channels with the
                // blurred ones.
                pix[pixelIndex] = (~0xffffff & pix[pixelIndex]) | (dv[sumRed] << 16) | (dv[sumGreen] << 8) | dv[sumBlue];
                sumRed -= sumOutRed;
                sumGreen -= sumOutGreen;
                sumBlue -= sumOutBlue;
                pixelBuffer = stack[((kernelCursor - radius) + div) % div];
                sumOutRed -= pixelBuffer[0];
                sumOutGreen -= pixelBuffer[1];
                sumOutBlue -= pixelBuffer[2];
                // vmin is refilled during the first column with, for each row, the array offset of
                // the row r + 1 below, clamped to the last row.
                if (columnIndex == 0) {
                    vmin[row] = Math.min(row + radiusPlusOne, lastRow) * w;
                }
                currentPixel = columnIndex + vmin[row];
                pixelBuffer[0] = r[currentPixel];
                pixelBuffer[1] = g[currentPixel];
                pixelBuffer[2] = b[currentPixel];
                sumInRed += pixelBuffer[0];
                sumInGreen += pixelBuffer[1];
                sumInBlue += pixelBuffer[2];
                sumRed += sumInRed;
                sumGreen += sumInGreen;
                sumBlue += sumInBlue;
                kernelCursor = (kernelCursor + 1) % div;
                pixelBuffer = stack[kernelCursor];
                sumOutRed += pixelBuffer[0];
                sumOutGreen += pixelBuffer[1];
                sumOutBlue += pixelBuffer[2];
                sumInRed -= pixelBuffer[0];
                sumInGreen -= pixelBuffer[1];
                sumInBlue -= pixelBuffer[2];
                pixelIndex += w;
            }
        }
        // Writes the blurred pixels into the copy, which is returned.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
