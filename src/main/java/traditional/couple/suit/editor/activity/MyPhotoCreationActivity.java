/*
 * Shows the photos of one album in a grid with open, share and delete actions for each photo. The
 * path list arrives in the "image" extra and is stored in the static sharedPhotoPaths. The grid
 * adapter wraps that list directly, and MyPhotoShowingActivity later reads it together with
 * selectedPosition to open the tapped photo. The adapter sorts and removes entries in that same
 * list, so both screens see the same order and contents.
 */
package traditional.couple.suit.editor.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import app.tasks.PhotoCreationHolder;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

public class MyPhotoCreationActivity extends AppCompatActivity {
    
    /**
     * Static so the full-screen viewer can reach the list and the tapped index without an intent;
     * both are overwritten by the next album opened.
     */
    public static ArrayList<String> sharedPhotoPaths = new ArrayList<>();
    public static int selectedPosition;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_drfactivity_my_photo);
        setupListeners();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Setting a new adapter on every resume picks up removals made in the viewer, and the
        // empty view takes over the grid once the list is empty.
        try {
            ((GridView) findViewById(R.id.gridView)).setAdapter(new PhotoAdapter(MyPhotoCreationActivity.this, sharedPhotoPaths));
            ((GridView) findViewById(R.id.gridView)).setEmptyView(findViewById(R.id.no_data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void setupListeners() {
        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        // getExtras() is read without a null check, so this screen expects to be started with the
        // "image" extra, as MyCreationActivity does.
        sharedPhotoPaths = getIntent().getExtras().getStringArrayList("image");
    }
    
    private void onBackClicked(View v) {
        ClickCounter.count++;
        onBackPressed();
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
    
    // Adapter class
    public class PhotoAdapter extends BaseAdapter {
        
        public final Activity activity;
        public final ArrayList<String> photoPaths;
        
        public PhotoAdapter(Activity activity, ArrayList<String> photoPaths) {
            this.activity = activity;
            this.photoPaths = photoPaths;
        }
        
        @Override
        public int getCount() {
            return photoPaths.size();
        }
        
        @Override
        public Object getItem(int position) {
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(activity).inflate(R.layout.final_shopw_clgadapter_myphoto, null, false);
            PhotoCreationHolder holder = new PhotoCreationHolder(this);
            holder.thumbnail = view.findViewById(R.id.imageView);
            holder.deleteButton = view.findViewById(R.id.imgDelete);
            holder.shareButton = view.findViewById(R.id.imgShare);
            holder.card = view.findViewById(R.id.card_item);
            
            // Sorts the shared list in place on each row draw so positions follow path order.
            // openPhoto stores such a position, and the viewer indexes the same sorted list with
            // it.
            Collections.sort(photoPaths);
            holder.card.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Glide.with(activity).load(photoPaths.get(position)).placeholder(R.drawable.placeholder).into(holder.thumbnail);
            
            holder.thumbnail.setOnClickListener(v -> openPhoto(position, v));
            holder.shareButton.setOnClickListener(v -> sharePhoto(position, v));
            holder.deleteButton.setOnClickListener(v -> confirmDeletePhoto(position, v));
            
            return view;
        }
        
        private void openPhoto(int position, View v) {
            ClickCounter.count++;
            // The index is handed to the viewer through the static field rather than through the
            // intent.
            selectedPosition = position;
            Intent intent = new Intent(activity, MyPhotoShowingActivity.class);
            activity.startActivity(intent);
        }
        
        private void sharePhoto(int position, View v) {
            ClickCounter.count++;
            Intent intent = new Intent("android.intent.action.SEND");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The content URI comes from the FileProvider registered under the package name plus
            // ".fileprovider", so the receiving app reaches the file through that provider instead
            // of a raw path.
            Uri photoUri = FileProvider.getUriForFile(MyPhotoCreationActivity.this, MyPhotoCreationActivity.this.getPackageName() + ".fileprovider", new File(photoPaths.get(position)));
            intent.setData(Uri.parse(""));
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", photoUri);
            activity.startActivity(intent);
        }
        
        private void confirmDeletePhoto(int position, View v) {
            ClickCounter.count++;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure want to delete this Photo?");
            builder.setPositiveButton("Yes", (dialog, which) -> deletePhoto(position, dialog, which));
            builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            builder.show();
        }
        
        private void deletePhoto(int position, DialogInterface dialog, int which) {
            // The photo is removed from the media store only if the file is still on disk, but its
            // path is removed from the list either way.
            File file = new File(photoPaths.get(position));
            if (file.exists()) {
                deleteFromMediaStore(activity.getContentResolver(), file);
            }
            
            // photoPaths is the same list as sharedPhotoPaths, so the removal also reaches the
            // viewer and the next resume.
            photoPaths.remove(position);
            notifyDataSetChanged();
            
            if (photoPaths.size() == 0) {
                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            }
            
            Snackbar.make(findViewById(android.R.id.content), activity.getString(R.string.photo_delete), Snackbar.LENGTH_SHORT).show();
        }
        
        /**
         * Same two-step lookup as on the album screen: the canonical path first, then the absolute
         * path only if nothing matched and the two differ.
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
