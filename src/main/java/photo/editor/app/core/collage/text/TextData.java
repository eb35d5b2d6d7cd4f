package photo.editor.app.core.collage.text;

/** A text sticker's content: the text, its colour and its font (an asset path, empty for the default font). */
public class TextData {
    public String text;
    /**
     * Packed ARGB colour int, set on the text as it is.
     */
    public int color;
    public String font;

    public TextData(String text, int color, String font) {
        this.text = text;
        this.color = color;
        this.font = font;
    }
}
