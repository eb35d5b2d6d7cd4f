/*
 * Lists the app's saved creations grouped into albums and lets the user open or delete an album.
 * On every resume, loadAlbums rescans the DCIM folder named after the app, turns each recognised
 * file into an AlbumItem in allImages, then folds those into one albums entry per album number and
 * hands that list to AlbumAdapter. Tapping a row gathers every path with that row's album number
 * and sends them to MyPhotoCreationActivity in the "image" extra. The adapter's delete button
 * removes the album's images from the media store and drops the row from the same albums list the
 * activity filled.
 */
package traditional.couple.suit.editor.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.tasks.CreationItemHolder;
import traditional.couple.suit.editor.model.AlbumItem;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

public class MyCreationActivity extends AppCompatActivity {
    
    /**
     * albums holds one entry per album shown in the list; allImages holds every recognised file;
     * tempImages is scratch space used while grouping; selectedImages is the path list sent when a
     * row is tapped.
     */
    public final ArrayList<AlbumItem> albums = new ArrayList<>();
    public final ArrayList<String> selectedImages = new ArrayList<>();
    public final ArrayList<AlbumItem> allImages = new ArrayList<>();
    public final ArrayList<AlbumItem> tempImages = new ArrayList<>();
    
    public AlbumAdapter adapter;
    public String[] filePaths;
    public String albumName;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_show_activity_my_album);
        setupListeners();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate means the list reflects deletions made in the
        // photo screens when the user comes back.
        loadAlbums();
    }
    
    // Setup Listeners
    public final void setupListeners() {
        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        ((ListView) findViewById(R.id.listView)).setOnItemClickListener((parent, view, position, id) -> onAlbumItemClick(parent, view, position, id));
    }
    
    // Click Handlers
    private void onBackClicked(View v) {
        ClickCounter.count++;
        onBackPressed();
    }
    
    private void onAlbumItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClickCounter.count++;
        // Cleared first because the same list is reused on every tap. albumName ends up as the
        // type prefix of the last matching image, so paths suit_3_a and collage_3_b with album
        // number 3 give the name "collage".
        selectedImages.clear();
        for (int i = 0; i < allImages.size(); i++) {
            if (albums.get(position).getAlbumId() == allImages.get(i).getAlbumId()) {
                selectedImages.add(allImages.get(i).getPath());
                albumName = allImages.get(i).getName();
            }
        }
        
        Intent intent = new Intent(getApplicationContext(), MyPhotoCreationActivity.class);
        intent.putStringArrayListExtra("image", selectedImages);
        intent.putExtra("Name", albumName);
        startActivity(intent);
    }
    
    private void onSdCardErrorOk(DialogInterface dialog, int which) {
        finish();
    }
    
    public final void loadAlbums() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // All three lists are cleared before scanning so a repeated resume does not duplicate
            // entries.
            allImages.clear();
            tempImages.clear();
            albums.clear();
            
            File creationsDir = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + getResources().getString(R.string.app_name));
            if (creationsDir.isDirectory()) {
                File[] imageFiles = creationsDir.listFiles();
                if (imageFiles != null) {
                    // listFiles returns null when the folder can't be read, and then no paths are
                    // gathered.
                    filePaths = new String[imageFiles.length];
                }
                
                if (imageFiles != null) {
                    for (int i = 0; i < imageFiles.length; i++) {
                        filePaths[i] = imageFiles[i].getAbsolutePath();
                        // File names start with "<type>_<album number>_"
                        String[] nameParts = filePaths[i].substring(filePaths[i].lastIndexOf("/") + 1).split("_");
                        
                        if (nameParts[0].equals("suit") || nameParts[0].equals("edit") || nameParts[0].equals("hairstyle") || nameParts[0].equals("manualblur") || nameParts[0].equals("collage") || nameParts[0].equals("mirror")) {
                            // A name with no number after the prefix belongs to no album and is
                            // skipped.
                            try {
                                // Example: "suit_2_171.jpg" splits into [suit, 2, 171.jpg] and is
                                // stored with album number 2. "collage.jpg" splits into
                                // [collage.jpg], whose first part matches no prefix, so it is
                                // ignored.
                                allImages.add(new AlbumItem(nameParts[0], filePaths[i], Integer.parseInt(nameParts[1]), 0));
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            }
                        }
                    }
                }
            }
        } else {
            // Without mounted external storage no scan runs; the dialog can't be cancelled, and
            // its Ok button closes the activity through onSdCardErrorOk.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.sdcard_error));
            builder.setPositiveButton("Ok", (dialog, which) -> onSdCardErrorOk(dialog, which));
            builder.setCancelable(false);
            builder.show();
        }
        
        // One entry per album number, showing its last image and the image count
        for (int albumId = 1; albumId <= 6; albumId++) {
            // Only album numbers 1 to 6 are grouped, so a file numbered 7 stays in allImages but
            // gets no row. Example: three files numbered 2 give one entry that uses the path of
            // the last one in listFiles order and a count of 3.
            if (allImages.size() != 0) {
                for (int i = 0; i < allImages.size(); i++) {
                    if (allImages.get(i).getAlbumId() == albumId) {
                        tempImages.add(new AlbumItem(allImages.get(i).getName(), allImages.get(i).getPath(), allImages.get(i).getAlbumId(), 0));
                    }
                }
                
                if (tempImages.size() != 0) {
                    int lastIndex = tempImages.size() - 1;
                    albums.add(new AlbumItem(tempImages.get(lastIndex).getName(), tempImages.get(lastIndex).getPath(), tempImages.get(lastIndex).getAlbumId(), tempImages.size()));
                    tempImages.clear();
                }
            }
        }
        
        if (albums.size() != 0) {
            // The no-data text is shown exactly when no album entry was built.
            findViewById(R.id.txtnodata).setVisibility(View.GONE);
        } else {
            findViewById(R.id.txtnodata).setVisibility(View.VISIBLE);
        }
        
        // The adapter wraps the albums list itself, so rows it removes also disappear from the
        // activity's list.
        adapter = new AlbumAdapter(MyCreationActivity.this, albums);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
    
    public class AlbumAdapter extends BaseAdapter {
        
        public final Activity activity;
        public final ArrayList<AlbumItem> albumItems;
        
        public AlbumAdapter(Activity activity, ArrayList<AlbumItem> items) {
            this.activity = activity;
            this.albumItems = items;
        }
        
        @Override
        public int getCount() {
            return albumItems.size();
        }
        
        @Override
        public Object getItem(int position) {
            // getItem returns the position rather than the AlbumItem; the adapter's own methods
            // read albumItems directly.
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(activity).inflate(R.layout.module_shoeadapter_myalbum, null, false);
            CreationItemHolder holder = new CreationItemHolder(this);
            holder.thumbnail = view.findViewById(R.id.imageView);
            holder.deleteButton = view.findViewById(R.id.imgDelete);
            holder.title = view.findViewById(R.id.albumTitle);
            holder.photoCountText = view.findViewById(R.id.totalImage);
            holder.card = view.findViewById(R.id.card);
            holder.card.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            
            // Glide loads the thumbnail from the file path and shows the placeholder drawable
            // until it is ready. The count text renders as, for example, "(3 photos)".
            Glide.with(activity).load(albumItems.get(position).getPath()).placeholder(R.drawable.placeholder).into(holder.thumbnail);
            holder.title.setText(albumItems.get(position).getName());
            holder.photoCountText.setText("(" + albumItems.get(position).getPhotoCount() + " photos)");
            
            // The row position is captured in the lambda, so the dialog later acts on the row as
            // it was when drawn.
            holder.deleteButton.setOnClickListener(v -> confirmDeleteAlbum(position, v));
            
            return view;
        }
        
        private void confirmDeleteAlbum(int position, View v) {
            ClickCounter.count++;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure want to delete this Album?");
            builder.setPositiveButton("Yes", (dialog, which) -> deleteAlbum(position, dialog, which));
            builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            builder.show();
        }
        
        private void deleteAlbum(int position, DialogInterface dialog, int which) {
            // Delete all images in album
            for (int j = 0; j < allImages.size(); j++) {
                // Matching on album number against allImages covers every scanned file of that
                // album, not just the one shown as thumbnail. Files that no longer exist on disk
                // are skipped.
                if (allImages.get(j).getAlbumId() == albumItems.get(position).getAlbumId()) {
                    File file = new File(allImages.get(j).getPath());
                    if (file.exists()) {
                        deleteFromMediaStore(activity.getContentResolver(), file);
                    }
                }
            }
            
            // albumItems is the activity's albums list, so the row leaves both;
            // notifyDataSetChanged then redraws the list.
            albumItems.remove(position);
            notifyDataSetChanged();
            
            if (albumItems.size() == 0) {
                findViewById(R.id.txtnodata).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.txtnodata).setVisibility(View.GONE);
            }
            
            Snackbar.make(findViewById(android.R.id.content), activity.getString(R.string.album_delete), Snackbar.LENGTH_SHORT).show();
        }
        
        /**
         * Deletes the media store row whose _data column equals the file path. The canonical form
         * is tried first because a stored path can differ from the absolute one through symbolic
         * links. If nothing matched and the two forms differ, the absolute path is tried. When
         * canonicalising fails, both forms are the same and only one delete runs.
         */
        public void deleteFromMediaStore(ContentResolver resolver, File file) {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }
            
            Uri filesUri = MediaStore.Files.getContentUri("external");
            int deletedRows = resolver.delete(filesUri, "_data=?", new String[]{canonicalPath});
            
            if (deletedRows == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
                resolver.delete(filesUri, "_data=?", new String[]{file.getAbsolutePath()});
            }
        }
    }
}
