/*
 * Gives LayoutGridActivity "Five Frame", eight layouts, up to five photos, and FiveCollageFrame.
 */
package com.garreza.photo.editor.collage;

import com.garreza.photo.editor.LayoutGridActivity;

/** Chooser of the eight five-photo layouts. */
public class FiveCollageGrid extends LayoutGridActivity {
    public FiveCollageGrid() {
        super("Five Frame", 8, 5, FiveCollageFrame.class);
    }
}
