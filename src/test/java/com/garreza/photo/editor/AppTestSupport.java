/*
 * Static helpers that drive the app's screens under Robolectric with a paused main looper, so
 * nothing posted runs until idle, idleAWhile or an idleFor call moves it on. Started screens are
 * read from the application's queue of started intents, one per next call, which ties the helpers
 * to the order the app launches screens: home cell, chooser, picker, frame. Photos are written as
 * one-colour JPEGs so that later checks can read a pixel and compare it, within a tolerance, to
 * the colour that belongs in that slot.
 */
package com.garreza.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.garreza.photo.editor.edit.FilterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import cn.finalteam.galleryfinal.PickerActivity;

/** The steps and checks the test classes share: starting screens, tapping, waiting, photo files, pixels. */
final class AppTestSupport {
    /** The photos writeGalleryPhotos puts in external storage, in the order the picker lists them. */
    static final int[] PHOTOS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFF00ACC1};
    /** The colour of the photo the filter screen hands back (editedPhotoUri). */
    static final int EDITED = 0xFFFF9800;

    private AppTestSupport() {
    }

    // ------------------------------------------------------------------ screens and taps

    /** Starts a screen with this intent, as Android would, up to resumed and visible. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the app started, which must be of the expected class. */
    static Intent next(Class<?> expected) {
        // Each call takes the next queued intent, so calls must follow the order the app started
        // screens; with none queued the intent is null and getComponent throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps a cell of a grid, then runs what the tap posted. */
    static void tap(GridView grid, int position) {
        // getChildAt counts shown children, so the position matches the adapter position only
        // while the grid is scrolled to its top.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** Runs what the main thread has to do now. */
    static void idle() {
        // Runs only tasks due now; delayed tasks wait for the clock to move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (file copies, image loads with their delays) go on, moves the clock on, then runs what it posted. */
    static void idleAWhile() {
        try {
            // The real sleep gives background threads time to finish before their posted results
            // are run.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Moves the looper's clock 100 ms, running delayed tasks due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Swipes the home screen to its second tab: the grid of that tab. */
    static GridView showSecondTab(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        return (GridView) home.findViewById(R.id.gridViewOfTwo);
    }

    /** The picker just opened: taps these photos, then Done when it takes several. */
    static void pick(int... photos) {
        // Consumes the picker intent the chooser or frame queued, then builds the picker from it.
        Activity picker = start(PickerActivity.class, next(PickerActivity.class));
        View screen = picker.getWindow().getDecorView();
        GridView grid = find(screen, GridView.class);
        for (int k : photos)
            tap(grid, k);
        // Only a shown Done button is found; without one, the taps alone must have ended the pick.
        Button done = find(screen, Button.class, "Done");
        if (done != null)
            done.performClick();
        idle();
    }

    // ------------------------------------------------------------------ frames

    /** The chooser just started: taps a layout, picks the photos (indexes into PHOTOS), starts the frame, loaded. */
    static Activity openFrame(Class<? extends Activity> chooserType, Class<? extends Activity> frameType,
                              int layout, int... photos) {
        // The chooser's intent must already be queued, as a home-cell tap leaves it.
        Activity chooser = start(chooserType, next(chooserType));
        tap((GridView) chooser.findViewById(R.id.layout_grid), layout);
        pick(photos);
        // The frame's intent is queued by the picker's result on the chooser.
        Activity frame = start(frameType, next(frameType));
        waitUntilLoaded(frame);
        return frame;
    }

    /** Lets a frame copy and show its photos until its loading overlay (processLout) is gone. */
    static void waitUntilLoaded(Activity frame) {
        View loading = frame.findViewById(R.id.processLout);
        // At most 300 rounds, each about 20 ms of real time and 100 ms of looper clock, before the
        // check below fails.
        for (int k = 0; k < 300 && loading.getVisibility() == View.VISIBLE; k++)
            idleAWhile();
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** Lets a frame make its blur background (after "Set as blur background") and fade it in: its img_blur view. */
    static ImageView waitForBlurBackground(Activity frame) {
        ImageView blur = (ImageView) frame.findViewById(R.id.img_blur);
        for (int k = 0; k < 300 && blur.getDrawable() == null; k++)
            idleAWhile();
        // Extra clock time lets the fade-in animation finish; nothing asserts the drawable
        // arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return blur;
    }

    /** Long-presses a photo and chooses an option of its dialog. */
    static void longPress(View photo, String option) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time, so the view sees one gesture at the point (20, 20).
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // One second of clock passes the long-press timeout, so the long-press callback runs
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        // The latest dialog must be an AlertDialog with a list, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // Options are matched by the exact text of each list item.
        for (int k = 0; k < items.getCount(); k++)
            if (option.equals(items.getItem(k).toString())) {
                dialog.getListView().performItemClick(null, k, k);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        throw new AssertionError(option + " is not offered");
    }

    /** Long-presses Edit on a photo and hands back an EDITED photo from the filter screen, which got the photo's file: its intent. */
    static Intent editPhotoInFilterScreen(Activity frame, View photo) throws IOException {
        longPress(photo, "Edit");
        Intent edit = next(FilterActivity.class);
        // Delivers RESULT_OK to the frame as if the filter screen had returned, with the URI of a
        // freshly written EDITED photo.
        shadowOf(frame).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ImageUri", editedPhotoUri()));
        // Checked after the result, so the file the frame sent as "image" must by then hold the
        // returned picture.
        assertColour(EDITED, BitmapFactory.decodeFile(edit.getStringExtra("image")), 0.5f, 0.5f);
        return edit;
    }

    /** Saves from the menu: a real JPEG in PIPCollage as wide as rlout_full_img, opened in the share screen, the frame closed. */
    static Bitmap saveFromMenu(Activity frame) {
        // Runs the frame's onOptionsItemSelected with the save item.
        shadowOf(frame).clickMenuItem(R.id.save);
        File saved = new File(next(ShareActivitySingle.class).getStringExtra("ImagePath"));
        // Comparing File objects checks the path, not just the folder name.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PIPCollage"), saved.getParentFile());
        assertEquals("image/jpeg", mimeType(saved));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture must match the on-screen layout's width pixel for pixel.
        assertEquals(frame.findViewById(R.id.rlout_full_img).getWidth(), picture.getWidth());
        assertTrue(frame.isFinishing());
        return picture;
    }

    /** The centre of a slot, as a fraction of the saved picture (rlout_full_img). */
    static float[] centreOf(Activity frame, int slot, Bitmap picture) {
        int[] at = new int[2], origin = new int[2];
        View view = frame.findViewById(slot);
        view.getLocationInWindow(at);
        frame.findViewById(R.id.rlout_full_img).getLocationInWindow(origin);
        // Example: a slot at window x 300 and 200 wide, with the layout at window x 100 and a
        // picture 800 wide, gives (300 - 100 + 100) / 800 = 0.375.
        return new float[]{(at[0] - origin[0] + view.getWidth() / 2f) / picture.getWidth(),
                (at[1] - origin[1] + view.getHeight() / 2f) / picture.getHeight()};
    }

    // ------------------------------------------------------------------ photo files

    /** Writes PHOTOS into external storage as DCIM/p1.jpg to DCIM/p6.jpg. */
    static void writeGalleryPhotos() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        // PHOTOS[k] goes into p(k+1).jpg, so photo index k in tests is file p(k+1).
        for (int k = 0; k < PHOTOS.length; k++)
            writeJpeg(new File(storage, "DCIM/p" + (k + 1) + ".jpg"), PHOTOS[k]);
    }

    /** An EDITED photo in the cache, as the filter screen hands it back: its file Uri. */
    private static String editedPhotoUri() throws IOException {
        // The name is fixed, so each call overwrites the previous copy.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.jpg");
        writeJpeg(file, EDITED);
        return Uri.fromFile(file).toString();
    }

    /** A 200 x 150 JPEG (quality 95) all in one colour. */
    private static void writeJpeg(File file, int colour) throws IOException {
        writePicture(file, oneColourBitmap(200, 150, colour), Bitmap.CompressFormat.JPEG, 95);
    }

    /** Writes a bitmap into a file (its folder made) in this format and quality. */
    static void writePicture(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        // The result of mkdirs is not checked; a missing parent still fails when the stream opens.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, quality, out);
        out.close();
    }

    /** A bitmap of this size all in one colour. */
    static Bitmap oneColourBitmap(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** A 200 x 100 bitmap: its left half one colour, its right half another. */
    static Bitmap twoHalvesBitmap(int left, int right) {
        // The bitmap starts all in the right colour, then columns 0 to 99 of all 100 rows are
        // painted over with the left one.
        Bitmap bitmap = oneColourBitmap(200, 100, right);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                bitmap.setPixel(x, y, left);
        return bitmap;
    }

    /** The MIME type of a picture file, as BitmapFactory reads it. */
    static String mimeType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read; no bitmap is returned and outMimeType stays null for a file it
        // cannot read.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outMimeType;
    }

    // ------------------------------------------------------------------ colours

    /** The picture's pixel at (x, y), fractions of its size, is near the expected colour. */
    static void assertColour(int expected, Bitmap picture, float... at) {
        // Fractions are multiplied and truncated, e.g. 0.5 of 200 is pixel 100; a fraction of 1
        // would fall outside the picture.
        assertNear(expected, picture.getPixel((int) (at[0] * picture.getWidth()), (int) (at[1] * picture.getHeight())));
    }

    /** The colour found is within 40 of the expected one (red, green and blue differences summed). */
    static void assertNear(int expected, int found) {
        // Alpha is ignored. Example: expected (100, 100, 100) and found (110, 95, 120) give 10 + 5
        // + 20 = 35, which passes.
        int off = Math.abs(Color.red(found) - Color.red(expected)) + Math.abs(Color.green(found) - Color.green(expected))
                + Math.abs(Color.blue(found) - Color.blue(expected));
        // The tolerance lets lossy JPEG saves and scaling still match their one-colour source.
        assertTrue(String.format("expected %08X, found %08X", expected, found), off < 40);
    }

    // ------------------------------------------------------------------ views

    /** The shown button with this text in a dialog, which must be there. */
    static Button button(Dialog dialog, String text) {
        return button(dialog.getWindow().getDecorView(), text);
    }

    /** The shown button with this text in the tree, which must be there. */
    static Button button(View view, String text) {
        Button found = find(view, Button.class, text);
        assertNotNull(text, found);
        return found;
    }

    /** The first shown view of this type in the tree, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first shown view (depth first) of this type and, when given, this text in the tree, or null. */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // A given text is compared after casting to TextView, so text must be null unless the type
        // is a TextView subclass.
        if (type.isInstance(view) && view.isShown()
                && (text == null || text.equals(((TextView) view).getText().toString())))
            return type.cast(view);
        // A match on the parent is returned before its children are searched, depth first.
        if (view instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                T found = find(((ViewGroup) view).getChildAt(k), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
