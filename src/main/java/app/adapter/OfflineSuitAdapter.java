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

import d.k.a.a.a.c.c_2;
import d.k.a.b.g_2;
import d.k.a.b.i_2;
import d.k.a.b.v.h_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import traditional.couple.suit.editor.R;

/**
 * Lists suit images from the "tradisuit" asset folder. Tapping one stores the picture in
 * EditorState and closes the screen with RESULT_OK.
 */
public class OfflineSuitAdapter extends RecyclerView.Adapter<SingleImageHolder2> {
    public final Activity activity;
    public final ArrayList<String> items;

    public OfflineSuitAdapter(Activity activity, ArrayList<String> objects) {
        this.activity = activity;
        this.items = objects;
        // Every new adapter reconfigures the shared image loader.
        initImageLoader(activity);
    }

    // Sets up the shared image loader that shows the asset images.
    public static void initImageLoader(Activity activity) {
        g_2 imageLoader = g_2.f();
        i_2 builder = new i_2(activity);
        builder.A(3);
        builder.v();
        builder.w(new c_2());
        builder.z(h_2.LIFO);
        builder.u(null);
        imageLoader.g(builder.t());
    }

    /**
     * An empty name only shows a toast, and the screen stays open.
     */
    private void onImageClicked(int i, View view) {
        ClickCounter.count++;
        String item = items.get(i);
        if (!TextUtils.isEmpty(item)) {
            try {
                Bitmap bitmap = ((BitmapDrawable) Drawable.createFromStream(activity.getAssets().open("tradisuit/" + item.replace("assets://tradisuit/", "")), null)).getBitmap();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG at quality 100 is lossless. Decoding it again gives EditorState a new bitmap
                // instead of the drawable's own.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                EditorState.thumbnail = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Toast.makeText(activity, "Data Not Found!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBindViewHolder(SingleImageHolder2 singleImageHolder2, @SuppressLint("RecyclerView") int i) {
        try {
            g_2.f().c("assets://tradisuit/" + items.get(i), singleImageHolder2.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress bar is hidden at bind time, not when the image finishes loading.
        SingleImageHolder2.getProgressBar(singleImageHolder2).setVisibility(View.GONE);
        // The listener captures the bind-time position i, which is why the lint warning is
        // suppressed.
        singleImageHolder2.itemView.setOnClickListener(view -> {
            onImageClicked(i, view);
        });
    }

    @Override
    public SingleImageHolder2 onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SingleImageHolder2(LayoutInflater.from(activity).inflate(R.layout.coupledresseslist_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        ArrayList<String> arrayList = items;
        // A null list counts as empty.
        return arrayList != null ? arrayList.size() : 0;
    }

}
