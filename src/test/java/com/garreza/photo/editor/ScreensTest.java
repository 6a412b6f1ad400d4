/*
 * Drives the single-photo screens end to end under Robolectric, with native graphics so bitmaps
 * hold real pixels. Each test writes a 200x100 two-colour JPEG into the emulated external storage,
 * opens a screen straight from an intent or through home and the picker, then checks the pixels
 * shown, the files written, the intents started and the results set. Robolectric never launches a
 * started activity itself, so each next screen is built from the intent read off a shadow. JPEG
 * shifts colours slightly, which is why assertColor allows a margin.
 */
package com.garreza.photo.editor;

import static com.garreza.photo.editor.AppTestSupport.find;
import static com.garreza.photo.editor.AppTestSupport.idle;
import static com.garreza.photo.editor.AppTestSupport.showSecondTab;
import static com.garreza.photo.editor.AppTestSupport.start;
import static com.garreza.photo.editor.AppTestSupport.tap;
import static com.garreza.photo.editor.AppTestSupport.twoHalvesBitmap;
import static com.garreza.photo.editor.AppTestSupport.writePicture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreza.photo.editor.edit.FilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.finalteam.galleryfinal.PickerActivity;

/** Photo Edit (the filter screen), the text screen, the share screen and the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * The halves differ in every channel, so a filter that keeps brightness differences must give
     * them different results. In the 200x100 photo, x=50 falls in the left half and x=150 in the
     * right.
     */
    private static final int LEFT = Color.rgb(200, 80, 40), RIGHT = Color.rgb(40, 120, 220);
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void photoEditFromHomeFiltersAndSavesIntoPIPCollage() throws Exception {
        // The picker lists every jpg, jpeg or png under external storage outside hidden folders.
        // This is the only picture written here, so it is grid item 0 at the tap below.
        writePhoto(new File(storage, "DCIM/photo.jpg"), LEFT, RIGHT);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Item 1 of the second tab's grid makes home open the picker. The picker's intent is then
        // popped from home's shadow.
        tap(showSecondTab(home), 1);
        PickerActivity picker = start(PickerActivity.class, shadowOf(home).getNextStartedActivity());
        tap(find(picker.getWindow().getDecorView(), GridView.class), 0);
        // The filter screen's intent is read from home's shadow, not the picker's. The picker only
        // calls back into the result callback, and home starts the filter screen from there.
        FilterActivity filter = start(FilterActivity.class, shadowOf(home).getNextStartedActivity());

        clickText(filter, "Grey");
        Bitmap grey = shown(filter, R.id.filter_image);
        // Sampling every 7th pixel in both directions covers both halves without reading all 20000
        // pixels. A grey pixel has equal red, green and blue.
        for (int x = 0; x < grey.getWidth(); x += 7)
            for (int y = 0; y < grey.getHeight(); y += 7) {
                int c = grey.getPixel(x, y);
                assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
            }
        // The grey filter must not flatten the picture. The left (200,80,40) and right
        // (40,120,220) halves have to become different greys.
        assertNotEquals(Color.red(grey.getPixel(50, 50)), Color.red(grey.getPixel(150, 50)));

        clickText(filter, "Sepia");
        int sepia = shown(filter, R.id.filter_image).getPixel(50, 50);
        // Sepia ties green and blue to red, within 2. For example, red 200 needs green about 170
        // and blue about 130.
        assertEquals(0.85 * Color.red(sepia), Color.green(sepia), 2);
        assertEquals(0.65 * Color.red(sepia), Color.blue(sepia), 2);

        // Saving must create the PIPCollage folder. If it does not, listFiles gives null and the
        // length check throws. It must also leave exactly one file there.
        shadowOf(filter).clickMenuItem(R.id.save);
        File[] saved = new File(storage, "PIPCollage").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg"));
        // The saved file is decoded JPEG, so it is compared to the shown sepia pixel with
        // assertColor's margin, not exactly.
        assertColor(sepia, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(50, 50));
        // Opened from home, Save goes on to the share screen and closes the filter screen. Opened
        // for a result, as in the next test, it returns instead.
        Intent share = shadowOf(filter).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), share.getStringExtra("ImagePath"));
        assertTrue(filter.isFinishing());
    }

    /** A frame's Edit: the result is a copy; the frame's working file stays as it was. */
    @Test
    public void editForAResultReturnsAnEditedCopyAndLeavesTheInput() throws Exception {
        // The input sits in the hidden working folder, the same place a frame's Edit reads from.
        // The picker's scan also skips it.
        File input = new File(storage, ".pipcollagetemp/IMG1.jpeg");
        writePhoto(input, LEFT, RIGHT);
        // These bytes are kept so that any rewrite of the input, even one with the same pixels,
        // fails the check below.
        byte[] before = Files.readAllBytes(input.toPath());
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("image", input.getPath());
        FilterActivity filter = start(FilterActivity.class, edit);

        clickText(filter, "Invert");
        shadowOf(filter).clickMenuItem(R.id.save);

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Uri uri = Uri.parse(shadowOf(filter).getResultIntent().getStringExtra("ImageUri"));
        assertEquals("file", uri.getScheme());
        File copy = new File(uri.getPath());
        assertNotEquals(input.getAbsolutePath(), copy.getAbsolutePath());
        assertArrayEquals(before, Files.readAllBytes(input.toPath()));
        // The expected inversion comes from the decoded input pixel, not from RIGHT, because
        // decoding the JPEG already moved the colour. A decoded (40,120,220) must come back near
        // (215,135,35).
        int original = BitmapFactory.decodeFile(input.getPath()).getPixel(150, 50);
        assertColor(Color.rgb(255 - Color.red(original), 255 - Color.green(original), 255 - Color.blue(original)),
                BitmapFactory.decodeFile(copy.getPath()).getPixel(150, 50));
    }

    @Test
    public void textScreenReturnsTheTypedTextAsABitmap() {
        TextFormatActivity text = Robolectric.buildActivity(TextFormatActivity.class).setup().get();
        ((EditText) text.findViewById(R.id.text_input)).setText("Hello");
        clickText(text, "Red");
        clickText(text, "Done");

        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        byte[] png = shadowOf(text).getResultIntent().getByteArrayExtra("Bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // One short word on a single line should give a picture wider than it is tall. The
        // transparent corner shows that only the glyphs are painted.
        assertTrue(bitmap.getWidth() > bitmap.getHeight());
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        int opaque = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    assertEquals(Color.parseColor("#E53935"), bitmap.getPixel(x, y));
                    opaque++;
                }
        assertTrue(opaque > 100);
    }

    @Test
    public void emptyTextIsRefusedWithAToast() {
        TextFormatActivity text = Robolectric.buildActivity(TextFormatActivity.class).setup().get();
        ((EditText) text.findViewById(R.id.text_input)).setText("  ");
        clickText(text, "Done");
        assertEquals("Please type some text", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open and sets no result.
        assertFalse(text.isFinishing());
    }

    @Test
    public void shareSendsThePictureThroughAnImageChooser() throws Exception {
        File saved = new File(storage, "PIPCollage/2024-05-01_10-00-00.jpeg");
        // Both halves get the same colour, so any shown pixel, here (100,50), can be checked
        // against LEFT.
        writePhoto(saved, LEFT, LEFT);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareActivitySingle.class).putExtra("ImagePath", saved.getPath());
        ShareActivitySingle share = start(ShareActivitySingle.class, open);
        assertColor(LEFT, shown(share, R.id.share_image).getPixel(100, 50));

        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent, which carries the JPEG type and the
        // file's Uri as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void galleryListsSavedPicturesNewestFirst() throws Exception {
        File older = new File(storage, "PIPCollage/first.jpeg"), newer = new File(storage, "PIPCollage/second.jpeg");
        writePhoto(older, LEFT, LEFT);
        writePhoto(newer, RIGHT, RIGHT);
        // Setting the times explicitly makes the order depend on modification time, not on file
        // name. By name, first.jpeg would come first. Files written in the same instant could
        // otherwise tie. Here 1.5e12 ms is older than 1.6e12 ms.
        older.setLastModified(1500000000000L);
        newer.setLastModified(1600000000000L);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();

        GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        // Item 0 must be the newer, right-coloured picture, and the adapter's view for it is the
        // ImageView itself.
        assertColor(RIGHT, ((BitmapDrawable) ((ImageView) first).getDrawable()).getBitmap().getPixel(50, 50));
        tap(grid, 0);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), share.getStringExtra("ImagePath"));
    }

    @Test
    public void anEmptyGallerySaysSo() {
        // Creating the folder makes this the empty-folder case, not the missing-folder one.
        new File(storage, "PIPCollage").mkdirs();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        TextView empty = (TextView) gallery.findViewById(R.id.gallery_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No saved pictures yet", empty.getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_grid).getVisibility());
    }

    /** A 200x100 JPEG, its left half one colour and its right half another. */
    private static void writePhoto(File file, int left, int right) throws Exception {
        // Quality 100 keeps JPEG colour drift small enough for assertColor's margin.
        writePicture(file, twoHalvesBitmap(left, right), Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * Allows 8 either way per channel and ignores alpha. This absorbs JPEG rounding.
     */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    private static Bitmap shown(Activity activity, int id) {
        // Fails with a ClassCastException if the view is not an ImageView or its drawable is not a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Clicks the first shown text (a label or a button) showing these words. */
    private static void clickText(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), TextView.class, text).performClick();
        // Runs the main looper's queued work, so whatever the click posted, such as a filter's new
        // bitmap, is shown before the test asserts.
        idle();
    }
}
