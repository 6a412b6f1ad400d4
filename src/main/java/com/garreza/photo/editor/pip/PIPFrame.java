/*
 * Lets the user place a picture into one of ten frame layouts, add stickers and rendered text on
 * top, and save the framed result as a JPEG. At start, CopyImageTask copies the picture from the
 * "Path" extra into tempImagePath, and the main zoomable view and a blurred backdrop are both
 * loaded from that file. Replacing the picture (gallery pick or the filter screen) also rewrites
 * tempImagePath and reloads the view from it. Every sticker or text bitmap becomes a StickerView
 * kept in the shared stickers list, which drives focus and touch hit-testing. Saving draws
 * fullImageLayout into a bitmap, writes it under PIPCollage and opens the share screen.
 */
package com.garreza.photo.editor.pip;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import com.garreza.photo.editor.R;
import com.garreza.photo.editor.ShareActivitySingle;
import com.garreza.photo.editor.TextFormatActivity;
import com.garreza.photo.editor.adapter.CategoryAdapter;
import com.garreza.photo.editor.adapter.CategoryItem;
import com.garreza.photo.editor.adapter.CollageAssets;
import com.garreza.photo.editor.adapter.EffectAdapter;
import com.garreza.photo.editor.adapter.EffectItem;
import com.garreza.photo.editor.AdLoadListener;
import com.garreza.photo.editor.gallery.GalleryImageLoader;
import com.garreza.photo.editor.gallery.PickerOptions;
import com.garreza.photo.editor.sticker.StickerView;
import com.garreza.photo.editor.edit.FilterActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The view fields are only valid after setContentView and findViews have run in onCreate. The
 * bottom bar uses two card pairs: the first pair switches the sticker picker and the second pair
 * opens the text editor. Exactly one card of each pair is visible at a time.
 */
public class PIPFrame extends AppCompatActivity {

    /**
     * Indexed by the "position" intent extra in onCreate, so that extra must lie in 0..9. For
     * example, 0 (also the default) inflates pip_frame1 and 9 inflates pip_frame10.
     */
    public Integer[] layoutIds = {
            R.layout.pip_frame1,
            R.layout.pip_frame2,
            R.layout.pip_frame3,
            R.layout.pip_frame4,
            R.layout.pip_frame5,
            R.layout.pip_frame6,
            R.layout.pip_frame7,
            R.layout.pip_frame8,
            R.layout.pip_frame9,
            R.layout.pip_frame10,
    };

    /**
     * The select/unselect pairs toggle visibility against each other; onPause and onResume reset
     * them to both unselect cards showing and both select cards hidden.
     */
    LinearLayout selectLayout1, selectLayout2;
    LinearLayout unselectLayout1, unselectLayout2;
    ImageView imageWithoutText, imageWithText;
    FrameLayout textLayout, stickerLayout;
    SubsamplingScaleImageView mainImage;
    Animation jumpAnimation, unselectAnimation;
    RelativeLayout processLayout;
    ImageView bigGear, smallGear;
    Toolbar toolbar;
    LinearLayout bannerLayout;
    ImageView backgroundBlurLayer;
    /**
     * The view that saving draws into a bitmap, so whatever it contains is what ends up in the
     * saved JPEG.
     */
    RelativeLayout fullImageLayout;
    /**
     * Set to true only after saveImage has written the file; while false, onBackPressed asks
     * before leaving.
     */
    Boolean saved = false;

