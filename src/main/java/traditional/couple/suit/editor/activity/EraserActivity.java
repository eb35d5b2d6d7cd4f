/*
 * Loads the image in EditorState.background, fits it to the screen area below the toolbars, pads
 * it with a transparent 42dp border, and hands it to an EraseView. There the user erases,
 * restores, lasso-cuts or auto-cuts it. onCreate wires the views and measures the screen, then
 * posts setBackground, which tiles the backdrop and calls loadImageAsync. A worker thread runs
 * prepareImage, and the loading dialog's dismiss listener starts setupEditor once the bitmaps are
 * ready. Tool clicks in onClick switch the EraseView mode and the visible panels through
 * updateToolPanels. The next button undoes the padding and scaling, masks the result with
 * originalBitmap, stores it in EditorState and finishes with RESULT_OK.
 */
package traditional.couple.suit.editor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.effect.BitmapUtils;
import app.effect.EditorState;
import app.tasks.EraserHideTask;
import app.tasks.EraserShowTask;
import app.touch.ClickCounter;
import app.touch.TransformTouchListener;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.utils.EraseView;
import traditional.couple.suit.editor.utils.MyApplication;
import traditional.couple.suit.editor.utils.ShaderView;

public class EraserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in setBackground from the tbg1 drawable. It is static, so the value outlives this
     * activity instance.
     */
    public static Bitmap backgroundBitmap;
    /**
     * These hold the size of the screen-fitted image before padding, and imageWidth below is set
     * alongside it. The next button and buildOverlay rebuild the padded size from these two
     * values, so they must match originalBitmap.
     */
    public static int imageHeight;
    public static int imageWidth;
    /**
     * Built in buildOverlay from the untinted padded original, scaled to the same screen area as
     * the editing image. It repeats in both directions.
     */
    public static BitmapShader patternShader;
    /**
     * Working bitmap. It starts as EditorState.background and is replaced by the scaled, padded
     * copy in prepareImage. setupEditor recycles it and sets it to null once EraseView has been
     * given it.
     */
    public Bitmap image = null;
    public Animation slideUpAnim;
    public Dialog exitDialog;

    /**
     * initViews fills these in the order auto, erase, restore, lasso, zoom. The backup array holds
     * the same five view references.
     */
    public final View[] toolButtons = new View[5];
    public final View[] toolButtonsBackup = new View[5];

    /**
     * Full display width in pixels, read from the display metrics in setupDisplay.
     */
    public int screenWidth;

    public EraseView eraseView;
    public ImageView overlayView;
    /**
     * Set by the next button to the final cut, which is sized back to imageWidth by imageHeight.
     */
    public static Bitmap resultBitmap;
    /**
     * Mutable copy of the screen-fitted image taken before padding is added. The overlay, the
     * shader and the final mask are all drawn from it.
     */
    public static Bitmap originalBitmap;
    public RelativeLayout mainLayout;
    /**
     * Display height minus 120dp kept free for the toolbars. For example, 2340px at density 3
     * leaves 2340 - 360 = 1980px.
     */
    public int availableHeight;

    /**
     * True after onPause, onStop or onDestroy and false again after onResume. The next button
     * reads it before showing the interstitial.
     */
    public boolean paused;
    /**
     * Written by prepareImage on the worker thread and read by the loading dialog's dismiss
     * listener on the UI thread.
     */
    public boolean importFailed = false;

    /**
     * The redo worker; EraserShowTask reaches the erase view through its activity.
     */
    public abstract class ShowCallback implements Runnable {
        /**
         * Captured when the anonymous callback is constructed, so a task built with the callback
         * can get back to this activity.
         */
        public final EraserActivity activity = EraserActivity.this;
    }

    /**
     * The undo worker; EraserHideTask reaches the erase view through its activity.
     */
    public abstract class HideCallback implements Runnable {
        public final EraserActivity activity = EraserActivity.this;
    }

    /**
     * Prepares the image for editing by scaling it to fit the available screen space
     * and padding the edges so the eraser brush never gets cut off at the boundaries.
     *
     * <p>If anything goes wrong during processing, we quietly mark the import as failed
     * so the user gets a helpful message instead of a crash.</p>
     */
    private void prepareImage(ProgressDialog loadingDialog) {
        // Runs on the worker thread started by loadImageAsync. It first caps the image at the
        // larger screen side, then fits it into screenWidth by availableHeight. It pads it, fits
        // it again, and always ends by dismissing the dialog, which hands control to the dismiss
        // listener.
        try {
            if (image != null) {
                image = BitmapUtils.scaleBitmapSafely(image, EraserActivity.this, Math.max(screenWidth, availableHeight));

                Log.i("texting", image.getWidth() + " " + screenWidth + " Resizing Image " + (image.getWidth() > screenWidth || image.getHeight() > availableHeight) + " " + image.getHeight() + " " + availableHeight);
                // Rescales when either side is too large, or when both sides are smaller than the
                // area. For a 1080x1800 area, an 800x1200 image is scaled up and a 1200x1000 image
                // is scaled down. A 1080x1000 image is left as it is, because its width is neither
                // over nor under.
                if (image.getWidth() > screenWidth || image.getHeight() > availableHeight || image.getWidth() < screenWidth && image.getHeight() < availableHeight)
                    image = BitmapUtils.scaleToFit(image, screenWidth, availableHeight);
            } else {
                // A missing source image shows the error and closes the activity. image stays
                // null, so the check below also flags the import as failed.
                Toast.makeText(EraserActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_LONG).show();
                finish();
            }

            if (image == null) {
                importFailed = true;
            } else {
                // The copy is taken before padding, so originalBitmap is exactly imageWidth by
                // imageHeight.
                originalBitmap = image.copy(image.getConfig(), true);//Copy the original Img

                // The same 42dp border is computed in buildOverlay and in the next button. All
                // three places must use the same value, or the crop there will cut the wrong
                // region.
                int padding = BitmapUtils.dpToPx(EraserActivity.this, 42.0f);

                imageWidth = image.getWidth();
                imageHeight = image.getHeight();

                // At density 3 the padding is 126px, so a 1000x1500 image becomes 1252x1752. The
                // image is drawn at offset 126,126, leaving a transparent frame around it.
                Bitmap paddedImg = Bitmap.createBitmap(image.getWidth() + (padding) + (padding), image.getHeight() + (padding) + (padding), image.getConfig());//create new bitmap of size of og img + padding
                Canvas paddedImgCanvas = new Canvas(paddedImg);
                paddedImgCanvas.drawColor(Color.TRANSPARENT);
                paddedImgCanvas.drawBitmap(image, padding, padding, null);//draw original img in center
                image = paddedImg;

                // The padded bitmap can now exceed the screen area, so it is fitted again. This
                // second scaling is why the next button has to scale the cut back to the padded
                // size before cropping.
                if (image.getWidth() > screenWidth || image.getHeight() > availableHeight || image.getWidth() < screenWidth && image.getHeight() < availableHeight)
                    image = BitmapUtils.scaleToFit(image, screenWidth, availableHeight);
            }
            // Keeps the loading dialog on screen for one extra second before it is dismissed.
            Thread.sleep(1000L);
        } catch (OutOfMemoryError | Exception t) {
            t.printStackTrace();
            importFailed = true;
            loadingDialog.dismiss();
        }
        // Dismissing the dialog fires the listener set in loadImageAsync. That listener reports
        // the failure or starts the editor.
        loadingDialog.dismiss();
    }

    /**
     * Applies the background tile and starts loading the image.
     */
    private void setBackground() {
        ((ImageView) findViewById(R.id.tbg_img)).setImageBitmap(BitmapUtils.createTiledBitmap(EraserActivity.this, R.drawable.tbg1, this.screenWidth, this.availableHeight));
        backgroundBitmap = BitmapUtils.createCircleImage(EraserActivity.this, R.drawable.tbg1);
        // The image is only loaded after the backdrop tile is in place.
        loadImageAsync();
    }

    /**
     * Bound to the dialog's yes button in onBackPressed.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK from request 224 is passed up. The activity then closes with the
        // same result.
        if (resultCode == RESULT_OK && requestCode == 224) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onBackPressed() {
        // The yes label sits on the negative button and closes the activity, while the no label
        // sits on the positive button and only cancels the dialog.
        this.exitDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog).setTitle(getResources().getString(R.string.alert)).setIcon(R.mipmap.ic_launcher).setMessage(getResources().getString(R.string.exit_cut_page)).setNegativeButton(getResources().getString(R.string.yes), (dialog, which) -> onExitConfirmed(dialog, which)).setPositiveButton(getResources().getString(R.string.no), (dialog, which) -> dialog.cancel()).create();
        this.exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        this.exitDialog.show();
    }

    /**
     * Handles clicks on the toolbar and tool buttons.
     */
    public void onClick(View view) {
        // Every click, including back and tool switches, counts toward the threshold that the next
        // button checks before showing the interstitial.
        ClickCounter.count++;
        // eraseView stays null until setupEditor runs, so until then only the back button gets
        // through.
        if (eraseView == null && view.getId() != R.id.ViewBackImg) {
            Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_LONG).show();
            return;
        }
        switch (view.getId()) {
            case R.id.ViewBackImg:
                onBackPressed();
                return;
            case R.id.ViewNextImg:
                resultBitmap = this.eraseView.getFinalBitmap();
                if (resultBitmap != null) {
                    try {
                        int padding = BitmapUtils.dpToPx(EraserActivity.this, 42.0f);
                        // The second scaleToFit in prepareImage shrank the padded image, so the
                        // cut is first scaled back to the padded size. With imageWidth 1000 and
                        // padding 126, that is 1252 wide.
                        resultBitmap = BitmapUtils.scaleToFit(resultBitmap, imageWidth + (padding) + (padding), imageHeight + (padding) + (padding));//first resize new cut image same size as og img+padding

                        // Cropping 126px from each side of 1252 leaves 1000 columns. The same is
                        // done on the height.
                        Bitmap tempImg = Bitmap.createBitmap(resultBitmap, padding, padding, resultBitmap.getWidth() - (padding * 2), resultBitmap.getHeight() - (padding * 2));//get back og size img from cut img (image is in center)

                        // createScaledBitmap forces exactly imageWidth by imageHeight, so the mask
                        // step gets two bitmaps of equal size.
                        resultBitmap = Bitmap.createScaledBitmap(tempImg, imageWidth, imageHeight, true);//make og img size perfectly same as origianl size img

                        // originalBitmap and the cut are passed together, so applyMask works on
                        // the unscaled original pixels at the same size as the cut.
                        resultBitmap = BitmapUtils.applyMask(originalBitmap, resultBitmap);

                        // EditorState.pickingWoman decides which slot receives the cut result:
                        // womanPhoto when it is true, manPhoto when it is false.
                        if (EditorState.pickingWoman)
                            EditorState.womanPhoto = resultBitmap;
                        else
                            EditorState.manPhoto = resultBitmap;
                        try {
                            // Shows the interstitial only after enough clicks have been counted,
                            // only when one is loaded, and only while the activity is not paused.
                            // isShowingAd is set first so the app-open ad does not also appear when
                            // the user returns from this one.
                            if (ClickCounter.count >= MyApplication.getUserClick() && MainActivity.interstitialAd != null && !paused) {
                                MyApplication.appOpenManager.isShowingAd = true;
                                MainActivity.interstitialAd.show(EraserActivity.this);
                                ClickCounter.count = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setResult(RESULT_OK);
                        finish();
                        return;
                    } catch (OutOfMemoryError t) {
                        t.printStackTrace();
                        return;
                    }
                }
                // If EraseView returned no bitmap, the activity closes without setting RESULT_OK,
                // so EditorState is left unchanged.
                finish();
                return;
            // Mode 2 is sent to EraseView for this tool. The other tools send 1 for erase, 3 for
            // lasso, 4 for restore and 0 for zoom.
            case R.id.auto_btn_lay: //Magic Tool
                updateToolPanels(R.id.auto_btn_lay);
                ((TextView) findViewById(R.id.auto_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.auto, 0, 0);
                ((TextView) findViewById(R.id.lasso_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lasso, 0, 0);
                ((TextView) findViewById(R.id.erase_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eraser_unpress, 0, 0);
                ((TextView) findViewById(R.id.restore_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.repair_unpress, 0, 0);
                ((TextView) findViewById(R.id.zoom_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_unpress, 0, 0);
                eraseView.setTouchEnabled(true);
                // Removing the transform listener stops the pinch gestures from the zoom tool
                // while drawing tools are active.
                mainLayout.setOnTouchListener(null);
                this.eraseView.setMODE(2);
                this.eraseView.invalidate();
                if (view.getId() != R.id.auto_btn_lay) {
                    animateUpButtons(false);
                    return;
                }
                return;
            case R.id.brush_btn_lay: // Cut By Brush Tool
                if (eraseView == null) return;
                // Toggles the brush shape and swaps the icon: square_presed while brush mode is
                // off, roundin while it is on.
                if (eraseView.isBrushMode()) {
                    eraseView.setBrushMode(false);
                    eraseView.invalidate();
                    ((TextView) findViewById(R.id.brush_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.square_presed, 0, 0);
                } else {
                    eraseView.setBrushMode(true);
                    ((TextView) findViewById(R.id.brush_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.roundin, 0, 0);
                    eraseView.invalidate();
                }
                return;
            case R.id.btn_redo:
                // The blocking dialog stays up while a worker thread posts the redo task to the UI
                // thread, waits 500ms, then dismisses the dialog from the worker.
                final ProgressDialog redoProgress = ProgressDialog.show(EraserActivity.this, "", getString(R.string.redoing) + "...", true);//Redoing Dialog
                redoProgress.setCancelable(false);
                new Thread(new ShowCallback() {
                    public void run() {
                        try {
                            // The task is given the callback itself, and its activity field leads
                            // back to this activity's eraseView.
                            runOnUiThread(new EraserShowTask(this));
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoProgress.dismiss();
                    }
                }).start();
                return;

            case R.id.btn_undo:
                // Works like redo, but posts EraserHideTask to undo the last step.
                final ProgressDialog undoProgress = ProgressDialog.show(EraserActivity.this, "", getString(R.string.undoing) + "...", true);// Undoing Dialog
                undoProgress.setCancelable(false);
                new Thread(new HideCallback() {
                    public void run() {
                        try {
                            runOnUiThread(new EraserHideTask(this));
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        undoProgress.dismiss();
                    }
                }).start();
                return;
            case R.id.erase_btn_lay:
                //Erase tool
                ((TextView) findViewById(R.id.auto_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.auto_unpress, 0, 0);
                ((TextView) findViewById(R.id.lasso_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lasso, 0, 0);
                ((TextView) findViewById(R.id.erase_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eraser_press, 0, 0);
                ((TextView) findViewById(R.id.restore_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.repair_unpress, 0, 0);
                ((TextView) findViewById(R.id.zoom_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_unpress, 0, 0);
                updateToolPanels(R.id.erase_btn_lay);
                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                this.eraseView.setMODE(1);//Erase mode
                this.eraseView.invalidate();
                if (view.getId() != R.id.erase_btn_lay) {
                    animateUpButtons(false);
                    return;
                }
                return;
            case R.id.inside_cut_lay: // Inside erase
                // Inside and outside cut each set EraseView's cut side and show the offset slider.
                // Both clear the animations on the two option views, so neither keeps animating
                // after a choice.
                findViewById(R.id.offset_seekbar_lay).setVisibility(View.VISIBLE);
                eraseView.setInsideCut(true);
                findViewById(R.id.inside_cut_lay).clearAnimation();
                findViewById(R.id.outside_cut_lay).clearAnimation();
                return;
            case R.id.lasso_btn_lay:
                ((TextView) findViewById(R.id.auto_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.auto_unpress, 0, 0);
                ((TextView) findViewById(R.id.lasso_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lasso_presed, 0, 0);
                ((TextView) findViewById(R.id.erase_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eraser_unpress, 0, 0);
                ((TextView) findViewById(R.id.restore_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.repair_unpress, 0, 0);
                ((TextView) findViewById(R.id.zoom_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_unpress, 0, 0);
                // The lasso tool also shows the offset slider row. EraseView's action listener can
                // hide it again with action id 5.
                findViewById(R.id.offset_seekbar_lay).setVisibility(View.VISIBLE);
                updateToolPanels(R.id.lasso_btn_lay);
                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                this.eraseView.setMODE(3);//Lasso mode
                this.eraseView.invalidate();
                if (view.getId() != R.id.lasso_btn_lay) {
                    animateUpButtons(false);
                    return;
                }
                return;
            case R.id.outside_cut_lay: // Outside Erase
                findViewById(R.id.offset_seekbar_lay).setVisibility(View.VISIBLE);
                eraseView.setInsideCut(false);
                findViewById(R.id.inside_cut_lay).clearAnimation();
                findViewById(R.id.outside_cut_lay).clearAnimation();
                return;
            case R.id.restore_btn_lay:
                //Restore Tool
                updateToolPanels(R.id.restore_btn_lay);
                ((TextView) findViewById(R.id.auto_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.auto_unpress, 0, 0);
                ((TextView) findViewById(R.id.lasso_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lasso, 0, 0);
                ((TextView) findViewById(R.id.erase_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eraser_unpress, 0, 0);
                ((TextView) findViewById(R.id.restore_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.repair_press, 0, 0);
                ((TextView) findViewById(R.id.zoom_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_unpress, 0, 0);
                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                this.eraseView.setMODE(4);
                this.eraseView.invalidate();
                if (view.getId() != R.id.restore_btn_lay) {
                    animateUpButtons(false);
                    return;
                }
                return;
            case R.id.zoom_btn_lay: // Zoom Tool
                ((TextView) findViewById(R.id.auto_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.auto_unpress, 0, 0);
                ((TextView) findViewById(R.id.lasso_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lasso, 0, 0);
                ((TextView) findViewById(R.id.erase_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eraser_unpress, 0, 0);
                ((TextView) findViewById(R.id.restore_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.repair_unpress, 0, 0);
                ((TextView) findViewById(R.id.zoom_btn_lay)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zoom_press, 0, 0);
                // Zoom is the only tool that turns off touch drawing on EraseView. mainLayout then
                // gets the transform listener that pans and scales the whole layout.
                eraseView.setTouchEnabled(false);
                mainLayout.setOnTouchListener(new TransformTouchListener());
                updateToolPanels(R.id.zoom_btn_lay);
                this.eraseView.setMODE(0);
                this.eraseView.invalidate();
                if (view.getId() != R.id.zoom_btn_lay) {
                    animateUpButtons(false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews needs the inflated layout, and setupDisplay uses
        // mainLayout, which initViews assigns, to post the delayed load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        initViews();
        setupDisplay();
    }

    /**
     * Wires up the click listeners and seek bars of the editor.
     */
    public final void initViews() {
        mainLayout = findViewById(R.id.main_rel);
        findViewById(R.id.ViewBackImg).setOnClickListener(this);
        findViewById(R.id.btn_undo).setOnClickListener(this);
        findViewById(R.id.btn_redo).setOnClickListener(this);

        // Undo and redo start disabled. EraseView's undo and redo listener enables them as history
        // builds up.
        findViewById(R.id.btn_undo).setEnabled(false);
        findViewById(R.id.btn_redo).setEnabled(false);

        findViewById(R.id.ViewNextImg).setOnClickListener(this);
        findViewById(R.id.erase_btn_lay).setOnClickListener(this);
        findViewById(R.id.auto_btn_lay).setOnClickListener(this);
        findViewById(R.id.lasso_btn_lay).setOnClickListener(this);
        findViewById(R.id.restore_btn_lay).setOnClickListener(this);
        findViewById(R.id.brush_btn_lay).setOnClickListener(this);

        findViewById(R.id.zoom_btn_lay).setOnClickListener(this);
        findViewById(R.id.inside_cut_lay).setOnClickListener(this);
        findViewById(R.id.outside_cut_lay).setOnClickListener(this);

        this.toolButtons[0] = findViewById(R.id.auto_btn_lay);
        this.toolButtons[1] = findViewById(R.id.erase_btn_lay);
        this.toolButtons[2] = findViewById(R.id.restore_btn_lay);
        this.toolButtons[3] = findViewById(R.id.lasso_btn_lay);
        this.toolButtons[4] = findViewById(R.id.zoom_btn_lay);
        this.toolButtonsBackup[0] = findViewById(R.id.auto_btn_lay);
        this.toolButtonsBackup[1] = findViewById(R.id.erase_btn_lay);
        this.toolButtonsBackup[2] = findViewById(R.id.restore_btn_lay);
        this.toolButtonsBackup[3] = findViewById(R.id.lasso_btn_lay);
        this.toolButtonsBackup[4] = findViewById(R.id.zoom_btn_lay);

        // Same listener works for all offset SeekBars.
        SeekBar.OnSeekBarChangeListener offsetListener = new SeekBar.OnSeekBarChangeListener() {
            // The three offset sliders share one mapping. EraseView gets progress minus 150, so
            // progress 225 gives an offset of 75 and progress 0 gives -150.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sliders can move before setupEditor has created eraseView, so the change is
                // ignored until then.
                if (eraseView != null) {
                    eraseView.setOffset(progress - 150);
                    eraseView.invalidate();
                }
            }
        };

        ((SeekBar) findViewById(R.id.offset_seekbar)).setOnSeekBarChangeListener(offsetListener);
        ((SeekBar) findViewById(R.id.offset_seekbar1)).setOnSeekBarChangeListener(offsetListener);
        ((SeekBar) findViewById(R.id.offset_seekbar2)).setOnSeekBarChangeListener(offsetListener);

        ((SeekBar) findViewById(R.id.radius_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraseView != null) {
                    // Progress 18 gives a brush radius of 20, which matches the starting values
                    // set in setupEditor.
                    eraseView.setRadius(progress + 2);
                    eraseView.invalidate();
                }
            }
        });
        ((SeekBar) findViewById(R.id.threshold_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraseView != null) {
                    // Progress 20 gives a threshold of 30. applyThreshold is called at once, so
                    // the auto cut refreshes as the slider moves instead of waiting for the next
                    // touch.
                    eraseView.setThreshold(seekBar.getProgress() + 10);
                    eraseView.applyThreshold();
                }
            }
        });
        // Returning false lets touches on the offset slider row pass through to the views beneath
        // it.
        findViewById(R.id.lay_offset_seek).setOnTouchListener((v, event) -> false);
    }

    /**
     * Prepares state variables and kicks off background theme loading.
     */
    public final void setupDisplay() {
        // The slide-up animation is kept for animateUpButtons, which only attaches a listener to
        // it.
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
        // Starts unpaused, because onResume has not run yet at this point.
        paused = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // All fitting, in prepareImage, buildOverlay and the shader, targets screenWidth by
        // availableHeight.
        availableHeight = metrics.heightPixels - BitmapUtils.dpToPx(EraserActivity.this, 120.0f);
        // The load waits 200ms and runs through mainLayout's message queue, after the initial
        // layout pass.
        mainLayout.postDelayed(() -> setBackground(), 200);
    }

    /**
     * Builds the green-tinted overlay of the padded original image and
     * sets up the repeating shader from the untinted padded original.
     */
    public Bitmap buildOverlay(Bitmap ogBitmap) {
        // Green at alpha 80 of 255 tints the original lightly while its pixels stay visible under
        // it.
        Paint rectanglePaint = new Paint();
        rectanglePaint.setColor(Color.GREEN);
        rectanglePaint.setAlpha(80);

        int padding = BitmapUtils.dpToPx(EraserActivity.this, 42.0f);

        // ogBitmap only supplies the pixel config. Both the size and the drawn pixels come from
        // imageWidth, imageHeight and originalBitmap.
        Bitmap paddedOgImg = Bitmap.createBitmap(imageWidth + (padding) + (padding), imageHeight + (padding) + (padding), ogBitmap.getConfig());//create new bitmap of size of og img + padding
        Canvas paddedOgImgCanvas = new Canvas(paddedOgImg);
        paddedOgImgCanvas.drawColor(Color.TRANSPARENT);
        paddedOgImgCanvas.drawBitmap(originalBitmap, padding, padding, null);//first draw original img then draw green rectangle
        paddedOgImgCanvas.drawRect(padding, padding, padding + imageWidth, padding + imageHeight, rectanglePaint);

        Bitmap backupImgBmp = Bitmap.createBitmap(imageWidth + (padding) + (padding), imageHeight + (padding) + (padding), ogBitmap.getConfig());
        Canvas backupImgCanvas = new Canvas(backupImgBmp);
        backupImgCanvas.drawColor(Color.TRANSPARENT);
        backupImgCanvas.drawBitmap(originalBitmap, padding, padding, null);

        // Both padded bitmaps have the same size and go through the same scaleToFit into the same
        // area, which keeps the shader and the overlay the same size as the padded image in
        // EraseView.
        patternShader = new BitmapShader(BitmapUtils.scaleToFit(backupImgBmp, screenWidth, availableHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return BitmapUtils.scaleToFit(paddedOgImg, screenWidth, availableHeight);
    }

    /**
     * Loads the current image and prepares it on a background thread.
     */
    public final void loadImageAsync() {
        try {
            // Any exception while reading the shared image is ignored. image then keeps its
            // previous value, and prepareImage deals with a null.
            image = EditorState.background;
        } catch (Exception ignored) {
        }
        // Cleared before each load, so a failure from an earlier attempt does not close the
        // editor.
        importFailed = false;
        final ProgressDialog loadingDialog = ProgressDialog.show(EraserActivity.this, "", getResources().getString(R.string.importing_image), true);
        loadingDialog.setCancelable(false);
        // prepareImage runs off the UI thread because scaling and padding large bitmaps can be
        // slow.
        new Thread(() -> prepareImage(loadingDialog)).start();

        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                // A failed import shows the error and closes the activity. A successful one builds
                // the editor, and an OutOfMemoryError while doing so is only logged.
                if (EraserActivity.this.importFailed) {
                    Toast.makeText(EraserActivity.this, EraserActivity.this.getResources().getString(R.string.import_error), Toast.LENGTH_LONG).show();
                    EraserActivity.this.finish();
                } else if (image != null) {
                    try {
                        EraserActivity.startEditing(EraserActivity.this);
                    } catch (OutOfMemoryError t) {
                        t.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sets up the editor views of the given activity.
     */
    public static void startEditing(EraserActivity eraserActivity) {
        // Static entry point called from the dismiss listener, which simply runs setupEditor on
        // the given activity.
        eraserActivity.setupEditor();
    }

    /**
     * Releases heavy resources so the Activity doesn't leak after it closes.
     */
    public void onDestroy() {
        super.onDestroy();

        EraseView eraseView;
        // Marked paused so the interstitial check sees this activity as inactive.
        EraserActivity.this.paused = true;
        try {
            // Normally setupEditor has already recycled image and set it to null. This only
            // releases it if the editor never started.
            if (this.image != null && !this.image.isRecycled()) {
                this.image.recycle();
                this.image = null;
            }
            // Only while not finishing is a progress dialog still owned by eraseView dismissed.
            // Any exception here is swallowed, including a null eraseView when the editor never
            // started.
            if (!isFinishing()) {
                eraseView = this.eraseView;
                if (eraseView.progressDialog != null && eraseView.progressDialog.isShowing()) {
                    this.eraseView.progressDialog.dismiss();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void onPause() {
        super.onPause();
        // onPause, onStop and onResume only toggle paused, which is what the next button checks
        // before showing the interstitial.
        this.paused = true;
    }

    public void onResume() {
        super.onResume();
        this.paused = false;
    }

    public void onStop() {
        super.onStop();
        this.paused = true;
    }


    public void updateUndoRedoButton(final TextView text, final int count, final ImageView button, final int backgroundRes, final boolean enabled) {
        // EraseView may report undo or redo changes off the UI thread, so the background, the
        // enabled state and the count text are posted to the UI thread.
        runOnUiThread(() -> {
            button.setBackgroundResource(backgroundRes);
            button.setEnabled(enabled);
            text.setText(String.valueOf(count));
        });
    }

    /**
     * Assembles EraseView, overlay, and shader once bitmaps are ready.
     */
    public final void setupEditor() {
        this.eraseView = new EraseView(this);
        this.overlayView = new ImageView(this);

        // EraseView gets the padded, screen-fitted image. buildOverlay takes only its config and
        // draws from originalBitmap.
        this.eraseView.setImageBitmap(this.image);
        this.overlayView.setImageBitmap(buildOverlay(this.image));
        this.eraseView.setTouchEnabled(false);
        this.eraseView.setMODE(0);
        this.eraseView.invalidate();

        // Initial slider positions.
        ((SeekBar) findViewById(R.id.offset_seekbar)).setProgress(225);
        ((SeekBar) findViewById(R.id.radius_seekbar)).setProgress(18);
        ((SeekBar) findViewById(R.id.threshold_seekbar)).setProgress(20);

        // Setting radius 20 and offset 75 directly covers the case where setProgress left a slider
        // value unchanged, because then its listener does not fire.
        this.eraseView.setRadius(20);
        this.eraseView.setOffset(75);
        this.eraseView.invalidate();

        // The shader view fills main_rel_parent and is added after that parent's existing
        // children.
        ImageView shaderView = new ShaderView(this);
        shaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) findViewById(R.id.main_rel_parent)).addView(shaderView);

        // Resets any pan or zoom left from a previous session before the views are rebuilt.
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        mainLayout.setTranslationX(0.0f);
        mainLayout.setTranslationY(0.0f);
        // The overlay is added first, so eraseView is drawn on top of it.
        mainLayout.removeAllViews();
        mainLayout.addView(this.overlayView);
        mainLayout.addView(this.eraseView);
        this.eraseView.invalidate();
        this.overlayView.setVisibility(View.GONE);//hide the added green rectangle

        // The listener feeds each history count and enabled flag into updateUndoRedoButton for the
        // matching button.
        this.eraseView.setUndoRedoListener(new EraseView.UndoRedoListener() {
            public void onUndoChanged(boolean enabled, int count) {
                updateUndoRedoButton(findViewById(R.id.txt_undo), count, findViewById(R.id.btn_undo), R.drawable.undo, enabled);
            }

            public void onRedoChanged(boolean enabled, int count) {
                updateUndoRedoButton(findViewById(R.id.txt_redo), count, findViewById(R.id.btn_redo), R.drawable.redo, enabled);
            }
        });
        // After this, image is null for the rest of the session, and onDestroy's recycle branch
        // has nothing left to release.
        if (this.image != null && !this.image.isRecycled()) {
            this.image.recycle();
            this.image = null;
        }
        this.eraseView.setActionListener(new EraseView.ActionListener() {

            // Action id 0 hides the slider container and 1 shows it. Other ids leave it as it is.
            private void toggleSeekContainer(int actionId) {
                if (actionId == 0) {
                    EraserActivity.this.findViewById(R.id.rel_seek_container).setVisibility(View.GONE);
                }
                if (actionId == 1) {
                    EraserActivity.this.findViewById(R.id.rel_seek_container).setVisibility(View.VISIBLE);
                }
            }

            private void hideOffsetSeekbar(int actionId) {
                // Only action id 5 hides the offset slider row. The row comes back when lasso,
                // inside cut or outside cut is tapped.
                if (actionId == 5) {
                    EraserActivity.this.findViewById(R.id.offset_seekbar_lay).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSeekContainerChanged(int actionId) {
                // EraseView may call these from another thread, so the view changes are posted to
                // the UI thread.
                EraserActivity.this.runOnUiThread(() -> toggleSeekContainer(actionId));
            }

            @Override
            public void onOffsetBarChanged(int actionId) {
                EraserActivity.this.runOnUiThread(() -> hideOffsetSeekbar(actionId));
            }
        });
    }

    /**
     * Adjusts visible panels and updates the overlay depending on the active tool.
     */
    public void updateToolPanels(int toolId) {
        // Each tool shows its own slider row and hides the others. Erase and restore share the
        // offset row, auto uses the threshold row, lasso uses the lasso row, and zoom hides all of
        // them.
        if (toolId == R.id.erase_btn_lay) {
            findViewById(R.id.lay_offset_seek).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_threshold_seek).setVisibility(View.GONE);
            findViewById(R.id.lay_lasso_cut).setVisibility(View.GONE);
        }

        if (toolId == R.id.auto_btn_lay) {
            ((SeekBar) findViewById(R.id.offset_seekbar1)).setProgress(eraseView.getOffset() + 150);
            findViewById(R.id.lay_offset_seek).setVisibility(View.GONE);
            findViewById(R.id.lay_threshold_seek).setVisibility(View.VISIBLE);
            findViewById(R.id.thresshold).setVisibility(View.GONE);
            findViewById(R.id.lay_lasso_cut).setVisibility(View.GONE);
        }

        if (toolId == R.id.lasso_btn_lay) {

            ((SeekBar) findViewById(R.id.offset_seekbar2)).setProgress(eraseView.getOffset() + 150);
            findViewById(R.id.lay_offset_seek).setVisibility(View.GONE);
            findViewById(R.id.lay_threshold_seek).setVisibility(View.GONE);
            findViewById(R.id.lay_lasso_cut).setVisibility(View.VISIBLE);
        }

        if (toolId == R.id.restore_btn_lay) {
            findViewById(R.id.lay_offset_seek).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_threshold_seek).setVisibility(View.GONE);
            findViewById(R.id.lay_lasso_cut).setVisibility(View.GONE);
        }

        if (toolId == R.id.zoom_btn_lay) {
            findViewById(R.id.lay_offset_seek).setVisibility(View.GONE);
            findViewById(R.id.lay_threshold_seek).setVisibility(View.GONE);
            findViewById(R.id.lay_lasso_cut).setVisibility(View.GONE);
        }

        if (toolId == R.id.brush_btn_lay) {
            findViewById(R.id.lay_offset_seek).setVisibility(View.GONE);
            findViewById(R.id.lay_threshold_seek).setVisibility(View.GONE);
            findViewById(R.id.lay_lasso_cut).setVisibility(View.GONE);
        }

        // The green-tinted original is visible only while the restore tool is active, and it is
        // hidden for every other tool.
        if (toolId == R.id.restore_btn_lay) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }

        // The zoom tool changes mainLayout's scale through the transform listener. Leaving zoom
        // for any other tool passes the current scale to EraseView, for example 2.0 after a pinch
        // to double size.
        if (toolId != R.id.zoom_btn_lay) {
            eraseView.setZoom(mainLayout.getScaleX());
        }
    }

    /**
     * Sets an empty listener on the slide-up animation while the upper buttons are visible.
     */
    public final void animateUpButtons(boolean slideOut) {
        // Acts only when slideOut is true and the upper button row is visible.
        if (slideOut) {
            if (findViewById(R.id.rel_up_btns).getVisibility() == View.VISIBLE) {
                slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });
            }
        }
    }
}
