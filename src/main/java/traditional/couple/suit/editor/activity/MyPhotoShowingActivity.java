/*
 * Full-screen swipeable viewer for the photos of the current album, with share and delete for
 * whichever photo is on screen. It reads the static sharedPhotoPaths and selectedPosition of
 * MyPhotoCreationActivity, so it depends on being opened from that grid. onCreate loads the paths
 * first and then builds one LoaderHolder per path for the ScrollGalleryView. It wires the buttons
 * last; they rely on galleryView and mediaItems, which the first two steps set.
 */
package traditional.couple.suit.editor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.zoom.pager.ImageLoader;
import app.zoom.pager.LoaderHolder;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.saleenalib.mylib.scrollgalleryview.ScrollGalleryView;

public class MyPhotoShowingActivity extends AppCompatActivity {
    
    public ScrollGalleryView galleryView;
    public List<LoaderHolder> mediaItems;
    public ArrayList<String> photoPaths = new ArrayList<>();
    public int currentPosition = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fianl_shaoe_activity_my_photo_gallery);
        
        loadPhotos();
        setupGallery();
        setupClickListeners();
    }
    
    public final void setupClickListeners() {
        findViewById(R.id.share).setOnClickListener(v -> {
            ClickCounter.count++;
            try {
                // The position is read from the gallery at click time, so the shared file is the
                // one on screen after any swipes.
                currentPosition = galleryView.getCurrentItem();
                Uri uri = FileProvider.getUriForFile(MyPhotoShowingActivity.this, 
                    "traditional.couple.suit.editor.fileprovider", 
                    new File(photoPaths.get(currentPosition)));
                if (uri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The read grant lets the chosen app open the FileProvider content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        
        findViewById(R.id.delete).setOnClickListener(v -> {
            ClickCounter.count++;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure want to delete this Image?");
                builder.setPositiveButton("Yes", (dialog, which) -> {
                    currentPosition = galleryView.getCurrentItem();
                    // Deletes the file directly. photoPaths is the shared static list, so removing
                    // the entry also drops it from the grid screen.
                    File file = new File(photoPaths.get(currentPosition));
                    if (file.exists()) {
                        file.delete();
                    }
                    photoPaths.remove(currentPosition);
                    mediaItems.remove(currentPosition);
                    // Instead of updating the gallery in place, the activity finishes and restarts
                    // with its own intent, with transitions turned off, so setupGallery rebuilds
                    // from the shortened list.
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                });
                builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
                builder.setCancelable(false);
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        
        findViewById(R.id.back).setOnClickListener(v -> {
            ClickCounter.count++;
            onBackPressed();
        });
    }
    
    @SuppressLint("WrongConstant")
    public final void loadPhotos() {
        // Takes the shared list itself, not a copy, so later removals here change the grid's list.
        photoPaths = MyPhotoCreationActivity.sharedPhotoPaths;
        galleryView = findViewById(R.id.scroll_gallery_view);
        
        if (photoPaths.size() == 0) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            finish();
        }
    }
    
    public final void setupGallery() {
        try {
            mediaItems = new ArrayList<>(photoPaths.size());
            
            if (photoPaths != null) {
                for (String path : photoPaths) {
                    if (mediaItems != null) {
                        // Each holder decodes its file with CropPhotoActivity.loadBitmap and
                        // reports completion at once. The placeholder uses the same full decode.
                        mediaItems.add(LoaderHolder.of(new ImageLoader() {
                            @Override
                            public void load(Context context, ImageView imageView, ImageLoader.LoadCallback callback) {
                                imageView.setImageBitmap(CropPhotoActivity.loadBitmap(path));
                                callback.onLoaded();
                            }
                            
                            @Override
                            public void loadPlaceholder(Context context, ImageView imageView, ImageLoader.LoadCallback callback) {
                                imageView.setImageBitmap(CropPhotoActivity.loadBitmap(path));
                                callback.onLoaded();
                            }
                        }));
                    }
                }
            }
            
            galleryView.setThumbnailSize(100);
            galleryView.setZoom(true);
            galleryView.setFragmentManager(getSupportFragmentManager());
            galleryView.addMedia(mediaItems);
            // Opens at the grid index saved by openPhoto, which refers to the sorted order of this
            // same list.
            galleryView.setCurrentItem(MyPhotoCreationActivity.selectedPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
}
