package com.garreza.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garreza.photo.editor.collage.FourCollageFrame;
import com.garreza.photo.editor.collage.FourCollageGrid;
import com.garreza.photo.editor.pip.PIPFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.finalteam.galleryfinal.PickerActivity;
import cn.pedant.SweetAlert.d;

/** Issue 3: the jobs of the outside libraries' stand-ins, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void pickerListsStoragePicturesAndFillsTheEmptySlotWithTheTappedOne() throws Exception {
        String a = png("DCIM/a.jpg", Color.RED, Color.RED);
        String d = png("DCIM/d.JPEG", Color.BLUE, Color.BLUE);
        String b = png("Pictures/sub/b.png", Color.GREEN, Color.GREEN);
        png(".hidden/c.jpg", Color.BLACK, Color.BLACK);
        png("notes.txt", Color.BLACK, Color.BLACK);
        Activity frame = frame(a);

        frame.findViewById(R.id.img_main_select2).performClick();
        PickerActivity picker = start(PickerActivity.class, next(PickerActivity.class));
        ListAdapter listed = find(picker.getWindow().getDecorView(), GridView.class).getAdapter();
        assertEquals(3, listed.getCount());
        assertArrayEquals(new Object[]{a, d, b}, new Object[]{listed.getItem(0), listed.getItem(1), listed.getItem(2)});
        tap(picker, 2);
        assertTrue(picker.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNear(Color.GREEN, drawn(frame.findViewById(R.id.img_main2), 0.5f, 0.5f));
    }

    @Test
    public void multiPickTogglesUpToTheMostAndReturnsAllChosen() throws Exception {
        String[] photos = new String[6];
        for (int k = 0; k < 6; k++)
            photos[k] = png("DCIM/p" + k + ".jpg", Color.GRAY, Color.GRAY);
        PickerActivity picker = pickerOfFourCollageGrid();

        for (int k : new int[]{0, 1, 0, 2, 3, 4, 5})
            tap(picker, k);
        button(picker.getWindow().getDecorView(), "Done").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] returned = next(FourCollageFrame.class).getStringArrayExtra("Path");
        assertArrayEquals(new String[]{photos[1], photos[2], photos[3], photos[4]}, returned);
    }

    @Test
    public void pickerWithNoPictureInStorageAnswersWithAMessage() {
        PickerActivity picker = pickerOfFourCollageGrid();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals("No photo found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blurBackgroundIsSmootherThanThePhoto() throws Exception {
        // Stripes 4 px wide: each step along a row of the photo changes by 255 every fourth pixel.
        Bitmap stripes = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 160; y++)
                stripes.setPixel(x, y, (x / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
        File file = new File(storage, "DCIM/stripes.png");
        write(file, stripes);
        Activity frame = frame(file.getPath());

        longPress(frame, R.id.img_main1, "Set as blur background");
        final ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        for (int k = 0; k < 250 && blur.getDrawable() == null; k++)
            idleAWhile();
        Bitmap blurred = ((BitmapDrawable) blur.getDrawable()).getBitmap();
        float photoRoughness = roughness(stripes), blurRoughness = roughness(blurred);
        assertTrue(photoRoughness + " vs " + blurRoughness, blurRoughness * 20 < photoRoughness);
    }

    @Test
    public void rotateTurnsTheDrawnPictureClockwiseByNinetyEachTime() throws Exception {
        Activity frame = frame(png("DCIM/halves.png", Color.RED, Color.BLUE));
        View slot = frame.findViewById(R.id.img_main1);
        float off = 0.2f * Math.min(slot.getWidth(), slot.getHeight());
        float dx = off / slot.getWidth(), dy = off / slot.getHeight();
        assertNear(Color.RED, drawn(slot, 0.5f - dx, 0.5f));

        longPress(frame, R.id.img_main1, "Rotate");
        assertNear(Color.RED, drawn(slot, 0.5f, 0.5f - dy));
        assertNear(Color.BLUE, drawn(slot, 0.5f, 0.5f + dy));
        longPress(frame, R.id.img_main1, "Rotate");
        assertNear(Color.BLUE, drawn(slot, 0.5f - dx, 0.5f));
    }

    @Test
    public void backKeyDialogSavesThenNotNowLeaves() throws Exception {
        new File(storage, "PIPCollage").mkdirs();
        Activity frame = frame(png("DCIM/a.jpg", Color.RED, Color.RED));

        frame.onBackPressed();
        d dialog = (d) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View shown = dialog.getWindow().getDecorView();
        button(shown, "Exit");
        button(shown, "Save").performClick();
        assertEquals(1, new File(storage, "PIPCollage").listFiles().length);
        assertTrue(dialog.isShowing());
        button(shown, "Share");
        button(shown, "Not now").performClick();
        assertTrue(frame.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noAdShowsAndNothingWaitsOnOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPFrame.class)
                .putExtra("position", 0).putExtra("Path", png("DCIM/a.jpg", Color.RED, Color.RED));
        Activity frame = start(PIPFrame.class, intent);
        View loading = frame.findViewById(R.id.processLout);
        for (int k = 0; k < 250 && loading.getVisibility() == View.VISIBLE; k++)
            idleAWhile();
        assertEquals(View.GONE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View banner = ((ViewGroup) frame.findViewById(R.id.BannerAd)).getChildAt(0);
        assertEquals(0, banner.getWidth() + banner.getHeight());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ steps and helpers

    /** The four-photo collage in layout 0 with these photos, loaded. */
    private static Activity frame(String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FourCollageFrame.class)
                .putExtra("Position", 0).putExtra("Path", paths);
        Activity frame = start(FourCollageFrame.class, intent);
        View loading = frame.findViewById(R.id.processLout);
        for (int k = 0; k < 250 && loading.getVisibility() == View.VISIBLE; k++)
            idleAWhile();
        assertEquals(View.GONE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return frame;
    }

    /** The four-photo chooser's first layout tapped: the picker it opens (up to four photos). */
    private static PickerActivity pickerOfFourCollageGrid() {
        Activity chooser = start(FourCollageGrid.class, new Intent(RuntimeEnvironment.getApplication(), FourCollageGrid.class));
        GridView layouts = (GridView) chooser.findViewById(R.id.layout_grid);
        layouts.performItemClick(layouts.getChildAt(0), 0, 0);
        return start(PickerActivity.class, next(PickerActivity.class));
    }

    private static void tap(PickerActivity picker, int position) {
        find(picker.getWindow().getDecorView(), GridView.class).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a slot and chooses an option of its dialog. */
    private static void longPress(Activity frame, int slot, String option) {
        View photo = frame.findViewById(slot);
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int k = 0; k < items.getCount(); k++)
            if (option.equals(items.getItem(k).toString())) {
                dialog.getListView().performItemClick(null, k, k);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        throw new AssertionError(option + " is not offered");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets background work (copies, Picasso's loads and batching) finish, then runs what it posted. */
    private static void idleAWhile() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A 200 x 100 picture file: its left half one colour, its right half another. */
    private String png(String name, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                bitmap.setPixel(x, y, left);
        File file = new File(storage, name);
        write(file, bitmap);
        return file.getPath();
    }

    private static void write(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The colour a view draws at (fx, fy), fractions of its size. */
    private static int drawn(View view, float fx, float fy) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }

    private static void assertNear(int expected, int found) {
        int off = Math.abs(Color.red(found) - Color.red(expected)) + Math.abs(Color.green(found) - Color.green(expected))
                + Math.abs(Color.blue(found) - Color.blue(expected));
        assertTrue(String.format("expected %08X, found %08X", expected, found), off < 40);
    }

    /** The mean change of grey level from one pixel to the next along the rows. */
    private static float roughness(Bitmap bitmap) {
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 1; x < bitmap.getWidth(); x++)
                sum += Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x - 1, y)));
        return (float) sum / (bitmap.getHeight() * (bitmap.getWidth() - 1));
    }

    private static Button button(View view, String text) {
        Button found = find(view, Button.class, text);
        assertNotNull(text, found);
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown()
                && (text == null || text.equals(((TextView) view).getText().toString())))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                T found = find(((ViewGroup) view).getChildAt(k), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
