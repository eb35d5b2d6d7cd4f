/*
 * Editing screen that shows EditorState.background and lets the user apply a GPUImage filter,
 * place stickers and text on a StickerView, then save the composed frame. Stickers arrive by three
 * routes: EditorCallback's onStickerSelected reads AppState.stickerBitmap, the launched screens
 * return EditorState.selectedSticker, and the text screen returns extras through onActivityResult.
 * Next locks the sticker view and runs SaveImageTask. That task captures the frame on the UI
 * thread, writes a JPEG in the background, and records the file in ClickCounter.savedFile and the
 * bitmap in EditorState.background. It then opens SaveAndShareActivity, and onResume unlocks the
 * stickers when the user comes back.
 */
package traditional.couple.suit.editor.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.adapter.FilterAdapter;
import app.core.shared.base.editor.AppState;
import app.core.shared.base.editor.EditorCallback;
import n.a.a.a.j.w0.category.CategoryFragment;
import app.effect.EditorState;
import app.effect.EffectFactory;
import app.filter.model.FilterItem;
import sticker.drawable.DrawableSticker;
import sticker.drawable.TextSticker;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.couplestickerview.StickerView;

public class SetBeardoActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener, EditorCallback {
    public StickerView stickerView;
    /**
     * Static reference to the latest created instance, replaced on every onCreate and cleared when
     * that instance is destroyed.
     */
    public static SetBeardoActivity instance;
    /**
     * Looked up by the tag "mytag" on each sticker tap and kept so hideStickerFragment can hide
     * it.
     */
    public CategoryFragment stickerFragment;
    /**
     * Created once on first use and reused, so every setListener call receives the same instance.
     */
    public CategoryFragment.StickerSelectListener stickerFragmentListener;
    public ArrayList<FilterItem> filterItems = new ArrayList<>();
    /**
     * A single GPUImage is reused for every filter choice. Each choice replaces the previous
     * filter and is applied to EditorState.background, so filters do not stack.
     */
    public GPUImage filterProcessor;
    /**
     * The container whose drawing cache becomes the saved image, so the photo and every sticker
     * inside it end up in the file.
     */
    public FrameLayout frameLayout;
    /**
     * Written on the UI thread in onPreExecute and read on the worker thread in doInBackground.
     */
    public Bitmap savedBitmap;
    public ProgressDialog progressDialog;

    /**
     * Locks the sticker view before the capture so stickers stay put during the save; onResume
     * unlocks it.
     */
    private void onNextClicked(View view) {
        ClickCounter.count++;
        stickerView.setLocked(true);
        new SaveImageTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageoverlay);

        AppState.currentEditor="ABC";
        instance = this;
        filterProcessor = new GPUImage(this);

