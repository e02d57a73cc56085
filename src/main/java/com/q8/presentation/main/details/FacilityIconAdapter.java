/*
 * Turns a list of facility codes into 35 dp icon views for a grid. Each icon is drawn from the
 * drawable named ids_ plus the code and tinted black. getView reuses a recycled ImageView when it
 * gets one.
 */
package com.q8.presentation.main.details;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.q8.R;

import java.util.List;

public class FacilityIconAdapter extends ArrayAdapter<String> {
	/**
	 * The same list handed to ArrayAdapter, read by position in getView.
	 */
	private List<String> names;
	
	public FacilityIconAdapter(Context context, List<String> names) {
		super(context, R.layout.item_logo, names);
		this.names = names;
	}
	
	public static int dpToPixels(int dpValue, DisplayMetrics displayMetrics) {
        // Scales by screen density relative to 160 dpi in integer math, so 35 dp at 480 dpi is 105
        // px, and at 240 dpi it is 52 px, truncated from 52.5.
        return dpValue * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
   }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		ImageView imageView = (ImageView)convertView;
		
		if(imageView == null) {
			imageView = new ImageView(context);
		}
		
		
		String packageName = context.getPackageName();
		Resources resources = context.getResources();

		try{
			// Looks up the drawable ids_<code>. An unknown code gives id 0, whose lookup throws
			// and is swallowed below, so the ImageView gets no image or size.
			Drawable drawable = resources.getDrawable(resources.getIdentifier("@drawable/ids_"
					+ names.get(position), "drawable", packageName));
			
			// Each pixel's red, green and blue become zero while alpha is kept, so the icon draws
			// as a black silhouette of its shape.
			ColorMatrix colorMatrix = new ColorMatrix(new float[] {
			        0,0,0,0,0,
			        0,0,0,0,0,
			        0,0,0,0,0,
			        0,0,0,1,0});
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
			drawable.setColorFilter(colorFilter);
			imageView.setImageDrawable(drawable);
			int sizeDp = 35;
			int sizePixels = dpToPixels(sizeDp, resources.getDisplayMetrics());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(sizePixels, sizePixels);
			imageView.setLayoutParams(layoutParams);
		}catch(Throwable e ){
			// A recycled view must not keep another code's icon.
			imageView.setImageDrawable(null);
		}
		
		return imageView;
	}
}
