/*
 * Builds the editor's effect objects and its catalogues of filters, masks and borders.
 * createEffect maps an integer index to an effect. Index 0 is a plain BaseEffect, 1 to 7 are
 * effect classes built with the activity, and 8 to 20 decode a drawable into a BitmapEffectImpl.
 * Any other index returns null. createFilters, createMasks and createBorders return a fresh
 * ArrayList on each call, built in a fixed order from hard-coded drawables and names. Nothing is
 * cached between calls.
 */
package app.effect;

import android.app.Activity;
import android.graphics.BitmapFactory;

import app.imaging.BaseEffect;
import app.imaging.BitmapEffect;
import app.imaging.BitmapEffectImpl;

import java.util.ArrayList;

import app.filter.model.FilterItem;
import app.editor.filter.BlurEffect;
import app.editor.filter.FadeEffect;
import app.editor.filter.GlowEffect;
import app.editor.filter.GrainEffect;
import app.editor.filter.ReflectEffect;
import app.editor.filter.SketchEffect;
import app.editor.filter.VignetteEffect;

import traditional.couple.suit.editor.R;

public abstract class EffectFactory {
	
	public EffectFactory() {
		
	}
	
	/**
	 * Each call allocates a new BitmapEffectImpl, even for cases 0 to 7 where it is discarded, and
	 * decodes the chosen drawable afresh, so returned effects are not shared between calls.
	 * decodeResource without options scales the bitmap to the device density.
	 */
	public static BaseEffect createEffect(int index, final Activity activity) {
		BaseEffect result = null;
		// Shared by all bitmap-based cases (8..20)
		BitmapEffect bitmapEffect = new BitmapEffectImpl();
		
		// There is no default branch, so an index outside 0 to 20 leaves result null, and callers
		// must handle that.
		switch(index) {
		case 0:
			// Index 0 uses BaseEffect itself rather than a subclass.
			result = new BaseEffect();
			break;
			
		case 1:
			// Cases 1 to 7 each construct a distinct effect class from the activity.
			result = new SketchEffect(activity);
			break;
			
		case 2:
			result = new ReflectEffect(activity);
			break;
			
		case 3:
			result = new BlurEffect(activity);
			break;
			
		case 4:
			result = new FadeEffect(activity);
			break;
			
		case 5:
			result = new GlowEffect(activity);
			break;
			
		case 6:
			result = new VignetteEffect(activity);
			break;
			
		case 7:
			result = new GrainEffect(activity);
			break;
			
		case 8: {
			// Cases 8 to 20 differ only in the drawable. The drawable suffixes do not follow the
			// case number: case 8 uses pf2 and case 20 uses pf32.
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf2));
			result = bitmapEffect;
			break;
		}
		
