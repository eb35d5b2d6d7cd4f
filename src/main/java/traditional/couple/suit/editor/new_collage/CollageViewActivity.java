/*
 * Runs a photo-collage editing screen. It loads the photos whose paths arrive in the launching
 * intent into the pieces of a PuzzleView layout, and a tool strip opens panels for layout, border,
 * ratio, filter, sticker, text and background editing. currentMode records the open panel.
 * onModeSelected snapshots what that panel may change, onBackPressed restores the snapshot, and
 * each panel's save button in handleClick keeps the change. Image work (blurring, filtering,
 * previews, importing a replacement photo, saving) runs in AsyncTasks that show a touch-blocking
 * loading overlay. onCreate calls initViews first, because the later setup steps use the views and
 * image paths it reads.
 */
package traditional.couple.suit.editor.new_collage;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.steelkiwi.cropiwa.AspectRatio;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.shared.base.editor.AppState;
import photo.editor.app.core.collage.BitmapTools;
import app.effect.BitmapUtils;
import photo.editor.app.core.collage.CollageExporter;
import photo.editor.app.core.collage.EditMode;
import app.core.shared.base.editor.EditorCallback;
import photo.editor.app.core.collage.FilterAdapter;
import photo.editor.app.core.collage.CropDialog;
import photo.editor.app.core.collage.FilterListener;
import photo.editor.app.core.collage.Permissions;
import photo.editor.app.core.collage.PieceControlAdapter;
import photo.editor.app.core.collage.PuzzleLayouts;
import photo.editor.app.core.collage.AspectRatioAdapter;
import photo.editor.app.core.collage.TextEditCallback;
import photo.editor.app.core.collage.ThumbnailDialog;
import photo.editor.app.core.collage.ToolsAdapter;
import photo.editor.app.core.collage.KeyboardHeightTracker;
import n.a.a.a.j.w0.category.CategoryFragment;
import photo.editor.app.core.collage.puzzle.PuzzleLayoutUtil;
import photo.editor.app.core.collage.puzzle.PuzzlePiece;
import photo.editor.app.core.collage.puzzle.adapter.ColorAdapter;
import photo.editor.app.core.collage.puzzle.adapter.LayoutAdapter;
import sticker.drawable.DrawableSticker;
import sticker.drawable.Sticker;
import sticker.drawable.StickerIcon;
import sticker.drawable.TextSticker;
import n.a.a.a.j.v0.touch.StickerDeleteTouchHandler;
import n.a.a.a.j.v0.touch.StickerEditTouchHandler;
import n.a.a.a.j.v0.touch.StickerFlipTouchHandler;
import n.a.a.a.j.v0.touch.StickerSingleTapHandler;
import n.a.a.a.j.v0.touch.StickerZoomTouchHandler;
import photo.editor.app.core.collage.text.TextData;
import photo.editor.app.core.collage.text.TextEditor;
import lib.editor.common.core.launcher.ToolLauncher;
import app.effect.EditorState;
import app.touch.ClickCounter;

import org.wysaid.nativePort.CGENativeLibrary;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.activity.SaveAndShareActivity;
import traditional.couple.suit.editor.new_collage.puzzle.PuzzleLayout;
import traditional.couple.suit.editor.new_collage.puzzle.PuzzleView;
import traditional.couple.suit.editor.couplestickerview.StickerView;

/**
 * Implements the adapter, dialog and editor callbacks so the lists, dialogs and editors it creates
 * can report back to it. puzzleView is the single view that every panel edits: pieces, stickers,
 * background, padding, radian and aspect ratio all live there.
 */
