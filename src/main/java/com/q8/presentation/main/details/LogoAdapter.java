/*
 * Shows a list of drawable resource ids as image views, one per position.
 */
package com.q8.presentation.main.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.q8.R;

import java.util.List;

public class LogoAdapter extends ArrayAdapter<Integer> {

    public LogoAdapter(Context context, List<Integer> icons) {
        super(context, R.layout.item_logo, icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when given one; a null item leaves that view's image untouched.
        ImageView imageView = (ImageView) convertView;

        if (imageView == null) {
            imageView = new ImageView(getContext());
        }

        Integer drawable = getItem(position);

        if (drawable != null) {
            imageView.setImageResource(drawable);
        }

        return imageView;
    }

}
