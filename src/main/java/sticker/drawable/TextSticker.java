/*
 * A sticker that draws a wrapped block of text over a background drawable; the background's
 * intrinsic size sets the sticker size, and a transparent one is used when none is given.
 * resizeText picks the largest text size that fits the text bounds, stepping down from 32sp to 6sp
 * by 2 pixels, and adds an ellipsis if even 6sp is too tall. draw uses the layout that resizeText
 * builds, so resizeText must run after the text or bounds change and before the first draw.
 */
package sticker.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import photo.editor.app.core.collage.text.TextData;
import traditional.couple.suit.editor.R;

public class TextSticker extends Sticker {
    public final float lineSpacingExtra = 0.0f;
    /**
     * Lines are spaced at 1.8 times the font height, with no extra added.
     */
    public final float lineSpacingMultiplier = 1.8f;
    public final float maxTextSize;
    public final float minTextSize;
    public final TextPaint textPaint;
    public final Rect drawableBounds;
    public final Rect textBounds;
    public final Context context;
    public StaticLayout layout;
    public Layout.Alignment alignment;
    public Drawable background;
    public String text;
    /** What the collage built the sticker from, null for the other editors' text stickers. */
    public TextData textData;

    public TextSticker(Context context) {
        // Passes no drawable, which selects the transparent background.
        this(context, (Drawable) null);
    }

    /** The collage's text sticker: the data's text, colour and font, fitted to the sticker. */
    public TextSticker(Context context, TextData textData) {
        this(context);
        this.textData = textData;
        setText(textData.text);
        setTextColor(textData.color);
        if (!textData.font.isEmpty()) {
            // An empty font name keeps the paint's default typeface.
            setTypeface(Typeface.createFromAsset(context.getAssets(), textData.font));
        }
        // Laying out here lets the sticker be drawn right after construction.
        resizeText();
    }

    public TextSticker(Context context, Drawable drawable) {
        this.context = context;
        background = drawable;
        if (drawable == null) {
            background = ContextCompat.getDrawable(context, R.drawable.transparent_background);
        }
        matrix = new Matrix();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Both rects take the background's intrinsic size, so the text can use the whole sticker
        // area.
        drawableBounds = new Rect(0, 0, getWidth(), getHeight());
        textBounds = new Rect(0, 0, getWidth(), getHeight());
        minTextSize = spToPx(6.0f);
        maxTextSize = spToPx(32.0f);
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        // Starts at the largest size, and resizeText lowers it as needed.
        textPaint.setTextSize(maxTextSize);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        Drawable drawable = background;
        if (drawable != null) {
            drawable.setBounds(drawableBounds);
            background.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        canvas.concat(matrix);
        // Full-width text is centred vertically in the sticker; otherwise it is centred within
        // textBounds. For example, a 200-pixel-tall sticker with a 60-pixel layout shifts the text
        // down by 70.
        if (textBounds.width() == getWidth()) {
            canvas.translate(0.0f, getHeight() / 2 - layout.getHeight() / 2);
        } else {
            canvas.translate(textBounds.left, textBounds.top + textBounds.height() / 2 - layout.getHeight() / 2);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return background;
    }

    public void setDrawable(Drawable drawable) {
        background = drawable;
        // A new background resets both rects to its size. Call resizeText afterwards so the text
        // refits.
        drawableBounds.set(0, 0, getWidth(), getHeight());
        textBounds.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public void release() {
        super.release();
        if (background != null) {
            background = null;
        }
    }

    public final float spToPx(float sp) {
        // scaledDensity includes the user's font scale: 32sp at a scaled density of 2.0 is 64
        // pixels.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public int getHeight() {
        return background.getIntrinsicHeight();
    }

    @Override
    public int getWidth() {
        return background.getIntrinsicWidth();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public final int measureTextHeight(CharSequence content, int width, float textSize) {
        // Changes the shared paint's size as a side effect. resizeText sets the final size
        // afterwards.
        textPaint.setTextSize(textSize);
        return new StaticLayout(content, textPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true).getHeight();
    }

    // Shrinks the text until it fits the text bounds; at the smallest size the text is cut off with an ellipsis.
    public void resizeText() {
        float startSize;
        int height = textBounds.height();
        int width = textBounds.width();
        CharSequence currentText = getText();
        // Null or empty text, or empty bounds, skip layout entirely, so layout keeps its previous
        // value.
        if (currentText != null && currentText.length() > 0 && height > 0 && width > 0 && (startSize = maxTextSize) > 0.0f) {
            float textSize = startSize;
            int textHeight = measureTextHeight(currentText, width, startSize);
            while (textHeight > height) {
                float minSize = minTextSize;
                if (textSize <= minSize) {
                    break;
                }
                // Shrinks by 2 pixels per pass but never below the minimum. With a 64-pixel start
                // and a 12-pixel minimum, the sizes tried are 64, 62 and so on down to 12.
                textSize = Math.max(textSize - 2.0f, minSize);
                textHeight = measureTextHeight(currentText, width, textSize);
            }
            // The text is cut only when even the minimum size overflows.
            if (textSize == minTextSize && textHeight > height) {
                TextPaint fitPaint = new TextPaint(textPaint);
                fitPaint.setTextSize(textSize);
                StaticLayout staticLayout = new StaticLayout(currentText, fitPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
                if (staticLayout.getLineCount() > 0) {
                    // getLineForVertical returns the line at the bottom edge, and the line above
                    // it is the last one that fully fits.
                    int lastLine = staticLayout.getLineForVertical(height) - 1;
                    if (lastLine >= 0) {
                        int lineStart = staticLayout.getLineStart(lastLine);
                        int lineEnd = staticLayout.getLineEnd(lastLine);
                        float lineWidth = staticLayout.getLineWidth(lastLine);
                        float measureText = fitPaint.measureText("\u2026");
                        // Drops characters from the end of that line until the line plus the
                        // ellipsis fits the width.
                        while (width < lineWidth + measureText) {
                            lineEnd--;
                            lineWidth = fitPaint.measureText(currentText.subSequence(lineStart, lineEnd + 1).toString());
                        }
                        // setText replaces the stored text, so the cut stays until new text is
                        // set.
                        setText(currentText.subSequence(0, lineEnd) + "\u2026");
                    }
                }
            }
            textPaint.setTextSize(textSize);
            // Uses the chosen alignment and the text as possibly shortened above.
            layout = new StaticLayout(this.text, textPaint, textBounds.width(), alignment, lineSpacingMultiplier, lineSpacingExtra, true);
        }
    }

    public TextData getTextData() {
        return textData;
    }

    /**
     * Takes effect the next time resizeText builds the layout.
     */
    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        // The new font's metrics affect fitting only when resizeText runs again.
        textPaint.setTypeface(typeface);
    }
}
