package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import d.k.a.a.a.c.c_2;

import java.util.ArrayList;

import traditional.couple.suit.editor.R;

public class GoggleStickerAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<String> items;

    public GoggleStickerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        // Reapplies the shared loader config on every construction: three threads, LIFO order.
        initImageLoader(context);
    }

    /**
     * Init image loader.
     *
     * @param context the context
     */
    public static void initImageLoader(Context context) {
        d.k.a.b.g_2 loader = d.k.a.b.g_2.f();
        d.k.a.b.i_2 builder = new d.k.a.b.i_2(context);
        builder.A(3);
        builder.v();
        builder.w(new c_2());
        builder.z(d.k.a.b.v.h_2.LIFO);
        builder.u(null);
        loader.g(builder.t());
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoggleStickerHolder holder;
        if (convertView == null) {
            holder = new GoggleStickerHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the item's root layout params are dropped.
            convertView = inflater.inflate(R.layout.couplesuitsticker_item, null);
            holder.image = convertView.findViewById(R.id.stickeritem);
            convertView.setTag(holder);
        } else {
            holder = (GoggleStickerHolder) convertView.getTag();
        }
        // Items are file names under the goggle assets folder.
        d.k.a.b.g_2.f().c("assets://goggle/" + items.get(position), holder.image);
        return convertView;
    }
}
