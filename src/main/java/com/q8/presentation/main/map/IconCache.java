/*
 * Builds the map marker icons for stations and clusters. Unselected station icons and cluster
 * icons are kept in a 30-entry LRU cache, keyed by station category, "IDS" or "cluster_" plus the
 * count label. Selected icons are rendered again on every call: one inflated marker view is set up
 * for the station, its visible service icons are positioned, and then it is measured, laid out and
 * drawn into a new bitmap. The build type picks the layouts and drawables. The cluster text paint
 * and background bitmap are created on first use and then reused.
 */
package com.q8.presentation.main.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.clustering.Cluster;
import com.q8.R;
import com.q8.business.Station;
import com.q8.presentation.BuildType;

import java.util.ArrayList;
import java.util.List;

public class IconCache {
	public static final String SELECTED_SUFFIX = "_selected";
	private LruCache<String, BitmapDescriptor> cache;
	private Bitmap selectedBitmap;
	private Context context;
	/**
	 * One view is reused for every selected icon, so settings from the previous station stay on it
	 * unless a call overwrites them.
	 */
	private View selectedMarker;
	private Paint clusterTextPaint;
	private Bitmap clusterBackground;

	public IconCache(Context context) {
		this.context = context;
		boolean isIdsApp = BuildType.buildingIDSApp();
		selectedMarker = LayoutInflater.from(context).inflate(
				isIdsApp ? R.layout.ids_station_selected_marker
						: R.layout.station_selected_marker, null);
		// LruCache counts each entry as 1 by default, so this holds at most 30 descriptors before
		// evicting the least recently used.
		cache = new LruCache<String, BitmapDescriptor>(30);
	}

	private Bitmap createIconForCluster(Cluster<Q8ClusterItem> cluster) {
		String text = getSize(cluster);
		if (clusterTextPaint == null) {
			clusterTextPaint = createTextPaint();
		}
		Rect textBounds = new Rect();
		// Bounds are measured on the exact label that is drawn, so drawText can centre it.
		clusterTextPaint.getTextBounds(text, 0, text.length(), textBounds);
		if (clusterBackground == null) {
			clusterBackground = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.cluster_locator, new BitmapFactory.Options());
		}
		// Drawing on a mutable copy leaves the shared background untouched for the next cluster.
		Bitmap bitmap = clusterBackground.copy(Bitmap.Config.ARGB_8888, true);
				
