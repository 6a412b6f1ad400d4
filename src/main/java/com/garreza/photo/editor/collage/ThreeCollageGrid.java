/*
 * Gives LayoutGridActivity "Three Frame", eight layouts, up to three photos, and
 * ThreeCollageFrame.
 */
package com.garreza.photo.editor.collage;

import com.garreza.photo.editor.LayoutGridActivity;

/** Chooser of the eight three-photo layouts. */
public class ThreeCollageGrid extends LayoutGridActivity {
    public ThreeCollageGrid() {
        super("Three Frame", 8, 3, ThreeCollageFrame.class);
    }
}
