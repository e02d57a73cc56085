/*
 * Builds list cells that each show a product icon at its own size. The icon is found by adding the
 * product prefix to the name at that position and looking up the drawable identifier in the app's
 * package. A recycled convertView is reused as the ImageView; otherwise a new one is created.
 */
package com.q8.presentation.main.details;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.q8.R;

import java.util.List;

public class ServiceIconAdapter extends ArrayAdapter<String> {
	private List<String> names;

	public ServiceIconAdapter(Context context, List<String> names) {
		super(context, R.layout.item_logo, names);
		this.names = names;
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

		// Every name gets the product prefix, unlike the facility adapter, which adds it only to
		// listed products.
		String iconBaseName = "@drawable/ids_prod_";

		// A failed lookup is caught, and the view is returned without an image, even when it was
		// recycled from another row.
		try
		{
			Drawable drawable = resources.getDrawable(resources.getIdentifier(iconBaseName + name, "drawable", packageName));

			imageView.setImageDrawable(drawable);
		}
		catch (Throwable thrown)
		{
			imageView.setImageDrawable(null);
		}

		return imageView;
	}
}
