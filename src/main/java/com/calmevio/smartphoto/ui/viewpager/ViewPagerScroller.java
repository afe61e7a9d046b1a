/*
 * Replaces a ViewPager's scroller by reflection, so every page scroll runs for mScrollDuration
 * with a fast-then-slow curve.
 */
package com.calmevio.smartphoto.ui.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/** A Scroller whose page changes take a set duration, put into a ViewPager in place of its own. */
public class ViewPagerScroller extends Scroller {
    private static final Interpolator EASE_OUT = t -> {
        // Quintic ease-out: f(t) = (t-1)^5 + 1, so f(0)=0, f(1)=1 and f(0.5)≈0.97; most of the
        // move happens early.
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    };
    private int mScrollDuration = 250;

    public ViewPagerScroller(Context context) {
        super(context, EASE_OUT);
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the pager asks for is dropped in favour of mScrollDuration.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            // If the field is not found or cannot be set, the pager keeps its own scroller.
            e.printStackTrace();
        }
    }
}
