package photo.editor.app.core.collage;

import android.app.Activity;
import android.graphics.Typeface;

import photo.editor.app.core.collage.text.TextData;
import photo.editor.app.core.collage.text.TextEditor;
import sticker.drawable.Sticker;
import sticker.drawable.TextSticker;
import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.new_collage.puzzle.PuzzleView;

/**
 * Ends the edit of a text sticker on the collage: the sticker being edited is the one hidden
 * while the editor is open; it gets the edited text and is shown again, also when the edit is
 * cancelled.
 */
public class TextEditCallback implements TextEditor.Callback {

    public final PuzzleView puzzleView;

    public TextEditCallback(Activity collage) {
        puzzleView = collage.findViewById(R.id.puzzle_view);
    }

    /**
     * Relies on the edited sticker being the only hidden text sticker. Returns null when none is
     * hidden.
     */
    public TextSticker findEditedSticker() {
        for (Sticker sticker : puzzleView.getStickers()) {
            if (!sticker.shown && sticker instanceof TextSticker) {
                return (TextSticker) sticker;
            }
        }
        return null;
    }

    @Override
    public void onTextEntered(TextData data) {
        TextSticker sticker = findEditedSticker();
        if (sticker != null) {
            sticker.setText(data.text);
            sticker.setTextColor(data.color);
            // An empty font means the default typeface; otherwise it is an asset path.
            sticker.setTypeface(data.font.isEmpty() ? Typeface.DEFAULT
                    : Typeface.createFromAsset(puzzleView.getContext().getAssets(), data.font));
            // Resized last, since the size depends on both the text and the typeface.
            sticker.resizeText();
        }
    }

    @Override
    public void onClosed() {
        TextSticker sticker = findEditedSticker();
        if (sticker != null) {
            // Shown again on cancel as well as on done. Redrawn so it reappears at once.
            sticker.setShown(true);
            puzzleView.invalidate();
        }
    }
}
