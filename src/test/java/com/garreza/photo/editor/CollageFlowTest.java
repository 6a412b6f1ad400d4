/*
 * Each test builds a fresh home screen, taps a cell, and lets openFrame walk the chooser and
 * picker until the frame has loaded its photos. Steps then drive the frame through long-press
 * options, the Text card or the back dialog, and the results are checked on disk: the saved JPEG's
 * place, type and size, and the colour at each slot's centre. The saved-file count in PIPCollage
 * is shared across steps inside one test, so later assertions depend on the saves that came
 * before.
 */
package com.garreza.photo.editor;

import static com.garreza.photo.editor.AppTestSupport.EDITED;
import static com.garreza.photo.editor.AppTestSupport.PHOTOS;
import static com.garreza.photo.editor.AppTestSupport.assertColour;
import static com.garreza.photo.editor.AppTestSupport.button;
import static com.garreza.photo.editor.AppTestSupport.centreOf;
import static com.garreza.photo.editor.AppTestSupport.editPhotoInFilterScreen;
import static com.garreza.photo.editor.AppTestSupport.idle;
import static com.garreza.photo.editor.AppTestSupport.longPress;
import static com.garreza.photo.editor.AppTestSupport.mimeType;
import static com.garreza.photo.editor.AppTestSupport.next;
import static com.garreza.photo.editor.AppTestSupport.openFrame;
import static com.garreza.photo.editor.AppTestSupport.pick;
import static com.garreza.photo.editor.AppTestSupport.saveFromMenu;
import static com.garreza.photo.editor.AppTestSupport.start;
import static com.garreza.photo.editor.AppTestSupport.tap;
import static com.garreza.photo.editor.AppTestSupport.waitForBlurBackground;
import static com.garreza.photo.editor.AppTestSupport.writeGalleryPhotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garreza.photo.editor.collage.FiveCollageFrame;
import com.garreza.photo.editor.collage.FiveCollageGrid;
import com.garreza.photo.editor.collage.FourCollageFrame;
import com.garreza.photo.editor.collage.FourCollageGrid;
import com.garreza.photo.editor.collage.OneCollageFrame;
import com.garreza.photo.editor.collage.OneCollageGrid;
import com.garreza.photo.editor.collage.ThreeCollageFrame;
import com.garreza.photo.editor.collage.ThreeCollageGrid;
import com.garreza.photo.editor.pip.PIPFrame;
import com.garreza.photo.editor.pip.PIPGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.finalteam.galleryfinal.PickerActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * PIP and the one-, three-, four- and five-photo collages, each from its home cell: chooser,
 * picker, frame, the long-press options, the Text card, and Save or the back key's dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageFlowTest {
    /**
     * The root of external storage, where the gallery photos and saved pictures both live.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void putPhotos() throws Exception {
        // Runs before every test, so p1.jpg to p6.jpg are always present in DCIM.
        writeGalleryPhotos();
    }

    @Test
    public void pipEditRotateTextAndSave() throws Exception {
        // Home cell 0, first layout, photo 0.
        Activity frame = openFromHome(0, PIPGrid.class, PIPFrame.class, 0, 0);
        SubsamplingScaleImageView photo = (SubsamplingScaleImageView) frame.findViewById(R.id.img_main);

        // After the edit the main photo is EDITED, which the saved picture's centre must show.
        editPhotoInFilterScreen(frame, photo);
        longPress(photo, "Rotate");
        assertEquals(90, photo.getOrientation());
        addText(frame, R.id.card_view_unselect2);

        // Rotating a one-colour photo leaves its centre the same colour, so the check still passes
        // after the turn.
        assertSavedPicture(frame, R.id.img_main, EDITED);
    }

    @Test
    public void oneChangeDeleteAndRefill() throws Exception {
        // One-photo collage starting with photo 0.
        Activity frame = openFromHome(1, OneCollageGrid.class, OneCollageFrame.class, 0, 0);
        View photo = frame.findViewById(R.id.img_main);

        // Change followed by a pick replaces the slot's photo with photo 1.
        longPress(photo, "Change");
        pick(1);
        longPress(photo, "Delete");
        assertEquals(View.GONE, photo.getVisibility());
        // Tapping the empty slot's selector opens the picker again.
        frame.findViewById(R.id.img_main_select).performClick();
        pick(2);
        assertEquals(View.VISIBLE, photo.getVisibility());

        // The saved centre shows photo 2, so the refill replaced both earlier photos.
        assertSavedPicture(frame, R.id.img_main, PHOTOS[2]);
    }

    @Test
    public void threeEmptySlotPicksAndBlurBackground() throws Exception {
        // Layout 2 is given only photos 0 and 1, so the third slot starts empty.
        Activity frame = openFromHome(3, ThreeCollageGrid.class, ThreeCollageFrame.class, 2, 0, 1);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select3).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.img_main3).getVisibility());

        // Filling the empty slot shows its photo view again.
        frame.findViewById(R.id.img_main_select3).performClick();
        pick(2);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main3).getVisibility());
        // Uses the first slot's photo for the blurred background.
        longPress(frame.findViewById(R.id.img_main1), "Set as blur background");
        waitForBlurBackground(frame);

        Bitmap picture = assertSavedPicture(frame, R.id.img_main1, PHOTOS[0]);
        // The pixel at (1, 1), near the top-left corner and outside the slots, shows the blurred
        // first photo, which keeps its single colour.
        assertColour(PHOTOS[0], picture, 1f / picture.getWidth(), 1f / picture.getHeight());
        assertColour(PHOTOS[1], picture, centreOf(frame, R.id.img_main2, picture));
        assertColour(PHOTOS[2], picture, centreOf(frame, R.id.img_main3, picture));
    }

    @Test
    public void fourTextThenBackDialogSavesAndShares() throws Exception {
        // Four-photo collage, layout 0, photos 0 to 3.
        Activity frame = openFromHome(4, FourCollageGrid.class, FourCollageFrame.class, 0, 0, 1, 2, 3);
        addText(frame, R.id.card_view_unselect4);

        // The back key opens a dialog offering Save, Share and Exit.
        frame.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Save must write exactly one JPEG into a folder that held none before.
        button(dialog, "Save").performClick();
        File[] saved = new File(storage, "PIPCollage").listFiles();
        assertEquals(1, saved.length);
        assertEquals("image/jpeg", mimeType(saved[0]));
        // Share then opens the share screen with that same file and closes the frame.
        button(dialog, "Share").performClick();
        assertEquals(saved[0].getAbsolutePath(), next(ShareActivitySingle.class).getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());
    }

    @Test
    public void fiveEditChangeRotateThenBackDialogLeaves() throws Exception {
        // Five-photo collage, layout 4, photos 0 to 4.
        Activity frame = openFromHome(5, FiveCollageGrid.class, FiveCollageFrame.class, 4, 0, 1, 2, 3, 4);
        SubsamplingScaleImageView fifth = (SubsamplingScaleImageView) frame.findViewById(R.id.img_main5);

        editPhotoInFilterScreen(frame, fifth);
        longPress(frame.findViewById(R.id.img_main2), "Change");
        // Photo 5 replaces the second slot's photo.
        pick(5);
        longPress(fifth, "Rotate");
        assertEquals(90, fifth.getOrientation());
        Bitmap picture = assertSavedPicture(frame, R.id.img_main5, EDITED);
        // The second slot's centre in the saved picture shows photo 5.
        assertColour(PHOTOS[5], picture, centreOf(frame, R.id.img_main2, picture));

        // A second frame is opened after the first one's save, whose single file is still in
        // PIPCollage.
        Activity again = openFromHome(5, FiveCollageGrid.class, FiveCollageFrame.class, 0, 0);
        again.onBackPressed();
        // Exit must close the frame without writing, so the count stays at one.
        button((SweetAlertDialog) ShadowDialog.getLatestDialog(), "Exit").performClick();
        assertTrue(again.isFinishing());
        assertEquals(1, new File(storage, "PIPCollage").listFiles().length);
    }

    @Test
    public void backDialogSaveMakesTheMissingPictureFolder() {
        File folder = new File(storage, "PIPCollage");
        // Each row holds the home cell, chooser class, frame class and photo indexes for the first
        // layout.
        Object[][] frames = {{0, PIPGrid.class, PIPFrame.class, new int[]{0}},
                {1, OneCollageGrid.class, OneCollageFrame.class, new int[]{0}},
                {3, ThreeCollageGrid.class, ThreeCollageFrame.class, new int[]{0, 1, 2}},
                {4, FourCollageGrid.class, FourCollageFrame.class, new int[]{0, 1, 2, 3}},
                {5, FiveCollageGrid.class, FiveCollageFrame.class, new int[]{0, 1, 2, 3, 4}}};
        for (Object[] type : frames) {
            // The rows are plain Objects, so each entry is cast back to its type.
            Activity frame = openFromHome((Integer) type[0], (Class<? extends Activity>) type[1],
                    (Class<? extends Activity>) type[2], 0, (int[]) type[3]);
            // listFiles is null for a missing folder, so the folder must already exist once each
            // frame has opened.
            for (File old : folder.listFiles())
                old.delete();
            // The folder is emptied and removed so the dialog's Save must create it again.
            assertTrue(folder.delete());
            frame.onBackPressed();
            button((SweetAlertDialog) ShadowDialog.getLatestDialog(), "Save").performClick();
            // The frame class names which row failed.
            assertEquals(type[2].toString(), 1, folder.listFiles().length);
        }
    }

    @Test
    public void aPhotoThatCannotBeDecodedIsRefusedAndLoadingEnds() throws Exception {
        // Three bytes that are no picture, listed after the six photos as index 6.
        FileOutputStream broken = new FileOutputStream(new File(storage, "DCIM/p7.jpg"));
        broken.write(new byte[]{1, 2, 3});
        broken.close();
        // PIP opened with a good photo, then changed to the broken one.
        Activity pip = openFromHome(0, PIPGrid.class, PIPFrame.class, 0, 6);
        longPress(pip.findViewById(R.id.img_main), "Change");
        // The refusal appears as a toast.
        pick(6);
        assertEquals("Can't open this photo", ShadowToast.getTextOfLatestToast());

        // An empty slot filled with the broken photo stays hidden.
        Activity three = openFromHome(3, ThreeCollageGrid.class, ThreeCollageFrame.class, 2, 0, 1);
        three.findViewById(R.id.img_main_select3).performClick();
        pick(6);
        assertEquals(View.GONE, three.findViewById(R.id.img_main3).getVisibility());
        Activity four = openFromHome(4, FourCollageGrid.class, FourCollageFrame.class, 0, 0, 1, 2, 3);
        // The slot keeps photo 0 when the broken photo is refused, as the saved picture shows.
        longPress(four.findViewById(R.id.img_main1), "Change");
        pick(6);
        assertSavedPicture(four, R.id.img_main1, PHOTOS[0]);
        // Opening with the broken photo among the first five still returns, because openFrame
        // asserts that the loading overlay is gone.
        openFromHome(5, FiveCollageGrid.class, FiveCollageFrame.class, 0, 0, 1, 2, 3, 6);
    }

    @Test
    public void pickerDoneWithNothingChosenStaysOnChooser() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home cell 3 leads to the three-photo chooser.
        tap((GridView) home.findViewById(R.id.gridViewOfOne), 3);
        Activity chooser = start(ThreeCollageGrid.class, next(ThreeCollageGrid.class));
        tap((GridView) chooser.findViewById(R.id.layout_grid), 1);
        Activity picker = start(PickerActivity.class, next(PickerActivity.class));
        // Done is pressed with no photo tapped.
        button(picker.getWindow().getDecorView(), "Done").performClick();
        assertEquals("No photo chosen", ShadowToast.getTextOfLatestToast());
        // Nothing is queued after the picker, so no frame was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ steps

    /** Home cell, chooser layout, picked photos (indexes into PHOTOS): the frame, loaded. */
    private Activity openFromHome(int cell, Class<? extends Activity> chooserType,
                                  Class<? extends Activity> frameType, int layout, int... photos) {
        // A new home screen each call; its cell tap queues the chooser intent that openFrame
        // consumes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap((GridView) home.findViewById(R.id.gridViewOfOne), cell);
        return openFrame(chooserType, frameType, layout, photos);
    }

    /** Taps the Text card and hands back a text bitmap: one sticker more. */
    private void addText(Activity frame, int card) {
        ViewGroup stickers = (ViewGroup) frame.findViewById(R.id.StickerLayout);
        // The sticker count before the tap, so exactly one more can be checked.
        int before = stickers.getChildCount();
        frame.findViewById(card).performClick();
        // One second of clock runs whatever the card's click posted with a delay before starting
        // the text screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent text = next(TextFormatActivity.class);
        // An 80 x 30 transparent bitmap with one black pixel; PNG keeps its transparency.
        Bitmap words = Bitmap.createBitmap(80, 30, Bitmap.Config.ARGB_8888);
        words.setPixel(1, 1, Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        words.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The text screen's result is delivered as PNG bytes under "Bitmap".
        shadowOf(frame).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("Bitmap", png.toByteArray()));
        idle();
        // Exactly one sticker was added for the returned text.
        assertEquals(before + 1, stickers.getChildCount());
    }

    /** Saves from the menu (saveFromMenu), as high as rlout_full_img, with the colour in that slot: the picture. */
    private static Bitmap assertSavedPicture(Activity frame, int slot, int colour) {
        Bitmap picture = saveFromMenu(frame);
        // Together with the width check in saveFromMenu, the saved picture matches the layout's
        // full size.
        assertEquals(frame.findViewById(R.id.rlout_full_img).getHeight(), picture.getHeight());
        // The slot's centre, found in window coordinates, must show the expected colour.
        assertColour(colour, picture, centreOf(frame, slot, picture));
        return picture;
    }
}
