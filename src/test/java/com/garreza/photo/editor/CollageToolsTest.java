/*
 * Robolectric tests that drive the collage frame screens through their tool cards and the photo
 * picker, with native graphics so that drawn pixels can be read back. Before each test, setUp
 * writes one blue JPEG to external storage and makes the two folders. frame() then starts a
 * collage activity with that photo and waits for it to show. cell() and rowSize() reach into a
 * tool grid's single row of views so the tests can click categories and items. Each test checks
 * the resulting drawable, background colour, sticker geometry or picker thumbnail, using until()
 * to advance the paused looper while images arrive asynchronously.
 */
package com.garreza.photo.editor;

import static com.garreza.photo.editor.AppTestSupport.find;
import static com.garreza.photo.editor.AppTestSupport.idle;
import static com.garreza.photo.editor.AppTestSupport.idleAWhile;
import static com.garreza.photo.editor.AppTestSupport.oneColourBitmap;
import static com.garreza.photo.editor.AppTestSupport.pick;
import static com.garreza.photo.editor.AppTestSupport.start;
import static com.garreza.photo.editor.AppTestSupport.waitUntilLoaded;
import static com.garreza.photo.editor.AppTestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.garreza.photo.editor.collage.FiveCollageFrame;
import com.garreza.photo.editor.collage.FourCollageFrame;
import com.garreza.photo.editor.collage.OneCollageFrame;
import com.garreza.photo.editor.collage.ThreeCollageFrame;
import com.garreza.photo.editor.gallery.PickerOptions;
import com.garreza.photo.editor.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.PickerActivity;

