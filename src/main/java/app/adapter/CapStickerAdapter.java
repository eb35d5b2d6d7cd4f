/*
 * Feeds cap sticker images to an adapter view. Each list entry is a file name in the assets cap
 * folder, and each row loads that file with the Universal Image Loader singleton. The constructor
 * configures the singleton so that displayImage works from the first getView call. Recycled rows
 * reuse a CapStickerHolder kept in the view tag.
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

public class CapStickerAdapter extends BaseAdapter {
    public final Context context;
    /**
     * File names inside the cap asset folder. getItem and getView index this list by position, so
     * an index past its end throws.
     */
    public final ArrayList<String> items;

    public CapStickerAdapter(Context context, ArrayList<String> items) {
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
        // A second init on an already configured loader is ignored by Universal Image Loader, so
        // repeated construction keeps the first configuration.
        ImageLoader loader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Three threads load and decode images in parallel.
        builder.threadPoolSize(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // Newest tasks run first, which favours the rows currently on screen during fast
        // scrolling.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(null);
        loader.init(builder.build());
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
        // Position doubles as the id, so ids shift when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CapStickerHolder holder;
        if (convertView == null) {
            holder = new CapStickerHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.couplesuitsticker_item, null);
            holder.image = convertView.findViewById(R.id.stickeritem);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no view lookup is repeated.
            holder = (CapStickerHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage("assets://cap/" + items.get(position), holder.image);
        return convertView;
    }
}
