/*
 * Walks the two- and six-photo collages through home, the layout chooser, the picker and the
 * frame, then checks the saved picture's pixels. @Before writes the gallery photos, and PHOTOS
 * holds their colours by pick index. openFrame takes the layout position and then the photo
 * indices, picked in slot order. The frame's intent carries that position as "Position". Each
 * saved bitmap is checked by mapping a slot's centre into it with centreOf, so the checks hold
 * whatever size the save comes out at.
 */
package com.garreza.photo.editor;

import static com.garreza.photo.editor.AppTestSupport.EDITED;
import static com.garreza.photo.editor.AppTestSupport.PHOTOS;
import static com.garreza.photo.editor.AppTestSupport.assertColour;
import static com.garreza.photo.editor.AppTestSupport.centreOf;
import static com.garreza.photo.editor.AppTestSupport.editPhotoInFilterScreen;
import static com.garreza.photo.editor.AppTestSupport.longPress;
import static com.garreza.photo.editor.AppTestSupport.openFrame;
import static com.garreza.photo.editor.AppTestSupport.pick;
import static com.garreza.photo.editor.AppTestSupport.saveFromMenu;
import static com.garreza.photo.editor.AppTestSupport.showSecondTab;
import static com.garreza.photo.editor.AppTestSupport.tap;
import static com.garreza.photo.editor.AppTestSupport.waitForBlurBackground;
import static com.garreza.photo.editor.AppTestSupport.writeGalleryPhotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garreza.photo.editor.collage.SixCollageFrame;
import com.garreza.photo.editor.collage.SixCollageGrid;
import com.garreza.photo.editor.collage.TwoCollageFrame;
import com.garreza.photo.editor.collage.TwoCollageGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The two- and six-photo collages from their home cells: chooser, picker, frame, sixth slot, Save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoSixCollageTest {
    @Before
    public void putPhotos() throws Exception {
        writeGalleryPhotos();
    }

    @Test
    public void twoFrameFillsItsEmptySlotAndSaves() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Item 2 of the first home grid opens the two-photo layout chooser.
        tap((GridView) home.findViewById(R.id.gridViewOfOne), 2);
        Activity frame = openFrame(TwoCollageGrid.class, TwoCollageFrame.class, 1, 0);
        assertEquals(1, frame.getIntent().getIntExtra("Position", -1));
        // A two-photo frame never shows a third slot. With only one photo picked, the second slot
        // starts hidden.
        assertFalse(frame.findViewById(R.id.img_main3).isShown());
        assertEquals(View.GONE, frame.findViewById(R.id.img_main2).getVisibility());

        // The second slot's select button opens the picker again, and pick(1) puts photo 1 into
        // that slot.
        frame.findViewById(R.id.img_main_select2).performClick();
        pick(1);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main2).getVisibility());

        Bitmap saved = saveFromMenu(frame);
        assertColour(PHOTOS[0], saved, centreOf(frame, R.id.img_main1, saved));
        assertColour(PHOTOS[1], saved, centreOf(frame, R.id.img_main2, saved));
    }

    @Test
    public void sixFrameSixthSlotOptionsAndSave() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(showSecondTab(home), 0);
        // Six photos picked in order fill slots 1 to 6, so slot 5 holds photo 4 and slot 6 photo
        // 5.
        Activity frame = openFrame(SixCollageGrid.class, SixCollageFrame.class, 3, 0, 1, 2, 3, 4, 5);
        assertEquals(3, frame.getIntent().getIntExtra("Position", -1));
        SubsamplingScaleImageView sixth = (SubsamplingScaleImageView) frame.findViewById(R.id.img_main6);
        assertEquals(View.VISIBLE, sixth.getVisibility());

        // The returned intent's "image" extra names the sixth slot's working file. The checks
        // below read it back after Change.
        Intent edit = editPhotoInFilterScreen(frame, sixth);
        longPress(sixth, "Rotate");
        assertEquals(90, sixth.getOrientation());
        longPress(sixth, "Set as blur background");
        // Setting the blur background may finish later, so the test waits for the drawable instead
        // of checking at once.
        assertNotNull(waitForBlurBackground(frame).getDrawable());
        longPress(sixth, "Change");
        pick(0);
        // Change replaces the picture in the same working file the earlier edit pointed at. That
        // file now decodes to photo 0, sampled at its centre.
        assertColour(PHOTOS[0], BitmapFactory.decodeFile(edit.getStringExtra("image")), 0.5f, 0.5f);
        // Delete hides the slot. The select button then refills it, so a slot can be emptied and
        // reused.
        longPress(sixth, "Delete");
        assertEquals(View.GONE, sixth.getVisibility());
        frame.findViewById(R.id.img_main_select6).performClick();
        pick(2);
        assertEquals(View.VISIBLE, sixth.getVisibility());

        Bitmap saved = saveFromMenu(frame);
        // The pixel one in from the corner lies outside the slots and shows the blur background.
        // The background still carries the edited colour, taken when the sixth slot held the edit,
        // and neither Change nor Delete replaced it.
        assertColour(EDITED, saved, 1f / saved.getWidth(), 1f / saved.getHeight());
        assertColour(PHOTOS[2], saved, centreOf(frame, R.id.img_main6, saved));
        assertColour(PHOTOS[4], saved, centreOf(frame, R.id.img_main5, saved));
    }
}