/** The frames' Background, Overlay and Sticker tools, and the picker's thumbnails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageToolsTest {
    /**
     * Absolute path of the blue photo written in setUp; frame() passes it on as the "Path" extra.
     */
    private String photo;

    /** The folders HomeActivity makes on start, and one blue photo in the gallery. */
    @Before
    public void setUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // mkdirs returns false when a folder already exists, and the result is ignored, so a rerun
        // in the same storage does not fail here.
        new File(root, "PIPCollage").mkdirs();
        new File(root, ".pipcollagetemp").mkdirs();
        File file = new File(root, "DCIM/blue.jpg");
        // A 60 x 40 solid blue JPEG at quality 100; JPEG may shift the exact value, which is why
        // the checks on it use thresholds (blue above 200, red below 60) rather than equality.
        writePicture(file, oneColourBitmap(60, 40, Color.BLUE), Bitmap.CompressFormat.JPEG, 100);
        photo = file.getAbsolutePath();
    }

    /**
     * Calls done up to 250 times, idling between calls, and stops early as soon as it holds; if it
     * holds at once, no idling happens. The last call is asserted, so a timeout fails the test
     * instead of returning quietly.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        // Picasso batches its results on its own thread after a delay of the (paused) clock.
        for (int k = 0; k < 250 && !done.call(); k++)
            idleAWhile();
        assertTrue(done.call());
    }

    /** Starts a frame with the photo in its first slot and waits until the photo is shown. */
    private <T extends Activity> T frame(Class<T> frame, boolean many) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), frame).putExtra("Position", 0);
        // The "Path" extra's type must match the frame class: the multi-photo frames here get a
        // String array, while OneCollageFrame is started with a single String (many = false).
        if (many)
            intent.putExtra("Path", new String[]{photo});
        else
            intent.putExtra("Path", photo);
        T activity = start(frame, intent);
        // Waiting for the photo means later clicks act on a frame that is already laid out and
        // showing its first slot.
        waitUntilLoaded(activity);
        return activity;
    }

    /** Cell k of a tool row (the row's views sit in one line inside the grid). */
    private static View cell(Activity activity, int grid, int k) {
        // Relies on the grid's first child being a ViewGroup that holds the row; k counts within
        // that row, and a k past its end gives null, which fails at the caller's click.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(grid)).getChildAt(0)).getChildAt(k);
    }

    private static int rowSize(Activity activity, int grid) {
        // Counts the views in that same inner row; the tests use it to check how many categories
        // or items a card offers.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(grid)).getChildAt(0)).getChildCount();
    }

    private static int centrePixel(Drawable drawable) {
        // The cast throws ClassCastException for any other drawable type, such as a ColorDrawable,
        // so callers use this only once a bitmap is shown.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void backgroundCardSetsGalleryPhotoColourAndSetItem() throws Exception {
        // The four-photo frame; card_view_unselect1 opens the background tools, and its category
        // row is expected to hold four cells.
        FourCollageFrame activity = frame(FourCollageFrame.class, true);
        activity.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(4, rowSize(activity, R.id.gridviewForBOSTCatagory));
        final ImageView background = (ImageView) activity.findViewById(R.id.img_blur);

        // Category 0 opens the gallery picker; pick(0) chooses its first picture, the blue photo,
        // and until() waits for the image view to get it as a bitmap.
        cell(activity, R.id.gridviewForBOSTCatagory, 0).performClick();
        pick(0);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return background.getDrawable() instanceof BitmapDrawable;
            }
        });
        int shown = centrePixel(background.getDrawable());
        // Thresholds rather than Color.BLUE allow for JPEG rounding and any scaling of the shown
        // bitmap.
        assertTrue(Color.blue(shown) > 200 && Color.red(shown) < 60);

        // Category 1 shows a dialog fragment under the tag "d"; the test clicks child 4 of the
        // fragment view's second child, which the next assertions expect to set red.
        cell(activity, R.id.gridviewForBOSTCatagory, 1).performClick();
        idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("d");
        ((ViewGroup) ((ViewGroup) picker.getView()).getChildAt(1)).getChildAt(4).performClick();
        idle();
        // After a colour is chosen, the image drawable is cleared and the colour is set as the
        // view's background instead, so both are checked.
        assertNull(background.getDrawable());
        assertEquals(Color.RED, ((ColorDrawable) background.getBackground()).getColor());

        // Category 2 offers two items; choosing item 1 sets a bitmap whose centre pixel must equal
        // an exact ARGB value.
        cell(activity, R.id.gridviewForBOSTCatagory, 2).performClick();
        assertEquals(2, rowSize(activity, R.id.gridviewForBOSTItem));
        cell(activity, R.id.gridviewForBOSTItem, 1).performClick();
        assertEquals(0xFFC8E6C9, centrePixel(background.getDrawable()));
    }

    /** The top middle pixel: on an overlay's ring, clear on "none". */
    private static int topMiddle(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Row 1 rather than row 0 samples one pixel inside the top edge, at mid-width.
        return bitmap.getPixel(bitmap.getWidth() / 2, 1);
    }

    @Test
    public void overlayCardLaysItemAndNoneClearsIt() throws Exception {
        // OneCollageFrame takes a single String path, so many is false.
        OneCollageFrame activity = frame(OneCollageFrame.class, false);
        View categories = activity.findViewById(R.id.gridviewForBOSTCatagory);
        View items = activity.findViewById(R.id.gridviewForBOSTItem);
        ImageView overlay = (ImageView) activity.findViewById(R.id.Overlay);
        // card_view_unselect2 opens the overlay tools, whose category row holds three cells.
        activity.findViewById(R.id.card_view_unselect2).performClick();
        assertEquals(3, rowSize(activity, R.id.gridviewForBOSTCatagory));

        // Choosing a category hides the category row so that the item row takes its place.
        cell(activity, R.id.gridviewForBOSTCatagory, 1).performClick();
        assertEquals(View.GONE, categories.getVisibility());
        cell(activity, R.id.gridviewForBOSTItem, 0).performClick();
        // The overlay is opaque at the top middle but has alpha 0 at its centre, so the photo
        // stays visible through it.
        assertEquals(0xFFD81B60, topMiddle(overlay.getDrawable()));
        assertEquals(0, Color.alpha(centrePixel(overlay.getDrawable())));

        // The back arrow returns from the items to the categories.
        activity.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, items.getVisibility());
        // Category 0 is clicked directly from the category row, without opening an item row, and
        // leaves the top middle transparent.
        cell(activity, R.id.gridviewForBOSTCatagory, 0).performClick();
        assertEquals(0, Color.alpha(topMiddle(overlay.getDrawable())));
    }

    /** A finger put down at (x, y) of the sticker layout, moved to (toX, toY) and lifted. */
    private static void drag(Activity activity, View layout, float x, float y, float toX, float toY) {
        int[] at = new int[2];
        // Coordinates are given relative to the sticker layout, so its position in the window is
        // added before the events are dispatched to the activity.
        layout.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All three events share down time t, with event times t, t + 1 and t + 2. DOWN is at (x,
        // y), while MOVE and UP are both at (toX, toY), so equal start and end points make a tap.
        for (int k = 0; k < 3; k++) {
            float px = k == 0 ? x : toX, py = k == 0 ? y : toY;
            MotionEvent event = MotionEvent.obtain(t, t + k, actions[k], at[0] + px, at[1] + py, 0);
            activity.dispatchTouchEvent(event);
            // recycle hands each event back to the MotionEvent pool once it has been dispatched.
            event.recycle();
        }
        // Runs any work the touch handling posted, so the caller's checks see the result.
        idle();
    }

    @Test
    public void stickerCardAddsStickersThatMoveTurnScaleAndDelete() throws Exception {
        // card_view_unselect3 opens the sticker tools; category 0, followed by items 0 and 1, adds
        // two stickers to StickerLayout.
        FiveCollageFrame activity = frame(FiveCollageFrame.class, true);
        ViewGroup layer = (ViewGroup) activity.findViewById(R.id.StickerLayout);
        activity.findViewById(R.id.card_view_unselect3).performClick();
        cell(activity, R.id.gridviewForBOSTCatagory, 0).performClick();
        cell(activity, R.id.gridviewForBOSTItem, 0).performClick();
        cell(activity, R.id.gridviewForBOSTItem, 1).performClick();
        idle();
        assertEquals(2, layer.getChildCount());
        StickerView first = (StickerView) layer.getChildAt(0), second = (StickerView) layer.getChildAt(1);
        // Only the newest sticker is focusable, which is how these tests tell which sticker is
        // selected.
        assertFalse(first.isFocusable());
        assertTrue(second.isFocusable());
        Rect start = second.getContentRect();
        // The content rect starts 120 px wide, which the handle positions and sizes below are
        // worked from.
        assertEquals(120, start.width());

        // The new sticker moves with a finger; then touching the other focuses only that one.
        float cx = start.exactCenterX(), cy = start.exactCenterY();
        // Dragging from the centre to 80 px left moves the content rect's left edge by exactly 80
        // px.
        drag(activity, layer, cx, cy, cx - 80, cy);
        assertEquals(start.left - 80, second.getContentRect().left);
        // A tap at the old centre, now outside the moved sticker, lands on the first sticker and
        // moves focus to it.
        drag(activity, layer, cx, cy, cx, cy);
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());

        // The delete handle (top-left corner) of the touched sticker removes it.
        drag(activity, layer, cx - 80, cy, cx - 80, cy);
        // The tap at the moved centre (cx - 80) gives focus back to the second sticker.
        assertTrue(second.isFocusable());
        // (cx - 140, cy - 60) is 60 px left of and 60 px above the moved centre, which is the
        // top-left corner of the 120 px content rect.
        drag(activity, layer, cx - 140, cy - 60, cx - 140, cy - 60);
        assertNull(second.getParent());
        assertEquals(1, layer.getChildCount());

        // The corner handle turns it by 45 degrees, then doubles it along the same line.
        drag(activity, layer, cx, cy, cx, cy);
        // d is about 84.85 px, the distance from the centre to the corner handle at (cx + 60, cy +
        // 60). Moving the handle to (cx, cy + d) keeps that distance but turns it by 45 degrees,
        // so the turned 120 px square's bounds grow to about 120 * 1.414, which is 170 px.
        float d = (float) Math.hypot(60, 60);
        drag(activity, layer, cx + 60, cy + 60, cx, cy + d);
        assertEquals(170, first.getContentRect().width(), 2);
        // Moving the handle out to 2d doubles the scale, which doubles the bounds to about 340 px;
        // the tolerances of 2 and 3 px absorb float rounding.
        drag(activity, layer, cx, cy + d, cx, cy + 2 * d);
        assertEquals(340, first.getContentRect().width(), 3);
    }

    @Test
    public void pickerThumbnailsComeThroughLoaderAndWaitWhileFlinging() throws Exception {
        ThreeCollageFrame activity = frame(ThreeCollageFrame.class, true);
        // Tapping the second slot asks for the picker; the started intent is read from the shadow
        // application and then started explicitly.
        activity.findViewById(R.id.img_main_select2).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PickerActivity picker = start(PickerActivity.class, started);
        final GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() != null;
            }
        });
        // A strongly blue centre shows that the thumbnail really is the blue photo.
        assertTrue(Color.blue(centrePixel(((ImageView) grid.getChildAt(0)).getDrawable())) > 200);

        // PickerOptions(false, true): a drag keeps loading, a fling holds new cells blank until the grid stops.
        PickerOptions options = ReflectionHelpers.getField(grid, "mOnScrollListener");
        ImageView cell = (ImageView) grid.getChildAt(0);
        options.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Calling getView with the existing cell rebinds it, as list recycling would.
        grid.getAdapter().getView(0, cell, grid);
        assertNotNull(cell.getDrawable());
        options.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        grid.getAdapter().getView(0, cell, grid);
        assertNull(cell.getDrawable());
        options.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // No idle() comes between the state change and this check, so the drawable must be back as
        // soon as the grid reports idle.
        assertNotNull(cell.getDrawable());
    }
}
