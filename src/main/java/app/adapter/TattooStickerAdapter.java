/*
 * Feeds tattoo sticker file names to an AdapterView and shows each image from the tatoossticker
 * asset folder through the shared Universal Image Loader. Like OfflineSuitAdapter, it configures
 * that loader again in its constructor with the same settings. Rows are reused through a
 * StickerHolder kept in the view's tag, and item ids are simply positions.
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

public class TattooStickerAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<String> items;

    public TattooStickerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        // Configuring here means the loader is set up before the first getView call.
        initImageLoader(context);
    }

    // Sets up the shared image loader that shows the asset images.
    public static void initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPoolSize(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(null);
        imageLoader.init(builder.build());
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
        // Ids are positions, so an id follows the slot rather than the sticker when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the XML root are not applied
            // and the AdapterView supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.couplesuitsticker_item, null);
            holder = new StickerHolder();
            holder.image = convertView.findViewById(R.id.stickeritem);
            convertView.setTag(holder);
        } else {
            holder = (StickerHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage("assets://tatoossticker/" + items.get(position), holder.image);
        return convertView;
    }
}
