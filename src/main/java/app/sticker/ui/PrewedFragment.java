/*
 * Shows a two-column grid of suit entries fetched as JSON over HTTP. onCreateView keeps the
 * RecyclerView and starts loadSuits, which checks connectivity and then queues a Volley GET. The
 * reply arrives later in parseSuits, which rebuilds suitItems from each object's title and only
 * then installs the layout manager and ImageGridAdapter. Being offline and a failed request both
 * end in the same toast, while JSON that cannot be parsed is only logged.
 */
package app.sticker.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import app.adapter.ImageGridAdapter;
import app.effect.Label;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import traditional.couple.suit.editor.R;

public class PrewedFragment extends Fragment {

    /**
     * Handed to the adapter by reference; parseSuits clears and refills this same list, so it is
     * never replaced.
     */
    public final ArrayList<Label> suitItems = new ArrayList<>();
    /**
     * Kept from onCreateView because the grid is filled only later, when the reply arrives.
     */
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prewed, container, false);

        recyclerView = view.findViewById(R.id.recyclergrid);

        String suitUrl = "https://status.example/BirthdayMaster/CoupleSuitold/prewedding.json";
        loadSuits(suitUrl);

        return view;
    }

    public void loadSuits(String url) {
        // Checked first, so an offline device gets the toast without any request being queued.
        if (isNetworkAvailable(requireContext())) {
            // Fetch JSON from URL if internet is available
            StringRequest suitRequest = new StringRequest(
                    Request.Method.GET, url, PrewedFragment.this::parseSuits, error -> {
                // A tab left before the failure arrived has no screen to tell.
                if (isAdded()) {
                    Toast.makeText(getContext(), "Please check the internet connectivity", Toast.LENGTH_SHORT).show();
                }
            });
            // Add the request to the request queue
            Volley.newRequestQueue(requireContext()).add(suitRequest);
        } else {
            // A failed request shows the same message as the offline case.
            Toast.makeText(getContext(), "Please check the internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a top-level array of objects, each with a string "title"; for example,
     * [{"title":"a"},{"title":"b"}] yields two Labels. A reply that is not an array, or an entry
     * without a title, throws JSONException, and the grid is not set up.
     */
    private void parseSuits(String response) {
        try {
            // Parse the JSON array
            JSONArray jsonArray = new JSONArray(response);
            // Cleared first, so a second reply replaces the entries instead of appending to them.
            suitItems.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Label label = new Label();
                label.setTitle(jsonObject.getString("title"));
                suitItems.add(label);
            }

            // Runs on reply; a fragment detached by then has no screen to fill.
            if (!isAdded()) {
                return;
            }
            // Set up the RecyclerView with a GridLayoutManager
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // Set here rather than in onCreateView, so the grid appears only once its data exists.
            recyclerView.setAdapter(new ImageGridAdapter(requireActivity(), suitItems));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and reports itself connected; null network info
     * counts as offline.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
