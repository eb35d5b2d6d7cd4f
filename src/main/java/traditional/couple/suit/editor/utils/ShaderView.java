/*
 * Draws a magnifier preview in the top-left or top-right corner: the eraser's background bitmap, a
 * circle filled with circlePaint, a circle or square marker of innerRadius in shadowPaint, and a
 * brush frame on top. Sizes come from the screen width and a 150 dp box computed once in init.
 * Nothing is drawn until a caller sets enabled and supplies circlePaint.
 */
package traditional.couple.suit.editor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import app.effect.BitmapUtils;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.activity.EraserActivity;

/**
 * custom preview when using paddy or efface brush
 */
public class ShaderView extends AppCompatImageView {

    public Bitmap brushBitmap;
    public int radius, innerRadius, screenWidth, diameter;
    public boolean isSquare = false;
    public boolean enabled = false;
    public boolean alignedLeft = false;
    public Paint circlePaint = null, shadowPaint;

    public ShaderView(Context context) {
        super(context);
        init(context);
    }

    public ShaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        diameter = BitmapUtils.dpToPx(context, 150.0F);
        radius = BitmapUtils.dpToPx(context, 75.0F);

        // The brush overlay is loaded and scaled to the preview box.
        brushBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.magnifier_brush);
        // Scaling to a diameter-sized square lets the frame cover the circle's bounding box
        // exactly at either corner.
        brushBitmap = Bitmap.createScaledBitmap(brushBitmap, diameter, diameter, true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!enabled || circlePaint == null)
            return;

        if (alignedLeft) {
            canvas.drawBitmap(EraserActivity.backgroundBitmap, 0, 0, null);
            canvas.drawCircle(radius, radius, radius, circlePaint);
            if (isSquare)
                canvas.drawRect(radius - innerRadius, radius - innerRadius, radius + innerRadius, radius + innerRadius, shadowPaint);
            else
                canvas.drawCircle(radius, radius, innerRadius, shadowPaint);
            canvas.drawBitmap(brushBitmap, 0, 0, null);
        } else {
            // For example, with a 1080 px screen and a 450 px diameter, the box spans x 630 to
            // 1080 and the circle is centred at (855, 225).
            canvas.drawBitmap(EraserActivity.backgroundBitmap, screenWidth - diameter, 0, null);
            canvas.drawCircle(screenWidth - radius, radius, radius, circlePaint);
            if (isSquare)
                canvas.drawRect(screenWidth - radius - innerRadius,  radius - innerRadius, screenWidth - radius + innerRadius, radius + innerRadius, shadowPaint);
            else
                canvas.drawCircle(screenWidth - radius, radius, innerRadius, shadowPaint);
            canvas.drawBitmap(brushBitmap, screenWidth - diameter, 0, null);
        }
    }
}