    /**
     * Wires the back arrow and the bottom-bar cards. Listener fields must already be filled by
     * findViews, otherwise these calls fail with a NullPointerException.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from a sticker set to the category strip; loadCategories rebuilds the
                // strip and re-registers both grid click handlers.
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadCategories();
            }
        });

        // Tapping the selected sticker card collapses the picker: both grids and the back arrow
        // are hidden and both unselected cards reappear.
        selectLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutText.startAnimation(jumpAnimation);

                selectLayout1.setVisibility(View.GONE);
                unselectLayout1.setVisibility(View.VISIBLE);
                unselectLayout2.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });

        // Tapping the unselected sticker card opens the category strip and also puts the text card
        // back to its unselected state, so only one card at a time is active.
        unselectLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithText.startAnimation(jumpAnimation);

                unselectLayout1.setVisibility(View.GONE);
                selectLayout1.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadCategories();

                unselectLayout2.setVisibility(View.VISIBLE);
                selectLayout2.setVisibility(View.GONE);

                clearStickerFocus();
            }
        });

        unselectLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectLayout2.startAnimation(unselectAnimation);
                // The listener is set again on every tap, replacing the previous one.
                // unselectAnimation is a separate Animation object from jumpAnimation, so this end
                // callback fires only for this card's animation.
                unselectAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The text editor opens only once the jump animation has ended, so the
                        // user sees the card react first; its result comes back in
                        // onActivityResult under request code 1.
                        openTextEditor();

                        itemGrid.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        categoryGrid.setVisibility(View.GONE);
                        selectLayout1.setVisibility(View.GONE);
                        clearStickerFocus();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    ImageLoader imageLoader;
    ThemeConfig themeConfig;
    FunctionConfig featureConfig;
    CoreConfig galleryConfig;
    /**
     * Set to 1000 in onCreate; gallery picks are opened with it, and photoListener acts only on
     * results carrying the same code.
     */
    Integer requestId;
    ImageView blurImage;
    String imagePath;
    /**
     * Replaced with the latest gallery result in photoListener; only its first entry is used.
     */
    private List<PhotoInfo> photoList;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    CategoryItem item;
    /**
     * Cleared and refilled by loadCategories, and emptied again when the bar collapses in
     * onActivityResult, onPause and onResume.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
    private TwoWayGridView categoryGrid;
    TextView idText;
    /**
     * Holds the sticker set of the last tapped category; the item-grid click handler reads the
     * chosen sticker from it by position.
     */
    private ArrayList<EffectItem> items = new ArrayList<EffectItem>();
    private TwoWayGridView itemGrid;
    EffectItem selectedItem;
    private ImageView backButton;
    PickerOptions options;

