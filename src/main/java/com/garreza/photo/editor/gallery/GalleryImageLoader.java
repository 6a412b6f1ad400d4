/*
 * Keeps a static set of paused screens that displayImage checks on every call and that
 * PickerOptions fills and empties through pause and resume. A blank cell stores its pending path
 * as its tag, so resume can find the cells still waiting among the grid's current children. The
 * set holds its screens weakly, so a screen that has been collected drops out by itself.
 */
package com.garreza.photo.editor.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * The picker's thumbnail loader: each grid cell gets its picture file through t. While the
 * picker's grid is paused (see PickerOptions) a cell is left blank with its path kept as its tag,
 * and resuming loads the cells still waiting.
 */
public class GalleryImageLoader implements ImageLoader {
    /** The picker screens whose grid is paused. */
    private static final Set<Context> paused = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        if (paused.contains(activity)) {
            imageView.setImageDrawable(null);
            imageView.setTag(path);
            return;
        }
        // Clearing the tag stops a recycled cell that was once waiting from being loaded again
        // with its old path by resume.
        imageView.setTag(null);
        Picasso.with(activity).load(new File(path)).into(imageView);
    }

    static void pause(AbsListView grid) {
        paused.add(grid.getContext());
    }

    static void resume(AbsListView grid) {
        // remove returns false when this screen was not paused, so repeated idle states do not
        // rescan the grid.
        if (!paused.remove(grid.getContext()))
            return;
        for (int k = 0; k < grid.getChildCount(); k++) {
            View cell = grid.getChildAt(k);
            // Only direct ImageView children with a String tag are loaded; a cell wrapped in
            // another view is skipped.
            if (cell instanceof ImageView && cell.getTag() instanceof String) {
                String path = (String) cell.getTag();
                cell.setTag(null);
                Picasso.with(grid.getContext()).load(new File(path)).into((ImageView) cell);
            }
        }
    }
}
