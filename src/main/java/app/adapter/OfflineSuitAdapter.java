/*
 * Shows the suit images from the tradisuit asset folder in a RecyclerView, and picking one hands
 * it back to the calling screen. Images are drawn by the shared Universal Image Loader, which is
 * configured again each time an adapter is built. A tap decodes the asset into a bitmap and stores
 * it in EditorState.selectedSuit. It then sets RESULT_OK and finishes the activity, so the caller
 * reads the suit from that shared field rather than from an intent.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.effect.EditorState;
import app.touch.ClickCounter;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import traditional.couple.suit.editor.R;

public class OfflineSuitAdapter extends RecyclerView.Adapter<OfflineSuitHolder> {
    public final Activity activity;
    /**
     * May be null, in which case getItemCount reports zero.
     */
    public final ArrayList<String> items;

    public OfflineSuitAdapter(Activity activity, ArrayList<String> objects) {
        this.activity = activity;
        this.items = objects;
        initImageLoader(activity);
    }

    // Sets up the shared image loader that shows the asset images.
    public static void initImageLoader(Activity activity) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity);
        // Three loader threads, one cached size per image in memory, MD5-hashed disk cache names,
        // and last-queued requests served first, so the rows shown most recently load before older
        // ones.
        builder.threadPoolSize(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(null);
        imageLoader.init(builder.build());
    }

    /**
     * An empty name, or a suit that cannot be read, only shows a toast, and the screen stays open.
     */
    private void onImageClicked(int i, View view) {
        ClickCounter.count++;
        String item = items.get(i);
        if (!TextUtils.isEmpty(item)) {
            try (InputStream in = activity.getAssets().open("tradisuit/" + item.replace("assets://tradisuit/", ""))) {
                Bitmap bitmap = ((BitmapDrawable) Drawable.createFromStream(in, null)).getBitmap();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The bitmap is round-tripped through lossless PNG bytes and decoded again, so
                // EditorState receives a newly decoded bitmap rather than the drawable's own.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                EditorState.selectedSuit = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(activity, "Data Not Found!", Toast.LENGTH_SHORT).show();
                return;
            } catch (IOException e2) {
                e2.printStackTrace();
                Toast.makeText(activity, "Data Not Found!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only after the suit was decoded and stored.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Toast.makeText(activity, "Data Not Found!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBindViewHolder(OfflineSuitHolder holder, @SuppressLint("RecyclerView") int i) {
        try {
            ImageLoader.getInstance().displayImage("assets://tradisuit/" + items.get(i), holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress bar is hidden as soon as loading is requested, not when the image arrives.
        OfflineSuitHolder.getProgressBar(holder).setVisibility(View.GONE);
        // The click handler uses the position captured at bind time.
        holder.itemView.setOnClickListener(view -> {
            onImageClicked(i, view);
        });
    }

    @Override
    public OfflineSuitHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OfflineSuitHolder(LayoutInflater.from(activity).inflate(R.layout.coupledresseslist_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

}
