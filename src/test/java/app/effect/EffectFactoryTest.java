/*
 * Drives a filter strip through a Robolectric activity: an adapter over the factory's item list
 * binds rows, a thumbnail tap is reported to the hosting activity's listener, and the reported
 * index is fed back to EffectFactory.createEffect. Index 0 yields a bare BaseEffect, 1 to 7 named
 * effect classes, 8 to 20 overlay-texture effects, and anything outside 0 to 20 gives null. The
 * one test runs these steps in order because the texture checks start from the index the tap
 * reported.
 */
package app.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FilterAdapter;
import app.adapter.FilterViewHolder;
import app.editor.filter.BlurEffect;
import app.editor.filter.FadeEffect;
import app.editor.filter.GlowEffect;
import app.editor.filter.GrainEffect;
import app.editor.filter.ReflectEffect;
import app.editor.filter.SketchEffect;
import app.editor.filter.VignetteEffect;
import app.filter.model.FilterItem;
import app.imaging.BaseEffect;
import app.imaging.BitmapEffectImpl;
import app.touch.ClickCounter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import traditional.couple.suit.editor.R;

/**
 * The filter strip of the Effects, Hair style and Mirror screens: a tap reports its position, which
 * EffectFactory turns into the intended GPUImage filter (rendering needs OpenGL, which the host lacks).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFactoryTest {

    /**
     * Robolectric builds this activity to serve as both Context and filter listener; every index
     * the adapter reports is appended to selected, so the test can check both what was reported
     * and how many times.
     */
    public static class Host extends Activity implements FilterAdapter.OnFilterSelectedListener {
        final List<Integer> selected = new ArrayList<>();

        @Override
        public void onFilterSelected(int i) {
            selected.add(i);
        }
    }

    @Test
    public void aTapSelectsItsRowAndEachIndexGivesItsEffect() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ArrayList<FilterItem> items = EffectFactory.createFilters();
        assertEquals(21, items.size());

        FilterAdapter adapter = new FilterAdapter(host, items);
        FrameLayout parent = new FrameLayout(host);
        FilterViewHolder row8 = adapter.onCreateViewHolder(parent, 0);
        FilterViewHolder row0 = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row0, 0);
        adapter.onBindViewHolder(row8, 8);
        // Before any tap, row 0 shows its border and row 8 does not, so the first item starts as
        // the selected one.
        assertEquals(View.VISIBLE, row0.border.getVisibility());
        assertEquals(View.INVISIBLE, row8.border.getVisibility());
        assertEquals("Elegance", row8.title.getText().toString());

        // ClickCounter.count is static and shared across tests, so the check is a delta from the
        // value read here rather than an absolute number.
        int clicks = ClickCounter.count;
        row8.thumbnail.performClick();
        assertEquals(List.of(8), host.selected);
        assertEquals(clicks + 1, ClickCounter.count);
        // The rows are bound again so the border checks see the state after the tap, with the
        // border moved from row 0 to row 8.
        adapter.onBindViewHolder(row0, 0);
        adapter.onBindViewHolder(row8, 8);
        assertEquals(View.INVISIBLE, row0.border.getVisibility());
        assertEquals(View.VISIBLE, row8.border.getVisibility());

        BaseEffect original = EffectFactory.createEffect(0, host);
        assertSame(BaseEffect.class, original.getClass());
        assertSame(GPUImageFilter.class, original.getMergedFilters().get(0).getClass());
        assertEquals(1, original.getMergedFilters().size());

        // named[i] is the class expected at index i + 1, so the loop covers indices 1 to 7.
        Class<?>[] named = {SketchEffect.class, ReflectEffect.class, BlurEffect.class, FadeEffect.class,
                GlowEffect.class, VignetteEffect.class, GrainEffect.class};
        for (int i = 0; i < named.length; i++) {
            assertSame(named[i], EffectFactory.createEffect(i + 1, host).getClass());
        }
        assertTrue(EffectFactory.createEffect(1, host).getFilters().get(0) instanceof GPUImageSketchFilter);
        assertTrue(EffectFactory.createEffect(3, host).getFilters().get(0) instanceof GPUImageGaussianBlurFilter);
        assertTrue(EffectFactory.createEffect(6, host).getFilters().get(0) instanceof GPUImageVignetteFilter);

        // The texture effects, from the tapped 8 on, each lay their own picture over the photo.
        int[] textures = {R.drawable.pf2, R.drawable.pf6, R.drawable.pf3, R.drawable.pf8, R.drawable.pf10,
                R.drawable.pf11, R.drawable.pf12, R.drawable.pf14, R.drawable.pf17, R.drawable.pf18,
                R.drawable.pf24, R.drawable.pf28, R.drawable.pf32};
        for (int i = 0; i < textures.length; i++) {
            // With the tapped index 8 as base, i runs 0 to 12 and covers indices 8 to 20, the last
            // of the 21 items; index 21 just past it and -1 both give null.
            assertTextureIs(textures[i], EffectFactory.createEffect(host.selected.get(0) + i, host), host);
        }
        assertNull(EffectFactory.createEffect(21, host));
        assertNull(EffectFactory.createEffect(-1, host));
    }

    private static void assertTextureIs(int drawable, BaseEffect effect, Activity act) {
        assertSame(BitmapEffectImpl.class, effect.getClass());
        GPUImageOverlayBlendFilter blend = (GPUImageOverlayBlendFilter) effect.getFilters().get(0);
        // Only pixel (8, 8) is compared, so both bitmaps must be at least 9 pixels each way;
        // comparing hex strings makes a failure message show the colour as readable ARGB digits.
        int expected = BitmapFactory.decodeResource(act.getResources(), drawable).getPixel(8, 8);
        assertEquals(Integer.toHexString(expected), Integer.toHexString(blend.getBitmap().getPixel(8, 8)));
    }
}
