/*
 * Eight layouts with the single-photo picker, opening OneCollageFrame.
 */
package com.garreza.photo.editor.collage;

import android.content.Intent;

import com.garreza.photo.editor.LayoutGridActivity;

/** Chooser of the eight one-photo layouts; OneCollageFrame reads a single "Path". */
public class OneCollageGrid extends LayoutGridActivity {
    public OneCollageGrid() {
        super("One Frame", 8, 1, OneCollageFrame.class);
    }

    @Override
    protected Intent frameIntent(int position, String[] paths) {
        // Puts only the first path, as a String extra, because the single picker returns one
        // photo.
        return new Intent(this, frame).putExtra("Position", position).putExtra("Path", paths[0]);
    }
}
