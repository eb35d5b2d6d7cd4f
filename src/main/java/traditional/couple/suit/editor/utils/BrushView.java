/*
 * Draws brush-tool guides over an image: a red dot at the touch centre plus, by mode, a yellow
 * ring (1), a fixed-offset red cross (2), or a traced yellow path with a red cross (3), while mode
 * 0 draws nothing. Callers set the mode and feed touches through moveTo and lineTo, which store
 * points raised by offsetY so the path lines up with the raised marker. All sizes are fixed
 * multiples of the display density.
 */
package traditional.couple.suit.editor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/** The view developed for Brush tool **/

@SuppressLint("AppCompatCustomView")
public class BrushView extends ImageView{
    public final int density;
    public final float crossSize;
    public final Path path;
    public final float dotRadius;
    public final DisplayMetrics displayMetrics;
    public final float secondOffsetY;
    public float centerX;
    public float centerY;
    public float offsetY;
    public float circleRadius;
    public int mode = 1;

    public BrushView(Context context){
        super(context);

        displayMetrics = getResources().getDisplayMetrics();
        // The density is truncated to an int, so a 2.75 density scales every size below by 2, and
        // a density under 1 gives 0 and collapses all sizes to zero.
        density = (int) displayMetrics.density;
        centerX = 166 * density;
        centerY = 200 * density;
        crossSize = 33 * density;
        path = new Path();
        // With density 3, offsetY is 300 px, so the ring in mode 1 is drawn 300 px above centerY
        // and the path points sit 300 px above each touch.
        offsetY = 100 * density;
        dotRadius = 3 * density;
        secondOffsetY = 66 * density;
        circleRadius = 33 * density;
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);

        displayMetrics = getResources().getDisplayMetrics();
        density = (int) displayMetrics.density;
        centerX = 166 * density;
        centerY = 200 * density;
        crossSize = 33 * density;
        path = new Path();
        offsetY = 100 * density;
        dotRadius = 3 * density;
        secondOffsetY = 66 * density;
        circleRadius = 33 * density;
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public void lineTo(float x, float y){
        path.lineTo(x, y - offsetY);
    }

    public void moveTo(float x, float y){
        // Each moveTo clears the stored path, so only the stroke since the latest moveTo is drawn
        // in mode 3.
        path.reset();
        path.moveTo(x, y - offsetY);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Mode 0 returns before any guide is drawn, leaving only the image drawn by super.onDraw.
        if (mode == 0) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        if (mode == 3) {
            Paint pathPaint = new Paint();
            pathPaint.setColor(Color.argb(200, 255, 255, 0));
            pathPaint.setStrokeWidth(3 * density);
            pathPaint.setStyle(Paint.Style.STROKE);

            canvas.drawPath(path, pathPaint);
        }

        // The dot marks the real touch point; it shows while offsetY is positive, and mode 2 shows
        // it regardless of offsetY.
        if(offsetY > 0 || mode == 2) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(Color.argb(255, 255, 0, 0));
            dotPaint.setAntiAlias(true);

            canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
        }

        switch (mode){
            case 1: {
                Paint circlePaint = new Paint();
                circlePaint.setColor(Color.argb(200, 255, 255, 0));
                circlePaint.setAntiAlias(true);
                circlePaint.setStrokeWidth(3 * density);
                circlePaint.setStyle(Paint.Style.STROKE);

                canvas.drawCircle(centerX, centerY - offsetY, circleRadius, circlePaint);

                break;
            }

            case 2: {
                Paint linePaint = new Paint();
                linePaint.setColor(Color.argb(200, 255, 0, 0));
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(4 * density);
                linePaint.setAntiAlias(true);
                // This later call overrides the 4 * density width, so the cross lines are one
                // density unit wide.
                linePaint.setStrokeWidth(density);

                // The cross spans crossSize each way from its centre and sits secondOffsetY above
                // the dot, a fixed gap unlike the offsetY used by modes 1 and 3.
                canvas.drawLine(centerX - crossSize, centerY - secondOffsetY, centerX + crossSize, centerY - secondOffsetY, linePaint);
                canvas.drawLine(centerX, centerY - crossSize - secondOffsetY, centerX, centerY + crossSize - secondOffsetY, linePaint);

                break;
            }

            case 3: {

                Paint linePaint1 = new Paint();
                linePaint1.setColor(Color.argb(200, 255, 0, 0));
                linePaint1.setStyle(Paint.Style.STROKE);
                linePaint1.setStrokeWidth(4 * density);
                linePaint1.setAntiAlias(true);
                linePaint1.setStrokeWidth(density);

                canvas.drawLine(centerX - crossSize, centerY - offsetY, centerX + crossSize, centerY - offsetY, linePaint1);
                canvas.drawLine(centerX, centerY - crossSize - offsetY, centerX, centerY + crossSize - offsetY, linePaint1);

                break;
            }
        }

    }
}
