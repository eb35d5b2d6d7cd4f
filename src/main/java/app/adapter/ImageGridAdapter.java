/*
 * Shows a grid of suit pictures, treating each item's title as an image URL, and turns a tap into
 * a full download that closes the host activity with the chosen bitmap. Binding shows the cell's
 * progress bar and starts a Glide load; the listener of that load hides the bar once the picture
 * is ready. A tap counts the click and runs DownloadTask on the same URL. The task shows a
 * progress dialog, fetches and decodes the bitmap off the main thread, then dismisses the dialog.
 * It then either reports failure with a toast or stores the bitmap in EditorState.selectedSuit and
 * finishes the activity with RESULT_OK.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.effect.EditorState;
import app.effect.Label;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

/**
 * Image grid adapter
 */
public class ImageGridAdapter extends RecyclerView.Adapter<SingleImageHolder> {

    /**
     * Host of the dialog, the toast and the result; finishing it is how a successful pick is
     * returned.
     */
    public Activity activity;
    public final ArrayList<Label> items;
    /**
     * Replaced by each DownloadTask in onPreExecute; it is null until the first tap.
     */
    public ProgressDialog progressDialog;

    /**
     * Instantiates a new Image grid adapter.
     * @param activity the activity
     * @param items    the items
     */
    public ImageGridAdapter(Activity activity, ArrayList<Label> items) {
        this.activity = activity;
        this.items = items;
        initImageLoader(activity);
    }

    /**
     * Static entry point that onPostExecute calls with the outer adapter instance.
     */
    public static void dismissDialog(ImageGridAdapter adapter) {
        adapter.hideProgress();
    }

    /**
     * Init image loader.
     * @param context the context
     */
    public static void initImageLoader(Context context) {
        // This is the same loader setup as the sticker adapters. Universal Image Loader keeps the
        // first configuration it gets and ignores later init calls; this grid itself loads through
        // Glide.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPoolSize(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(null);
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    private void onItemClicked(int position, View view) {
        // Bumps the shared click counter before the download starts.
        ClickCounter.count++;
        // The title string serves as the URL for both the thumbnail and the full download.
        new DownloadTask().execute(items.get(position).getTitle());
    }

    public final void hideProgress() {
        // Covers the case of a tap that never created a dialog and the case of a dialog already
        // closed, so repeated calls do nothing more.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBindViewHolder(SingleImageHolder holder, @SuppressLint("RecyclerView") int position) {
        // Shown on every bind, including for recycled cells. The Glide listener hides it only on
        // success, so a failed load leaves the bar visible.
        holder.progressBar.setVisibility(View.VISIBLE);

        // Exceptions thrown while starting the load, such as Glide refusing a destroyed activity,
        // are printed, and the cell is left without a new image.
        try {
            Glide.with(activity).load(items.get(position).getTitle()).listener(new GlideLoadListener(this, holder)).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lambda captures the position at bind time, so a tap indexes items as they were when
        // this row was last bound.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
    }

    @Override
    public SingleImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleImageHolder(LayoutInflater.from(activity).inflate(R.layout.coupledresseslist_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, Void, Bitmap> {


        @Override
        public Bitmap doInBackground(String... params) {
            String urlPath = params[0];
            Bitmap bitmap;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(urlPath);
                // Wrapped by Firebase Performance Monitoring so that the request is recorded; the
                // result is cast back to HttpURLConnection.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setDoInput(true);
                connection.connect();
                // try-with-resources closes the stream even if decoding throws. decodeStream
                // returns null for data it cannot decode, and that null then follows the same path
                // as a network failure.
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                // Any IOException, from a malformed URL to a failed read, becomes a null result;
                // the finally block still disconnects.
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Stops here when the activity is going away, without touching the dialog or setting a
            // result.
            if (activity.isFinishing()) {
                return;
            }
            // The dialog is closed before either outcome is shown.
            dismissDialog(ImageGridAdapter.this);

            // A failed download keeps the screen open, so another suit can be tapped.
            if (result == null) {
                Toast.makeText(activity, "Please check the internet connectivity", Toast.LENGTH_SHORT).show();
                return;
            }
            // The result goes through a static field rather than the result intent.
            EditorState.selectedSuit = result;
            // RESULT_OK carries no data intent; the bitmap is already in EditorState when the
            // activity finishes.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each download builds a new dialog and assigns it to the field. The dialog is shown
            // only if the activity is not finishing, yet it is still stored, so hideProgress can
            // check it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("Suit Downloading");
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
        }
    }
}
