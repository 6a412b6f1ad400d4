/*
 * Robolectric tests of the home screen. The first test finds the launcher activity through the
 * package manager, draws its window to a PNG under target, prints the visible texts and checks the
 * titles and the two storage folders. The others tap each cell of the two home grids and read the
 * intent each tap started from the shadow activity: a collage class, a store link or a share
 * chooser. The last test registers handlers only for web URLs and turns on activity checking, so
 * that the store links fall back to web pages.
 */
package com.garreza.photo.editor;

import static com.garreza.photo.editor.AppTestSupport.idle;
import static com.garreza.photo.editor.AppTestSupport.showSecondTab;
import static com.garreza.photo.editor.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garreza.photo.editor.collage.FiveCollageGrid;
import com.garreza.photo.editor.collage.FourCollageGrid;
import com.garreza.photo.editor.collage.OneCollageGrid;
import com.garreza.photo.editor.collage.SixCollageGrid;
import com.garreza.photo.editor.collage.ThreeCollageGrid;
import com.garreza.photo.editor.collage.TwoCollageGrid;
import com.garreza.photo.editor.pip.PIPGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The start (the launcher read from the manifest, as Android starts it) and the home cells. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /** Starts the app as Android does, writes a picture of its first screen and prints what it shows. */
    @Test
    public void launcherShowsHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's activities; the first match is taken, and the
        // assertion further down requires it to be HomeActivity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // asSubclass throws ClassCastException when the named class is not an Activity, which
        // stops the test before anything is started.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the activity visible, so the decor view has a
        // laid-out size to draw.
        Activity home = Robolectric.buildActivity(launcher, main).setup().get();
        idle();

        View screen = home.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this step needs the window to be laid
        // out first.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the test's working directory.
        File out = new File("target/home-screen.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();

        List<String> texts = new ArrayList<>();
        // Collects texts top down, so the printed list follows the view tree order.
        collectTexts(screen, texts);
        System.out.println("Started " + launcher.getName() + "; the screen shows: " + texts + "; picture: " + out.getAbsolutePath());

        assertEquals(HomeActivity.class, launcher);
        // The title is passed as the failure message, so a failure names the title that is
        // missing.
        for (String title : new String[]{"PIP", "One Frame", "Two Frame", "Three Frame", "Four Frame", "Five Frame"})
            assertTrue(title, texts.contains(title));
        // Both folders are expected to exist just from starting the home screen, with nothing
        // created by the test.
        File storage = Environment.getExternalStorageDirectory();
        assertTrue(new File(storage, "PIPCollage").isDirectory());
        assertTrue(new File(storage, ".pipcollagetemp").isDirectory());
    }

    @Test
    public void eachCellStartsWhatItsTabSays() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView one = (GridView) home.findViewById(R.id.gridViewOfOne);
        // The six cells of the first grid, in position order, start these classes.
        Class<?>[] opened = {PIPGrid.class, OneCollageGrid.class, TwoCollageGrid.class, ThreeCollageGrid.class,
                FourCollageGrid.class, FiveCollageGrid.class};
        for (int position = 0; position < opened.length; position++)
            assertEquals(opened[position].getName(), startedByTap(home, one, position).getComponent().getClassName());

        // showSecondTab switches to the second tab and returns its grid. Its cells 0 to 5 are
        // checked as the six-photo collage, the picker, the gallery, the store page, the store
        // search and sharing.
        GridView two = showSecondTab(home);
        assertEquals(SixCollageGrid.class.getName(), startedByTap(home, two, 0).getComponent().getClassName());
        assertEquals("cn.finalteam.galleryfinal.PickerActivity", startedByTap(home, two, 1).getComponent().getClassName());
        assertEquals(GalleryActivity.class.getName(), startedByTap(home, two, 2).getComponent().getClassName());
        assertEquals(Uri.parse("market://details?id=com.garreza.photo.editor"), startedByTap(home, two, 3).getData());
        // The search link is built from the developer name resource, so it follows whatever that
        // string holds.
        assertEquals(Uri.parse("market://search?q=pub:" + home.getString(R.string.develper_name)), startedByTap(home, two, 4).getData());
        // Sharing starts a chooser whose title is "Share " followed by the app name. The wrapped
        // intent is plain text that mentions the app name.
        Intent chooser = startedByTap(home, two, 5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share " + home.getString(R.string.app_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.app_name)));
    }

    @Test
    public void rateUsAndMoreAppsFallBackToTheWebPageWithoutAStore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView two = showSecondTab(home);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.garreza.photo.editor");
        Uri search = Uri.parse("http://play.google.com/store/search?q=pub:Garreza");
        // Only the two web URLs get a ResolveInfo here, so with activity checking on, an intent
        // with no matching activity makes startActivity throw. The market links therefore fail,
        // and the taps are expected to end on these web pages.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, search), new ResolveInfo());
        shadowOf(home.getApplication()).checkActivities(true);
        assertEquals(web, startedByTap(home, two, 3).getData());
        assertEquals(search, startedByTap(home, two, 4).getData());
    }

    /** Taps a cell of a home grid: what the tap started. */
    private static Intent startedByTap(Activity home, GridView grid, int position) {
        tap(grid, position);
        // getNextStartedActivity returns the oldest started intent not yet read, or null, so each
        // tap's intent must be read before the next tap.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView counts only when its text is not empty and some part of it lies on screen
        // according to getGlobalVisibleRect.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect()))
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
