/*
 * Shows the shared background bitmap held in EditorState and lets the user restyle it with either
 * a list filter from EffectFactory or one of twenty-one screen-blend overlays, then saves the
 * composed frame as a JPEG. onCreate runs initViews before loadFilters and setClickListeners,
 * because initViews creates the GPUImage processor and finds the image and frame views that every
 * handler uses. Each effect is rendered by the single effectProcessor onto EditorState.background
 * rather than onto the previous result, so effects replace one another instead of stacking. Saving
 * starts in onNextClicked, which builds the frame's drawing cache, and continues in SaveImageTask,
 * which copies, trims and writes that cache, registers the file and opens the share screen.
 */
package traditional.couple.suit.editor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.effect.EditorState;
import app.effect.EffectFactory;
import app.filter.model.FilterItem;
import app.adapter.FilterAdapter;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

/**
 * Serves as the click listener for the overlay buttons and as the filter list's selection
 * callback, so both kinds of effect write to the same processor and output fields.
 */
public class EditActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener, View.OnClickListener {
    /**
     * The view whose drawing cache becomes the saved image; it is only read after onNextClicked
     * has enabled and built that cache.
     */
    public FrameLayout frameLayout;

    /**
     * Created once in initViews; each effect choice replaces its filter with setFilter before
     * rendering, so it holds only the latest effect.
     */
    public GPUImage effectProcessor;

    /**
     * Last rendered result, kept as the displayed bitmap; the save path does not read it, because
     * it captures the frame view instead.
     */
    public Bitmap filteredBitmap;
    public ImageView displayImage;

    /**
     * Holds the captured frame and then its trimmed copy; it is written on the worker thread
     * inside SaveImageTask.
     */
    public Bitmap savedBitmap;


    /**
     * Replaced wholesale by loadFilters rather than filled in place.
     */
    public ArrayList<FilterItem> filterItems = new ArrayList<>();
    /**
     * Created in SaveImageTask.onPreExecute and null until the first save, which is why
     * dismissProgressDialog checks it for null.
     */
    public ProgressDialog progressDialog;


    /**
     * Most recent overlay blend filter built in onClick; list filters chosen in onFilterSelected
     * do not update it.
     */
    public GPUImageScreenBlendFilter currentEffect;

    /**
     * Static bridge used from SaveImageTask; it forwards to insertIntoMediaStore on the given
     * activity.
     */
    public static void addImageToGallery(EditActivity activity, File imageFile) {
        activity.insertIntoMediaStore(imageFile);
    }

    /**
     * Static bridge used by SaveImageTask.onPostExecute to close the save dialog.
     */
    public static void hideSaveProgress(EditActivity instance) {
        instance.dismissProgressDialog();
    }