        // initViews runs first so the recycler already has its horizontal layout manager when
        // loadFilters attaches the adapter.
        initViews();
        loadFilters();
        setupListeners();
    }

    public final void initViews() {
        frameLayout = findViewById(R.id.frame);
        stickerView = findViewById(R.id.stickerviews);

        try {
            ((ImageView) findViewById(R.id.displayimage)).setImageBitmap(EditorState.background);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((RecyclerView) findViewById(R.id.recyclerViewFilter)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * onFilterSelected passes its position to EffectFactory.createEffect, so positions in this
     * list must match the factory's numbering.
     */
    public final void loadFilters() {
        filterItems.clear();
        filterItems = EffectFactory.createFilters();
        ((RecyclerView) findViewById(R.id.recyclerViewFilter)).setAdapter(new FilterAdapter(this, filterItems));
    }

    public final void setupListeners() {
        findViewById(R.id.effect2).setOnClickListener(this::onEffectClicked);
        findViewById(R.id.beardeffect).setOnClickListener(this::onBeardEffectClicked);
        findViewById(R.id.sticker).setOnClickListener(this::onStickerClicked);
        findViewById(R.id.text).setOnClickListener(this::onTextClicked);
        findViewById(R.id.simpleback).setOnClickListener(this::onSimpleBackClicked);
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.next).setOnClickListener(this::onNextClicked);
    }

    /**
     * Shows the filter panel lay2 and hides the sticker/text toolbar; onSimpleBackClicked reverses
     * this. Each tool tap sets its own icon to the pressed image and the other three to unpressed.
     */
    private void onEffectClicked(View view) {
        ClickCounter.count++;
        findViewById(R.id.lay2).setVisibility(View.VISIBLE);
        findViewById(R.id.stitext_lay).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.effect2)).setImageResource(R.drawable.effect_press);
        ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.stickers_unpress);
        ((ImageView) findViewById(R.id.text)).setImageResource(R.drawable.text_unpress);
        ((ImageView) findViewById(R.id.beardeffect)).setImageResource(R.drawable.man_style_unpress);
    }

    private void onBeardEffectClicked(View view) {
        ClickCounter.count++;
        ((ImageView) findViewById(R.id.effect2)).setImageResource(R.drawable.effect_unpress);
        ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.stickers_unpress);
        ((ImageView) findViewById(R.id.text)).setImageResource(R.drawable.text_unpress);
        ((ImageView) findViewById(R.id.beardeffect)).setImageResource(R.drawable.man_style_press);
        // Request code 777 is matched in onActivityResult, which adds EditorState.selectedSticker
        // on RESULT_OK.
        startActivityForResult(new Intent(this, BeardoActivity.class), 777);
    }

    private void onStickerClicked(View view) {
        ClickCounter.count++;
        ((ImageView) findViewById(R.id.effect2)).setImageResource(R.drawable.effect_unpress);
        ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.stickers_press);
        ((ImageView) findViewById(R.id.text)).setImageResource(R.drawable.text_unpress);
        ((ImageView) findViewById(R.id.beardeffect)).setImageResource(R.drawable.man_style_unpress);
        showStickerFragment();
    }

    private void onTextClicked(View view) {
        ClickCounter.count++;
        ((ImageView) findViewById(R.id.effect2)).setImageResource(R.drawable.effect_unpress);
        ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.stickers_unpress);
        ((ImageView) findViewById(R.id.text)).setImageResource(R.drawable.text_press);
        ((ImageView) findViewById(R.id.beardeffect)).setImageResource(R.drawable.man_style_unpress);
        // Request code 125 is matched in onActivityResult, which builds a text sticker from the
        // returned extras.
        startActivityForResult(new Intent(this, AddTextActivity.class), 125);
    }

    private void onSimpleBackClicked(View view) {
        ClickCounter.count++;
        findViewById(R.id.lay2).setVisibility(View.GONE);
        findViewById(R.id.stitext_lay).setVisibility(View.VISIBLE);
    }

    private void onBackClicked(View view) {
        ClickCounter.count++;
        onBackPressed();
    }

    /**
     * The filter runs synchronously on the UI thread over the full background bitmap. Any
     * exception leaves the current display unchanged.
     */
    @Override // FilterAdapter.OnFilterSelectedListener
    public void onFilterSelected(int position) {
        try {
            filterProcessor.setFilter(EffectFactory.createEffect(position, this));
            ((ImageView) findViewById(R.id.displayimage)).setImageBitmap(filterProcessor.getBitmapWithFilterApplied(EditorState.background));
        } catch (Exception e) {

            return;
        }
    }

    /**
     * Reuses the fragment tagged "mytag" when present and only re-shows it; otherwise creates it
     * with tab 0, places it with that tag and adds it to the back stack.
     */
    public void showStickerFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        stickerFragment = (CategoryFragment) supportFragmentManager.findFragmentByTag("mytag");
        if (stickerFragment == null) {
            stickerFragment = new CategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tabposition", "0");
            bundle.putString("hex", "no");
            stickerFragment.setArguments(bundle);
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.sticker_grid_fragment_container, stickerFragment, "mytag");
            // Only this first placement goes on the back stack; later show and hide transactions
            // do not.
            transaction.addToBackStack(null);
            transaction.commit();
            // commit is carried out later, so the listener is already set on the fragment object
            // by the time it is attached.
            stickerFragment.setListener(getStickerFragmentListener());
            return;
        }
        stickerFragment.setListener(getStickerFragmentListener());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(stickerFragment);
        transaction.commit();
    }

    /**
     * Whenever the fragment invokes this listener, the fragment is hidden rather than removed, so
     * the next sticker tap finds it by tag and shows it again.
     */
    public CategoryFragment.StickerSelectListener getStickerFragmentListener() {
        if (stickerFragmentListener == null) {
            stickerFragmentListener = this::hideStickerFragment;
        }
        return stickerFragmentListener;
    }

    /**
     * Relies on stickerFragment having been set by showStickerFragment.
     */
    private void hideStickerFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(stickerFragment);
        transaction.commit();
    }

    /**
     * Wraps the shared AppState.stickerBitmap in a new DrawableSticker on each call, so repeated
     * calls add separate stickers.
     */
    @Override // EditorCallback
    public void onStickerSelected() {
        stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), AppState.stickerBitmap)));
    }

    /**
     * Only RESULT_OK results (-1) add stickers; both 777 and 888 take the image from
     * EditorState.selectedSticker, which the launched screen must set before returning.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 888) {
            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), EditorState.selectedSticker)));
        }
        if (resultCode == RESULT_OK && requestCode == 777) {
            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), EditorState.selectedSticker)));
        }
        // The text result must include a TEXT_FONT extra; an empty font name keeps the default
        // typeface. TEXT_COLOR falls back to black when absent.
        if (RESULT_OK == resultCode && requestCode == 125) {
            TextSticker textSticker = new TextSticker(this);
            // A transparent background drawable means only the text itself is visible on the
            // sticker.
            textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background));
            textSticker.setText(data.getStringExtra("NAME_BACK"));
            textSticker.setTextColor(data.getIntExtra("TEXT_COLOR", Color.BLACK));
            if (!data.getStringExtra("TEXT_FONT").equalsIgnoreCase("")) {
                textSticker.setTypeface(Typeface.createFromAsset(getAssets(), data.getStringExtra("TEXT_FONT")));
            }
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            // Resizing happens after the text, color, typeface and alignment are all set, so the
            // size reflects the final settings.
            textSticker.resizeText();
            stickerView.addTextSticker(textSticker);
        }
    }

    /**
     * Finishes directly without calling super.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * The savedBitmap field carries the capture from the first to the second, and the returned
     * path carries the outcome to the third.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SetBeardoActivity.this);
            progressDialog.setMessage("Saving Image...");
            progressDialog.show();
            // The frame is drawn here on the UI thread; the background only writes the copy.
            frameLayout.setDrawingCacheEnabled(true);
            frameLayout.refreshDrawableState();
            frameLayout.buildDrawingCache();
            savedBitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.RGB_565);
            savedBitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());
            frameLayout.setDrawingCacheEnabled(false);
        }

        @Override
        public String doInBackground(Void... voidArr) {
            // Files go to DCIM/<app name> on external storage. The result of mkdirs is not
            // checked; if the folder cannot be made, opening the stream below fails and the task
            // returns null.
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/" + SetBeardoActivity.this.getResources().getString(R.string.app_name));
            dir.mkdirs();
            // The save time in milliseconds names the file, so each save gets a name of its own;
            // an existing file with that name is deleted and overwritten.
            File outFile = new File(dir, "hairstyle_3_" + System.currentTimeMillis() + ".jpg");
            // Set before the write; the share screen reads this file.
            ClickCounter.savedFile = outFile;
            if (outFile.exists()) {
                outFile.delete();
            }
            try {
                try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                    // Written at JPEG quality 100. EditorState.background then holds the composed
                    // image, which SaveAndShareActivity displays.
                    savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    EditorState.background = savedBitmap;
                    fileOutputStream.flush();
                }
                // The file's path is inserted into MediaStore, and any error there is swallowed,
                // so the save still counts as successful.
                SetBeardoActivity.addImageToGallery(SetBeardoActivity.this, outFile);
                // The media scan is only requested once the file was written successfully
                try {
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(outFile));
                    SetBeardoActivity.this.sendBroadcast(intent);
                } catch (Exception e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes onPostExecute show the failure toast and stay on this
                // screen.
                return null;
            }
            // Both branches return the path, so a failed MEDIA_MOUNTED broadcast does not affect
            // the result.
            try {
                SetBeardoActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(dir)));
                return outFile.getPath();
            } catch (Exception e2) {
                return outFile.getPath();
            }
        }

        @Override
        public void onPostExecute(String savedPath) {
            super.onPostExecute(savedPath);
            // Runs on the main thread after the save; the share screen opens only when the file
            // was written, which a non-null path tells.
            SetBeardoActivity.hideProgress(SetBeardoActivity.this);
            if (savedPath == null) {
                Toast.makeText(SetBeardoActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(SetBeardoActivity.this, "Saved SeccussFully", Toast.LENGTH_SHORT).show();
            SetBeardoActivity.this.startActivity(new Intent(SetBeardoActivity.this, SaveAndShareActivity.class));
        }
    }

    public static void addImageToGallery(SetBeardoActivity editorActivity, File file) {
        editorActivity.insertImageIntoMediaStore(file);
    }

    /**
     * Registers the absolute path and the image/jpeg mime type with MediaStore's external images
     * table; exceptions are ignored.
     */
    public final void insertImageIntoMediaStore(File file) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", file.getAbsolutePath());
            contentValues.put("mime_type", "image/jpeg");
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception e) {
        }
    }

    public static void hideProgress(SetBeardoActivity editorActivity) {
        editorActivity.dismissProgressDialog();
    }

    /**
     * Checks for both null and not showing, so it is harmless when the task's dialog was never
     * shown or is already gone.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unlocks the stickers every time the screen returns, including after Next locked them and the
     * share screen was closed.
     */
    @Override
    public void onResume() {
        stickerView.setLocked(false);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so a newer instance keeps its own.
        if (instance == this) {
            instance = null;
        }
    }
}
