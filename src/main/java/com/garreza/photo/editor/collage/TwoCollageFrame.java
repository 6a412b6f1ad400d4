/*
 * Keeps all of ThreeCollageFrame's behaviour and changes only which layouts it inflates.
 */
package com.garreza.photo.editor.collage;

import com.garreza.photo.editor.R;

/**
 * The two-photo collage: ThreeCollageFrame on the two_collage_frame layouts, whose third slot sits
 * in a container that is gone. With two photos (or fewer) the third slot is never filled or shown.
 */
public class TwoCollageFrame extends ThreeCollageFrame {
    {
        // This instance initializer runs after ThreeCollageFrame's field initializers and
        // constructor, so this list replaces the inherited one before onCreate.
        frameLayouts = new Integer[]{R.layout.two_collage_frame1, R.layout.two_collage_frame2,
                R.layout.two_collage_frame3, R.layout.two_collage_frame4, R.layout.two_collage_frame5,
                R.layout.two_collage_frame6, R.layout.two_collage_frame7, R.layout.two_collage_frame8};
    }
}
