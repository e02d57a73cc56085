/*
 * Builds list cells that each show one icon, found by name among the app's drawables and scaled to
 * 40dp. Names listed in Station.allProducts get the product prefix and keep their aspect ratio at
 * 40dp high. Any other name is drawn as a 40dp square. A recycled convertView is reused as the
 * ImageView; otherwise a new one is created.
 */
package com.q8.presentation.main.details;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.q8.R;
import com.q8.business.Station;

import java.util.Arrays;
import java.util.List;

public class ServiceFacilityIconAdapter extends ArrayAdapter<String> {
	private List<String> names;

	public ServiceFacilityIconAdapter(Context context, List<String> names) {
		super(context, R.layout.item_logo, names);
		this.names = names;
	}

	/**
	 * Scales by densityDpi over the 160 dpi baseline in integer math, multiplying first so
	 * truncation happens only once; at 480 dpi, 40dp gives 40*480/160 = 120 px.
	 */
	private static int dpToPixels(int dp, DisplayMetrics dm)
	{
		int densityDpi = dm.densityDpi;

		return dp * densityDpi/DisplayMetrics.DENSITY_DEFAULT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Context context = getContext();
		ImageView imageView = (ImageView) convertView;

		if (imageView == null)
			imageView = new ImageView(context);

		String packageName = context.getPackageName();
		Resources resources = context.getResources();

		String name = names.get(position);

		String iconBaseName = "@drawable/ids_";
		String[] allProducts = Station.allProducts;

		// Adds the product prefix only for product names; the same membership test is repeated
		// below to pick the scaling.
		if (Arrays.asList(allProducts).contains(name))
			iconBaseName += "prod_";

		// If no drawable matches, or it is not a BitmapDrawable, the exception is caught and the
		// view is returned without an image, even when it was recycled from another row.
		try
		{
			Drawable imgDrawable = resources.getDrawable(resources.getIdentifier(iconBaseName + name, "drawable", packageName));
			Bitmap b = ((BitmapDrawable)imgDrawable).getBitmap();
			int size = dpToPixels(40, resources.getDisplayMetrics());

			Drawable drawable;

			// Products keep their aspect ratio at a fixed height: a 200x100 source at size 120
			// becomes 120*200/100 = 240 wide by 120 high.
			if (Arrays.asList(allProducts).contains(name))
				drawable = new BitmapDrawable(resources, Bitmap.createScaledBitmap(b, size * imgDrawable.getIntrinsicWidth() / imgDrawable.getIntrinsicHeight(), size, true));
			else
				drawable = new BitmapDrawable(resources, Bitmap.createScaledBitmap(b, size, size, true));

			imageView.setImageDrawable(drawable);
		}
		catch (Throwable thrown)
		{
			imageView.setImageDrawable(null);
		}

		return imageView;
	}
}
