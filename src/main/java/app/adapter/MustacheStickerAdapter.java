/*
 * Feeds mustache sticker images to an adapter view. Each item names a file in the assets
 * mustachesticker folder, and its row displays that file through the Universal Image Loader
 * singleton. Creating the adapter configures the singleton first, so displayImage works on the
 * first row. Recycled views keep a MustacheStickerHolder in their tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

import traditional.couple.suit.editor.R;

public class MustacheStickerAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Mustache asset file names. Positions are used as direct indexes, so an out-of-range position
     * throws IndexOutOfBoundsException.
     */
    public final ArrayList<String> items;


    public MustacheStickerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        initImageLoader(context);
    }

    /**
     * Init image loader.
     *
     * @param context the context
     */
    public static void initImageLoader(Context context) {
        // Universal Image Loader ignores init on an instance that is already configured, so the
        // first configuration built by any adapter is the one that stays.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPoolSize(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // LIFO processing loads the rows most recently requested, which are the visible ones,
        // first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(null);
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, so ids move when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MustacheStickerHolder holder;
        if (convertView == null) {
            holder = new MustacheStickerHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.couplesuitsticker_item, null);
            holder.image = convertView.findViewById(R.id.stickeritem);
            // The holder goes into the tag so a recycled view skips the lookup.
            convertView.setTag(holder);
        } else {
            holder = (MustacheStickerHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage("assets://mustachesticker/" + items.get(position), holder.image);
        return convertView;
    }
}