@SuppressLint("StaticFieldLeak")
public class CollageViewActivity extends AppCompatActivity
        implements ToolsAdapter.Callback,
        AspectRatioAdapter.Callback,
        ColorAdapter.Callback,
        FilterListener,
        CropDialog.Callback,
        ThumbnailDialog.Callback,
        PieceControlAdapter.Callback,
        LayoutAdapter.Callback,
        EditorCallback {

    // --- Constants -------------------------------------------------------

    /** Largest collage side in pixels when rendering for saving. */
    private static final int MAX_COLLAGE_SIZE_PX     = 1920;

    /** Imported images are downscaled so that neither side exceeds this size. */
    private static final int MAX_IMPORTED_IMAGE_SIZE = 1280;

    // --- Singletons ------------------------------------------------------

    public static CollageViewActivity activeInstance = null;
    /**
     * initViews sets activeInstance at its start and instance at its end. onDestroy clears each
     * one only while it still points to this activity, so a newer activity's reference is not
     * wiped. getInstance returns null before initViews finishes and after onDestroy.
     */
    public static CollageViewActivity instance = null;

    public static CollageViewActivity getInstance() {
        return instance;
    }

    // --- Data ------------------------------------------------------------

    public int screenWidth = 0;
    /**
     * Read from the intent extra "KEY_DATA_RESULT" in initViews. Its size picks the layouts
     * offered in savedLayout and setupLists, and its entries feed loadPieceImages.
     */
    public List<String> imagePaths;

    /**
     * Filled on a background thread by FilterThumbnailTask. That task clears it on each run and
     * copies it into a new list for the FilterAdapter.
     */
    public final List<Bitmap> filterBitmaps = new ArrayList<>();
    /**
     * Filled on each entry to FILTER mode. ApplyFilterTask filters these drawables, not the
     * pieces' current ones, so picking a second filter replaces the first instead of stacking.
     * onBackPressed puts them back by index.
     */
    public final List<Drawable> originalPieceDrawables = new ArrayList<>();

    /**
     * These four fields hold the view state from entering LAYOUT, BORDER, RATIO or STICKER mode,
     * or from the last layout save. Back in the first three modes writes them back to puzzleView.
     */
    public float savedPieceRadian;
    public float savedPiecePadding;
    public PuzzleLayout savedLayout;
    /**
     * Kept at 1:1 by initViews until a layout save or mode entry copies the view's ratio here.
     * onBackPressed re-applies it through applyAspectRatio.
     */
    public AspectRatio aspectRatio;
    /**
     * null only after the discard dialog is confirmed, so onBackPressed then falls through to the
     * system behaviour.
     */
    public EditMode currentMode;
    /**
     * Records the background to restore when BACKGROUND mode is left with back. Its
     * isColor/isImage pair selects among colour, blurred image and resource or gradient drawable.
     */
    public ColorAdapter.Selection backgroundState;
    /** The stickers on the view when text mode was entered; back keeps only these. */
    public final List<Sticker> stickersBeforeText = new ArrayList<>();

    // Keeps the image-load targets referenced until their bitmaps arrive.
    public final List<Target> pendingLoads = new ArrayList<>();
    /**
     * The second argument is passed as true; what it switches inside ToolsAdapter is not shown
     * here.
     */
    public final ToolsAdapter toolsAdapter = new ToolsAdapter(this, true);

    // Adapter for the piece-level control panel
    public final PieceControlAdapter pieceAdapter = new PieceControlAdapter(this);

    // --- Views -----------------------------------------------------------

    public RecyclerView toolsList;
    /**
     * Also acts as the sticker view: stickers, sticker icons and the handling sticker are set on
     * it alongside the puzzle pieces.
     */
    public PuzzleView puzzleView;

    // Layout control panel
    public ConstraintLayout layoutControl;
    /**
     * Its LayoutAdapter is created in setupLists. onModeSelected casts the adapter to
     * LayoutAdapter, so setupLists must run before any mode is selected.
     */
    public RecyclerView layoutList;

    /**
     * Replaced on every showTextEditor call and every text-sticker double tap. Only the most
     * recent editor is referenced.
     */
    public TextEditor textEditor;
    public ImageView addTextButton;

    // Border control panel
    public LinearLayout borderControl;
    /**
     * Progress is used directly as piece padding (borderSeekBar) or radian (radiusSeekBar) in
     * pixels-as-float, with no scaling.
     */
    public SeekBar borderSeekBar;
    public SeekBar radiusSeekBar;
    public RecyclerView pieceControlList;
    public RecyclerView gradientList;

    // Tab strip: Layout / Border / Ratio / Color / Gradient / Blur
    public TextView layoutTab;
    public TextView borderTab;
    public TextView ratioTab;
    public TextView colorTab;
    public TextView gradientTab;
    public TextView blurTab;

    // Background control panel
    public ConstraintLayout backgroundControl;
    public RecyclerView backgroundList;
    public ConstraintLayout puzzleLayoutRoot;
    public ConstraintLayout wrapPuzzleView;
    /**
     * Toggled only through setLoading, which also blocks or unblocks window touches together with
     * it.
     */
    public RelativeLayout loadingView;

    // Aspect ratio list
    public RecyclerView ratioList;

    // Text control panel
    public ConstraintLayout textControl;

    // Sticker panel
    public ConstraintLayout stickerControl;
    /**
     * Made visible on STICKER entry and hidden again by the sticker save and the save button.
     */
    public FrameLayout stickerContainer;
    /**
     * Looked up by tag "mytag" in showStickerFragment, so a fragment kept by the FragmentManager
     * is reused instead of added again.
     */
    public CategoryFragment stickerFragment;

    // Piece control "done" button
    public FrameLayout doneLayout;
    /**
     * Its click runs onDonePieceClick. doneLayout around it is shown only while a piece is
     * selected.
     */
    public TextView doneButton;

    /**
     * Hidden while a panel or piece control is open and shown again whenever one closes.
     */
    public RelativeLayout saveControl;
    public ConstraintLayout filterControl;
    public RecyclerView filterList;

    // Color / radian / background colour picker
    public RecyclerView colorList;

    /** Listener that hides the sticker-picker fragment. */
    public CategoryFragment.StickerSelectListener stickerFragmentListener;

    /** Callbacks for text-sticker editing. */
    public TextEditor.Callback textEditorCallback;

    // =====================================================================
    // Event handling
    // =====================================================================

    public final View.OnClickListener clickListener = v -> handleClick(v);

    /**
     * Maps each bar to one puzzleView property by view id. Progress changes made by code, such as
     * showBorderTab's setProgress, also arrive here and are written to the view.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sk_border -> puzzleView.setPiecePadding(progress);
                case R.id.sk_border_radius -> puzzleView.setPieceRadian(progress);
            }
            // invalidate redraws the view with the new padding or radian right away, while the bar
            // is dragged.
            puzzleView.invalidate();
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) { /* no-op */ }
        @Override public void onStopTrackingTouch(SeekBar seekBar)  { /* no-op */ }
    };

    /**
     * Callback for all toolbar-button clicks: close, save, tab switch.
     */
    private void handleClick(View v) {
        ClickCounter.count++;
        switch (v.getId()) {
            // Close buttons — show save control, then run the back-press logic
            case R.id.imgCloseLayout:
            case R.id.imgCloseSticker:
            case R.id.imgCloseText:
            case R.id.imgCloseBackground:
            case R.id.imgCloseFilter:
                // showSaveControl runs first. onBackPressed then undoes the open panel's changes;
                // in NONE mode, or STICKER mode with the picker not visible, it shows the discard
                // dialog instead.
                showSaveControl();
                onBackPressed();
                break;

            // Save buttons — slide control panel out and lock puzzle view
            case R.id.imgSaveLayout:
                // Closes the layout panel and returns the tool strip. applyPuzzleConstraints
                // re-pins the puzzle wrapper above the tool strip instead of the closed panel.
                slideUp(toolsList);
                slideDown(layoutControl);
                showSaveControl();
                applyPuzzleConstraints();
                // Copying the view's state into the saved fields makes it the new baseline, so a
                // later back press in LAYOUT, BORDER or RATIO restores this committed layout.
                savedLayout = puzzleView.getPuzzleLayout();
                savedPieceRadian = puzzleView.getPieceRadian();
                savedPiecePadding = puzzleView.getPiecePadding();
                puzzleView.setLocked(true);
                puzzleView.setTouchEnable(true);
                aspectRatio = puzzleView.getAspectRatio();
                currentMode = EditMode.NONE;
                break;

            case R.id.imgSaveSticker:
                puzzleView.setHandlingSticker(null);
                slideDown(stickerControl);
                slideUp(toolsList);
                showSaveControl();
                puzzleView.setLocked(true);
                puzzleView.setTouchEnable(true);
                currentMode = EditMode.NONE;
                // Hides the fragment container that STICKER entry made visible. Stickers already
                // placed stay on puzzleView.
                stickerContainer.setVisibility(View.GONE);
                break;

            case R.id.imgSaveText:
                puzzleView.setHandlingSticker(null);
                puzzleView.setLocked(true);
                // The add-text button is shown only in TEXT mode. Saving keeps every sticker added
                // meanwhile, because stickersBeforeText is not consulted here.
                addTextButton.setVisibility(View.GONE);
                slideDown(textControl);
                slideUp(toolsList);
                showSaveControl();
                puzzleView.setLocked(true);
                puzzleView.setTouchEnable(true);
                currentMode = EditMode.NONE;
                break;

            case R.id.imgSaveBackground:
                slideDown(backgroundControl);
                slideUp(toolsList);
                showSaveControl();
                applyPuzzleConstraints();
                puzzleView.setLocked(true);
                puzzleView.setTouchEnable(true);

                // Remember the chosen background so it can be restored later
                if (puzzleView.getBackgroundResourceMode() == 0) {
                    // Mode 0 is what onBackgroundSelected sets together with setBackgroundColor,
                    // so the background is cast to ColorDrawable and its colour stored. Modes 1
                    // (resource) and 2 (blurred photo) keep the drawable itself.
                    backgroundState.isColor = true;
                    backgroundState.isImage = false;
                    backgroundState.color = ((ColorDrawable) puzzleView.getBackground()).getColor();
                    backgroundState.drawable = null;
                } else {
                    if (puzzleView.getBackgroundResourceMode() == 1) {
                        backgroundState.isColor = false;
                        backgroundState.isImage = false;
                    } else {
                        backgroundState.isColor = false;
                        backgroundState.isImage = true;
                    }
                    backgroundState.drawable = puzzleView.getBackground();
                }
                currentMode = EditMode.NONE;
                break;

            case R.id.imgSaveFilter:
                // Keeps the filtered drawables already on the pieces. originalPieceDrawables is
                // left as is and refilled on the next FILTER entry.
                slideDown(filterControl);
                slideUp(toolsList);
                currentMode = EditMode.NONE;
                showSaveControl();
                puzzleView.setTouchEnable(true);
                break;

            // Tab buttons — switch between sub-panels within a control section
            case R.id.tv_radian:     showGradientTab();  break;
            // The three background tabs (gradient, blur, colour) and the three layout tabs
            // (layout, border, ratio) each show one list and dim the other two.
            case R.id.tv_blur:       showBlurTab();  break;
            case R.id.tv_color:      showColorTab();   break;
            case R.id.tv_change_layout: showLayoutTab();  break;
            case R.id.tv_change_border: showBorderTab();  break;
            case R.id.tv_change_ratio:  showRatioTab();   break;
        }
    }

    // =====================================================================
    // Background colour picker (triggered by swatch selection)
    // =====================================================================

    /**
     * Applies the chosen background to the puzzle view.
     * A [ColorAdapter.Selection] holds either a colour, an image drawable or a resource.
     */
    @Override
    public void onBackgroundSelected(ColorAdapter.Selection selection) {
        // Mode 0 marks a colour, 2 a blurred photo and 1 a resource. handleClick and onBackPressed
        // read the mode back to decide how to save and restore the background.
        if (selection.isColor) {
            // Solid colour
            puzzleView.setBackgroundColor(selection.color);
            puzzleView.setBackgroundResourceMode(0);
        } else if (selection.drawable != null) {
            // Image background — blurred off the main thread
            puzzleView.setBackgroundResourceMode(2);
            // Blurring runs off the main thread. setLoading(true) in onPreExecute blocks touches
            // until onPostExecute installs the result and clears it.
            new AsyncTask<Void, Bitmap, Bitmap>() {

                @Override public void onPreExecute() {
                    setLoading(true);
                }

                @Override public Bitmap doInBackground(Void... params) {
                    // The drawable must be a BitmapDrawable. showBlurTab fills the adapter with
                    // the pieces' drawables, and the blur radius argument is fixed at 5.0f.
                    return BitmapTools.blur(((BitmapDrawable) selection.drawable).getBitmap(), 5.0f);
                }

                @Override public void onPostExecute(Bitmap blurred) {
                    setLoading(false);
                    puzzleView.setBackground(new BitmapDrawable(getResources(), blurred));
                }

            }.execute();
        } else {
            // Resource background
            puzzleView.setBackgroundResource(selection.color);
            // In this branch selection.color carries a drawable resource id rather than a colour
            // value.
            puzzleView.setBackgroundResourceMode(1);
        }
    }

    // =====================================================================
    // Layout adapter callback
    // =====================================================================

    /**
     * Called when the user taps a layout thumbnail. Re-arranges the existing pieces
     * into a fresh copy of the chosen layout.
     */
    @Override
    public void onLayoutSelected(PuzzleLayout layout, int position) {
        ClickCounter.count++;
        // A new layout is built from the chosen layout's info, so the adapter's instance is never
        // handed to puzzleView. The current radian and padding are copied over so borders don't
        // jump when the layout changes.
        PuzzleLayout newLayout = PuzzleLayoutUtil.create(layout.getInfo());
        newLayout.setRadian(puzzleView.getPieceRadian());
        newLayout.setPadding(puzzleView.getPiecePadding());
        puzzleView.updateLayout(newLayout);
    }

    // =====================================================================
    // Filter tab / bitmap callbacks
    // =====================================================================

    /** Replaces the selected piece's image with the given bitmap. */
    @Override
    public void onBitmapEdited(Bitmap bitmap) {
        // Replaces the handling piece's image. The empty string is passed as the second argument
        // to replace.
        puzzleView.replace(bitmap, "");
    }

    // =====================================================================
    // Piece image loading
    // =====================================================================

    /**
     * Loads each user-selected photo into the corresponding puzzle piece asynchronously.
     * All bitmaps are collected in [loadedBitmaps] and applied to the view only once
     * every load has ended; a photo that fails to load is left out.
     */
    public void loadPieceImages() {
        // Loads no more photos than the layout has areas. For example, 5 paths with 4 areas loads
        // the first 4, and 2 paths with 3 areas loads 2.
        final int pieceCount = Math.min(imagePaths.size(), savedLayout.getAreaCount());
        // Each photo's bitmap is kept at its own index, so pieces follow the order of imagePaths;
        // a photo that fails to load stays null and is left out.
        final List<Bitmap> loadedBitmaps = new ArrayList<>(Collections.nCopies(pieceCount, (Bitmap) null));
        // How many loads have ended, loaded or failed.
        final int[] endedLoads = {0};

        // One Picasso target per piece. Callbacks run on the main thread, so the shared counter
        // and list need no locking.
        for (int i = 0; i < pieceCount; i++) {
            final int index = i;
            Target loadTarget = new Target() {

                @Override public void onPrepareLoad(Drawable placeholder) { /* no-op */ }
                @Override public void onBitmapFailed(Exception error, Drawable placeholder) {
                    // A failed load goes through onBitmapLoaded with null, so it still counts
                    // toward endedLoads and the final step runs even when some photos fail.
                    onBitmapLoaded(null, null);
                }

                @Override
                public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
                    Bitmap sized = loaded;
                    if (sized != null) {
                        float w = sized.getWidth();
                        float h = sized.getHeight();
                        // Only portrait images are shrunk, to a square-sided width: 600x900 gives
                        // scale 1.5 and 400x600, the height now equal to the old width. Landscape
                        // or square images keep scale 1.0 and are used unchanged.
                        float scale = Math.max(1.0f, h / w);
                        if (scale > 1.0f) {
                            sized = Bitmap.createScaledBitmap(sized,
                                    (int) (w / scale), (int) (h / scale), false);
                        }
                        loadedBitmaps.set(index, sized);
                    }

                    // Apply bitmaps once every load has ended, leaving out the photos that failed
                    if (++endedLoads[0] == pieceCount) {
                        // Drops the failed slots, so a list of [a, null, c] becomes [a, c] and
                        // pieces are filled without gaps.
                        loadedBitmaps.removeAll(Collections.singleton(null));
                        // Example: 2 paths on a 3-area layout fills all 3 areas with the first
                        // loaded photo. If every load failed, the list is empty and addPieces
                        // receives an empty list.
                        if (imagePaths.size() < savedLayout.getAreaCount() && !loadedBitmaps.isEmpty()) {
                            // Fewer photos than pieces — fill all slots with the first photo
                            for (int j = 0; j < savedLayout.getAreaCount(); j++) {
                                // Index 0 holds the first photo of imagePaths that loaded.
                                puzzleView.addPiece(loadedBitmaps.get(0));
                            }
                        } else {
                            // Pieces are handed over in the order of imagePaths.
                            puzzleView.addPieces(loadedBitmaps);
                        }
                    }
                    // The target drops itself from pendingLoads once handled, loaded or failed.
                    pendingLoads.remove(this);
                }
            };

            // Decodes each file to fit inside a screenWidth square, keeping its aspect ratio
            // through centerInside.
            RequestCreator request = Picasso.get()
                    .load("file:///" + imagePaths.get(i))
                    .resize(screenWidth, screenWidth)
                    .centerInside();
            // RGB_565 stores two bytes per pixel instead of four, at the cost of alpha and some
            // colour depth.
            request.config(Bitmap.Config.RGB_565);
            request.into(loadTarget);
            // Stored after into() so the anonymous target stays strongly referenced while Picasso
            // holds it.
            pendingLoads.add(loadTarget);
        }
    }

    // =====================================================================
    // Text sticker helpers
    // =====================================================================

    /** Opens the text editor for adding a text sticker. */
    public final void showTextEditor() {
        // A new editor and callback are created on each call. onAddTextClick calls this again for
        // every extra text.
        textEditor = TextEditor.showNew(this);

        textEditorCallback = new TextEditor.Callback() {

            /** Leaves text mode when the editor closes and no stickers remain. */
            @Override
            public void onClosed() {
                // Closing the editor with no stickers on the view runs onBackPressed, which in
                // TEXT mode closes the text panel.
                if (puzzleView.getStickers().isEmpty()) {
                    onBackPressed();
                }
            }

            /** Adds a text sticker with the entered text. */
            @Override
            public void onTextEntered(TextData data) {
                // Each entered text becomes a new TextSticker. Existing stickers are not modified
                // here.
                puzzleView.addSticker(new TextSticker(getApplicationContext(), data));
            }
        };

        // The callback is set after showNew returns, so the editor reports to the callback built
        // just above.
        textEditor.setCallback(textEditorCallback);
    }

    /** Loads the image at the given path and puts it into the selected piece. */
    public void loadImageFromPath(String path) {
        // The task shows the loading overlay, reads and downsizes the file, then replaces the
        // handling piece's image.
        new LoadImageTask().execute(path);
    }

    // =====================================================================
    // Navigation and controls
    // =====================================================================

    /** Binds all click listeners after the views have been found. */
    public void bindListeners() {
        // Piece selection and deselection switch the bottom panel between the tool strip and the
        // piece controls.
        puzzleView.setOnPieceSelectedListener((piece, index) -> onPieceSelected(piece, index));
        puzzleView.setOnPieceUnSelectedListener(() -> onPieceUnselected());
        // Posted so loading starts after the view is attached. screenWidth, which sizes the
        // requests, was set in initViews before this runs.
        puzzleView.post(this::loadPieceImages);

        // Wire close / save buttons for each control panel
        findViewById(R.id.imgCloseLayout).setOnClickListener(clickListener);
        findViewById(R.id.imgSaveLayout).setOnClickListener(clickListener);
        findViewById(R.id.imgCloseSticker).setOnClickListener(clickListener);
        findViewById(R.id.imgCloseFilter).setOnClickListener(clickListener);
        findViewById(R.id.imgCloseBackground).setOnClickListener(clickListener);
        findViewById(R.id.imgSaveSticker).setOnClickListener(clickListener);
        findViewById(R.id.imgCloseText).setOnClickListener(clickListener);
        findViewById(R.id.imgSaveText).setOnClickListener(clickListener);
        findViewById(R.id.imgSaveFilter).setOnClickListener(clickListener);
        findViewById(R.id.imgSaveBackground).setOnClickListener(clickListener);

        // All tab views share clickListener. handleClick tells them apart by view id.
        layoutTab.setOnClickListener(clickListener);
        borderTab.setOnClickListener(clickListener);
        ratioTab.setOnClickListener(clickListener);
        colorTab.setOnClickListener(clickListener);
        gradientTab.setOnClickListener(clickListener);
        blurTab.setOnClickListener(clickListener);

        // The add-text button stays hidden until TEXT mode shows it.
        addTextButton.setVisibility(View.GONE);
        addTextButton.setOnClickListener(view -> onAddTextClick(view));
        doneButton.setOnClickListener(view -> onDonePieceClick(view));
    }

    /** Returns (and creates if needed) the callback that hides the sticker picker fragment. */
    public CategoryFragment.StickerSelectListener getStickerCallback() {
        // Created on first use and reused, so the same listener instance is set on the fragment
        // every time it is shown.
        if (stickerFragmentListener == null) {
            stickerFragmentListener = () -> hideStickerFragment();
        }
        return stickerFragmentListener;
    }

    /**
     * Handles the system back button differently depending on which edit mode is active.
     * Most modes restore the previous state before returning to [EditMode.NONE].
     */
    @Override
    public void onBackPressed() {
        // currentMode is null only after onDiscardConfirmed, which also calls finish.
        if (currentMode == null) {
            super.onBackPressed();
            return;
        }

        try {
            // Any exception from the branches below is caught and printed, so a failed restore
            // leaves the screen in whatever partial state it reached.
            switch (currentMode) {

                // Reverts the layout, padding, radian and aspect ratio to the values saved on
                // entry, or at the last layout save, then relocks the view.
                case LAYOUT, BORDER, RATIO:
                    slideDown(layoutControl);
                    slideUp(toolsList);
                    showSaveControl();
                    applyPuzzleConstraints();
                    puzzleView.updateLayout(savedLayout);
                    puzzleView.setPiecePadding(savedPiecePadding);
                    puzzleView.setPieceRadian(savedPieceRadian);
                    currentMode = EditMode.NONE;

                    // Restore the aspect ratio that was active before this mode
                    Point screenSize = new Point();
                    getWindowManager().getDefaultDisplay().getSize(screenSize);
                    // applyAspectRatio resizes and re-centres the view for the saved ratio; the
                    // following setAspectRatio repeats the call applyAspectRatio ends with.
                    applyAspectRatio(aspectRatio);
                    puzzleView.setAspectRatio(aspectRatio);
                    puzzleView.setLocked(true);
                    puzzleView.setTouchEnable(true);
                    break;

                case FILTER:
                    slideUp(toolsList);
                    slideDown(filterControl);
                    puzzleView.setLocked(true);
                    puzzleView.setTouchEnable(true);
                    // Restore each piece to its pre-filter state
                    for (int i = 0; i < originalPieceDrawables.size(); i++) {
                        // Puts back the drawables captured on FILTER entry, by index. This assumes
                        // the piece count has not changed since then.
                        puzzleView.getPuzzlePieces().get(i).setDrawable(originalPieceDrawables.get(i));
                    }
                    puzzleView.invalidate();
                    showSaveControl();
                    currentMode = EditMode.NONE;
                    break;

                case STICKER:
                    // If the sticker fragment is open, dismiss it; otherwise ask to discard
                    if (stickerFragment != null && stickerFragment.isVisible()) {
                        // With the picker visible, back leaves sticker mode and keeps the stickers
                        // placed so far.
                        stickerFragment.goBack();
                        slideDown(stickerControl);
                        slideUp(toolsList);
                        showSaveControl();
                        puzzleView.setLocked(true);
                        puzzleView.setTouchEnable(true);
                        currentMode = EditMode.NONE;
                    } else {
                        // With the picker hidden, back asks whether to discard the whole collage
                        // rather than leaving sticker mode.
                        confirmDiscard();
                    }
                    break;

                case TEXT:
                    // Leaving text mode with back removes the stickers added since text mode was
                    // entered.
                    if (!puzzleView.getStickers().isEmpty()) {
                        // The isEmpty check skips the retainAll when there is nothing to compare
                        // against stickersBeforeText.
                        puzzleView.getStickers().retainAll(stickersBeforeText);
                        puzzleView.setHandlingSticker(null);
                    }
                    slideDown(textControl);
                    addTextButton.setVisibility(View.GONE);
                    puzzleView.setHandlingSticker(null);
                    slideUp(toolsList);
                    showSaveControl();
                    puzzleView.setLocked(true);
                    currentMode = EditMode.NONE;
                    puzzleView.setTouchEnable(true);
                    break;

                case BACKGROUND:
                    slideUp(toolsList);
                    slideDown(backgroundControl);
                    puzzleView.setLocked(true);
                    puzzleView.setTouchEnable(true);

                    // Restore whichever background was active before entering this mode
                    if (backgroundState.isColor) {
                        // Mirrors the three background modes: 0 colour, 2 blurred image, 1
                        // resource or drawable. This undoes any swatch picked since BACKGROUND
                        // mode was entered.
                        puzzleView.setBackgroundResourceMode(0);
                        puzzleView.setBackgroundColor(backgroundState.color);
                    } else if (backgroundState.isImage) {
                        puzzleView.setBackgroundResourceMode(2);
                        puzzleView.setBackground(backgroundState.drawable);
                    } else {
                        puzzleView.setBackgroundResourceMode(1);
                        // A null drawable means the resource id kept in color is applied instead.
                        if (backgroundState.drawable == null) {
                            puzzleView.setBackgroundResource(backgroundState.color);
                        } else {
                            puzzleView.setBackground(backgroundState.drawable);
                        }
                    }
                    showSaveControl();
                    applyPuzzleConstraints();
                    currentMode = EditMode.NONE;
                    break;

                // Matches onDonePieceClick: the bottom margin returns to 0 and the handling and
                // previous handling pieces are cleared.
                case PIECE:
                    slideDown(pieceControlList);
                    slideUp(toolsList);
                    showSaveControl();
                    doneLayout.setVisibility(View.GONE);

                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)
                            pieceControlList.getLayoutParams();
                    // onPieceSelected raised the piece list by 10dp; this resets that margin.
                    lp.bottomMargin = 0;
                    pieceControlList.setLayoutParams(lp);

                    // Deselect the handling piece before leaving this mode
                    currentMode = EditMode.NONE;
                    puzzleView.setHandlingPiece(null);
                    puzzleView.setPreviousHandlingPiece(null);
                    puzzleView.invalidate();
                    currentMode = EditMode.NONE;
                    break;

                // With no panel open, back asks before discarding the collage and finishing.
                case NONE:
                    // Nothing selected — prompt discard before leaving
                    confirmDiscard();
                    break;

                default:
                    super.onBackPressed();
                    break;
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so back never crashes the screen.
            e.printStackTrace();
        }
    }

    // =====================================================================
    // Lifecycle
    // =====================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views by id.
        setContentView(R.layout.puzzle_layout);

        // On releases before Android O the window is told not to resize or pan for the soft
        // keyboard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // Order matters: initViews finds the views and reads imagePaths, which bindListeners,
        // setupLists and setupStickers then use.
        initViews();
        bindListeners();
        setupLists();
        setupStickers();
        // Starts with touches enabled and the overlay hidden.
        setLoading(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity checks stop a newer activity's static reference from being cleared by this
        // one's destruction.
        if (instance == this) instance = null;
        if (activeInstance == this) activeInstance = null;
        try {
            // release runs inside a try so a failure there cannot break destruction.
            puzzleView.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** Runs the selected filter on each puzzle piece in a background task. */
    @Override
    public void onFilterApply(String filterName) {
        // Filters every piece from the drawables captured on FILTER entry, then installs the
        // results.
        new ApplyFilterTask().execute(filterName);
    }

    /** Replaces the selected piece's image with the received bitmap. */
    @Override
    public void onBitmapReceived(Bitmap bitmap) {
        puzzleView.replace(bitmap, "");
    }

    /**
     * Runs one filter over every piece's original drawable. Results are matched to pieces by index
     * in onPostExecute.
     */
    public class ApplyFilterTask extends AsyncTask<String, List<Bitmap>, List<Bitmap>> {

        @Override public void onPreExecute() {
            setLoading(true);
        }

        @Override
        public List<Bitmap> doInBackground(String... params) {
            List<Bitmap> filtered = new ArrayList<>();
            // Each drawable must be a BitmapDrawable; the filter name chosen in the list is
            // params[0].
            for (Drawable d : originalPieceDrawables) {
                filtered.add(BitmapTools.applyFilter(((BitmapDrawable) d).getBitmap(), params[0]));
            }
            return filtered;
        }

        @Override
        public void onPostExecute(List<Bitmap> results) {
            // Each result becomes an anti-aliased, filtered BitmapDrawable for the piece at the
            // same index, so an image scaled into a piece is smoothed.
            for (int i = 0; i < results.size(); i++) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), results.get(i));
                drawable.setAntiAlias(true);
                drawable.setFilterBitmap(true);
                puzzleView.getPuzzlePieces().get(i).setDrawable(drawable);
            }
            puzzleView.invalidate();
            // The overlay is cleared after the pieces are replaced and redrawn.
            setLoading(false);
        }
    }

    /**
     * Builds filter previews for the handling piece and opens ThumbnailDialog with them.
     */
    public class PieceThumbnailTask extends AsyncTask<Void, List<Bitmap>, List<Bitmap>> {

        @Override public void onPreExecute() {
            setLoading(true);
        }

        @Override
        @SuppressLint("WrongThread")
        public List<Bitmap> doInBackground(Void... params) {
            // Reads the view's handling piece from the background thread, which the WrongThread
            // suppression allows. A 100x100 centre-cropped thumbnail keeps preview work small.
            Bitmap source = ((BitmapDrawable) puzzleView.getHandlingPiece().getDrawable()).getBitmap();
            return BitmapTools.createFilterPreviews(ThumbnailUtils.extractThumbnail(source, 100, 100));
        }

        @Override
        public void onPostExecute(List<Bitmap> variants) {
            setLoading(false);
            // Checks the handling piece again because it may have been deselected while previews
            // were built. The dialog then gets the full-size bitmap and the previews.
            if (puzzleView.getHandlingPiece() != null) {
                Bitmap thumbnail = ((BitmapDrawable) puzzleView.getHandlingPiece().getDrawable()).getBitmap();
                ThumbnailDialog.show(CollageViewActivity.this, CollageViewActivity.this, thumbnail, variants);
            }
        }
    }

    /**
     * Builds FILTER mode's preview list from the first piece, then opens the filter panel.
     */
    public class FilterThumbnailTask extends AsyncTask<Void, Void, Void> {

        @Override public void onPreExecute() {
            setLoading(true);
        }

        @Override
        @SuppressLint("WrongThread")
        public Void doInBackground(Void... params) {
            // Cleared first so previews from an earlier FILTER entry are not kept.
            filterBitmaps.clear();
            List<Bitmap> variants = BitmapTools.createFilterPreviews(
                    ThumbnailUtils.extractThumbnail(
                            ((BitmapDrawable) puzzleView.getPuzzlePieces().get(0).getDrawable()).getBitmap(),
                            100, 100));
            filterBitmaps.addAll(variants);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The adapter gets a copy of filterBitmaps plus the filter names, so the list's items
            // pair up with BitmapTools.filterNames by position.
            getFilterList(CollageViewActivity.this).setAdapter(
                    new FilterAdapter(new ArrayList<>(filterBitmaps), CollageViewActivity.this,
                            getApplicationContext(), Arrays.asList(BitmapTools.filterNames)));
            slideDown(toolsList);
            slideUp(filterControl);
            setLoading(false);
            // The panel slides in only after previews exist, while the save control was already
            // hidden by onModeSelected.
            puzzleView.setLocked(false);
            puzzleView.setTouchEnable(false);
        }
    }

    /**
     * Imports one photo for the handling piece: decode, rotate by EXIF, cap the size, replace.
     */
    public class LoadImageTask extends AsyncTask<String, Bitmap, Bitmap> {

        @Override public void onPreExecute() {
            setLoading(true);
        }

        @Override
        public Bitmap doInBackground(String... params) {
            try {
                // The same file Uri is read twice, once for the pixels and once for the EXIF tags,
                // since the decode does not apply orientation.
                Uri uri = Uri.fromFile(new File(params[0]));
                Bitmap original = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                // Apply the EXIF rotation before any scaling operations
                ExifInterface exif;
                // The stream is closed by try-with-resources as soon as the tags are read.
                try (InputStream exifStream = getContentResolver().openInputStream(uri)) {
                    exif = new ExifInterface(exifStream);
                }
                original = BitmapUtils.rotateByOrientation(original,
                        exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL));

                // Downscale to MAX_IMPORTED_IMAGE_SIZE on the longest side
                float w = (original != null) ? original.getWidth()  : 0;
                float h = (original != null) ? original.getHeight() : 0;
                // Capped by the longer side: 4000x3000 gives scale max(3.125, 2.34) = 3.125 and a
                // 1280x960 result. A 1000x800 photo gives 0.78 and is returned unscaled.
                float scale = Math.max(w / MAX_IMPORTED_IMAGE_SIZE,
                        h / MAX_IMPORTED_IMAGE_SIZE);
                if (scale > 1.0f) {
                    return Bitmap.createScaledBitmap(original,
                            (int) (w / scale), (int) (h / scale), false);
                }
                return original;

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure (missing file, unreadable image or tags) returns null, which
                // onPostExecute reports with a toast.
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            setLoading(false);
            // A photo that could not be read leaves the piece as it was.
            if (bitmap == null) {
                Toast.makeText(CollageViewActivity.this, R.string.import_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a successfully read photo replaces the handling piece.
            puzzleView.replace(bitmap, "");
        }
    }

    /**
     * Merges the rendered collage with the overlay bitmap, writes it, scans it and opens the share
     * screen.
     */
    public class SaveCollageTask extends AsyncTask<Bitmap, String, String> {

        @Override
        public void onPreExecute() {
            setLoading(true);
        }

        @Override
        public String doInBackground(Bitmap... params) {
            // Expects exactly two bitmaps, as onSaveClick passes them: the rendered collage first,
            // then the overlay.
            Bitmap collage = params[0];
            Bitmap overlay = params[1];

            // ARGB_8888 keeps the overlay's transparency. The overlay is stretched to the
            // collage's size by drawing it into the same destination rectangle.
            Bitmap finalBitmap = Bitmap.createBitmap(
                    collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawBitmap(collage, null,
                    new RectF(0, 0, collage.getWidth(), collage.getHeight()), null);
            canvas.drawBitmap(overlay, null,
                    new RectF(0, 0, collage.getWidth(), collage.getHeight()), null);

            // Both inputs are recycled once drawn, so they must not be used by the caller after
            // execute.
            if (!collage.isRecycled()) collage.recycle();
            if (!overlay.isRecycled()) overlay.recycle();

            // CollageExporter.save returns the written file or null.
            File saved = CollageExporter.save(finalBitmap, CollageViewActivity.this);
            // savedFile is written before the null check, so it is also cleared to null when
            // saving fails.
            ClickCounter.savedFile = saved;
            if (saved == null) return null;

            try {
                // Asks the media scanner to index the new file. The completion callback does
                // nothing, so the path is returned without waiting for the scan.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{saved.getAbsolutePath()}, null,
                        (path, uri) -> { /* media scan complete */ });
                return saved.getAbsolutePath();
            } catch (Exception e) {
                return null;
            } finally {
                // The merged bitmap is recycled once the file is written and the scan is
                // requested.
                if (!finalBitmap.isRecycled()) finalBitmap.recycle();
            }
        }

        @Override
        public void onPostExecute(String savedPath) {
            setLoading(false);
            // savedPath is null when saving or scanning failed. The share screen is then not
            // started and the failure is shown.
            if (savedPath == null) {
                Toast.makeText(CollageViewActivity.this, R.string.sdcard_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Decodes the saved file back into EditorState.background before the share screen
            // starts, so that screen can read it.
            EditorState.background = BitmapFactory.decodeFile(savedPath);
            Intent share = new Intent(CollageViewActivity.this, SaveAndShareActivity.class);
            share.putExtra("path", savedPath);
            startActivity(share);
        }
    }

    // =====================================================================
    // Control panel initialisation
    // =====================================================================

    /** Finds all views, sets up the control panels and the puzzle layout for the intent's images. */
    public void initViews() {
        // The editor name is recorded in shared AppState before anything else.
        AppState.currentEditor = "XYZ";
        activeInstance = this;
        stickerContainer = findViewById(R.id.sticker_grid_fragment_container);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Used as the request size for piece images and, through the square layout below, as the
        // collage's starting side.
        screenWidth = dm.widthPixels;

        // The exit button behaves like the back button.
        findViewById(R.id.exitEditMode).setOnClickListener(v -> onExitClick(v));

        doneLayout = findViewById(R.id.done_framlayout);
        doneButton = findViewById(R.id.done_gone);
        loadingView = findViewById(R.id.loadingView);
        puzzleView = findViewById(R.id.puzzle_view);
        wrapPuzzleView = findViewById(R.id.wrapPuzzleView);
        filterControl = findViewById(R.id.filterLayout1);
        filterList = findViewById(R.id.rvFilterView);
        toolsList = findViewById(R.id.rvConstraintTools);
        toolsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toolsList.setAdapter(toolsAdapter);
        pieceControlList = findViewById(R.id.rvPieceControl);
        pieceControlList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pieceControlList.setAdapter(pieceAdapter);
        borderSeekBar = findViewById(R.id.sk_border);
        borderSeekBar.setOnSeekBarChangeListener(seekBarListener);
        radiusSeekBar = findViewById(R.id.sk_border_radius);
        radiusSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // The extra must be present; its size decides which layouts are offered and the first
        // layout is used to start.
        imagePaths = getIntent().getStringArrayListExtra("KEY_DATA_RESULT");
        savedLayout = PuzzleLayouts.forPieceCount(imagePaths.size()).get(0);
        puzzleView.setPuzzleLayout(savedLayout);
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setLineSize(4);
        // Starting padding 6 and radian 15; showBorderTab later copies these into the seek bars as
        // ints.
        puzzleView.setPiecePadding(6.0f);
        puzzleView.setPieceRadian(15.0f);
        puzzleView.setLineColor(ContextCompat.getColor(this, R.color.white));
        puzzleView.setSelectedLineColor(ContextCompat.getColor(this, R.color.colorAccent));
        puzzleView.setHandleBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        puzzleView.setAnimateDuration(300);

        saveControl = findViewById(R.id.saveControl);
        layoutControl = findViewById(R.id.changeLayoutLayout);
        borderControl = findViewById(R.id.change_border);
        layoutTab = findViewById(R.id.tv_change_layout);
        borderTab = findViewById(R.id.tv_change_border);
        ratioTab = findViewById(R.id.tv_change_ratio);
        colorTab = findViewById(R.id.tv_color);
        gradientTab = findViewById(R.id.tv_radian);
        blurTab = findViewById(R.id.tv_blur);
        layoutList = findViewById(R.id.puzzleList);
        backgroundControl = findViewById(R.id.changeBackgroundLayout);
        ratioList = findViewById(R.id.radioLayout);
        textControl = findViewById(R.id.textControl);
        addTextButton = findViewById(R.id.addNewText);
        stickerControl = findViewById(R.id.stickerLayout);
        findViewById(R.id.save).setOnClickListener(v -> onSaveClick(v));
        puzzleLayoutRoot = findViewById(R.id.puzzle_layout);

        // Start controls invisible; slide them off-screen once the layout is ready
        layoutControl.setAlpha(0.0f);
        stickerControl.setAlpha(0.0f);
        textControl.setAlpha(0.0f);
        filterControl.setAlpha(0.0f);
        backgroundControl.setAlpha(0.0f);
        pieceControlList.setAlpha(0.0f);

        // Panels start transparent and are slid off-screen once the root has been laid out.
        // slideDown uses the view's height, which is 0 before layout, so posting is needed.
        puzzleLayoutRoot.post(this::slideDownControls);
        // After one second the panels are made opaque again, by which time they have been moved
        // out of sight.
        new Handler().postDelayed(this::showControls, 1000L);

        KeyboardHeightTracker.update(getApplicationContext(), 0);
        // The starting background state is built for white, with true as the third argument.
        backgroundState = new ColorAdapter.Selection(Color.parseColor("#ffffff"), "", true);

        colorList = findViewById(R.id.colorList);
        colorList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        colorList.setHasFixedSize(true);
        colorList.setAdapter(new ColorAdapter(getApplicationContext(), this));

        gradientList = findViewById(R.id.radianList);
        gradientList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        gradientList.setHasFixedSize(true);
        // The gradient list uses the same adapter type, created with an extra true argument.
        gradientList.setAdapter(new ColorAdapter(getApplicationContext(), this, true));

        backgroundList = findViewById(R.id.backgroundList);
        backgroundList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        // The background list gets its adapter later, in showBlurTab, built from the current piece
        // images.
        backgroundList.setHasFixedSize(true);

        // Size the puzzle view to a square matching the screen width
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        ConstraintLayout.LayoutParams puzzleLp =
                (ConstraintLayout.LayoutParams) puzzleView.getLayoutParams();
        // The puzzle view starts as a square as wide as the screen, matching the 1:1 aspect ratio
        // set next.
        puzzleLp.width = puzzleLp.height = screenSize.x;
        puzzleView.setLayoutParams(puzzleLp);
        aspectRatio = new AspectRatio(1, 1);
        puzzleView.setAspectRatio(new AspectRatio(1, 1));
        currentMode = EditMode.NONE;

        // Lets the filter library load image assets through imageLoadCallback.
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback, null);
        // Set last, so getInstance returns a fully initialised activity.
        instance = this;
    }

    /** Slides all control panels off-screen. */
    private void slideDownControls() {
        // Each panel moves down by its own height, out of sight below its place.
        slideDown(layoutControl);
        slideDown(stickerControl);
        slideDown(textControl);
        slideDown(backgroundControl);
        slideDown(filterControl);
        slideDown(pieceControlList);
    }

    /** Makes all control panels visible again. */
    private void showControls() {
        // Restores opacity after the initial slide-down, reversing the alpha set in initViews.
        layoutControl.setAlpha(1.0f);
        stickerControl.setAlpha(1.0f);
        textControl.setAlpha(1.0f);
        filterControl.setAlpha(1.0f);
        backgroundControl.setAlpha(1.0f);
        pieceControlList.setAlpha(1.0f);
    }

    // =====================================================================
    // Background tab helpers
    // =====================================================================

    @SuppressLint("NotifyDataSetChanged")
    public void showColorTab() {
        // Scrolling to the start and clearing the selection index means no swatch appears chosen
        // when the tab opens.
        colorList.setVisibility(View.VISIBLE);
        colorTab.setBackgroundResource(R.drawable.border_bottom);
        colorTab.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        colorList.scrollToPosition(0);
        ((ColorAdapter) colorList.getAdapter()).setSelectedIndex(-1);
        colorList.getAdapter().notifyDataSetChanged();

        gradientList.setVisibility(View.GONE);
        gradientTab.setBackgroundResource(0);
        gradientTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));

        backgroundList.setVisibility(View.GONE);
        blurTab.setBackgroundResource(0);
        blurTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void showGradientTab() {
        // Same pattern as showColorTab for the gradient list.
        gradientList.setVisibility(View.VISIBLE);
        gradientTab.setBackgroundResource(R.drawable.border_bottom);
        gradientTab.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        gradientList.scrollToPosition(0);
        ((ColorAdapter) gradientList.getAdapter()).setSelectedIndex(-1);
        gradientList.getAdapter().notifyDataSetChanged();

        colorList.setVisibility(View.GONE);
        colorTab.setBackgroundResource(0);
        colorTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));

        backgroundList.setVisibility(View.GONE);
        blurTab.setBackgroundResource(0);
        blurTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
    }

    /**
     * Shows the blur tab, listing the image of every puzzle piece as a background choice.
     */
    public void showBlurTab() {
        // The piece drawables are collected fresh on every call, so the list always reflects the
        // pieces' current images.
        List<Drawable> pieceDrawables = new ArrayList<>();
        for (PuzzlePiece piece : puzzleView.getPuzzlePieces()) {
            pieceDrawables.add(piece.getDrawable());
        }
        // A new adapter replaces any earlier one on the background list each time the blur tab
        // opens.
        ColorAdapter photoAdapter = new ColorAdapter(getApplicationContext(), this, pieceDrawables);
        photoAdapter.setSelectedIndex(-1); // Nothing pre-selected
        backgroundList.setAdapter(photoAdapter);
        backgroundList.setVisibility(View.VISIBLE);
        blurTab.setBackgroundResource(R.drawable.border_bottom);
        blurTab.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));

        gradientList.setVisibility(View.GONE);
        gradientTab.setBackgroundResource(0);
        gradientTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));

        colorList.setVisibility(View.GONE);
        colorTab.setBackgroundResource(0);
        colorTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
    }

    // =====================================================================
    // Layout / border / ratio tab helpers
    // =====================================================================

    public void showLayoutTab() {
        // Shows the layout list and dims the border and ratio tabs.
        layoutList.setVisibility(View.VISIBLE);
        layoutTab.setBackgroundResource(R.drawable.border_bottom);
        layoutTab.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));

        borderControl.setVisibility(View.GONE);
        borderTab.setBackgroundResource(0);
        borderTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));

        ratioList.setVisibility(View.GONE);
        ratioTab.setBackgroundResource(0);
        ratioTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
    }

    @Override
    public void handleMenuAction(EditMode action) {
        // Actions from the piece control list, applied to the selected piece.
        switch (action) {

            // Builds previews for the selected piece off the main thread, then shows
            // ThumbnailDialog.
            case FILTER -> new PieceThumbnailTask().execute();

            case REPLACE -> {
                // Sets the shared mode value to 6 before launching the single-photo picker with
                // camera and preview or gif options off.
                ClickCounter.mode = 6;
                ToolLauncher.Builder builder = ToolLauncher.newBuilder();
                builder.setMaxCount(1);
                builder.setShowCamera(false);
                builder.setPreviewAndGifEnabled(false);
                builder.start(this);
            }

            // The flip and rotate cases act on the view directly; ROTATE turns by 90 degrees per
            // tap.
            case FLIP_VERTICAL -> puzzleView.flipVertically();

            case FLIP_HORIZONTAL -> puzzleView.flipHorizontally();

            case ROTATE -> puzzleView.rotate(90.0f);

            case EDIT -> {
                // The handling piece's drawable must be a BitmapDrawable; CropDialog receives its
                // bitmap and reports back through this activity's callback.
                Bitmap pieceBitmap = ((BitmapDrawable) puzzleView.getHandlingPiece().getDrawable()).getBitmap();
                CropDialog.show(this, this, pieceBitmap);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onModeSelected(EditMode mode) {
        // Set before the switch so onBackPressed knows which panel to undo even if a branch below
        // fails.
        currentMode = mode;
        switch (mode) {

            case LAYOUT:
                // Snapshot used by onBackPressed to revert the layout, ratio, radian and padding.
                savedLayout = puzzleView.getPuzzleLayout();
                aspectRatio = puzzleView.getAspectRatio();
                savedPieceRadian = puzzleView.getPieceRadian();
                savedPiecePadding = puzzleView.getPiecePadding();

                // Clear any highlighted layout and ratio
                layoutList.scrollToPosition(0);
                ((LayoutAdapter) layoutList.getAdapter()).setSelectedIndex(-1);
                layoutList.getAdapter().notifyDataSetChanged();
                // Clearing the highlighted layout and ratio means neither list shows an earlier
                // pick as current.
                ratioList.scrollToPosition(0);
                ((AspectRatioAdapter) ratioList.getAdapter()).setSelectedIndex(-1);
                ratioList.getAdapter().notifyDataSetChanged();

                showLayoutTab();
                hideSaveControl();
                // The layout panel replaces the tool strip, and constrainToView pins the puzzle
                // wrapper above the panel.
                slideUp(layoutControl);
                slideDown(toolsList);
                constrainToView(layoutControl);
                // Locks stay off and touches disabled while the panel is open; closing the panel
                // restores them.
                puzzleView.setLocked(false);
                puzzleView.setTouchEnable(false);
                break;

            case BORDER:
                savedLayout = puzzleView.getPuzzleLayout();
                aspectRatio = puzzleView.getAspectRatio();
                savedPieceRadian = puzzleView.getPieceRadian();
                savedPiecePadding = puzzleView.getPiecePadding();

                layoutList.scrollToPosition(0);
                ((LayoutAdapter) layoutList.getAdapter()).setSelectedIndex(-1);
                layoutList.getAdapter().notifyDataSetChanged();
                ratioList.scrollToPosition(0);
                ((AspectRatioAdapter) ratioList.getAdapter()).setSelectedIndex(-1);
                ratioList.getAdapter().notifyDataSetChanged();

                showBorderTab();
                hideSaveControl();
                slideUp(layoutControl);
                slideDown(toolsList);
                constrainToView(layoutControl);
                puzzleView.setLocked(false);
                puzzleView.setTouchEnable(false);
                break;

            case RATIO:
                savedLayout = puzzleView.getPuzzleLayout();
                aspectRatio = puzzleView.getAspectRatio();
                savedPieceRadian = puzzleView.getPieceRadian();
                savedPiecePadding = puzzleView.getPiecePadding();

                layoutList.scrollToPosition(0);
                ((LayoutAdapter) layoutList.getAdapter()).setSelectedIndex(-1);
                layoutList.getAdapter().notifyDataSetChanged();
                ratioList.scrollToPosition(0);
                ((AspectRatioAdapter) ratioList.getAdapter()).setSelectedIndex(-1);
                ratioList.getAdapter().notifyDataSetChanged();

                showRatioTab();
                hideSaveControl();
                slideUp(layoutControl);
                slideDown(toolsList);
                constrainToView(layoutControl);
                puzzleView.setLocked(false);
                puzzleView.setTouchEnable(false);
                break;

            case FILTER:
                // Snapshot the pieces' current drawables on each entry so filters can be undone
                originalPieceDrawables.clear();
                // Drawables are recorded before the preview task runs, so a back press can restore
                // them.
                for (PuzzlePiece piece : puzzleView.getPuzzlePieces()) {
                    originalPieceDrawables.add(piece.getDrawable());
                }
                // The filter panel opens from this task's onPostExecute once the previews are
                // ready.
                new FilterThumbnailTask().execute();
                hideSaveControl();
                break;

            case STICKER:
                // The sticker picker opens and the layout snapshot is taken, though sticker back
                // does not restore it.
                slideDown(toolsList);
                showStickerFragment();
                puzzleView.setLocked(false);
                puzzleView.setTouchEnable(false);
                savedLayout = puzzleView.getPuzzleLayout();
                aspectRatio = puzzleView.getAspectRatio();
                savedPieceRadian = puzzleView.getPieceRadian();
                savedPiecePadding = puzzleView.getPiecePadding();
                layoutList.scrollToPosition(0);
                slideUp(stickerControl);
                stickerContainer.setVisibility(View.VISIBLE);
                break;

            case TEXT:
                // Copied into a separate list so the snapshot holds exactly the stickers present
                // at entry.
                stickersBeforeText.clear();
                stickersBeforeText.addAll(puzzleView.getStickers());
                puzzleView.setTouchEnable(false);
                hideSaveControl();
                puzzleView.setLocked(false);
                // The editor opens at once on entry; the add-text button shown below lets further
                // texts be added.
                showTextEditor();
                slideDown(toolsList);
                slideUp(textControl);
                addTextButton.setVisibility(View.VISIBLE);
                break;

            case BACKGROUND:
                // The colour tab opens first, and the panel pins the puzzle wrapper above itself.
                puzzleView.setLocked(false);
                puzzleView.setTouchEnable(false);
                hideSaveControl();
                showColorTab();
                slideDown(toolsList);
                slideUp(backgroundControl);
                constrainToView(backgroundControl);

                // Snapshot the current background so it can be restored on cancel
                if (puzzleView.getBackgroundResourceMode() == 0) {
                    // Mode 0 backgrounds come from setBackgroundColor, so the cast to
                    // ColorDrawable holds for them.
                    backgroundState.isColor = true;
                    backgroundState.isImage = false;
                    backgroundState.color = ((ColorDrawable) puzzleView.getBackground()).getColor();
                } else if (puzzleView.getBackgroundResourceMode() != 2) {
                    if (puzzleView.getBackground() instanceof ColorDrawable) {
                        backgroundState.isImage = false;
                        backgroundState.isColor = false;
                        backgroundState.drawable = puzzleView.getBackground();
                    } else if (puzzleView.getBackground() instanceof GradientDrawable) {
                        backgroundState.isImage = false;
                        backgroundState.isColor = false;
                        backgroundState.drawable = puzzleView.getBackground();
                    }
                } else {
                    // Mode 2 is the blurred photo background, kept as a drawable.
                    backgroundState.isImage = true;
                    backgroundState.isColor = false;
                    backgroundState.drawable = puzzleView.getBackground();
                }
                break;
        }
    }

    public void showStickerFragment() {
        // Finds an earlier fragment by its tag so it is reused instead of being added twice.
        FragmentManager fragmentManager = getSupportFragmentManager();
        stickerFragment = (CategoryFragment) fragmentManager.findFragmentByTag("mytag");

        // The first time, a new fragment is created with its arguments and added to the back
        // stack. Later calls only show the existing one.
        if (stickerFragment == null) {
            stickerFragment = new CategoryFragment();
            Bundle args = new Bundle();
            args.putString("tabposition", String.valueOf(0));
            args.putString("hex", "no");
            stickerFragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.sticker_grid_fragment_container, stickerFragment, "mytag");
            transaction.addToBackStack(null); // back-stack entry
            transaction.commit();
            stickerFragment.setListener(getStickerCallback());
        } else {
            // The listener is set again on every show, so the reused fragment reports to this
            // activity.
            stickerFragment.setListener(getStickerCallback());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(stickerFragment);
            transaction.commit();
        }
    }

    // =====================================================================
    // Aspect ratio
    // =====================================================================

    /**
     * Calculates the view dimensions for the given aspect ratio, clamped to fit
     * inside the wrapper layout's bounds.
     *
     * @return int[]{width, height} in pixels
     */
    public final int[] computeSize(AspectRatio ratio, Point screenSize) {
        // The wrapper's height is the limit on the tall side. It is 0 before layout, which would
        // give a zero-size result.
        int wrapHeight = wrapPuzzleView.getHeight();
        int resultW, resultH;

        // Tall ratios try the full wrapper height; others try the full screen width. Either falls
        // back to the other limit when it doesn't fit.
        if (ratio.getHeight() > ratio.getWidth()) {
            // Try the full wrapper height first, else fall back to the screen width
            resultW = (int) (ratio.getRatio() * wrapHeight);
            // Example: ratio value 0.8 and wrapper height 1000 gives a width of 800; on a
            // 1080-wide screen 800 < 1080, so the size is 800x1000.
            if (resultW < screenSize.x) {
                resultH = wrapHeight;
            } else {
                resultW = screenSize.x;
                resultH = (int) (resultW / ratio.getRatio());
            }
        } else {
            // Try the full screen width first, else fall back to the wrapper height
            resultH = (int) (screenSize.x / ratio.getRatio());
            // Example: ratio value 1.0 on a 1080-wide screen gives a height of 1080; with a
            // 900-high wrapper it is clamped to 900x900.
            if (resultH > wrapHeight) {
                resultH = wrapHeight;
                resultW = (int) (resultH * ratio.getRatio());
            } else {
                resultW = screenSize.x;
            }
        }
        return new int[]{resultW, resultH};
    }

    // =====================================================================
    // Toolbar buttons
    // =====================================================================

    private void onExitClick(View view) {
        // Exit runs the same mode-dependent back logic as the system back button.
        ClickCounter.count++;
        onBackPressed();
    }

    private void onSaveClick(View view) {
        ClickCounter.count++;
        // Saving proceeds only when Permissions.check returns true. Before saving, the sticker
        // panel closes and the view returns to its locked, touchable state.
        if (Permissions.check(this)) {
            puzzleView.setHandlingSticker(null);
            slideDown(stickerControl);
            slideUp(toolsList);
            showSaveControl();
            puzzleView.setLocked(true);
            puzzleView.setTouchEnable(true);
            currentMode = EditMode.NONE;
            stickerContainer.setVisibility(View.GONE);
            // Rendering happens on the main thread here; only the merge, write and scan run in
            // SaveCollageTask.
            new SaveCollageTask().execute(
                    CollageExporter.render(puzzleView, MAX_COLLAGE_SIZE_PX),
                    puzzleView.createOverlayBitmap());
        }
    }

    // =====================================================================
    // Puzzle sizing and constraints
    // =====================================================================

    /**
     * Resizes the puzzle view to [aspectRatio] and centres it inside the wrapper.
     */
    @Override
    public void applyAspectRatio(AspectRatio aspectRatio) {
        // The screen size gives computeSize its width limit.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        int[] size = computeSize(aspectRatio, screenSize);
        // New layout params replace the old ones with the computed size. This is done before
        // cloning, so the ConstraintSet copies the new size too.
        puzzleView.setLayoutParams(new ConstraintLayout.LayoutParams(size[0], size[1]));

        // Connecting all four sides to the wrapper centres the puzzle view inside it.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(wrapPuzzleView);
        constraints.connect(puzzleView.getId(), ConstraintSet.TOP, wrapPuzzleView.getId(), ConstraintSet.TOP, 0);
        constraints.connect(puzzleView.getId(), ConstraintSet.LEFT, wrapPuzzleView.getId(), ConstraintSet.LEFT, 0);
        constraints.connect(puzzleView.getId(), ConstraintSet.BOTTOM, wrapPuzzleView.getId(), ConstraintSet.BOTTOM, 0);
        constraints.connect(puzzleView.getId(), ConstraintSet.RIGHT, wrapPuzzleView.getId(), ConstraintSet.RIGHT, 0);
        constraints.applyTo(wrapPuzzleView);

        // The view stores the ratio after resizing, so later getAspectRatio calls see it.
        puzzleView.setAspectRatio(aspectRatio);
    }

    /** Pins the puzzle wrapper above the given control panel. */
    public final void constrainToView(View panel) {
        // Only the left, right and bottom constraints are replaced; others cloned from the root
        // stay as they were.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(puzzleLayoutRoot);
        constraints.connect(wrapPuzzleView.getId(), ConstraintSet.LEFT, puzzleLayoutRoot.getId(), ConstraintSet.LEFT, 0);
        constraints.connect(wrapPuzzleView.getId(), ConstraintSet.BOTTOM, panel.getId(), ConstraintSet.TOP, 0);
        constraints.connect(wrapPuzzleView.getId(), ConstraintSet.RIGHT, puzzleLayoutRoot.getId(), ConstraintSet.RIGHT, 0);
        constraints.applyTo(puzzleLayoutRoot);
    }

    /** Pins the puzzle wrapper above the main tools strip. */
    public void applyPuzzleConstraints() {
        // Same as constrainToView, with the tool strip as the bottom anchor.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(puzzleLayoutRoot);
        constraints.connect(wrapPuzzleView.getId(), ConstraintSet.LEFT, puzzleLayoutRoot.getId(), ConstraintSet.LEFT, 0);
        constraints.connect(wrapPuzzleView.getId(), ConstraintSet.BOTTOM, toolsList.getId(), ConstraintSet.TOP, 0);
        constraints.connect(wrapPuzzleView.getId(), ConstraintSet.RIGHT, puzzleLayoutRoot.getId(), ConstraintSet.RIGHT, 0);
        constraints.applyTo(puzzleLayoutRoot);
    }

    // =====================================================================
    // UI utilities
    // =====================================================================

    /** Shows or hides the loading overlay, blocking touches while it is shown. */
    public void setLoading(boolean isLoading) {
        // FLAG_NOT_TOUCHABLE keeps the window from taking touches while work runs. Each task sets
        // true in onPreExecute and false in onPostExecute, so calls must come in pairs.
        if (isLoading) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Sets up the layout list and the aspect-ratio list. */
    public void setupLists() {
        // Layouts are offered for the number of selected photos, the same list savedLayout was
        // taken from in initViews.
        List<PuzzleLayout> layouts = PuzzleLayouts.forPieceCount(imagePaths.size());
        LayoutAdapter layoutAdapter = new LayoutAdapter();
        layoutList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        layoutList.setAdapter(layoutAdapter);
        layoutAdapter.setLayoutData(layouts, null);
        layoutAdapter.setCallback(this);

        // The aspect-ratio adapter reports picks to this activity, which applies them through
        // applyAspectRatio.
        AspectRatioAdapter ratioAdapter = new AspectRatioAdapter(true);
        ratioAdapter.setCallback(this);
        ratioList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(ratioAdapter);
    }

    // =====================================================================
    // Sticker / text setup
    // =====================================================================

    /** Configures the sticker icons (remove, zoom, flip, edit, rotate, align). */
    public void setupStickers() {
        // The label and handler passed in decide what the icon does.
        StickerIcon deleteIcon = new StickerIcon(
                ContextCompat.getDrawable(this, R.drawable.close_press), 0, "REMOVE");
        // Each icon pairs a drawable, a position value and a label with a touch handler.
        deleteIcon.setIconEvent(new StickerDeleteTouchHandler());

        StickerIcon zoomIcon = new StickerIcon(
                ContextCompat.getDrawable(this, R.drawable.resize_btn), 3, "ZOOM");
        zoomIcon.setIconEvent(new StickerZoomTouchHandler());

        StickerIcon flipIcon = new StickerIcon(
                ContextCompat.getDrawable(this, R.drawable.flip_btn), 1, "FLIP");
        flipIcon.setIconEvent(new StickerFlipTouchHandler());

        StickerIcon rotateIcon = new StickerIcon(
                ContextCompat.getDrawable(this, R.drawable.ic_rotate_black_18dp), 3, "ROTATE");
        // The zoom handler turns the sticker as well as scaling it.
        rotateIcon.setIconEvent(new StickerZoomTouchHandler());

        StickerIcon editIcon = new StickerIcon(
                ContextCompat.getDrawable(this, R.drawable.edit_btn), 1, "EDIT");
        editIcon.setIconEvent(new StickerEditTouchHandler());

        StickerIcon horizontalAlignIcon = new StickerIcon(
                ContextCompat.getDrawable(this, R.drawable.ic_center_black_18dp), 2, "ALIGN_HORIZONTALLY");
        // StickerView has no align action, so this icon only starts a drag of the sticker.
        horizontalAlignIcon.setIconEvent(new StickerSingleTapHandler());

        // The order in this list is the order handed to the view.
        puzzleView.setIcons(Arrays.asList(
                deleteIcon, zoomIcon, flipIcon, editIcon, rotateIcon, horizontalAlignIcon));
        // setConstrained is turned on before the operation listener is attached.
        puzzleView.setConstrained(true);
        puzzleView.setOnStickerOperationListener(stickerListener);
    }

    // =====================================================================
    // Discard prompt
    // =====================================================================

    public final void confirmDiscard() {
        // The positive button finishes the activity; Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_discard_title)
                .setPositiveButton(R.string.discard, (d, w) -> onDiscardConfirmed(d, w))
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .create()
                .show();
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        // Clearing currentMode first means any back press while finishing goes to the system.
        currentMode = null;
        finish();
    }

    /**
     * Only double taps are acted on; all other sticker events are ignored.
     */
    public final StickerView.OperationListener stickerListener = new StickerView.OperationListener() {

        /** Opens the text editor for a text sticker. */
        @Override
        public void onStickerDoubleTapped(Sticker sticker) {
            if (sticker instanceof TextSticker) {
                // The sticker is hidden and deselected while the editor shows its text. The editor
                // is then driven by a TextEditCallback instead of the add-text callback.
                sticker.setShown(false);
                puzzleView.setHandlingSticker(null);
                textEditor = TextEditor.showForEdit(CollageViewActivity.this,
                        ((TextSticker) sticker).getTextData());
                textEditorCallback = new TextEditCallback(CollageViewActivity.this);
                textEditor.setCallback(textEditorCallback);
            }
        }

        // Unused callbacks — kept for interface compliance
        @Override public void onStickerAdded(Sticker sticker) { /* no-op */ }
        @Override public void onTouchedOutside() { /* no-op */ }
        @Override public void onStickerClicked(Sticker sticker) { /* no-op */ }
        @Override public void onStickerDeleted(Sticker sticker) { /* no-op */ }
        @Override public void onStickerDragFinished(Sticker sticker) { /* no-op */ }
        @Override public void onDragged(float x, float y) { /* no-op */ }
        @Override public void onStickerTouchedDown(Sticker sticker) { /* no-op */ }
        @Override public void onStickerZoomFinished(Sticker sticker) { /* no-op */ }
        @Override public void onZoomed(float x, float y) { /* no-op */ }
        @Override public void onRotated(float x, float y) { /* no-op */ }
        @Override public void onStickerFlipped(Sticker sticker) { /* no-op */ }
    };

    @Override
    public void onStickerSelected() {
        // Builds the sticker from the shared AppState.stickerBitmap, which must be set before the
        // picker reports a selection.
        puzzleView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), AppState.stickerBitmap)));
    }

    private void onDonePieceClick(View view) {
        ClickCounter.count++;
        // Same steps as the PIECE branch of onBackPressed, plus hiding doneLayout.
        slideDown(pieceControlList);
        slideUp(toolsList);
        showSaveControl();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)
                pieceControlList.getLayoutParams();
        lp.bottomMargin = 0;
        pieceControlList.setLayoutParams(lp);

        // Deselect the handling piece
        currentMode = EditMode.NONE;
        // Both the handling and the previous handling piece are cleared so no piece stays
        // highlighted.
        puzzleView.setHandlingPiece(null);
        puzzleView.setPreviousHandlingPiece(null);
        puzzleView.invalidate();
        currentMode = EditMode.NONE;

        doneLayout.setVisibility(View.GONE);
    }

    private void hideStickerFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // stickerFragment must be non-null here; showStickerFragment sets it before this listener
        // can run.
        transaction.hide(stickerFragment);
        transaction.commit();
    }

    private void onAddTextClick(View view) {
        ClickCounter.count++;
        // The current sticker is deselected before a new editor opens.
        puzzleView.setHandlingSticker(null);
        showTextEditor();
    }

    // =====================================================================
    // Piece selection and animation helpers
    // =====================================================================

    /** Shows the per-piece control panel and adjusts its bottom margin. */
    private void onPieceSelected(PuzzlePiece piece, int pieceIndex) {
        // Swaps the tool strip for the piece controls and enters PIECE mode, so back will
        // deselect.
        slideDown(toolsList);
        slideUp(pieceControlList);
        hideSaveControl();
        doneLayout.setVisibility(View.VISIBLE);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)
                pieceControlList.getLayoutParams();
        // Lifts the piece list 10dp above its anchor while it is open; deselection resets this to
        // 0.
        lp.bottomMargin = BitmapUtils.dpToPx(getApplicationContext(), 10);
        pieceControlList.setLayoutParams(lp);
        currentMode = EditMode.PIECE;
    }

    /** Hides the piece control panel and restores the main tools strip. */
    private void onPieceUnselected() {
        // Reverses onPieceSelected and returns to NONE mode.
        slideDown(pieceControlList);
        slideUp(toolsList);
        doneLayout.setVisibility(View.GONE);
        showSaveControl();

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)
                pieceControlList.getLayoutParams();
        lp.bottomMargin = 0;
        pieceControlList.setLayoutParams(lp);
        currentMode = EditMode.NONE;
    }

    /** Applies a translation animation to slide [view] down by its own height. */
    public void slideDown(View view) {
        // Moves from 0 down by the view's current height, so a view not yet laid out (height 0)
        // does not move.
        ObjectAnimator.ofFloat(view, "translationY", 0.0f, view.getHeight()).start();
    }

    /** Applies a translation animation to slide [view] up into place. */
    public void slideUp(View view) {
        // Starts from one height below and ends at the laid-out position.
        ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0.0f).start();
    }

    // =====================================================================
    // Asset loading and save control visibility
    // =====================================================================

    public final CGENativeLibrary.LoadImageCallback imageLoadCallback =
            new CGENativeLibrary.LoadImageCallback() {
        // Opens the named file from the app's assets. An IOException returns null rather than
        // throwing into the native library.
        @Override
        public Bitmap loadImage(String assetPath, Object callerParam) {
            try {
                try (InputStream asset = getAssets().open(assetPath)) {
                    return BitmapFactory.decodeStream(asset);
                }
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void loadImageOK(Bitmap bitmap, Object callerParam) {
            // Recycles the bitmap once the library reports the load finished, unless it is null or
            // already recycled.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    };

    public void showSaveControl() {
        // The save control is shown whenever a panel closes and hidden whenever one opens.
        saveControl.setVisibility(View.VISIBLE);
    }

    public void hideSaveControl() {
        saveControl.setVisibility(View.GONE);
    }

    // =====================================================================
    // Border and ratio tab helpers
    // =====================================================================

    public void showBorderTab() {
        // Shows the border controls and dims the layout and ratio tabs.
        borderControl.setVisibility(View.VISIBLE);
        borderTab.setBackgroundResource(R.drawable.border_bottom);
        borderTab.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));

        layoutList.setVisibility(View.GONE);
        layoutTab.setBackgroundResource(0);
        layoutTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));

        ratioList.setVisibility(View.GONE);
        ratioTab.setBackgroundResource(0);
        ratioTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));

        // Seek bars take int progress, so the current radian and padding are truncated. When the
        // progress changes, seekBarListener writes the truncated value back.
        radiusSeekBar.setProgress((int) puzzleView.getPieceRadian());
        borderSeekBar.setProgress((int) puzzleView.getPiecePadding());
    }

    public void showRatioTab() {
        // Shows the ratio list and dims the layout and border tabs.
        ratioList.setVisibility(View.VISIBLE);
        ratioTab.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        ratioTab.setBackgroundResource(R.drawable.border_bottom);

        layoutList.setVisibility(View.GONE);
        layoutTab.setBackgroundResource(0);
        layoutTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));

        borderControl.setVisibility(View.GONE);
        borderTab.setBackgroundResource(0);
        borderTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
    }

    // =====================================================================
    // Accessors
    // =====================================================================

    public static RecyclerView getFilterList(CollageViewActivity activity) {
        // Static accessor used by FilterThumbnailTask to reach the filter list.
        return activity.filterList;
    }
}
