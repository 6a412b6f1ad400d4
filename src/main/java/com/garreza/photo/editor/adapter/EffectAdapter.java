/*
 * Binds EffectItem objects to row cells. It inflates effect_item only when no recycled view is
 * given and always sets the thumbnail again, so a reused cell never keeps an earlier item's
 * picture.
 */
package com.garreza.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garreza.photo.editor.R;

import java.util.ArrayList;

/**
 * A tool's item row: each cell shows the item's thumbnail.
 */
public class EffectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<EffectItem> items;

    public EffectAdapter(Context context, ArrayList<EffectItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the count follows the caller's list once
        // notifyDataSetChanged is called.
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
            view = LayoutInflater.from(context).inflate(R.layout.effect_item, parent, false);
        ((ImageView) view.findViewById(R.id.effect_thumb)).setImageResource(items.get(position).getThumbnail());
        return view;
    }
}
