package com.q8.presentation.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import com.q8.events.DrawerFinishedSlidingEvent;
import com.q8.events.DrawerStartedSlidingEvent;
import com.q8.infrastructure.BeanProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Station details drawer. It posts DrawerStartedSlidingEvent and DrawerFinishedSlidingEvent, and
 * leaves gestures that start on an excepted view to that view.
 */
public class Q8SlidingDrawer extends SlidingDrawer {

	private List<View> exceptedViews = new ArrayList<>();
	private boolean exceptedGesture;

	public Q8SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Q8SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnDrawerScrollListener(new OnDrawerScrollListener() {
			@Override
			public void onScrollStarted() {
				BeanProvider.eventBus().post(new DrawerStartedSlidingEvent());
			}

			@Override
			public void onScrollEnded() {
				BeanProvider.eventBus().post(new DrawerFinishedSlidingEvent());
			}
		});
	}

	public void setExceptedViews(List<View> exceptedViews) {
		this.exceptedViews = exceptedViews;
	}

	private boolean isOnExceptedView(MotionEvent event) {
		Rect rect = new Rect();
		int[] location = new int[2];
		for (View view : exceptedViews) {
			if (view == null || !view.isShown()) {
				continue;
			}
			view.getLocationOnScreen(location);
			rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
			if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The whole gesture, not only its down event, is left alone, so a small move during a tap does
	 * not hand it to the drawer.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			exceptedGesture = isOnExceptedView(event);
		}
		return !exceptedGesture && super.onInterceptTouchEvent(event);
	}
}
