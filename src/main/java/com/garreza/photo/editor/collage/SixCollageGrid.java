/*
 * Gives LayoutGridActivity "Six Frame", eight layouts, up to six photos, and SixCollageFrame.
 */
package com.garreza.photo.editor.collage;

import com.garreza.photo.editor.LayoutGridActivity;

/** Chooser of the eight six-photo layouts. */
public class SixCollageGrid extends LayoutGridActivity {
    public SixCollageGrid() {
        super("Six Frame", 8, 6, SixCollageFrame.class);
    }
}
