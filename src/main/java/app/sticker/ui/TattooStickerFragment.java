/*
 * Shows the tattoo sticker images stored in the app's assets as a grid and returns the tapped one
 * to the editor. onCreateView inflates the layout and calls init, which lists the asset folder
 * into stickers and binds the grid. A tap runs onStickerClicked, which decodes that asset into
 * EditorState.selectedSticker, then finishes BeardoActivity.activeInstance with RESULT_OK.
 */
package app.sticker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.TattooStickerAdapter;
import app.effect.EditorState;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.activity.BeardoActivity;

public class TattooStickerFragment extends Fragment {

    /**
     * Asset file names from the tatoossticker folder, in the same order the grid shows them; null
     * until init runs.
     */
    public String stickers[];

    public TattooStickerFragment() {
    }

    /**
     * Maps the tapped grid position to an asset name and decodes it: position 2 picks stickers[2],
     * so a name such as "t3.png" loads "tatoossticker/t3.png".
     */
    private void onStickerClicked(AdapterView adapterView, View view, int position, long id) {
        ClickCounter.count++;
        EditorState.path = stickers[position];
        // A null or empty name loads nothing and leaves the picker open, though EditorState.path
        // still takes that value.
        if (EditorState.path != null && EditorState.path.length() > 0) {
            EditorState.selectedSticker = loadBitmap(requireContext(), "tatoossticker" + "/" + EditorState.path);
            // Hand the chosen sticker back to the editor screen
            BeardoActivity.activeInstance.setResult(BeardoActivity.activeInstance.RESULT_OK);
            // The bitmap is stored before finishing, so it is already in EditorState when
            // RESULT_OK is delivered; the result carries no Intent data.
            BeardoActivity.activeInstance.finish();
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the stream is closed once read.
     */
    public static Bitmap loadBitmap(Context context, String filename) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // The name is relative to the assets root, so it must include the folder prefix.
            inputStream = context.getAssets().open(filename);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException ex) {
        }
        return bitmap;
    }

    public final String[] listStickers() throws IOException {
        // Returns bare entry names without the folder, which is why onStickerClicked prepends
        // "tatoossticker/".
        return requireActivity().getAssets().list("tatoossticker");
    }

    /**
     * The adapter gets a list built from the same array, so grid positions equal array indexes.
     */
    public final void init(View view) {
        try {
            stickers = listStickers();
        } catch (IOException e) {
            // On failure the error is only printed, and stickers keeps its previous value.
            e.printStackTrace();
        }

        ((GridView) view.findViewById(R.id.stickergrid)).setAdapter(new TattooStickerAdapter(getContext(),
                new ArrayList<String>(Arrays.asList(stickers))));
        ((GridView) view.findViewById(R.id.stickergrid)).setOnItemClickListener(
                (adapterView, itemView, position, id) -> onStickerClicked(adapterView, itemView, position, id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_offline, container, false);
        // Runs once the grid view exists; it reads assets through the attached activity.
        init(view);
        return view;
    }
}
