/*
 * Binds a list of CategoryItem to cells and reuses recycled views. The word shown under the icon
 * comes from the icon's resource entry name, not from the item itself.
 */
package com.garreza.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreza.photo.editor.R;

import java.util.ArrayList;

/**
 * A tool's category row: each cell shows the category icon with a word under it (the icon's
 * drawable name without its "cat_" prefix) and holds the category id in IDText.
 */
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CategoryItem> items;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        CategoryItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.category_icon)).setImageResource(item.getIcon());
        String name = context.getResources().getResourceEntryName(item.getIcon());
        ((TextView) view.findViewById(R.id.category_name)).setText(name.substring(4).replace('_', ' '));
        ((TextView) view.findViewById(R.id.IDText)).setText(item.getId());
        return view;
    }
}
