/*
 * Gives LayoutGridActivity "Four Frame", eight layouts, up to four photos, and FourCollageFrame.
 */
package com.garreza.photo.editor.collage;

import com.garreza.photo.editor.LayoutGridActivity;

/** Chooser of the eight four-photo layouts. */
public class FourCollageGrid extends LayoutGridActivity {
    public FourCollageGrid() {
        super("Four Frame", 8, 4, FourCollageFrame.class);
    }
}
