package com.garreza.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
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
import com.garreza.photo.editor.collage.SixCollageFrame;
import com.garreza.photo.editor.collage.SixCollageGrid;
import com.garreza.photo.editor.collage.TwoCollageFrame;
import com.garreza.photo.editor.collage.TwoCollageGrid;
import com.garreza.photo.editor.edit.FilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.finalteam.galleryfinal.PickerActivity;

/** The two- and six-photo collages from their home cells: chooser, picker, frame, sixth slot, Save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoSixCollageTest {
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
    public void twoFrameFillsItsEmptySlotAndSaves() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap((GridView) home.findViewById(R.id.gridViewOfOne), 2);
        Activity frame = openFrame(TwoCollageGrid.class, TwoCollageFrame.class, 1, 0);
        assertFalse(frame.findViewById(R.id.img_main3).isShown());
        assertEquals(View.GONE, frame.findViewById(R.id.img_main2).getVisibility());

        frame.findViewById(R.id.img_main_select2).performClick();
        pick(1);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main2).getVisibility());

        Bitmap saved = save(frame);
        assertColour(PHOTOS[0], saved, centreOf(frame, R.id.img_main1, saved));
        assertColour(PHOTOS[1], saved, centreOf(frame, R.id.img_main2, saved));
    }

    @Test
    public void sixFrameSixthSlotOptionsAndSave() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        tap((GridView) home.findViewById(R.id.gridViewOfTwo), 0);
        Activity frame = openFrame(SixCollageGrid.class, SixCollageFrame.class, 3, 0, 1, 2, 3, 4, 5);
        SubsamplingScaleImageView sixth = (SubsamplingScaleImageView) frame.findViewById(R.id.img_main6);
        assertEquals(View.VISIBLE, sixth.getVisibility());

        longPress(sixth, "Edit");
        Intent edit = next(FilterActivity.class);
        File edited = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.jpg");
        jpeg(edited, EDITED);
        shadowOf(frame).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ImageUri", Uri.fromFile(edited).toString()));
        assertColour(EDITED, BitmapFactory.decodeFile(edit.getStringExtra("image")), 0.5f, 0.5f);
        longPress(sixth, "Rotate");
        assertEquals(90, sixth.getOrientation());
        longPress(sixth, "Set as blur background");
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        for (int k = 0; k < 300 && blur.getDrawable() == null; k++)
            idleAWhile();
        assertNotNull(blur.getDrawable());
        longPress(sixth, "Change");
        pick(0);
        assertColour(PHOTOS[0], BitmapFactory.decodeFile(edit.getStringExtra("image")), 0.5f, 0.5f);
        longPress(sixth, "Delete");
        assertEquals(View.GONE, sixth.getVisibility());
        frame.findViewById(R.id.img_main_select6).performClick();
        pick(2);
        assertEquals(View.VISIBLE, sixth.getVisibility());

        Bitmap saved = save(frame);
        assertColour(EDITED, saved, 1f / saved.getWidth(), 1f / saved.getHeight());
        assertColour(PHOTOS[2], saved, centreOf(frame, R.id.img_main6, saved));
        assertColour(PHOTOS[4], saved, centreOf(frame, R.id.img_main5, saved));
    }

    /** The chooser just started: taps a layout, picks the photos, waits for the frame to load. */
    private Activity openFrame(Class<? extends Activity> chooserType, Class<? extends Activity> frameType,
                               int layout, int... photos) {
        Activity chooser = start(chooserType, next(chooserType));
        tap((GridView) chooser.findViewById(R.id.layout_grid), layout);
        pick(photos);
        Intent intent = next(frameType);
        assertEquals(layout, intent.getIntExtra("Position", -1));
        Activity frame = start(frameType, intent);
        View loading = frame.findViewById(R.id.processLout);
        for (int k = 0; k < 300 && loading.getVisibility() == View.VISIBLE; k++)
            idleAWhile();
        assertEquals(View.GONE, loading.getVisibility());
        return frame;
    }

    /** The picker just opened: taps these photos, then Done when it takes several. */
    private void pick(int... photos) {
        Activity picker = start(PickerActivity.class, next(PickerActivity.class));
        View screen = picker.getWindow().getDecorView();
        GridView grid = find(screen, GridView.class, null);
        for (int k : photos)
            tap(grid, k);
        Button done = find(screen, Button.class, "Done");
        if (done != null)
            done.performClick();
        idle();
    }

    private void longPress(View photo, String option) {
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

    /** Save from the menu: a real JPEG in PIPCollage, the share screen opened on it, this screen closed. */
    private Bitmap save(Activity frame) {
        shadowOf(frame).clickMenuItem(R.id.save);
        File saved = new File(next(ShareActivitySingle.class).getStringExtra("ImagePath"));
        assertEquals(new File(storage, "PIPCollage"), saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(frame.findViewById(R.id.rlout_full_img).getWidth(), picture.getWidth());
        assertTrue(frame.isFinishing());
        return picture;
    }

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

    /** Lets background work (file copies, image loads) finish and the clock move on (the loader batches its results), then runs what it posted. */
    private static void idleAWhile() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void jpeg(File file, int colour) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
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

    /** The first view of this type (and, when given, this text) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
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
