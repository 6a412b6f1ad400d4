// Stand-in for two-way-gridview's com.jess.ui.TwoWayGridView: one row of a ListAdapter's views
// that scrolls sideways; a tap on a cell calls the OnItemClickListener's onItemClick(parent, view, position, id).
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    private final LinearLayout row;
    private OnItemClickListener listener;

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    /**
     * Every cell is built once, with no data observer, so a changed adapter must be set again; the
     * library's grid follows the adapter and recycles views.
     */
    public void setAdapter(final ListAdapter adapter) {
        row.removeAllViews();
        for (int k = 0; k < adapter.getCount(); k++) {
            final int position = k;
            final View cell = adapter.getView(k, null, row);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(TwoWayGridView.this, cell, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(cell);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
