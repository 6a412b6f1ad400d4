// Stand-in for two-way-gridview's TwoWayAdapterView (obfuscated com.jess.ui.c) and its
// OnItemClickListener ("c.c_2"): a horizontally scrolling view of an adapter's items.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class c<T extends Adapter> extends HorizontalScrollView {

    public interface c_2 {
        void a(c<?> parent, View view, int position, long id);
    }

    public c(Context context) {
        super(context);
    }

    public c(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
