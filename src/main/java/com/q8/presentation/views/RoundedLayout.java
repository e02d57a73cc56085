/*
 * A RelativeLayout drawn rotated by angle about its centre, with an icon bitmap drawn at its right
 * edge, vertically centred. rotate animates the angle to the nearest equivalent of the requested
 * degree. Icon bitmaps are decoded once per resource id into a static cache that all instances
 * share, and setScale empties that cache.
 */
package com.q8.presentation.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.common.collect.Maps;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Map;

public class RoundedLayout extends RelativeLayout {
	private static float scale = 1.0f;
	/**
	 * The cache is keyed by resource id only, so it holds bitmaps at one scale; this is why
	 * setScale clears it when the scale changes.
	 */
	private static Map<Integer, Bitmap> icons = Maps.newHashMap();

	private float angle = 0;
	private int iconId;

	public RoundedLayout(Context context) {
		super(context);
	}
	
	public RoundedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void drawIcon(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		Bitmap icon = getIcon();

		// This counter-rotates about the icon's centre, so the icon moves with the layout's
		// rotation but stays upright; canvas.restore in dispatchDraw undoes both rotations.
		canvas.rotate(-angle, getWidth() - getWidth(icon) / 2, getHeight() / 2);

		canvas.drawBitmap(icon, getWidth() - getWidth(icon), getHeight() / 2 - getHeight(icon) / 2, null);
	}

	private int getHeight(Bitmap bitmap) {
		return bitmap.getHeight();
	}

	private int getWidth(Bitmap bitmap) {
		return bitmap.getWidth();
	}

	private float getShortestAngle(float requestedAngle) {
		// Example with angle 0: 370 gives 10, and 250 gives -110 because 250 - 0 is not below 180.
		// With angle 300, 10 gives 370 because 10 - 300 is below -180.
		requestedAngle = angle + (requestedAngle - angle) % 360;
		// Java's % keeps the sign of the dividend, so the difference lies between -360 and 360
		// before these checks bring it into [-180, 180); for example, with angle 0, -250 becomes
		// 110.
		if (requestedAngle - angle < -180) {
			return requestedAngle + 360;
		} else if (requestedAngle - angle < 180) {
			return requestedAngle;
		} else {
			return requestedAngle - 360;
		}
	}

	private void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	public static void setScale(float scale) {
		if (RoundedLayout.scale != scale) {
			RoundedLayout.scale = scale;
			icons.clear();
			Log.i("RoundedLayout", "Scale set to " + scale);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();

		canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
		super.dispatchDraw(canvas);
		drawIcon(canvas);

		canvas.restore();
	}

	public float getAngle() {
		return angle;
	}

	public Bitmap getIcon() {
		Bitmap icon = icons.get(iconId);
		if (icon == null) {
			icon = BitmapFactory.decodeResource(getResources(), iconId);
			// Only scales below 0.8 shrink the bitmap: a 100x60 icon at scale 0.5 becomes 50x30,
			// while at 0.9 it keeps its full size.
			if (scale < 0.8) {
				icon = Bitmap.createScaledBitmap(icon, (int) (getWidth(icon) * scale), (int) (getHeight(icon) * scale),
						false);
			}
			icons.put(iconId, icon);
		}
		return icon;
	}

	public void rotate(float degree) {
		// With a single value, the animation runs from the current angle to the shortest-path
		// target over 400 ms.
		ObjectAnimator.ofFloat(this, "angle", getShortestAngle(degree)).setDuration(400).start();
	}

	public void setIcon(int iconId) {
		this.iconId = iconId;
	}
}
