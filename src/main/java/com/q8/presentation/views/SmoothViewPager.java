/*
 * A ViewPager that swaps its internal scroller, through reflection, for a FixedSpeedScroller, so
 * page changes run at a fixed speed. Callers switch between that scroller's normal and smooth
 * durations with setOriginalScroller and setSmoothScroller.
 */
package com.q8.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class SmoothViewPager extends ViewPager {

	private FixedSpeedScroller scroller;
    private boolean disabled;

	public SmoothViewPager(Context context) {
		super(context);
		setScroller();
	}

	public SmoothViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller();
	}


    /**
     * Replaces ViewPager's private scroller via reflection; smooth scrolling is disabled if that fails.
     */
    private void setScroller(){

        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        // The scroller is created before the reflection attempt, so it is never null afterwards;
        // the disabled flag, not a null check, guards the later calls.
        scroller = new FixedSpeedScroller(getContext(), interpolator);

        try {
            // The private field is looked up by its name "mScroller", so a ViewPager without a
            // field of that name ends in the catch block.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            Log.i("Smooth scrolling", "field not found") ;
            disabled = true;
        }
    }

    public void setOriginalScroller(){
        // When disabled, the pager keeps its default scroller and this call does nothing.
        if(!disabled){
            scroller.setOriginal();
        }
    }

    public void setSmoothScroller(){
        if(!disabled){
            scroller.setSmooth();
        }
    }

}
