/*
 * Static bitmap helpers for an Android editor: cropping to non-transparent content, alpha masking,
 * dp conversion, tiling a drawable, aspect-preserving downscale or fit, and EXIF rotation.
 * createCircleImage chains dpToPx, createTiledBitmap and applyMask. scaleBitmapSafely wraps
 * scaleToMax, which takes its target size from calculateScaleOptions. No method keeps state.
 */
package app.effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import androidx.exifinterface.media.ExifInterface;

import traditional.couple.suit.editor.R;

public abstract class BitmapUtils {
	
	// Crops to the bounding box of pixels with non-zero alpha; null if fully transparent
	public static Bitmap cropToContent(final Bitmap bmp) {
		// These are sentinels. Any pixel with alpha above zero moves them, so a fully transparent
		// bitmap leaves r below l.
		int l = bmp.getWidth();
		int t = bmp.getHeight();
		int r = -1;
		int b = -1;
		
		// Example: alpha above zero only at (2,3) and (5,7) gives l=2, r=5, t=3, b=7, and a 4x5
		// crop starting at (2,3).
		for(int y = 0; y < bmp.getHeight(); y ++) {
			for(int x = 0; x < bmp.getWidth(); x ++) {
				int px = bmp.getPixel(x, y);
				if((px >> 24 & 0xff) > 0) {
					if(x < l) {
						l = x;
					}
					if(x > r) {
						r = x;
					}
					if(y < t) {
						t = y;
					}
					if(y > b) {
						b = y;
					}
				}
			}
		}
		
		if(r < l || b < t) {
			return null;
		}
		
		// Adds 1 because r and b are inclusive pixel indices.
		return Bitmap.createBitmap(bmp, l, t, (r - l + 1), (b - t + 1));
	}
	
