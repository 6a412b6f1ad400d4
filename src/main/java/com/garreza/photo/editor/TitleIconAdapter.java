/*
 * Adapts two parallel arrays to a grid. It inflates title_icon_item only when no recycled cell is
 * offered, then sets the icon and title for the position.
 */
package com.garreza.photo.editor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Home grid cells: an icon over its title. titles and icons are paired by index.
 */
public class TitleIconAdapter extends BaseAdapter {
    private Activity activity;
    private String[] titles;
    private Integer[] icons;

    public TitleIconAdapter(Activity activity, String[] titles, Integer[] icons) {
        this.activity = activity;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The cell count follows icons, so titles must be at least as long; getItem returns the
        // title, not the icon.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view still holds its old content until both setters below overwrite it.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.title_icon_item, parent, false);
        ((ImageView) view.findViewById(R.id.cell_icon)).setImageResource(icons[position]);
        ((TextView) view.findViewById(R.id.cell_title)).setText(titles[position]);
        return view;
    }
}
