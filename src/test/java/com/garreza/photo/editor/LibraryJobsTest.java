/*
 * Robolectric tests of the outside libraries' jobs as seen through the app's screens. They cover
 * the gallery picker, single and multiple picking, the blur background, rotation, the exit dialog
 * and the absent ad. Each test first writes its own picture files to external storage, because the
 * picker lists whatever is there when it opens. The helpers at the end write two-colour PNG files,
 * start FourCollageFrame with given paths and wait for it, and draw a view into a bitmap to sample
 * one pixel. The last helper measures how much grey level changes along rows.
 */
package com.garreza.photo.editor;

import static com.garreza.photo.editor.AppTestSupport.assertNear;
import static com.garreza.photo.editor.AppTestSupport.button;
import static com.garreza.photo.editor.AppTestSupport.find;
import static com.garreza.photo.editor.AppTestSupport.idle;
import static com.garreza.photo.editor.AppTestSupport.longPress;
import static com.garreza.photo.editor.AppTestSupport.next;
import static com.garreza.photo.editor.AppTestSupport.start;
import static com.garreza.photo.editor.AppTestSupport.tap;
import static com.garreza.photo.editor.AppTestSupport.twoHalvesBitmap;
import static com.garreza.photo.editor.AppTestSupport.waitForBlurBackground;
import static com.garreza.photo.editor.AppTestSupport.waitUntilLoaded;
import static com.garreza.photo.editor.AppTestSupport.writePicture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.garreza.photo.editor.collage.FourCollageFrame;
import com.garreza.photo.editor.collage.FourCollageGrid;
import com.garreza.photo.editor.pip.PIPFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.finalteam.galleryfinal.PickerActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** The jobs of the outside libraries, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {
    /**
     * Robolectric's external storage root; the picture files and the PIPCollage folder go under
     * it.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void pickerListsStoragePicturesAndFillsTheEmptySlotWithTheTappedOne() throws Exception {
        // Every file is PNG-encoded whatever its extension. The assertions expect the picker to
        // list a, d and b in that order, and to leave out the hidden folder's file and the .txt
        // file.
        String a = png("DCIM/a.jpg", Color.RED, Color.RED);
        String d = png("DCIM/d.JPEG", Color.BLUE, Color.BLUE);
        String b = png("Pictures/sub/b.png", Color.GREEN, Color.GREEN);
        png(".hidden/c.jpg", Color.BLACK, Color.BLACK);
        png("notes.txt", Color.BLACK, Color.BLACK);
        // Only the first slot gets a photo, which leaves slot 2 empty for the picker to fill.
        Activity frame = frame(a);

        frame.findViewById(R.id.img_main_select2).performClick();
        PickerActivity picker = start(PickerActivity.class, next(PickerActivity.class));
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        ListAdapter listed = grid.getAdapter();
        assertEquals(3, listed.getCount());
        assertArrayEquals(new Object[]{a, d, b}, new Object[]{listed.getItem(0), listed.getItem(1), listed.getItem(2)});
        tap(grid, 2);
        assertTrue(picker.isFinishing());
        // The picked result reaches the frame only after the looper runs, so 100 ms is idled
        // before the second slot is sampled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNear(Color.GREEN, drawn(frame.findViewById(R.id.img_main2), 0.5f, 0.5f));
    }

    @Test
    public void multiPickTogglesUpToTheMostAndReturnsAllChosen() throws Exception {
        // Six pictures, so more can be tapped than the four that this picker allows.
        String[] photos = new String[6];
        for (int k = 0; k < 6; k++)
            photos[k] = png("DCIM/p" + k + ".jpg", Color.GRAY, Color.GRAY);
        PickerActivity picker = pickerOfFourCollageGrid();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);

        // Taps 0, 1 and 0 choose and then drop photo 0; 2, 3 and 4 bring the choice to four, and
        // tapping 5 goes past the limit. The expected result is photos 1 to 4 in tap order.
        for (int k : new int[]{0, 1, 0, 2, 3, 4, 5})
            tap(grid, k);
        button(picker.getWindow().getDecorView(), "Done").performClick();
        idle();
        // The chosen paths arrive as a String array under "Path" in the intent that starts
        // FourCollageFrame.
        String[] returned = next(FourCollageFrame.class).getStringArrayExtra("Path");
        assertArrayEquals(new String[]{photos[1], photos[2], photos[3], photos[4]}, returned);
    }

    @Test
    public void pickerWithNoPictureInStorageAnswersWithAMessage() {
        // Nothing has been written to storage in this test, so the picker has no pictures to list.
        PickerActivity picker = pickerOfFourCollageGrid();
        idle();
        assertTrue(picker.isFinishing());
        assertEquals("No photo found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blurBackgroundIsSmootherThanThePhoto() throws Exception {
        // Stripes 4 px wide: each step along a row of the photo changes by 255 every fourth pixel.
        Bitmap stripes = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        // Worked roughness of the stripes: along x = 1 to 199, the colour flips at x = 4, 8 and so
        // on up to 196, which is 49 flips. The mean change is therefore 49 * 255 / 199, about
        // 62.8, and the blur must score below a twentieth of that, about 3.1.
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 160; y++)
                stripes.setPixel(x, y, (x / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
        File file = new File(storage, "DCIM/stripes.png");
        writePicture(file, stripes, Bitmap.CompressFormat.PNG, 100);
        Activity frame = frame(file.getPath());

        // The blur is requested from the slot's long-press menu, and waitForBlurBackground returns
        // the view once the blurred bitmap is in place.
        longPress(frame.findViewById(R.id.img_main1), "Set as blur background");
        Bitmap blurred = ((BitmapDrawable) waitForBlurBackground(frame).getDrawable()).getBitmap();
        float photoRoughness = roughness(stripes), blurRoughness = roughness(blurred);
        assertTrue(photoRoughness + " vs " + blurRoughness, blurRoughness * 20 < photoRoughness);
    }

    @Test
    public void rotateTurnsTheDrawnPictureClockwiseByNinetyEachTime() throws Exception {
        // Red is the left half and blue the right half. off is 20% of the slot's shorter side, and
        // dx and dy are that distance as fractions of the width and height.
        Activity frame = frame(png("DCIM/halves.png", Color.RED, Color.BLUE));
        View slot = frame.findViewById(R.id.img_main1);
        float off = 0.2f * Math.min(slot.getWidth(), slot.getHeight());
        float dx = off / slot.getWidth(), dy = off / slot.getHeight();
        assertNear(Color.RED, drawn(slot, 0.5f - dx, 0.5f));

        longPress(slot, "Rotate");
        // After one clockwise quarter turn, the left half has moved to the top, so red is above
        // the centre and blue below it.
        assertNear(Color.RED, drawn(slot, 0.5f, 0.5f - dy));
        assertNear(Color.BLUE, drawn(slot, 0.5f, 0.5f + dy));
        longPress(slot, "Rotate");
        // After two turns (180 degrees), the blue half is on the left.
        assertNear(Color.BLUE, drawn(slot, 0.5f - dx, 0.5f));
    }

    @Test
    public void backKeyDialogSavesThenNotNowLeaves() throws Exception {
        // The save folder is made here, because this test never starts the home screen.
        new File(storage, "PIPCollage").mkdirs();
        Activity frame = frame(png("DCIM/a.jpg", Color.RED, Color.RED));

        frame.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View shown = dialog.getWindow().getDecorView();
        // The Exit and Share buttons are only looked up and never clicked.
        button(shown, "Exit");
        button(shown, "Save").performClick();
        // Save writes exactly one file into PIPCollage and keeps the dialog showing.
        assertEquals(1, new File(storage, "PIPCollage").listFiles().length);
        assertTrue(dialog.isShowing());
        button(shown, "Share");
        button(shown, "Not now").performClick();
        assertTrue(frame.isFinishing());
        // Not now finishes the frame and starts no other activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noAdShowsAndNothingWaitsOnOne() throws Exception {
        // PIPFrame is given a lowercase "position" extra and a single String path, unlike the
        // array used by the four-photo frame.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPFrame.class)
                .putExtra("position", 0).putExtra("Path", png("DCIM/a.jpg", Color.RED, Color.RED));
        Activity frame = start(PIPFrame.class, intent);
        waitUntilLoaded(frame);
        // Three seconds of looper time gives any delayed ad load, dialog or started screen time to
        // appear before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View banner = ((ViewGroup) frame.findViewById(R.id.BannerAd)).getChildAt(0);
        // A width and height adding up to 0 means the banner's first child has no size.
        assertEquals(0, banner.getWidth() + banner.getHeight());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ steps and helpers

    /** The four-photo collage in layout 0 with these photos, loaded. */
    private static Activity frame(String... paths) throws Exception {
        // The varargs paths go in as a String array, so fewer than four paths leave the remaining
        // slots empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FourCollageFrame.class)
                .putExtra("Position", 0).putExtra("Path", paths);
        Activity frame = start(FourCollageFrame.class, intent);
        waitUntilLoaded(frame);
        // Idling a further 100 ms runs the drawing work posted after loading, before a caller
        // samples pixels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return frame;
    }

    /** The four-photo chooser's first layout tapped: the picker it opens (up to four photos). */
    private static PickerActivity pickerOfFourCollageGrid() {
        Activity chooser = start(FourCollageGrid.class, new Intent(RuntimeEnvironment.getApplication(), FourCollageGrid.class));
        tap((GridView) chooser.findViewById(R.id.layout_grid), 0);
        return start(PickerActivity.class, next(PickerActivity.class));
    }

    /** A 200 x 100 picture file: its left half one colour, its right half another. */
    private String png(String name, int left, int right) throws Exception {
        File file = new File(storage, name);
        writePicture(file, twoHalvesBitmap(left, right), Bitmap.CompressFormat.PNG, 100);
        return file.getPath();
    }

    /** The colour a view draws at (fx, fy), fractions of its size. */
    private static int drawn(View view, float fx, float fy) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Fractions are scaled and truncated, so 0.5 of a 201 px width gives x = 100; a fraction
        // of 1.0 would point one pixel past the edge.
        return bitmap.getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }

    /** The mean change of grey level from one pixel to the next along the rows. */
    private static float roughness(Bitmap bitmap) {
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 1; x < bitmap.getWidth(); x++)
                sum += Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x - 1, y)));
        // The divisor is the number of neighbouring pairs, height * (width - 1); for the 200 x 160
        // stripes that is 160 * 199.
        return (float) sum / (bitmap.getHeight() * (bitmap.getWidth() - 1));
    }
}