	/**
	 * Draws pic, then draws mask with DST_IN, so pic is kept only where mask has alpha. The mask
	 * is drawn unscaled at the origin, so any part of pic outside its bounds stays untouched. The
	 * result is null only if creating the output bitmap throws.
	 */
	public static Bitmap applyMask(final Bitmap pic, final Bitmap mask) {
		Bitmap result = null;
		
		try {
			result = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(result);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			
			c.drawBitmap(pic, 0, 0, null);
			c.drawBitmap(mask, 0, 0, p);
			
			p.setXfermode(null);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static int dpToPx(Context ctx, float dp) {
		int result;
		Resources res = ctx.getResources();
		// Uses the system-wide display density and truncates the product. For example, 150 dp at
		// density 2.75 is 412.5, returned as 412.
		float density = res.getSystem().getDisplayMetrics().density;
		result = (int) (dp * density);
		return result;
	}
	
	/**
	 * The circle drawable is stretched to the same square as the tiled image, so the mask covers
	 * all of it.
	 */
	public static Bitmap createCircleImage(Context ctx, int res) {
		int size = dpToPx(ctx, 150);
		Bitmap pic = createTiledBitmap(ctx, res, size, size);
		Bitmap circle = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.circle);
		
		circle = Bitmap.createScaledBitmap(circle, size, size, true);
		return applyMask(pic, circle);
	}
	
	public static Bitmap scaleBitmapSafely(Bitmap bmp, Context c, int maxSize){	
		Bitmap out = null;
		
		try {
			out = scaleToMax(bmp, maxSize);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return out;
	}
	
	/**
	 * Only outWidth and outHeight are set. The longer side becomes maxSize: 4000x3000 at 1000
	 * gives a factor of 0.25 and a size of 1000x750. A square takes the width branch. Adding .5
	 * before truncation rounds half up.
	 */
	public static BitmapFactory.Options calculateScaleOptions(int width, int height, int maxSize) {
		BitmapFactory.Options result = new BitmapFactory.Options();
		float scaleFactor;
		
		if(width <= height && height > width) {
			scaleFactor = (float) maxSize / (float) height;
		} else {
			scaleFactor = (float) maxSize / (float) width;
		}
		
		result.outWidth = (int) ((float) width * scaleFactor + .5f);
		result.outHeight = (int) ((float) height * scaleFactor + .5f);
		
		return result;
	}
	
	public static Bitmap createTiledBitmap(Context c, int res, int w, int h) {
		Rect r = new Rect(0, 0, w, h);
		Paint p = new Paint();
		Bitmap b;
		Shader sh;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		
		// Decodes at the stored pixel size without density scaling, so each tile keeps the
		// drawable's native dimensions.
		opts.inScaled = false;
		b = BitmapFactory.decodeResource(c.getResources(), res, opts);
		sh = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		p.setShader(sh);
		b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		Canvas cc = new Canvas(b);
		cc.drawRect(r, p);
		
		return b;
	}

	/**
	 * Shrinks only when a side exceeds maxSize; otherwise the identity matrix keeps the size. A
	 * null input or an exception gives null.
	 */
	@SuppressLint("UseValueOf")
	public static Bitmap scaleToMax(Bitmap bmp, int maxSize) {
		Bitmap b = null;
		
		if(bmp == null) {
			return null;
		}
		
		try {
			Matrix m = new Matrix();
			
			if ((bmp.getWidth() > maxSize) || (bmp.getHeight() > maxSize)) {
				BitmapFactory.Options scale = calculateScaleOptions(bmp.getWidth(), bmp.getHeight(), maxSize);
				// The per-axis factors come from the rounded targets, so they can differ slightly.
				// For 4000x3000 at 1000 they are 1000/4000 and 750/3000.
				m.postScale((new Integer(scale.outWidth) / new Float(bmp.getWidth())), (new Integer(scale.outHeight) / new Float(bmp.getHeight())));
			}
			
			b = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}		
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return b;
	}
	
	/**
	 * Fits the image to the largest size with its own aspect ratio inside the box, and enlarges
	 * smaller images. Into 500x500, 2000x1000 becomes 500x250, 400x1000 becomes 200x500, and
	 * 100x50 becomes 500x250. Sizes truncate to int and sampling is unfiltered.
	 */
	public static Bitmap scaleToFit(Bitmap in, int maxWidth, int maxHeight) {
		if(in == null) {
			return null;
		}
		
		Bitmap result = null;
		float mw = (float) maxWidth;
		float mh = (float) maxHeight;
		float dw = (float) in.getWidth();
		float dh = (float) in.getHeight();
		float widthToHeight = dw / dh;
		float heightToWidth = dh / dw;
		
		// Too wide: fill the box width, unless the height then overflows, in which case fill the
		// box height.
		if(dw > mw) {
			float s = heightToWidth * mw;
			if(s > mh) {
				dw = mh * widthToHeight;
				dh = mh;
			} else {
				dw = mw;
				dh = s;
			}
		} else {
			if(dh > mh) {
				float s = widthToHeight * mh;
				if(s > mw) {
					dw = mw;
					dh = mw * heightToWidth;
				} else {
					dw = s;
					dh = mh;
				}
			} else {
				// This covers images that fit in the box and are taller than it for their width:
				// they fill the box height; all other fitting images fill the box width.
				if(heightToWidth * mw > mh) {
					dw = mh * widthToHeight;
					dh = mh;
				} else {
					dw = mw;
					dh = mw * heightToWidth;
				}
			}
			
		}
		
		result = Bitmap.createScaledBitmap(in, (int) dw, (int) dh, false);
		
		return result;
	}
	
	// Turns a decoded photo upright by its EXIF orientation value (an ExifInterface ORIENTATION_
	// constant), as BitmapOrientation.rotateIfRequired does for a file: 90, 180 or 270
	// degrees; any other value returns the bitmap itself.
	public static Bitmap rotateByOrientation(Bitmap bmp, int orientation) {
		int degrees;
		switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// For 90 or 270 degrees, the result's width and height are swapped relative to bmp.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
