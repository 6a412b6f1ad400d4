package com.garreza.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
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

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garreza.photo.editor.collage.FiveCollageFrame;
import com.garreza.photo.editor.collage.FiveCollageGrid;
import com.garreza.photo.editor.collage.FourCollageFrame;
import com.garreza.photo.editor.collage.FourCollageGrid;
import com.garreza.photo.editor.collage.OneCollageFrame;
import com.garreza.photo.editor.collage.OneCollageGrid;
import com.garreza.photo.editor.collage.ThreeCollageFrame;
import com.garreza.photo.editor.collage.ThreeCollageGrid;
import com.garreza.photo.editor.edit.FilterActivity;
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
import cn.pedant.SweetAlert.d;

/**
 * PIP and the one-, three-, four- and five-photo collages, each from its home cell: chooser,
 * picker, frame, the long-press options, the Text card, and Save or the back key's dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageFlowTest {
    /** The photos in external storage, in the order the picker lists them. */
    private static final int[] PHOTOS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFF00ACC1};
    private static final int EDITED = 0xFFFF9800;
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void putPhotos() throws Exception {
        for (int k = 0; k < PHOTOS.length; k++)
            jpeg(new File(storage, "DCIM/p" + (k + 1) + ".jpg"), PHOTOS[k]);
    }

    @Test
    public void pipEditRotateTextAndSave() throws Exception {
        Activity frame = openFromHome(0, PIPGrid.class, PIPFrame.class, 0, 0);
        SubsamplingScaleImageView photo = (SubsamplingScaleImageView) frame.findViewById(R.id.img_main);

        longPress(frame, photo, "Edit");
        Intent edit = next(FilterActivity.class);
        shadowOf(frame).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ImageUri", edited()));
        assertColour(EDITED, BitmapFactory.decodeFile(edit.getStringExtra("image")), 0.5f, 0.5f);
        longPress(frame, photo, "Rotate");
        assertEquals(90, photo.getOrientation());
        addText(frame, R.id.card_view_unselect2);

        assertSavedPicture(frame, R.id.img_main, EDITED);
    }

    @Test
    public void oneChangeDeleteAndRefill() throws Exception {
        Activity frame = openFromHome(1, OneCollageGrid.class, OneCollageFrame.class, 0, 0);
        View photo = frame.findViewById(R.id.img_main);

        longPress(frame, photo, "Change");
        pick(1);
        longPress(frame, photo, "Delete");
        assertEquals(View.GONE, photo.getVisibility());
        frame.findViewById(R.id.img_main_select).performClick();
        pick(2);
        assertEquals(View.VISIBLE, photo.getVisibility());

        assertSavedPicture(frame, R.id.img_main, PHOTOS[2]);
    }

    @Test
    public void threeEmptySlotPicksAndBlurBackground() throws Exception {
        Activity frame = openFromHome(3, ThreeCollageGrid.class, ThreeCollageFrame.class, 2, 0, 1);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select3).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.img_main3).getVisibility());

        frame.findViewById(R.id.img_main_select3).performClick();
        pick(2);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main3).getVisibility());
        longPress(frame, frame.findViewById(R.id.img_main1), "Set as blur background");
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        for (int k = 0; k < 300 && blur.getDrawable() == null; k++)
            idleAWhile();

        File saved = assertSavedPicture(frame, R.id.img_main1, PHOTOS[0]);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertColour(PHOTOS[0], picture, 1f / picture.getWidth(), 1f / picture.getHeight());
        assertColour(PHOTOS[1], picture, centreOf(frame, R.id.img_main2, picture));
        assertColour(PHOTOS[2], picture, centreOf(frame, R.id.img_main3, picture));
    }

    @Test
    public void fourTextThenBackDialogSavesAndShares() throws Exception {
        Activity frame = openFromHome(4, FourCollageGrid.class, FourCollageFrame.class, 0, 0, 1, 2, 3);
        addText(frame, R.id.card_view_unselect4);

        frame.onBackPressed();
        d dialog = (d) ShadowDialog.getLatestDialog();
        button(dialog, "Save").performClick();
        File[] saved = new File(storage, "PIPCollage").listFiles();
        assertEquals(1, saved.length);
        assertEquals("image/jpeg", mimeType(saved[0]));
        button(dialog, "Share").performClick();
        assertEquals(saved[0].getAbsolutePath(), next(ShareActivitySingle.class).getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());
    }

    @Test
    public void fiveEditChangeRotateThenBackDialogLeaves() throws Exception {
        Activity frame = openFromHome(5, FiveCollageGrid.class, FiveCollageFrame.class, 4, 0, 1, 2, 3, 4);
        SubsamplingScaleImageView fifth = (SubsamplingScaleImageView) frame.findViewById(R.id.img_main5);

        longPress(frame, fifth, "Edit");
        Intent edit = next(FilterActivity.class);
        shadowOf(frame).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ImageUri", edited()));
        assertColour(EDITED, BitmapFactory.decodeFile(edit.getStringExtra("image")), 0.5f, 0.5f);
        longPress(frame, frame.findViewById(R.id.img_main2), "Change");
        pick(5);
        longPress(frame, fifth, "Rotate");
        assertEquals(90, fifth.getOrientation());
        File saved = assertSavedPicture(frame, R.id.img_main5, EDITED);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertColour(PHOTOS[5], picture, centreOf(frame, R.id.img_main2, picture));

        Activity again = openFromHome(5, FiveCollageGrid.class, FiveCollageFrame.class, 0, 0);
        again.onBackPressed();
        button((d) ShadowDialog.getLatestDialog(), "Exit").performClick();
        assertTrue(again.isFinishing());
        assertEquals(1, new File(storage, "PIPCollage").listFiles().length);
    }

    @Test
    public void pickerDoneWithNothingChosenStaysOnChooser() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap((GridView) home.findViewById(R.id.gridViewOfOne), 3);
        Activity chooser = start(ThreeCollageGrid.class, next(ThreeCollageGrid.class));
        tap((GridView) chooser.findViewById(R.id.layout_grid), 1);
        Activity picker = start(PickerActivity.class, next(PickerActivity.class));
        button(picker.getWindow().getDecorView(), "Done").performClick();
        assertEquals("No photo chosen", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ steps

    /** Home cell, chooser layout, picked photos (indexes into PHOTOS): the frame, loaded. */
    private Activity openFromHome(int cell, Class<? extends Activity> chooserType,
                                  Class<? extends Activity> frameType, int layout, int... photos) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap((GridView) home.findViewById(R.id.gridViewOfOne), cell);
        Activity chooser = start(chooserType, next(chooserType));
        tap((GridView) chooser.findViewById(R.id.layout_grid), layout);
        pick(photos);
        Activity frame = start(frameType, next(frameType));
        View loading = frame.findViewById(R.id.processLout);
        for (int k = 0; k < 300 && loading.getVisibility() == View.VISIBLE; k++)
            idleAWhile();
        assertEquals(View.GONE, loading.getVisibility());
        return frame;
    }

    /** The picker just opened: taps these photos, then Done when it takes several. */
    private void pick(int... photos) {
        Activity picker = start(PickerActivity.class, next(PickerActivity.class));
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        for (int k : photos)
            tap(grid, k);
        Button done = button(picker.getWindow().getDecorView(), "Done");
        if (done != null)
            done.performClick();
        idle();
    }

    /** Long-presses a photo and chooses an option of the dialog. */
    private void longPress(Activity frame, View photo, String option) {
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int k = 0; k < items.getCount(); k++)
            if (option.equals(items.getItem(k).toString())) {
                dialog.getListView().performItemClick(null, k, k);
                idle();
                return;
            }
        throw new AssertionError(option + " is not offered");
    }

    /** Taps the Text card and hands back a text bitmap: one sticker more. */
    private void addText(Activity frame, int card) {
        ViewGroup stickers = (ViewGroup) frame.findViewById(R.id.StickerLayout);
        int before = stickers.getChildCount();
        frame.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent text = next(TextFormatActivity.class);
        Bitmap words = Bitmap.createBitmap(80, 30, Bitmap.Config.ARGB_8888);
        words.setPixel(1, 1, Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        words.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(frame).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("Bitmap", png.toByteArray()));
        idle();
        assertEquals(before + 1, stickers.getChildCount());
    }

    /** Saves from the menu: a real JPEG in PIPCollage, opened in the share screen, with the colour in that slot. */
    private File assertSavedPicture(Activity frame, int slot, int colour) {
        shadowOf(frame).clickMenuItem(R.id.save);
        File saved = new File(next(ShareActivitySingle.class).getStringExtra("ImagePath"));
        assertEquals(new File(storage, "PIPCollage"), saved.getParentFile());
        assertEquals("image/jpeg", mimeType(saved));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        View full = frame.findViewById(R.id.rlout_full_img);
        assertEquals(full.getWidth(), picture.getWidth());
        assertEquals(full.getHeight(), picture.getHeight());
        assertColour(colour, picture, centreOf(frame, slot, picture));
        assertTrue(frame.isFinishing());
        return saved;
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (file copies, image loads with their delays) go on, then runs what it posted. */
    private static void idleAWhile() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String edited() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.jpg");
        jpeg(file, EDITED);
        return Uri.fromFile(file).toString();
    }

    private static void jpeg(File file, int colour) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    private static String mimeType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outMimeType;
    }

    /** The centre of a slot, as a fraction of the saved picture (rlout_full_img). */
    private static float[] centreOf(Activity frame, int slot, Bitmap picture) {
        int[] at = new int[2], origin = new int[2];
        View view = frame.findViewById(slot);
        view.getLocationInWindow(at);
        frame.findViewById(R.id.rlout_full_img).getLocationInWindow(origin);
        return new float[]{(at[0] - origin[0] + view.getWidth() / 2f) / picture.getWidth(),
                (at[1] - origin[1] + view.getHeight() / 2f) / picture.getHeight()};
    }

    private static void assertColour(int expected, Bitmap picture, float... at) {
        int pixel = picture.getPixel((int) (at[0] * picture.getWidth()), (int) (at[1] * picture.getHeight()));
        int off = Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected))
                + Math.abs(Color.blue(pixel) - Color.blue(expected));
        assertTrue(String.format("expected %08X, found %08X", expected, pixel), off < 40);
    }

    private static Button button(Dialog dialog, String text) {
        return button(dialog.getWindow().getDecorView(), text);
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((TextView) view).getText().toString()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                Button found = button(((ViewGroup) view).getChildAt(k), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                T found = find(((ViewGroup) view).getChildAt(k), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
