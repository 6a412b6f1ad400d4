/*
 * All behaviour comes from LayoutGridActivity; this class only fixes the constructor arguments it
 * passes there.
 */
package com.garreza.photo.editor.collage;

import com.garreza.photo.editor.LayoutGridActivity;

/** Chooser of the eight two-photo layouts. */
public class TwoCollageGrid extends LayoutGridActivity {
    public TwoCollageGrid() {
        super("Two Frame", 8, 2, TwoCollageFrame.class);
    }
}
