/*
 * A bottom dialog fragment for entering a text sticker's text, colour and font. A static factory
 * creates and shows it; the edit factory first copies the sticker's colour and font into the color
 * and font fields. The colour list and the font list both write those fields and call applyStyle,
 * so the input previews each choice at once. Done either builds a new TextData or rewrites the
 * edited one in place and then dismisses, so onTextEntered always comes before onClosed. The
 * keyboard height seen while typing is stored for the next opening.
 */
package photo.editor.app.core.collage.text;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import photo.editor.app.core.collage.KeyboardHeightTracker;
import photo.editor.app.core.collage.puzzle.adapter.ColorAdapter;
import traditional.couple.suit.editor.R;

/**
 * The collage's text input: the text, a colour and a font from assets/font/english. Done hands
 * the text to the callback (onTextEntered); closing the editor in any way calls onClosed.
 */
public class TextEditor extends DialogFragment {

    public static final String TAG = "collage_text_editor";
    private static final String FONT_FOLDER = "font/english";

    /** The text being edited, or null for a new one. */
    public TextData editing;
    /**
     * May be null when the dialog is dismissed; onDismiss then sends nothing.
     */
    public Callback callback;
    /**
     * The colour and font of both the preview and the result; the empty font stands for
     * Typeface.DEFAULT (see typeface).
     */
    public int color = Color.WHITE;
    public String font = "";
    public EditText input;

    public static TextEditor showNew(AppCompatActivity activity) {
        TextEditor editor = new TextEditor();
        editor.show(activity.getSupportFragmentManager(), TAG);
        return editor;
    }

    public static TextEditor showForEdit(AppCompatActivity activity, TextData data) {
        TextEditor editor = new TextEditor();
        // These fields are set before show, so the applyStyle in onCreateView already uses the
        // sticker's colour and font.
        editor.editing = data;
        editor.color = data.color;
        editor.font = data.font;
        editor.show(activity.getSupportFragmentManager(), TAG);
        return editor;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collage_dialog_text, container, false);
        input = view.findViewById(R.id.collage_text_input);
        // A new text starts empty; an edited one starts with its current text.
        if (editing != null) {
            input.setText(editing.text);
        }
        applyStyle();

        RecyclerView colors = view.findViewById(R.id.collage_text_colors);
        colors.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each colour pick changes only the color field and restyles the input; the result is read
        // from the fields on Done.
        colors.setAdapter(new ColorAdapter(requireContext(), selection -> {
            color = selection.color;
            applyStyle();
        }));

        RecyclerView fonts = view.findViewById(R.id.collage_text_fonts);
        fonts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Entry 0 of this list is the default font.
        fonts.setAdapter(new FontAdapter(listFonts()));

        view.findViewById(R.id.collage_text_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.collage_text_done).setOnClickListener(v -> onDone());

        // The options panel keeps the keyboard's height, so the text stays put when the keyboard
        // goes.
        View panel = view.findViewById(R.id.collage_text_panel);
        // A stored height of 0 or less leaves the panel at its natural height.
        int keyboardHeight = KeyboardHeightTracker.getKeyboardHeight(requireContext());
        if (keyboardHeight > 0) {
            panel.setMinimumHeight(keyboardHeight);
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            view.getWindowVisibleDisplayFrame(visible);
            // The part of the screen below the visible frame: with heightPixels 2400 and
            // visible.bottom 1500, 900 px are covered.
            int covered = view.getResources().getDisplayMetrics().heightPixels - visible.bottom;
            // Only a gap above 120 dp counts as a keyboard. At density 3 that is 360 px, so the
            // 900 px above is stored and a smaller gap is not.
            if (covered > view.getResources().getDisplayMetrics().density * 120) {
                KeyboardHeightTracker.update(view.getContext(), covered);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog takes full width at the bottom. The soft input mode shows the keyboard and
        // resizes the window above it, and focusing the input gives the keyboard its target.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        input.requestFocus();
    }

    /** Empty text closes the editor without a sticker. */
    public void onDone() {
        // Trimmed, so a text of only spaces counts as empty.
        String text = input.getText().toString().trim();
        if (!text.isEmpty()) {
            TextData data = editing;
            if (data == null) {
                data = new TextData(text, color, font);
            } else {
                data.text = text;
                data.color = color;
                data.font = font;
            }
            callback.onTextEntered(data);
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for Cancel, for Done and for any other dismissal, so onClosed is the one signal
        // that the editor is gone.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onClosed();
        }
    }

    public void applyStyle() {
        // Called once the input is inflated and again after each colour or font pick.
        input.setTextColor(color);
        input.setTypeface(typeface(font));
    }

    public Typeface typeface(String path) {
        // The empty path gives the system default; any other path is read from the app's assets on
        // every call.
        return path.isEmpty() ? Typeface.DEFAULT : Typeface.createFromAsset(requireContext().getAssets(), path);
    }

    /** "" (the default font) and then every font file in the assets folder. */
    public List<String> listFonts() {
        List<String> fonts = new ArrayList<>();
        fonts.add("");
        try {
            // The names come back without the folder, so the folder is prefixed to make asset
            // paths such as font/english/Sans.ttf.
            String[] names = requireContext().getAssets().list(FONT_FOLDER);
            for (String name : names) {
                fonts.add(FONT_FOLDER + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fonts;
    }

    public interface Callback {
        void onClosed();

        void onTextEntered(TextData data);
    }

    public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<String> fonts;

        public FontAdapter(List<String> fonts) {
            this.fonts = fonts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass. The layout's root must
            // be a TextView, because onBindViewHolder casts it.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.collage_item_font, parent, false)) { };
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String path = fonts.get(position);
            TextView name = (TextView) holder.itemView;
            // Shows the file name without its folder and last extension, so font/english/Sans.ttf
            // becomes Sans.
            name.setText(path.isEmpty() ? "Default" : path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", ""));
            name.setTypeface(typeface(path));
            // The font now in use is highlighted; the rest are white.
            name.setTextColor(path.equals(font) ? Color.parseColor("#FF80AB") : Color.WHITE);
            name.setOnClickListener(v -> {
                // Reads the holder's current position rather than the bound one. The full refresh
                // rebinds every row, so the highlight moves to the new font.
                font = fonts.get(holder.getAdapterPosition());
                applyStyle();
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }
    }
}