		case 9: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf6));
			result = bitmapEffect;
			break;
		}
		
		case 10: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf3));
			result = bitmapEffect;
			break;
		}
			
		case 11: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf8));
			result = bitmapEffect;
			break;
		}
			
		case 12: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf10));
			result = bitmapEffect;
			break;
		}
			
		case 13: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf11));
			result = bitmapEffect;
			break;
		}
			
		case 14: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf12));
			result = bitmapEffect;
			break;
		}
		
		case 15: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf14));
			result = bitmapEffect;
			break;
		}
			
		case 16: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf17));
			result = bitmapEffect;
			break;
		}
			
		case 17: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf18));
			result = bitmapEffect;
			break;
		}
			
		case 18: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf24));
			result = bitmapEffect;
			break;
		}
		
		case 19: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf28));
			result = bitmapEffect;
			break;
		}
			
		case 20: {
			bitmapEffect.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf32));
			result = bitmapEffect;
			break;
		}
		}
		
		return result;
	}

	/**
	 * Returns 21 entries at list positions 0 to 20, the same range createEffect handles. Each
	 * FilterItem pairs a thumbnail drawable with a display name, and the thumbnails run from
	 * filter_1 to filter_21 in list order.
	 */
	public static ArrayList<FilterItem> createFilters() {
		ArrayList<FilterItem> result = new ArrayList<FilterItem>();
		FilterItem filter;
		
		// List order matters: a list position appears to bitmapEffect passed to createEffect as the effect
		// index, so inserting or reordering entries shifts every filter after that point.
		filter = new FilterItem(R.drawable.filter_1, "Original");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_2, "Tropic");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_3, "Valencia");
		result.add(filter);
	
		filter = new FilterItem(R.drawable.filter_4, "Nashville");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_5, "B&W");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_6, "Lomo");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_7, "Autumn");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_8, "Fresh");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_9, "Elegance");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_10, "Mellow");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_11, "Time");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_12, "Earlybird");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_13, "Dark");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_14, "Retro");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_15, "Twilight");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_16, "Inkwell");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_17, "Rise");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_18, "Myth");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_19, "Soft");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_20, "Sweet");
		result.add(filter);
		
		filter = new FilterItem(R.drawable.filter_21, "Forest");
		// Forest is position 20, the last. Index 21 has no createEffect case and would return
		// null.
		result.add(filter);
		
		return result;
	}
	
	/**
	 * Builds 17 MaskItems. In every entry the fourth argument equals the entry's list position (0
	 * to 16), and the name is "M-" plus that number, so reordering entries breaks that match. The
	 * second argument is always 2 or 4, and the third is always 0 or 1.
	 */
	public static ArrayList<MaskItem> createMasks() {
		ArrayList<MaskItem> result = new ArrayList<MaskItem>();
		MaskItem mask;
		
		mask = new MaskItem("M-0", 2, 0, 0, R.drawable.m_0);
		result.add(mask);
		
		mask = new MaskItem("M-1", 2, 0, 1, R.drawable.m_1);
		result.add(mask);
		
		mask = new MaskItem("M-2", 2, 0, 2, R.drawable.m_2);
		result.add(mask);
		
		mask = new MaskItem("M-3", 2, 1, 3, R.drawable.m_3);
		result.add(mask);
		
		mask = new MaskItem("M-4", 2, 1, 4, R.drawable.m_4);
		result.add(mask);
		
		mask = new MaskItem("M-5", 4, 1, 5, R.drawable.m_5);
		result.add(mask);
		
		mask = new MaskItem("M-6", 4, 1, 6, R.drawable.m_6);
		result.add(mask);
		
		mask = new MaskItem("M-7", 4, 1, 7, R.drawable.m_7);
		result.add(mask);
		
		mask = new MaskItem("M-8", 4, 1, 8, R.drawable.m_8);
		result.add(mask);
		
		mask = new MaskItem("M-9", 2, 0, 9, R.drawable.m_9);
		result.add(mask);
		
		mask = new MaskItem("M-10", 2, 1, 10, R.drawable.m_10);
		result.add(mask);
		
		mask = new MaskItem("M-11", 2, 0, 11, R.drawable.m_11);
		result.add(mask);
		
		mask = new MaskItem("M-12", 2, 1, 12, R.drawable.m_12);
		result.add(mask);
		
		mask = new MaskItem("M-13", 4, 1, 13, R.drawable.m_13);
		result.add(mask);
		
		mask = new MaskItem("M-14", 4, 1, 14, R.drawable.m_14);
		result.add(mask);
		
		mask = new MaskItem("M-15", 4, 1, 15, R.drawable.m_15);
		result.add(mask);
		
		mask = new MaskItem("M-16", 4, 1, 16, R.drawable.m_16);
		result.add(mask);
		
		return result;
	}
	
	
	/**
	 * Builds 19 BorderItems from pairs of drawables. The first entry uses f_icon_1 for both
	 * arguments. The rest pair an fm_ drawable with border_38 through border_55 in order.
	 */
	public static ArrayList<BorderItem> createBorders() {
		ArrayList<BorderItem> result = new ArrayList<BorderItem>();
		BorderItem border;
		
		border = new BorderItem(R.drawable.f_icon_1, R.drawable.f_icon_1);
		result.add(border);
		
		border = new BorderItem(R.drawable.fm_1, R.drawable.border_38);
		result.add(border);
		border = new BorderItem(R.drawable.fm_2, R.drawable.border_39);
		result.add(border);
		border = new BorderItem(R.drawable.fm_3, R.drawable.border_40);
		result.add(border);
		border = new BorderItem(R.drawable.fm_4, R.drawable.border_41);
		result.add(border);
		border = new BorderItem(R.drawable.fm_5, R.drawable.border_42);
		result.add(border);
		border = new BorderItem(R.drawable.fm_6, R.drawable.border_43);
		result.add(border);
		border = new BorderItem(R.drawable.fm_7, R.drawable.border_44);
		result.add(border);
		border = new BorderItem(R.drawable.fm_8, R.drawable.border_45);
		result.add(border);
		border = new BorderItem(R.drawable.fm_9, R.drawable.border_46);
		result.add(border);
		// fm_9 is reused here with a different second drawable, so two entries share a first
		// resource. fm_11 is reused the same way below.
		border = new BorderItem(R.drawable.fm_9, R.drawable.border_47);
		result.add(border);
		border = new BorderItem(R.drawable.fm_10, R.drawable.border_48);
		result.add(border);
		border = new BorderItem(R.drawable.fm_11, R.drawable.border_49);
		result.add(border);
		border = new BorderItem(R.drawable.fm_11, R.drawable.border_50);
		result.add(border);
		border = new BorderItem(R.drawable.fm_12, R.drawable.border_51);
		result.add(border);
		border = new BorderItem(R.drawable.fm_13, R.drawable.border_52);
		result.add(border);
		border = new BorderItem(R.drawable.fm_14, R.drawable.border_53);
		result.add(border);
		border = new BorderItem(R.drawable.fm_15, R.drawable.border_54);
		result.add(border);
		border = new BorderItem(R.drawable.fm_16, R.drawable.border_55);
		result.add(border);
		
		return result;
	}
}
