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

import b.b.k.o;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import traditional.couple.suit.editor.image.ImageSaver;
import traditional.couple.suit.editor.library.gallery.media.GalleryMedia;
import traditional.couple.suit.editor.library.gallery.media.GalleryMediaLoader;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.saleenalib.mylib.scrollgalleryview.ScrollGalleryView;

/**
 * Full-screen swipe viewer over the shared photo list from MyPhotoCreationActivity, starting at
 * its selected position.
 */
public class MyPhotoShowingActivity extends AppCompatActivity {
    
    public ScrollGalleryView galleryView;
    public List<GalleryMedia> mediaItems;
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
                currentPosition = galleryView.getCurrentItem();
                // The authority is written out in full here, so it has to be kept in step with the
                // package name.
                Uri uri = FileProvider.getUriForFile(MyPhotoShowingActivity.this, 
                    "traditional.couple.suit.editor.fileprovider", 
                    new File(photoPaths.get(currentPosition)));
                if (uri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Read permission is granted so the receiving app can open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // setType after setDataAndType replaces both, clearing the data URI; the image
                    // is passed through EXTRA_STREAM.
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
                o.a_2 builder = new o.a_2(this);
                builder.g("Are you sure want to delete this Image?");
                builder.j("Yes", (dialog, which) -> {
                    currentPosition = galleryView.getCurrentItem();
                    File file = new File(photoPaths.get(currentPosition));
                    if (file.exists()) {
                        // Unlike the grid screen, this deletes the file itself and leaves any
                        // MediaStore row in place.
                        file.delete();
                    }
                    // Both lists are trimmed at the same index so paths and gallery items stay
                    // aligned until the restart.
                    photoPaths.remove(currentPosition);
                    mediaItems.remove(currentPosition);
                    // The activity restarts itself without animation so the gallery is rebuilt
                    // from the shortened shared list.
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                });
                builder.h("No", (dialog, which) -> dialog.dismiss());
                builder.d(false);
                builder.n();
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
        // The shared list is taken as is, so removals here also affect the grid screen.
        photoPaths = MyPhotoCreationActivity.sharedPhotoPaths;
        galleryView = findViewById(R.id.scroll_gallery_view);
        
        if (photoPaths.size() == 0) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            // With no photos the screen closes, but onCreate still goes on to build an empty
            // gallery.
            finish();
        }
    }
    
    public final void setupGallery() {
        try {
            mediaItems = new ArrayList<>(photoPaths.size());
            
            if (photoPaths != null) {
                for (String path : photoPaths) {
                    if (mediaItems != null) {
                        mediaItems.add(GalleryMedia.fromLoader(new GalleryMediaLoader() {
                            @Override
                            public void loadImage(Context context, ImageView imageView, GalleryMediaLoader.LoadCallback result) {
                                // Both full image and preview decode the whole bitmap from the
                                // path synchronously on the calling thread.
                                imageView.setImageBitmap(ImageSaver.loadBitmap(path));
                                result.onLoaded();
                            }
                            
                            @Override
                            public void loadPreview(Context context, ImageView imageView, GalleryMediaLoader.LoadCallback result) {
                                imageView.setImageBitmap(ImageSaver.loadBitmap(path));
                                result.onLoaded();
                            }
                        }));
                    }
                }
            }
            
            galleryView.l(100);
            galleryView.m(true);
            galleryView.k(M());
            galleryView.d(mediaItems);
            // Opens at the index chosen in the grid; that index refers to the sorted list.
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
