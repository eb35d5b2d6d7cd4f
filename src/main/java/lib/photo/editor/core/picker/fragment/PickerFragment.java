/*
 * Lists the device's images from MediaStore, newest first, in a RecyclerView grid whose column
 * count and GIF setting come from the fragment arguments. The adapter is created with the
 * fragment, so the host can reach it through getPhotoAdapter and attach a listener before the view
 * exists. onCreateView then queries MediaStore and fills the adapter. Each tap passes the tapped
 * cell's position and photo to that listener, which must be set before the first tap.
 */
package lib.photo.editor.core.picker.fragment;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import lib.photo.editor.core.picker.PhotoViewHolder;
import lib.photo.editor.core.picker.model.PickerPhoto;

import traditional.couple.suit.editor.R;

/**
 * The picker's grid of the device's photos, newest first. A tap hands the photo to the listener
 * set through getPhotoAdapter(); the activity keeps the selection.
 */
public class PickerFragment extends Fragment {

    private final PhotoGridAdapter photoAdapter = new PhotoGridAdapter();

    /**
     * Every launch turns the camera cell and the preview screen off, and the activity counts the
     * selection itself, so only showGif and columns are kept.
     */
    public static PickerFragment newInstance(boolean showCamera, boolean showGif, boolean previewEnabled,
                                             int columns, int maxCount, ArrayList<String> originalPhotos) {
        Bundle args = new Bundle();
        // Only these two keys are read back in onCreateView; a fragment made without newInstance
        // has no arguments, and requireArguments throws there.
        args.putBoolean("SHOW_GIF", showGif);
        args.putInt("column", columns);
        PickerFragment fragment = new PickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.__picker_fragment_photo_picker, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), requireArguments().getInt("column")));
        recyclerView.setAdapter(photoAdapter);
        // The query runs again each time the view is created and replaces the adapter's list, so
        // photos added in the meantime appear once the view is rebuilt.
        photoAdapter.setPhotos(loadPhotos(requireArguments().getBoolean("SHOW_GIF")));
        return view;
    }

    /** Paths of the images in MediaStore, GIFs left out unless showGif. */
    private ArrayList<PickerPhoto> loadPhotos(boolean showGif) {
        ArrayList<PickerPhoto> photos = new ArrayList<>();
        // A null selection matches every image; otherwise the ? is bound to image/gif, so GIF rows
        // are excluded.
        String selection = showGif ? null : MediaStore.Images.Media.MIME_TYPE + " != ?";
        String[] selectionArgs = showGif ? null : new String[]{"image/gif"};
        // try-with-resources closes the cursor; query can return null, which leaves the list
        // empty.
        try (Cursor cursor = requireContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                // Throws IllegalArgumentException if the DATA column is absent from the result.
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    photos.add(new PickerPhoto(cursor.getString(dataColumn)));
                }
            }
        }
        return photos;
    }

    public static class PhotoGridAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        public final ArrayList<PickerPhoto> photos = new ArrayList<>();
        public OnPhotoSelectListener listener;

        public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
            this.listener = listener;
        }

        @SuppressLint("NotifyDataSetChanged")
        void setPhotos(ArrayList<PickerPhoto> list) {
            photos.clear();
            photos.addAll(list);
            // The whole grid is redrawn, since the new list may share nothing with the old one.
            notifyDataSetChanged();
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.__picker_item_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            // Glide shows the placeholder until the file at the path has loaded into the cell.
            Glide.with(holder.photoView).load(photos.get(position).getPath())
                    .placeholder(R.drawable.placeholder).into(holder.photoView);
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than taken from bind, since a bound
                // holder can move without being rebound.
                int tapped = holder.getAdapterPosition();
                listener.onPhotoSelected(tapped, photos.get(tapped), tapped);
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    /** Gets the tapped grid position, its photo, and the position again. */
    public interface OnPhotoSelectListener {
        void onPhotoSelected(int position, PickerPhoto photo, int index);
    }
}
