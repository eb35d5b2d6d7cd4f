/*
 * Lists the suit image names in the tradisuit asset folder and shows them in a two-column
 * RecyclerView grid. onCreateView inflates the layout and calls init, which reads the folder and
 * hands the names to OfflineSuitAdapter; no tap handling is set here.
 */
package app.sticker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.OfflineSuitAdapter;

import traditional.couple.suit.editor.R;

public class OfflineSuitFragment extends Fragment {

    /**
     * Bare asset names from tradisuit, without the folder prefix; null until init runs.
     */
    public String[] suitNames;

    public OfflineSuitFragment() {
    }

    public final String[] listSuits() throws IOException {
        return requireActivity().getAssets().list("tradisuit");
    }

    /**
     * The grid gets its layout manager before its adapter, and the adapter receives the activity
     * rather than a plain context.
     */
    public final void init(View view) {
        try {
            suitNames = listSuits();
        } catch (IOException e) {
            // On failure the error is only printed, and suitNames keeps its previous value.
            e.printStackTrace();
        }

        ((RecyclerView) view.findViewById(R.id.recyclergrid)).setLayoutManager(new GridLayoutManager(getContext(), 2));
        ((RecyclerView) view.findViewById(R.id.recyclergrid)).setAdapter(new OfflineSuitAdapter(requireActivity(),
                new ArrayList<String>(Arrays.asList(suitNames))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline, container, false);
        init(view);
        return view;
    }
}
