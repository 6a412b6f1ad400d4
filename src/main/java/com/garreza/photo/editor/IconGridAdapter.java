/*
 * Supplies one image cell per drawable id in icons, loading each into the cell's ImageView through
 * Picasso.
 */
package com.garreza.photo.editor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class IconGridAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private Integer[] icons;

    public IconGridAdapter(Activity act, Integer[] icons) {
        // No strings are given to the superclass; getCount reports icons.length instead, so the
        // row count comes from the icon array.
        super(act, R.layout.list_item);
        this.activity = act;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call, and the view argument is ignored.
        View rowView = inflater.inflate(R.layout.list_item, null, true);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.text_item);
        Picasso.with(activity).load(icons[position].intValue()).into(imageView);
        return rowView;
    }
}
