/*
 * Collects a piece of text plus a font and colour and returns them to the calling activity. The
 * sample TextView is the shared state. The text watcher copies the typed text into it. A font grid
 * click sets its typeface and stores the font's asset path in its tag. The colour dialog's OK
 * button sets its text colour. The Done button reads the text, colour and tag back from that view
 * into a RESULT_OK intent, so only what was applied to the sample view is returned. onCreate runs
 * setupListeners and setupFontGrid after setContentView because both look up views in that layout.
 */
package traditional.couple.suit.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import app.adapter.FontAdapter;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

public class AddTextActivity extends AppCompatActivity {

    /**
     * Built in setupFontGrid; stays null if listing the font assets throws before the constructor
     * runs.
     */
    public FontAdapter fontAdapter;

    public final void setupListeners() {

        findViewById(R.id.open_cimg).setOnClickListener(view -> onBackClick(view));

        findViewById(R.id.open_opencolor).setOnClickListener(view -> onColorClick(view));

        findViewById(R.id.open_img_done).setOnClickListener(view -> onDoneClick(view));

        ((EditText) findViewById(R.id.open_edtxt)).addTextChangedListener(new SampleTextWatcher());
    }

    private void onBackClick(View view) {
        ClickCounter.count++;
        onBackPressed();
    }

    private void onColorClick(View view) {
        ClickCounter.count++;
        showColorPicker();
    }

    public class SampleTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty edit box puts the placeholder "Sample" back so the preview is never blank;
            // otherwise the preview shows the edit text exactly, untrimmed.
            if (((EditText) AddTextActivity.this.findViewById(R.id.open_edtxt)).length() == 0 || AddTextActivity.this.findViewById(R.id.open_edtxt).equals("")) {
                ((TextView) AddTextActivity.this.findViewById(R.id.open_txtsample)).setText("Sample");
            } else {
                ((TextView) AddTextActivity.this.findViewById(R.id.open_txtsample)).setText("" + editable);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private void onDoneClick(View view) {
        ClickCounter.count++;
        // The check trims, so text made only of spaces is refused with a toast and the activity
        // stays open.
        if (!((EditText) findViewById(R.id.open_edtxt)).getText().toString().trim().isEmpty()) {
            Intent intent = new Intent();
            // The name is read from the sample view, which mirrors the edit box, and is trimmed:
            // typing "  Hi " returns "Hi".
            intent.putExtra("NAME_BACK", ((TextView) findViewById(R.id.open_txtsample)).getText().toString().trim());
            // This is whatever colour the last OK in the picker set, or the layout's colour if
            // none was chosen.
            intent.putExtra("TEXT_COLOR", ((TextView) findViewById(R.id.open_txtsample)).getCurrentTextColor());
            // The sample view's tag holds the asset path of the chosen font.
            if (findViewById(R.id.open_txtsample).getTag().toString().equalsIgnoreCase("")) {
                intent.putExtra("TEXT_FONT", "");
            } else {
                intent.putExtra("TEXT_FONT", findViewById(R.id.open_txtsample).getTag().toString());
            }
            // setResult must come before finish so the caller receives these extras with
            // RESULT_OK.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please enter Text First!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller gets no
        // text.
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_text);
        setupListeners();
        setupFontGrid();
    }

    public final void setupFontGrid() {
        try {
            // Lists the file names in the assets folder font/english and passes them with the
            // folder prefix. If listing throws, the error is only printed and the grid gets no
            // adapter, yet the click listener is still attached afterwards.
            fontAdapter = new FontAdapter(this, R.layout.font_text, getAssets().list("font/english"), "font/english/");
            ((GridView) findViewById(R.id.open_stylegrid)).setAdapter(fontAdapter);
            fontAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((GridView) findViewById(R.id.open_stylegrid)).setOnItemClickListener(new FontItemClickListener());
    }

    /**
     * Each grid cell's preview view carries its font's asset path as its tag. A click loads that
     * typeface onto the sample and copies the path into the sample's tag, which onDoneClick
     * returns as TEXT_FONT.
     */
    public class FontItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((TextView) AddTextActivity.this.findViewById(R.id.open_txtsample)).setTypeface(Typeface.createFromAsset(AddTextActivity.this.getAssets(), view.findViewById(R.id.img_preview).getTag().toString()));
            AddTextActivity.this.findViewById(R.id.open_txtsample).setTag("" + view.findViewById(R.id.img_preview).getTag().toString());
        }
    }

    private void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        ((TextView) findViewById(R.id.open_txtsample)).setTextColor(selectedColor);
    }

    /**
     * The dialog always opens on white, not on the sample's current colour. Only OK applies a
     * colour; live selection and cancel change nothing.
     */
    public final void showColorPicker() {
        ColorPickerDialogBuilder colorBuilder = ColorPickerDialogBuilder.with(this);
        colorBuilder.setTitle("Choose color");
        colorBuilder.initialColor(Color.WHITE);
        colorBuilder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        colorBuilder.density(12);
        colorBuilder.setOnColorSelectedListener(selectedColor -> {
        });
        colorBuilder.setPositiveButton("ok", (dialog, selectedColor, allColors) -> onColorSelected(dialog, selectedColor, allColors));
        colorBuilder.setNegativeButton("cancel", (dialog, which) -> {
        });
        colorBuilder.build().show();
    }
}
