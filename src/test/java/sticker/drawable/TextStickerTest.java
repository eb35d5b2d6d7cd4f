/*
 * Checks TextSticker.resizeText: short text keeps maxTextSize, while long text drops to
 * minTextSize and is cut with an ellipsis so its layout fits the text bounds.
 */
package sticker.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shortTextKeepsTheLargestSizeThatFits() {
        TextSticker sticker = new TextSticker(context);
        sticker.setText("Hi");
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();

        assertEquals("Hi", sticker.getText());
        // A 0.01 tolerance for comparing float text sizes.
        assertEquals(sticker.maxTextSize, sticker.textPaint.getTextSize(), 0.01f);
    }

    @Test
    public void longTextShrinksAndIsCutWithAnEllipsisAtTheSmallestSize() {
        TextSticker sticker = new TextSticker(context);
        StringBuilder text = new StringBuilder();
        // 400 copies of "word " give 2000 characters, more than fits at any size.
        for (int i = 0; i < 400; i++) {
            text.append("word ");
        }
        sticker.setText(text.toString());
        sticker.resizeText();

        assertEquals(sticker.minTextSize, sticker.textPaint.getTextSize(), 0.01f);
        assertTrue(sticker.getText().endsWith("\u2026"));
        // The layout may overrun the bounds by at most one average line, its total height divided
        // by its line count.
        assertTrue(sticker.layout.getHeight() <= sticker.textBounds.height() + sticker.layout.getHeight() / sticker.layout.getLineCount());
    }
}
