/*
 * Supplies icon views for a grid of IDS products or facilities, one cell per entry in the matching
 * Station name array, and marks the names found in the selected list. Icons are looked up by name
 * among the app's drawables. Facility icons are recoloured through a colour matrix, while selected
 * product icons get a grey background.
 */
package com.q8.presentation.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.q8.R;
import com.q8.business.Station;

import java.util.List;

public class SearchServicesAdapter extends BaseAdapter {

    private ESearchAdaptorType type;

    private List<String> selected;

    public SearchServicesAdapter(ESearchAdaptorType type, List<String> selected) {
        this.type = type;
        this.selected = selected;
    }

    /**
     * The count follows the name array for the type, not the selected list, so every known product
     * or facility gets a cell.
     */
    public int getCount() {
        if (this.type == ESearchAdaptorType.Facility) {
            return Station.AllFacilities.length;
        } else {
            return Station.allProducts.length;
        }
    }

    /**
     * Items carry no data; callers map a clicked position back to the Station array themselves.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    //create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        // A fresh ImageView is built on every call; convertView is never reused.
        ImageView icon = new ImageView(context);
        try {
            String appPackage = context.getPackageName();
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            // handle Ids Facilities
            if (this.type == ESearchAdaptorType.Facility) {
                String name = Station.AllFacilities[position];

                // Facility names map to drawables named ids_ plus the name, and product names map
                // to ids_prod_ plus the name.
                String drawableName = "@drawable/ids_" + name;
                int id = resources.getIdentifier(drawableName, "drawable", appPackage);
                Drawable drawable = resources.getDrawable(id);

                int col = selected.contains(name) ? resources.getColor(R.color.ids_darkred) : Color.BLACK;
                // The first three rows drop the source colour and put offsets derived from col in
                // its place, while the last row keeps alpha. For Color.BLACK every offset is zero,
                // so the icon turns solid black in its own shape.
                float[] colorTransform = {0, 0, 0, 0, (col & 0x00ff0000) / 0xffff,
                                                      0, 0, 0, 0, (col & 0x0000ff00) / 0xff,
                                                      0, 0, 0, 0, col & 0x000000ff,
                                                      0, 0, 0, 1, 0};

                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);
                drawable.setColorFilter(colorFilter);
                icon.setBackgroundDrawable(drawable);

                int sizeInPixels = dpToPixels(40, metrics);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sizeInPixels, sizeInPixels);
                icon.setLayoutParams(params);

            }
            else{

                String name = Station.allProducts[position];

                String drawableName = "@drawable/ids_prod_" + name;
                int id = resources.getIdentifier(drawableName, "drawable", appPackage);
                Drawable drawable = resources.getDrawable(id);
                icon.setImageDrawable(drawable);

                if(selected.contains(name)) {
                    icon.setPadding(1,1,1,1);
                    icon.setBackgroundColor(resources.getColor(R.color.ids_lightgrey));
                }
            }

        } catch (Exception ex) {
            // A failed lookup is only logged; the finally block still returns the icon, which may
            // then be blank.
            Log.e("Adaptor", ex.toString());
        }
        finally {
            return icon;
        }
    }

    /**
     * Converts dp to pixels. Multiplying before dividing keeps integer precision:
     * 40 at 240 dpi is 9600 / 160 = 60.
     */
    public static int dpToPixels(int dp, DisplayMetrics metrics) {
        return (dp * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }
}
