/*
 * Shows a category's background list, one row per list entry, and turns a tap into a full-size
 * download. The list is kept by reference, so the rows follow the caller's changes once the caller
 * notifies the adapter. getItemViewType picks the holder for each row, onBindViewHolder fills only
 * item rows, and download hands the finished bitmap to AppState and then to the listener.
 */
package traditional.couple.suit.editor.backgroundapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import app.core.shared.base.editor.AppState;

import traditional.couple.suit.editor.R;

/**
 * The grid of one category's background thumbnails. A null item stands for the page being loaded
 * and shows a spinner. A tap downloads the full image into AppState.backgroundBitmap and then tells
 * the listener.
 */
public class Adapter_OneTime extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_LOADING = 1;

    public final Context context;
    public final ArrayList<Model_BG.page_data.data_img> list;
    public final Interface_onSetImageBg listener;

    public Adapter_OneTime(Context context, ArrayList<Model_BG.page_data.data_img> list, Interface_onSetImageBg listener, String category_name) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a loading row and a filled entry is a thumbnail, so [a, b, null] shows
        // two thumbnails and a spinner.
        return list.get(position) == null ? VIEW_LOADING : VIEW_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_LOADING) {
            return new LoadingHolder(inflater.inflate(R.layout.adapter_onetime_loading, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.adapter_onetime_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            Model_BG.page_data.data_img item = list.get(position);
            Glide.with(context).load(item.getThumb()).into(((ItemHolder) holder).thumb);
            // The click listener is replaced at each bind, so a tap loads the image of the row
            // that is shown now.
            holder.itemView.setOnClickListener(view -> download(item));
        }
    }

    private void download(Model_BG.page_data.data_img item) {
        // Each tap starts its own load; when several finish, the last one to arrive is the bitmap
        // left in AppState.
        Glide.with(context).asBitmap().load(item.getImg()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Stored before the listener runs, so the listener can read it from AppState.
                AppState.backgroundBitmap = resource;
                listener.ongetBGImage();
            }

            // No view holds the bitmap, so there is nothing to detach when Glide clears the
            // target.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        ItemHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.bg_thumb);
        }
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}
