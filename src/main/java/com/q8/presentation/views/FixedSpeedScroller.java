/*
 * A Scroller whose startScroll calls always use a duration chosen by setOriginal (500 ms) or
 * setSmooth (800 ms) and ignore any duration the caller passes.
 */
package com.q8.presentation.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    /**
     * Starts at normal speed until setSmooth is called.
     */
    private int mDuration = NORMAL_SPEED;
    private static final int NORMAL_SPEED = 500;
    private static final int SMOOTH_SPEED = 800;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator);
    }

    public void setOriginal(){
        mDuration = NORMAL_SPEED;
    }

    public void setSmooth(){
        mDuration = SMOOTH_SPEED;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        // The caller's duration is discarded, so a duration computed by the caller cannot change
        // the chosen speed.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