		drawText(text, bitmap.getWidth(), bitmap.getHeight(), textBounds,
				bitmap);
		return bitmap;
	}

	private Paint createTextPaint() {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(context.getResources().getColor(R.color.q8_white));
		textPaint.setTextSize(getDimension(R.dimen.text_medium));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		return textPaint;
	}

	private void drawText(String text, int width, int height, Rect textBounds,
			Bitmap bitmap) {
		// Center the text, shifted up by an eighth of the height
		int xPos = Math.round((width - textBounds.width()) / 2
				- textBounds.left);
		int yPos = Math.round((height - textBounds.height()) / 2
				- textBounds.top - (int) (height * 0.125));
		Canvas canvas = new Canvas(bitmap);

		canvas.drawText(text, xPos, yPos, clusterTextPaint);
	}

	private static int getDefaultStationMarker(String category) {
		// IDS builds ignore the category. Otherwise Q8, Tango and CA match case-insensitively, and
		// any other category falls back to the easy locator.
		if (BuildType.buildingIDSApp()) {
			return R.drawable.idspin_unselected;
		} else {

			if (category.compareToIgnoreCase("Q8") == 0) {
				return R.drawable.q8_locator;
			}
			if (category.compareToIgnoreCase("Tango") == 0) {
				return R.drawable.tango_locator;
			}
			if (category.compareToIgnoreCase("CA") == 0) {
				return R.drawable.tango_ca;
			}
			return R.drawable.q8_easy_locator;

		}

	}

	private float getDimension(int id) {
		return context.getResources().getDimension(id);
	}

	private Drawable getImageForFacility(String packagename, Resources res,
			Station station, int position) {
		try {
			Drawable facilityDrawable;
			// A position past the end of the list gives null. Otherwise the drawable is looked up
			// by the name "ids_" plus the facility code. An unknown name makes getDrawable throw,
			// and the catch below handles it.
			facilityDrawable = station.facilities.size() > position ? res
					.getDrawable(res.getIdentifier("@drawable/ids_"
							+ station.facilities.get(position).code,
							"drawable", packagename)) : null;

			if (facilityDrawable != null) {
				// Keep only the alpha channel so the icon is drawn in black
				facilityDrawable.setColorFilter(new ColorMatrixColorFilter(new float[] { 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 }));
			}
			return facilityDrawable;
		} catch (Exception e) {
			// After logging, null is returned, so the caller treats the facility as having no
			// icon.
			Log.e("Drawable", "Missing icon for facility "
					+ station.facilities.get(position).code + " "
					+ e.toString());
			return null;
		}
	}

	private static int getSelectedStationMarker(String category) {
		if (BuildType.buildingIDSApp()) {
			return R.drawable.idspin_selected;
		} else {
			if (category.compareToIgnoreCase("Q8") == 0) {
				return R.drawable.q8_selected_locator;
			}
			if (category.compareToIgnoreCase("Tango") == 0) {
				return R.drawable.tango_selected_locator;
			}
			if (category.compareToIgnoreCase("CA") == 0) {
				return R.drawable.tango_selected_ca;
			}
			return R.drawable.q8_easy_selected_locator;

		}

	}
	

	private String getSize(Cluster<Q8ClusterItem> cluster) {
		// Counts under 10 are shown exactly, and larger ones are rounded down to a multiple of 10
		// with "+". For example, 7 gives "7" and 27 gives "20+". Clusters with the same label
		// share one cache entry.
		int size = cluster.getSize() / 10;
		if (size == 0) {
			return Integer.toString(cluster.getSize());
		} else {
			return (size*10) + "+";
		}
	}

	private float getTopMarginForService(int service, int serviceCount) {
		// The margin depends on the slot index and how many slots are visible. With 3 slots, the
		// middle one uses the single-slot margin. With 4, the outer two use the 1-of-4 margin and
		// the inner two use 1-of-2. Any count outside 1 to 4 gets 0.
		switch (serviceCount) {
		case 1:
			return getDimension(R.dimen.service_top_margin_1_of_1);

		case 2:
			return getDimension(R.dimen.service_top_margin_1_of_2);

		case 3:
			if (service == 1) {
				return getDimension(R.dimen.service_top_margin_1_of_1);
			} else {
				return getDimension(R.dimen.service_top_margin_1_of_3);
			}

		case 4:
			if (service == 0 || service == 3) {
				return getDimension(R.dimen.service_top_margin_1_of_4);
			} else {
				return getDimension(R.dimen.service_top_margin_1_of_2);
			}
		default:
			return 0;
		}
	}

	private List<ImageView> getVisibleServices(RelativeLayout servicesContainer) {
		List<ImageView> list = new ArrayList<ImageView>();
		for (int i = 0; i < servicesContainer.getChildCount(); i++) {
			// The cast requires every child of the container to be an ImageView.
			ImageView iv = (ImageView) servicesContainer.getChildAt(i);
			if (iv.getVisibility() == View.VISIBLE) {
				list.add(iv);
			}
		}
		return list;
	}

	private void setImageforFacility(ImageView imgService, Drawable facility) {
		int visibility = View.VISIBLE;
		// A missing drawable hides the slot instead of leaving the previous background showing.
		if (facility == null) {
			visibility = View.GONE;
		} else {
			imgService.setBackgroundDrawable(facility);
		}
		imgService.setVisibility(visibility);
	}

	private void showService(View view, boolean isVisible) {

		int visibility = isVisible ? View.VISIBLE : View.GONE;
		view.setVisibility(visibility);
	}

	private void updateServicesPosition() {

		RelativeLayout services = (RelativeLayout) selectedMarker
				.findViewById(R.id.center_services);
		// Only visible slots are counted, so margins follow the number of services actually shown.
		List<ImageView> visibleServices = getVisibleServices(services);
		int serviceCount = visibleServices.size();

		for (int i = 0; i < serviceCount; i++) {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) visibleServices.get(i)
					.getLayoutParams();
			// The existing LayoutParams are edited in place. The change takes effect at the
			// measure and layout pass in getSelectedIconFor.
			lp.topMargin = (int) getTopMarginForService(i, serviceCount);

		}

	}

	public BitmapDescriptor getIconFor(Station station) {

		// In IDS builds every station shares one icon under the "IDS" key.
		if (BuildType.buildingIDSApp()) {
			BitmapDescriptor icon = cache.get("IDS");
			if (icon == null) {
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.idspin_unselected);
				cache.put("IDS", icon);
			}
			return icon;
		} else {
			BitmapDescriptor icon = cache.get(station.category);
			if (icon == null) {
				icon = BitmapDescriptorFactory
						.fromResource(getDefaultStationMarker(station.category));
				cache.put(station.category, icon);
			}
			return icon;
		}

	}
	
	public BitmapDescriptor getIconForCluster(Cluster<Q8ClusterItem> cluster) {

		// The label is recomputed for the put, which gives the same key as the get.
		BitmapDescriptor icon = cache.get("cluster_" + getSize(cluster));
		if (icon == null) {
			icon = BitmapDescriptorFactory.fromBitmap(createIconForCluster(cluster));
			cache.put("cluster_" + getSize(cluster), icon);
		}
		return icon;
			

	}

	public BitmapDescriptor getSelectedIconFor(Station station) {
		if (station == null) {
			return null;
		}

		// In IDS builds the background and service visibility come from the layout as inflated.
		// The services are still repositioned below.
		if (!BuildType.buildingIDSApp()) {

			selectedMarker.findViewById(R.id.q8_selected)
					.setBackgroundResource(
							getSelectedStationMarker(station.category));

			showService(selectedMarker.findViewById(R.id.ic_service_1),
					station.showShop());
			showService(selectedMarker.findViewById(R.id.ic_service_2),
					station.showCoffee());
			showService(selectedMarker.findViewById(R.id.ic_service_3),
					station.showBread());
			showService(selectedMarker.findViewById(R.id.ic_service_4),
					station.showRestaurant());
		}

		updateServicesPosition();

		// The marker was inflated without a parent, so it is given wrap-content params before
		// measuring.
		selectedMarker.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED specs let the view take its natural size. layout() must follow so the
		// children have positions before draw.
		selectedMarker.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		selectedMarker.layout(0, 0, selectedMarker.getMeasuredWidth(),
				selectedMarker.getMeasuredHeight());
		// A new bitmap is made on every call. Only the latest one is kept in the field, and it is
		// not cached.
		selectedBitmap = Bitmap.createBitmap(selectedMarker.getMeasuredWidth(),
				selectedMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(selectedBitmap);
		selectedMarker.draw(c);
		return BitmapDescriptorFactory.fromBitmap(selectedBitmap);
	}

}