    /**
     * Hides lay1, shows lay2 and marks effect2 as the pressed tab; showOverlayPanel does the
     * reverse, so after either call one of the two panels is visible and its tab icon is pressed.
     */
    private void showEffectPanel(View view) {
        ClickCounter.count++;
        findViewById(R.id.lay1).setVisibility(View.GONE);
        findViewById(R.id.lay2).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.effect2)).setImageResource(R.drawable.effect_sub_presed);
        ((ImageView) findViewById(R.id.overlay)).setImageResource(R.drawable.overlay);
    }

    private void showOverlayPanel(View view) {
        ClickCounter.count++;

        {
            ((ImageView) findViewById(R.id.effect2)).setImageResource(R.drawable.effect_sub);
            ((ImageView) findViewById(R.id.overlay)).setImageResource(R.drawable.overlay_presed);
        }
        findViewById(R.id.lay1).setVisibility(View.VISIBLE);
        findViewById(R.id.lay2).setVisibility(View.GONE);
    }

    /**
     * Counts the tap, then leaves through onBackPressed, which here only finishes the activity.
     */
    private void onBackClicked(View view) {
        ClickCounter.count++;
        onBackPressed();
    }

    /**
     * The cache is enabled and built here, on the UI thread, so that SaveImageTask has a cache to
     * copy; doInBackground turns caching off again once it has its copy.
     */
    private void onNextClicked(View view) {
        ClickCounter.count++;
        this.frameLayout.setDrawingCacheEnabled(true);
        this.frameLayout.refreshDrawableState();
        this.frameLayout.buildDrawingCache();
        // Each tap starts its own task, and each task writes a file with its own time-based name.
        new SaveImageTask().execute();
    }

    @SuppressLint({"WrongConstant"})
    public final void initViews(){
        findViewById(R.id.simpleback).setVisibility(View.GONE);

        this.displayImage = findViewById(R.id.displayimage);
        this.frameLayout = findViewById(R.id.frame);

        RecyclerView filterRecyclerView = findViewById(R.id.recyclerViewFilter);
        // Horizontal list; the adapter is attached later by loadFilters, which looks the
        // RecyclerView up again.
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        effectProcessor = new GPUImage(this);

        // set on click listener
        findViewById(R.id.none).setOnClickListener(this);
        findViewById(R.id.bokh1).setOnClickListener(this);
        findViewById(R.id.bokh2).setOnClickListener(this);
        findViewById(R.id.bokh3).setOnClickListener(this);
        findViewById(R.id.bokh4).setOnClickListener(this);
        findViewById(R.id.bokh5).setOnClickListener(this);
        findViewById(R.id.bokh6).setOnClickListener(this);
        findViewById(R.id.bokh7).setOnClickListener(this);
        findViewById(R.id.bokh8).setOnClickListener(this);
        findViewById(R.id.bokh9).setOnClickListener(this);
        findViewById(R.id.bokh10).setOnClickListener(this);
        findViewById(R.id.bokh11).setOnClickListener(this);
        findViewById(R.id.bokh12).setOnClickListener(this);
        findViewById(R.id.bokh13).setOnClickListener(this);
        findViewById(R.id.bokh14).setOnClickListener(this);
        findViewById(R.id.bokh15).setOnClickListener(this);
        findViewById(R.id.bokh16).setOnClickListener(this);
        findViewById(R.id.bokh17).setOnClickListener(this);
        findViewById(R.id.bokh18).setOnClickListener(this);
        findViewById(R.id.bokh19).setOnClickListener(this);
        findViewById(R.id.bokh20).setOnClickListener(this);
        findViewById(R.id.bokh21).setOnClickListener(this);
        try {
            // Shows the untouched background at start; any exception here is swallowed, so the
            // screen still opens, possibly with an empty image.
            this.displayImage.setImageBitmap(EditorState.background);
        } catch (Exception e) {
        }

    }

    @Override
    public void onFilterSelected(int index) {
        try {
            EditActivity.this.effectProcessor.setFilter(EffectFactory.createEffect(index, EditActivity.this));
            if (EditorState.background != null) {
                this.filteredBitmap = EditActivity.this.effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                this.displayImage.setImageBitmap(this.filteredBitmap);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the smallest sub-bitmap that holds every pixel whose alpha is above zero, or null
     * when the whole bitmap is transparent. Each pixel is read once with getPixel, so the cost
     * grows with width times height. The bounds start outside the image (left at width, top at
     * height, right and bottom at -1) so that the first visible pixel sets all four. Example: on a
     * 4 by 3 bitmap whose only visible pixels are (1,1) and (2,1), left is 1, right 2, top and
     * bottom 1, and the result is the 2 by 1 region at (1,1).
     */
    public Bitmap trimTransparentBorder(Bitmap src) {
        int left = src.getWidth();
        int top = src.getHeight();
        int right = -1;
        int bottom = -1;

        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int pixel = src.getPixel(x, y);
                // Alpha sits in the top byte of the packed ARGB int; the mask strips the sign bits
                // that the arithmetic shift copies in.
                int alpha = (pixel >> 24) & 0xff;
                if (alpha > 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }

        // This fails only when no visible pixel was found, since right then stays at -1, below
        // left.
        if (right >= left && bottom >= top) {
            // One is added to width and height because right and bottom are inclusive indices.
            return Bitmap.createBitmap(src, left, top, right - left + 1, bottom - top + 1);
        } else {
            // No non-transparent pixels were found
            return null;
        }
    }


    /**
     * Registers the written file under its absolute path with a JPEG MIME type in the external
     * images collection. Any failure is swallowed, so the file can exist on disk without a gallery
     * entry.
     */
    public final void insertIntoMediaStore(File imageFile) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", imageFile.getAbsolutePath());
            contentValues.put("mime_type", "image/jpeg");
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception unused) {
        }
    }
    /**
     * Taps on effect2 and overlay switch the bottom panel, back leaves the screen and next starts
     * the save.
     */
    public final void setClickListeners() {
        findViewById(R.id.effect2).setOnClickListener(view -> showEffectPanel(view));
        findViewById(R.id.overlay).setOnClickListener(view -> showOverlayPanel(view));
        findViewById(R.id.back).setOnClickListener(view -> onBackClicked(view));
        findViewById(R.id.next).setOnClickListener(view -> onNextClicked(view));
    }
    /**
     * Does nothing when no save dialog has been created or it is already closed; it is called both
     * when a save finishes and in onDestroy.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * The list returned by EffectFactory.createFilters takes the place of the old one, so the
     * clear only empties the discarded list; the new adapter is given this activity and the new
     * list.
     */
    public final void loadFilters() {
        filterItems.clear();
        EditActivity.this.filterItems = EffectFactory.createFilters();
        RecyclerView recyclerView = findViewById(R.id.recyclerViewFilter);
        recyclerView.setAdapter(new FilterAdapter(EditActivity.this, EditActivity.this.filterItems));

    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        ClickCounter.count++;
        switch (view.getId()) {
            case R.id.bokh1:
                currentEffect = new GPUImageScreenBlendFilter();
                // The overlay drawable is decoded from resources on every tap; nothing caches it
                // between taps.
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh1));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    // Rendering reads EditorState.background, not filteredBitmap, which is why
                    // overlays do not build up on each other.
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh10:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh10));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh11:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh11));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh12:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh12));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh13:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh13));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh14:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh14));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh15:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh15));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh16:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh16));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh17:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh17));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh18:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh18));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh19:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh19));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh2:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh2));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh20:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh20));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh21:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh21));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh3:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh3));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh4:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh4));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh5:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh5));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh6:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh6));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh7:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh7));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh8:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh8));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            case R.id.bokh9:
                currentEffect = new GPUImageScreenBlendFilter();
                currentEffect.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bokh9));
                effectProcessor.setFilter(currentEffect);
                if (EditorState.background != null) {
                    filteredBitmap = effectProcessor.getBitmapWithFilterApplied(EditorState.background);
                    displayImage.setImageBitmap(filteredBitmap);
                    break;
                } else {
                    return;
                }
            // Restores the unfiltered background; every path returns, and the catch turns any
            // exception into a silent no-op.
            case R.id.none:
                try {
                    if (EditorState.background != null) {
                        displayImage.setImageBitmap(EditorState.background);
                        return;
                    } else
                        return;
                } catch (Exception e) {
                    return;
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews because every lookup there goes through findViewById.
        setContentView(R.layout.activity_edit);

        // Initialize views and set click listeners
        initViews();
        loadFilters();
        setClickListeners();
    }

    @Override
    public void onDestroy() {
        // The dialog is closed here if the activity goes away while a save is still showing it.
        super.onDestroy();

        dismissProgressDialog();

    }
    /**
     * As with any AsyncTask, onPreExecute and onPostExecute run on the UI thread and
     * doInBackground runs on a worker thread; being an inner class, the task reaches the
     * activity's fields through EditActivity.this.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created for each save and stored on the activity so that
            // onPostExecute and onDestroy can close it.
            EditActivity.this.progressDialog = new ProgressDialog(EditActivity.this);
            EditActivity.this.progressDialog.setMessage("Please Wait loading....");
            EditActivity.this.progressDialog.setTitle("Save Image");
            EditActivity.this.progressDialog.show();
        }

        @Override
        public String doInBackground(Void... voidArr) {

            // Output goes to DCIM/<app name> on external storage; mkdirs returns false when the
            // folder already exists, and that result is ignored.
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/" + EditActivity.this.getResources().getString(R.string.app_name));
            dir.mkdirs();
            // The suffix is the save time in milliseconds, so each save gets a name of its own; an
            // existing file with the same name is replaced through the delete below.
            long saveTime = System.currentTimeMillis();
            File outFile = new File(dir, "suit_1_" + saveTime + ".jpg");
            // Set before the write, so after a failed save it still names the file of that
            // attempt.
            ClickCounter.savedFile = outFile;
            if (outFile.exists()) {
                outFile.delete();
            }
            try {
                EditActivity.this.savedBitmap  = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
                // A copy of the drawing cache is taken before caching is switched off on the next
                // line.
                EditActivity.this.savedBitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());
                frameLayout.setDrawingCacheEnabled(false);
                // The trim can return null when every pixel is transparent; compress then throws
                // and the catch below fails the save.
                EditActivity.this.savedBitmap  = EditActivity.this.trimTransparentBorder(EditActivity.this.savedBitmap );
                // The saved composite becomes the shared background, so effects chosen after a
                // save are applied on top of what was saved.
                EditorState.background = EditActivity.this.savedBitmap;
                // try-with-resources closes the stream even when compress throws; JPEG at quality
                // 100 keeps no alpha channel.
                try (FileOutputStream fOut = new FileOutputStream(outFile)) {
                    EditActivity.this.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                }
                // Reached only after a successful write, since any exception above jumps to the
                // catch and returns null.
                EditActivity.addImageToGallery(EditActivity.this, outFile);
            } catch (Exception e) {
                e.printStackTrace();
                // Null tells onPostExecute that the save failed.
                return null;
            }
            try {
                // Asks for a media rescan of the folder; a failure here is ignored and does not
                // change the result.
                EditActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(dir)));
            } catch (Exception e2) {
            }
            // The path only signals success; onPostExecute does not use its value.
            return outFile.getPath();
        }

        @Override
        public void onPostExecute(String savedPath) {
            super.onPostExecute(savedPath);
            // The dialog is dismissed after a failed save too; a null result means nothing was
            // written, so the share screen is not opened.
            EditActivity.hideSaveProgress(EditActivity.this);
            if (savedPath == null) {
                Toast.makeText(EditActivity.this.getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
                return;
            }
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the lambda at
            // once.
            EditActivity.this.runOnUiThread(() -> showSavedMessage());
        }

        /**
         * Tells the user which folder holds the image and opens SaveAndShareActivity with no
         * extras.
         */
        private void showSavedMessage() {
            Toast.makeText(EditActivity.this.getApplicationContext(),
                    "Your Image is stored in " + EditActivity.this.getResources().getString(R.string.app_name) + "Folder",
                    Toast.LENGTH_LONG).show();
            startActivity(new Intent(EditActivity.this, SaveAndShareActivity.class));
        }

    }
}