    /**
     * Resolves the layout views; it has to run after setContentView, because each id is looked up
     * in whichever pip_frame layout was inflated.
     */
    private void findViews() {
        mainImage = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        selectLayout1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectLayout2 = (LinearLayout) findViewById(R.id.card_view_select2);
        unselectLayout1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectLayout2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        imageWithoutText = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithText = (ImageView) findViewById(R.id.ImageWithTextSticker);
        bannerLayout = (LinearLayout) findViewById(R.id.BannerAd);
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * The single scratch file that every image path in this class works on: the startup copy, the
     * gallery pick, the filter result, the blur backdrop and the input handed to FilterActivity.
     */
    String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg";

    /**
     * Writes the composed frame as a JPEG named after the current time in the pattern
     * yyyy-MM-dd_HH-mm-ss under PIPCollage on external storage. It then asks the media scanner to
     * index the file and opens ShareActivitySingle with its path and name.
     */
    private void saveImage() {

        clearStickerFocus();
        try {

            // Focus is cleared first, so the bitmap is drawn with no sticker in its focused state.
            Bitmap b = captureView(fullImageLayout);

            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String format = df.format(d);
            String fileName = format + ".jpeg";
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + fileName;
            // The PIPCollage folder is made here when it is absent. If the file still cannot be
            // opened, FileNotFoundException is caught and logged, so saved stays false and the
            // activity stays open.
            new File(path).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(path);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            File file = new File(path);
            // The scan broadcast makes the new file visible to gallery apps without waiting for a
            // full media rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // Set before leaving, so a back press that arrives before the activity closes does not
            // show the unsaved-changes dialog.
            saved = true;

            Intent intent1 = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent1.putExtra("ImagePath", path);
            intent1.putExtra("FileName", fileName);
            startActivity(intent1);
            finish();
            // This com.facebook.ads interstitial is loaded only from onImageLoaded, so the check
            // skips the ad when the photo never finished loading or the ad is not ready.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Rebuilds the category strip from CollageAssets.stickerCategoryIcons, using each index as its id. In
     * the click handler, position 0 and 1 open the first and second sticker sets, and any other
     * position does nothing.
     */
    private void loadCategories() {
        // Both lists are cleared first, so repeated calls do not stack duplicates. With three
        // icons, for example, the strip gets ids "0", "1" and "2".
        categories.clear();
        items.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            item = new CategoryItem();
            item.setIcon(CollageAssets.stickerCategoryIcons[i]);
            item.setAvailable(true);
            item.setId("" + i);
            categories.add(item);
        }
        CategoryAdapter adapter = new CategoryAdapter(getApplicationContext(), categories);
        categoryGrid.setAdapter(adapter);
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                // Each sticker item records its category id ("0" or "1") to match the category
                // position it came from.
                idText = (TextView) view.findViewById(R.id.IDText);
                items.clear();
                if (position == 0) {
                    for (int i = 0; i < CollageAssets.stickerThumbs1.length; ++i) {
                        selectedItem = new EffectItem();
                        selectedItem.setCategoryId("0");
                        selectedItem.setAvailable(true);
                        selectedItem.setThumbnail(CollageAssets.stickerThumbs1[i]);
                        selectedItem.setImage(CollageAssets.stickerImages1[i]);
                        items.add(selectedItem);

                        // The grid switch sits inside the loop, so with an empty thumbnail array
                        // the loop never runs and the category strip stays on screen with no item
                        // grid.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new EffectAdapter(getApplicationContext(), items));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 1) {

                    for (int i = 0; i < CollageAssets.stickerThumbs2.length; ++i) {
                        selectedItem = new EffectItem();
                        selectedItem.setCategoryId("1");
                        selectedItem.setAvailable(true);
                        selectedItem.setThumbnail(CollageAssets.stickerThumbs2[i]);
                        selectedItem.setImage(CollageAssets.stickerImages2[i]);
                        items.add(selectedItem);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new EffectAdapter(getApplicationContext(), items));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Registered again on every loadCategories call, replacing the earlier handler; it always
        // reads from the current items list.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                clearStickerFocus();
                // Each tapped sticker adds a new StickerView filling stickerLayout; focus is taken
                // from the others first, so the new one is the only candidate for focus.
                final StickerView sticker = new StickerView(getApplicationContext());

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                stickerLayout.addView(sticker, layoutParams);

                Resources res = getResources();
                // The position indexes items, which holds the set from the last category tap. The
                // full-size image resource is decoded, not the thumbnail shown in the grid.
                int resId = items.get(position).getImage();
                Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
                sticker.setWaterMark(bitmap);
                // Adding to stickers is what lets clearStickerFocus and dispatchTouchEvent reach
                // this sticker later.
                stickers.add(sticker);

                // The delete callback drops the sticker from the shared list so focus handling
                // stops touching it; the contains check makes a second delete of the same view
                // harmless.
                sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onDelete(StickerView stickerView) {
                        if (stickers.contains(stickerView)) {
                            stickers.remove(stickerView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the gallery pick started by the "Change" option. On success it re-encodes the
     * picked photo into the scratch file and reloads the main view; on failure it only shows the
     * library's error text.
     */
    private GalleryFinal.OnHanlderResultCallback photoListener= new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            photoList.clear();
            photoList.addAll(resultList);

            String path = photoList.get(0).getPhotoPath();

            // requestId is an Integer, unboxed here and compared against the code the gallery
            // passes back (1000).
            if (requestCode == requestId) {

                if(resultList!= null) {
                    // Decoding first means unreadable files are rejected with a toast before the
                    // scratch file is overwritten.
                    Bitmap bmp = BitmapFactory.decodeFile(path);
                    if (bmp == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    FileOutputStream fOut = null;

                    // dirPath plus "IMG1.jpeg" is the same path as tempImagePath, so this write
                    // replaces the image the main view reads.
                    String dirPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File folder = new File(dirPath);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File file = new File(dirPath + File.separator + "IMG1" + ".jpeg");
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Quality 100 keeps re-encoding losses small, since the picture may be
                    // re-encoded again by later edits.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mainImage.setVisibility(View.VISIBLE);
                    // The view is recycled before setImage because the new image has the same URI
                    // as the old one; the old tiles are dropped and the file is read afresh.
                    mainImage.recycle();
                    mainImage.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }
    };


    /**
     * Shared by the two sticker-adding paths, the delete callbacks, focus clearing and touch
     * hit-testing; list order decides which sticker wins when several overlap a touch.
     */
    List<StickerView> stickers = new ArrayList<StickerView>();

    /**
     * Only clears the focusable flag; it never removes stickers. It is called before adding a
     * sticker, before saving, on background taps and on card switches.
     */
    private void clearStickerFocus() {
        for (StickerView sticker : stickers) {
            sticker.setFocusable(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws; here it runs
        // even before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The frame design comes from the "position" extra. For example, position 3 inflates
        // pip_frame4, and a missing extra falls back to pip_frame1.
        setContentView(layoutIds[getIntent().getIntExtra("position", 0)]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PIP Photo");

        // findViews must precede setClickListeners, because the listeners are attached to the
        // views it looks up.
        findViews();

        setClickListeners();

        com.facebook.ads.AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Both ad views are only created here. The banner and this interstitial are loaded in
        // onImageLoaded, once the photo is on screen.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerLayout.addView(bannerAd);

        // imagePath must be set before CopyImageTask runs, because its background step reads this
        // field as the copy source.
        imagePath = getIntent().getStringExtra("Path");

        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundBlurLayer.setImageResource(CollageAssets.defaultBackground);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Full display height in pixels, used by dispatchTouchEvent to convert touch y into
        // stickerLayout coordinates.
        screenHeight = displayMetrics.heightPixels;

        // Tapping the background outside the stickers removes focus from all of them.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        selectLayout1.setVisibility(View.GONE);
        selectLayout2.setVisibility(View.GONE);

        // Starts the copy and gear overlay; the main image, blur backdrop and ad loads all follow
        // from its completion.
        new CopyImageTask().execute();

        photoList = new ArrayList<>();
        photoList.clear();
        requestId = 1000;

        // Theme and feature settings for the gallery picker, built once here and reused each time
        // "Change" opens the gallery.
        themeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        imageLoader = new GalleryImageLoader();

        options = new PickerOptions(false, true);

        //配置功能
        featureConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();


        // A long press on the main image opens the options dialog in mode 0. The touch listener
        // returns the detector's result, which decides whether the image view's own pan and zoom
        // handling still receives the event.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showOptionsDialog(0);
            }
        });

        mainImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Both animations come from the same resource but are separate objects, so the end
        // listener set on unselectAnimation never fires for jumpAnimation.
        jumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        unselectAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // After one second, a separate com.google.android.gms.ads interstitial is requested; it
        // shows itself as soon as it loads.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        }, 1000);
    }

    /**
     * Copies the picture named by the "Path" extra into tempImagePath off the main thread, with
     * the gear overlay spinning meanwhile. The overlay is hidden in callback b, also called on a
     * load error, along with the banner and interstitial loads, so ads start only after it fires.
     */
    public class CopyImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            processLayout.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);

            bigGear.startAnimation(anim);
            smallGear.startAnimation(anim1);
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Runs off the main thread, so it touches only the two paths and no views. A copy
            // failure is just logged, and onPostExecute still loads whatever the scratch file
            // holds.
            String sourcePath = imagePath;
            File source = new File(sourcePath);
            String destinationPath = tempImagePath;
            File destination = new File(destinationPath);

            try {
                // Source and destination are handed to a_2.a; an IOException from it is printed
                // and the task continues.
                cn.finalteam.a.b.a_2.a(source, destination);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // The main view reads the scratch file by URI, so later writes to that path are picked
            // up by the next setImage call.
            mainImage.setImage(ImageSource.uri(tempImagePath));
            mainImage.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onImageLoaded() {
                    // The blurred backdrop is built from the same scratch file. NO_CACHE stops
                    // Picasso from reading or storing this result in memory, so a rewritten file
                    // at the same path is not served stale.
                    Picasso.with(getApplicationContext())
                            .load(new File(tempImagePath))
                            .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);

                    bigGear.clearAnimation();
                    smallGear.clearAnimation();
                    processLayout.setVisibility(View.GONE);

                    // Ads start loading only after the photo is shown and the overlay is gone.
                    bannerAd.loadAd();

                    loadInterstitialAd();
                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoadError(Exception e) {
                    // A load error is routed to the success path, so the gear overlay still
                    // disappears and the ads still load even when the picture cannot be shown.
                    onImageLoaded();
                }

                @Override
                public void onTileLoadError(Exception e) {

                }
            });
        }
    }

    /**
     * Draws the view at its current laid-out size into an ARGB_8888 bitmap. The view must already
     * be measured: a width or height of 0 makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        view.draw(c);
        return new BitmapDrawable(getResources(), returnedBitmap).getBitmap();
    }

    /**
     * Uses a local com.google.android.gms.ads interstitial, separate from the interstitialAd
     * field. The listener shows it as soon as onAdLoaded fires; failures only reach the
     * AdLoadListener base class.
     */
    public void showInterstitialAd() {
        final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstial));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdLoadListener(getApplicationContext()) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The isLoaded check guards show, which only displays an ad that has finished
                // loading.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * The dialog items are Edit, Change, Set as blur background and Rotate, and their list index
     * arrives as which. The first three act only in mode 0; Rotate works in any mode. The long
     * press is the only caller shown and passes 0.
     */
    public void showOptionsDialog(int mode) {
        List<String> items = new ArrayList<>();


        items.add("Edit");
        items.add("Change");
        items.add("Set as blur background");
        items.add("Rotate");

        final CharSequence[] _items = items.toArray(new String[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");

        final int finalMode = mode;
        builder.setItems(_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // FilterActivity receives the scratch file path and returns under request
                        // code 11, where its output is copied back over the scratch file.
                        if (finalMode == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePath);
                            startActivityForResult(intent, 11);
                        }
                        break;
                    case 1:

                        if (finalMode == 0) {

                            // The gallery config is rebuilt and GalleryFinal.init is called before
                            // every open, so the single-pick call always runs with this activity's
                            // loader, theme and features; the result arrives in photoListener.
                            galleryConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(featureConfig)
                                    .setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();

                            GalleryFinal.init(galleryConfig);
                            GalleryFinal.openGallerySingle(requestId, featureConfig, photoListener);
                        }
                        break;
                    case 2:
                        if (finalMode == 0) {
                            // Clearing the old drawable first leaves the backdrop empty until
                            // Picasso delivers the new blur, rather than showing the previous
                            // picture meanwhile.
                            blurImage.setImageDrawable(null);
                            Picasso.with(getApplicationContext())
                                    .load(new File(tempImagePath))
                                    .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .into(blurImage);
                        }
                        break;
                    case 3:
                        // Rotates clockwise in 90-degree steps and wraps around: for example, 270
                        // + 90 = 360, and 360 % 360 gives 0.
                        mainImage.setOrientation((mainImage.getOrientation() + 90) % 360);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the text editor; its result comes back as request code 1, where the returned bitmap is
     * added as a sticker. The fade transition replaces the default activity animation.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Filled from the display metrics in onCreate; it stays 0 until then.
     */
    int screenHeight;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hit-testing runs only on ACTION_DOWN, before any child sees the event, so a press on a
        // sticker gives it focus and raises it no matter which view handles the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            // Converts window y into stickerLayout space by assuming the layout is vertically
            // centred on the screen. With a 1920 px screen and a 1200 px layout, the offset is 960
            // - 600 = 360, so a touch at y = 500 is tested at 140.
            int y = (int) ev.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);

            // Focus is cleared for each sticker that is hit, so when stickers overlap, the one
            // latest in the list is left focused and on top.
            for (StickerView sticker : stickers) {
                Rect touchedRect = sticker.getContentRect();
                if (touchedRect.contains(x, y)) {
                    clearStickerFocus();
                    sticker.setFocusable(true);
                    sticker.bringToFront();
                }
            }
        }
        // The event is always passed on, so stickers and other views still get normal touch
        // handling after the focus change.
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled text editor, filter or image pick
        // leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();

                    // The text editor returns its rendered text as encoded bytes under "Bitmap".
                    // If decoding yields null, no sticker is added, but the bottom bar is still
                    // collapsed below.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                    if (bitmap != null) {
                        final StickerView sticker = new StickerView(getApplicationContext());

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                        stickerLayout.addView(sticker, layoutParams);

                        sticker.setWaterMark(bitmap);
                        stickers.add(sticker);

                        sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onDelete(StickerView stickerView) {
                                if (stickers.contains(stickerView)) {
                                    stickers.remove(stickerView);
                                }
                            }
                        });
                    }

                    // After text is added, the bar goes back to its collapsed state and the
                    // sticker lists are emptied, the same state onPause and onResume set.
                    unselectLayout1.setVisibility(View.VISIBLE);
                    unselectLayout2.setVisibility(View.VISIBLE);
                    items.clear();
                    categories.clear();

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                // Code 10 expects an "ImageUri" string extra and loads that image directly into
                // the blur backdrop.
                if (resultCode == RESULT_OK) {
                    Uri path = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(path);
                }
            } else if (requestCode == 11) {
                // Code 11 is the FilterActivity result started from the Edit option. Its output
                // file is copied over the scratch file, and the main view is reloaded from it.
                if (resultCode == RESULT_OK) {
                    Uri path = Uri.parse(data.getStringExtra("ImageUri"));

                    String sourcePath = path.getPath();
                    File source = new File(sourcePath);
                    String destinationPath = tempImagePath;
                    File destination = new File(destinationPath);
                    try {
                        // The Uri's path and the scratch file are passed to a_2.a; on an
                        // IOException the view is still reloaded, from the unchanged file.
                        cn.finalteam.a.b.a_2.a(source, destination);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mainImage.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save menu item runs saveImage; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                saveImage();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Before the picture is saved, back opens a warning dialog offering Save or Exit instead of
     * closing. Once saved is true the press does nothing, because saveImage has already finished
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            clearStickerFocus();

                            // Repeats the saveImage steps (focus clear, capture, timestamped JPEG
                            // in PIPCollage, media scan). It then keeps the activity open and
                            // turns the dialog into a success prompt instead of opening the share
                            // screen right away.
                            Bitmap b = captureView(fullImageLayout);

                            Date d = new Date();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String format = df.format(d);
                            final String fileName = format + ".jpeg";
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + fileName;
                            FileOutputStream fos = null;
                            // The PIPCollage folder is created if absent; if the stream still
                            // cannot open, a toast reports it and the dialog stays as it was.
                            new File(path).getParentFile().mkdirs();
                            try {
                                fos = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File file = new File(path);

                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);

                            //Image Saved

                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog is reused: changeAlertType switches it to the
                            // success style. Its confirm and cancel buttons are rebound to Share
                            // and Not now, and both paths finish the activity.
                            sDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog1) {
                                            // The dialog is cancelled before the share screen
                                            // opens; only the image path is passed on.
                                            sDialog.cancel();
                                            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", path);
                                            startActivity(intent);
                                            finish();
                                            if (interstitialAd.isAdLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog1) {
                                            finish();
                                            if (interstitialAd.isAdLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    }).setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        // Exit leaves without saving; the com.facebook.ads interstitial is shown
                        // only if it has already loaded.
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Collapses the bottom bar and empties the picker lists whenever the activity leaves the
     * foreground, for example when the text editor or filter screen opens.
     */
    @Override
    protected void onPause() {
        unselectLayout1.setVisibility(View.VISIBLE);
        unselectLayout2.setVisibility(View.VISIBLE);
        selectLayout1.setVisibility(View.GONE);
        selectLayout2.setVisibility(View.GONE);
        items.clear();
        categories.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Applies the same collapsed state on every return, including the first start right after
     * onCreate, so the picker always starts closed.
     */
    @Override
    protected void onResume() {
        unselectLayout1.setVisibility(View.VISIBLE);
        unselectLayout2.setVisibility(View.VISIBLE);
        selectLayout1.setVisibility(View.GONE);
        selectLayout2.setVisibility(View.GONE);
        items.clear();
        categories.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
