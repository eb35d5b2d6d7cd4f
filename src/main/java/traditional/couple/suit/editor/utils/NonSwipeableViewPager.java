/*
 * ViewPager that ignores all user touches and moves between pages only when code changes the
 * current item, and then scrolls over a fixed 400 ms. Both constructors swap the pager's private
 * scroller for FixedScroller by reflection right after the superclass has set up.
 */
package traditional.couple.suit.editor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class NonSwipeableViewPager extends ViewPager {
    public NonSwipeableViewPager(@NonNull Context context) {
        super(context);
        replaceScroller();
    }

    public NonSwipeableViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    // Swaps the pager's internal scroller for one with a fixed scroll duration
    public final void replaceScroller()  {
        try {
            Class<?> pagerClass = ViewPager.class;
            // The field is looked up by its private name in ViewPager; if it is absent the
            // exception is printed and the stock scroller, with its own durations, stays in use.
            Field field = pagerClass.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedScroller scroller = new FixedScroller(getContext());
            field.set(this,scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pager never takes a touch, so it is always locked against swiping.
     */
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Returning false from both touch handlers means swipes never reach the paging logic.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }

    public static class FixedScroller extends Scroller {
        public FixedScroller(Context context) {
            super(context,new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX,int startY,int dx,int dy,int duration)
        {
            // Whatever duration the pager asks for is replaced by 400 ms.
            super.startScroll(startX,startY,dx,dy,400);
        }
    }
}
