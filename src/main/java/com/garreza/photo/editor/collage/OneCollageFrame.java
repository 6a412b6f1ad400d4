/*
 * Edits one photo placed in one of eight frame layouts and saves the whole frame as a JPEG.
 * onCreate picks the layout from the "Position" extra, then CopyImageTask hands the source photo
 * and the shared working file tempImagePath to a helper and shows that file in a pan-and-zoom
 * view. Behind the photo sits a background that may be a blurred copy, a built-in image, a gallery
 * photo or a plain colour, with an overlay image and stickers on top. Four bottom-bar sections
 * share categoryGrid and itemGrid, and whichever load*Options method ran last owns their click
 * listeners. The copy task, the photo-replacing picker and the edit result each write to
 * tempImagePath before photoView reads it, while stickerViews is shared by touch hit-testing,
 * focus clearing and saving.
 */
package com.garreza.photo.editor.collage;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garreza.photo.editor.R;
import com.garreza.photo.editor.ShareActivitySingle;
import com.garreza.photo.editor.TextFormatActivity;
import com.garreza.photo.editor.adapter.CategoryAdapter;
import com.garreza.photo.editor.adapter.CategoryItem;
import com.garreza.photo.editor.adapter.CollageAssets;
import com.garreza.photo.editor.adapter.EffectAdapter;
import com.garreza.photo.editor.adapter.EffectItem;
import com.garreza.photo.editor.gallery.GalleryImageLoader;
import com.garreza.photo.editor.gallery.PickerOptions;
import com.garreza.photo.editor.sticker.StickerView;
import com.garreza.photo.editor.edit.FilterActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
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
 * Implements the colour picker listener so that a colour chosen for the background comes back
 * through onColorSelected.
 */
public class OneCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener
{
    /**
     * The main photo view. It is always loaded from tempImagePath, never from the source path, so
     * every edit and replacement must first write that file.
     */
    SubsamplingScaleImageView photoView;
    /**
     * The background image behind the photo. It holds the blurred copy, a built-in image, a picked
     * photo, or is cleared so its background colour shows.
     */
    private ImageView blurImage;
    /**
     * A placeholder shown while there is no photo. Tapping it opens the picker, and "Delete" in
     * either long-press menu brings it back.
     */
    private ImageView mainSelectImage;
    private ImageView overlayImage;
    /**
     * The source photo path from the "Path" extra. CopyImageTask reads it on its worker thread.
     */
    String imagePath;
    /**
     * categoryGrid and itemGrid are shared by the background, overlay and sticker sections. Each
     * load*Options call replaces their adapters and item listeners.
     */
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    RelativeLayout fullImageLayout;
    private ImageView backButton;

    /**
     * Each section has a "select" layout (open) and an "unselect" layout (closed). Tapping an
     * unselect layout opens that section and closes the others, and tapping a select layout closes
     * it again.
     */
    LinearLayout selectFilterLayout;
    LinearLayout selectBackgroundLayout;
    LinearLayout selectStickerLayout;
    LinearLayout selectTextLayout;

    LinearLayout unselectFilterLayout;
    LinearLayout unselectBackgroundLayout;
    LinearLayout unselectStickerLayout;
    LinearLayout unselectTextLayout;

    CategoryItem filterOption;
    CategoryItem backgroundOption;
    CategoryItem stickerOption;

    EffectItem selectedFilter;
    EffectItem selectedBackground;
    EffectItem selectedSticker;

    ImageView backgroundBlurLayer;
    RelativeLayout backgroundLayout;

    TextView selectedTextView;
    FrameLayout textLayout;
    FrameLayout stickerLayout;
    RelativeLayout processLayout;
    ImageView bigGearView;
    ImageView smallGearView;

    private List<PhotoInfo> loadedGalleryItems;
    CoreConfig coreConfig;
    ImageLoader imageLoader;
    PickerOptions imageSelectConfig;
    ThemeConfig galleryTheme;
    FunctionConfig galleryOptions;
    /**
     * The request code used when picking a background photo. stickerGalleryCallback acts only when
     * the returned code equals this value.
     */
    private static int blurRequestCode =150;
    /**
     * The request code for replacing the main photo, set to 1000 in onCreate. It is boxed, so
     * comparing it with an int unboxes it, and that comparison would fail with a
     * NullPointerException before onCreate has set it.
     */
    Integer galleryRequestCode;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    LinearLayout bannerAdLayout;

    ImageView withoutTextStickerView;
    ImageView withTextStickerView;
    ImageView withoutTextBackgroundView;
    ImageView withTextBackgroundView;
    ImageView withoutTextOverlayView;
    ImageView withTextOverlayView;

    Animation backgroundAnim;
    Animation overlayAnim;
    Animation stickerAnim;
    Animation bottomAnim;

    /**
     * Full display height in pixels. dispatchTouchEvent uses it to map touch y into the vertically
     * centred sticker layout.
     */
    int screenHeight;
    /**
     * Indexed by the "Position" extra, together with frameBlurDefaults, so both arrays must stay
     * the same length and in the same order.
     */
    public Integer[] frameLayouts =
            {
                    R.layout.one_collage_frame1,
                    R.layout.one_collage_frame2,
                    R.layout.one_collage_frame3,
                    R.layout.one_collage_frame4,
                    R.layout.one_collage_frame5,
                    R.layout.one_collage_frame6,
                    R.layout.one_collage_frame7,
                    R.layout.one_collage_frame8

            };
    // Whether each frame layout shows the blurred background
    Boolean[] frameBlurDefaults = {true, true, false, false, true, false, false, true};
    /**
     * Stores the last chosen colour. Nothing in this activity reads it back.
     */
    int bgColor=0;
    Toolbar toolbar;

    Boolean colorChanged=false;
    /**
     * Copied from frameBlurDefaults in onCreate. It decides whether the background is blurred
     * after a load and which long-press menu opens.
     */
    Boolean blurEnabled;
    /**
     * When true, the back key does nothing at all, because onBackPressed then neither shows the
     * dialog nor calls super.
     */
    Boolean exitDisabled=false;

    /**
     * The option lists are cleared and rebuilt on each load, and emptied in onPause, onResume and
     * after text is added. Item-grid taps index straight into them.
     */
    private ArrayList<CategoryItem> filterOptions = new ArrayList<>();
    private ArrayList<EffectItem> filterStickers = new ArrayList<>();
    private ArrayList<CategoryItem> backgroundOptions = new ArrayList<>();
    private ArrayList<EffectItem> backgroundStickers = new ArrayList<>();
    private ArrayList<CategoryItem> stickerOptions = new ArrayList<>();
    private ArrayList<EffectItem>stickerItems = new ArrayList<>();
    /**
     * The single working copy of the photo. blurGalleryCallback builds the same
     * ".pipcollagetemp/IMG1.jpeg" path by hand, so the two must match.
     */
    String tempImagePath = Environment.getExternalStorageDirectory()+ File.separator+".pipcollagetemp"+ File.separator+"IMG1.jpeg";
    /**
     * Declared as a raw AsyncTask, so the typed helper methods below are reached through the
     * Object-typed overrides. execute runs onPreExecute and onPostExecute on the UI thread and
     * doInBackground on a worker thread.
     */
    public class CopyImageTask extends AsyncTask
    {

        /**
         * Runs on the worker thread. It builds File objects for the source path and the temp path
         * and passes them to cn.finalteam.a.b.a_2.a. An IOException is only printed, so the UI
         * step still runs and tries to load whatever is at the temp path.
         */
        protected Void copyFileInBackground(Void... params)
        {
            String currentImagePath = imagePath;
            File currentImageFile = new File(currentImagePath);
            String currentImageTempPath = tempImagePath;
            File currentImageTempFile = new File(currentImageTempPath);
            try
            {
                cn.finalteam.a.b.a_2.a(currentImageFile,currentImageTempFile);

            } catch (IOException e)
            {
                e.printStackTrace();
            }

            return null;
        }
        /**
         * Runs on the UI thread after the worker step. It shows photoView loading the temp file in
         * place of the placeholder, and registers the listener that ends the progress display.
         */
        protected void showCopiedImage(Void param)
        {
            super.onPostExecute(param);
            photoView.setImage(ImageSource.uri(tempImagePath));
            photoView.setVisibility(View.VISIBLE);
            mainSelectImage.setVisibility(View.GONE);
            photoView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener()
            {
                @Override
                public void onReady()
                {

                }

                @Override
                public void onPreviewLoadError(Exception e)
                {

                }

                @Override
                public void onImageLoaded()
                {
                    // onImageLoaded() runs when the image loads, and also when it fails to load. It loads
                    // the blurred background (for blur frames only), stops the gear animation,
                    // hides the progress overlay and starts loading both ads.
                    if (blurEnabled) {
                        // NO_CACHE skips Picasso's memory cache, so the blur is built from the
                        // file's current contents even though tempImagePath never changes between
                        // edits.
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePath))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);

                    }
                    // Clearing both animations and hiding the overlay here means the spinner stays
                    // up until the photo view reports the image, even if the copy step was quick.
                    bigGearView.clearAnimation();
                    smallGearView.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                    // Both ads are created in onCreate, but they are loaded only from this
                    // callback, after the photo has been shown.
                    bannerAd.loadAd();
                    loadInterstitialAd();
                }

                @Override
                public void onImageLoadError(Exception e)
                {
                    onImageLoaded();
                }

                @Override
                public void onTileLoadError(Exception e)
                {

                }
            });

        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return copyFileInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object param)
        {
            showCopiedImage((Void)param);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The progress overlay and spinning gears are shown before the background step starts.
            // They are hidden again only in the onImageLoaded() callback.
            processLayout.setVisibility(View.VISIBLE);
            // The two gears spin in opposite directions, using separate clockwise and
            // anticlockwise animation resources.
            Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearView.startAnimation(anim1);
            smallGearView.startAnimation(anim2);
        }
    }
    /**
     * Wires the eight bottom-bar layouts and the back arrow. It must run after findViews, and the
     * handlers read the animation fields, which onCreate loads later but before any tap can
     * happen.
     */
    private void setupClickListeners()
    {
        // The back arrow returns from the item grid to the category grid. It reloads the options
        // of whichever section's select layout is visible, which also re-registers that section's
        // grid listeners.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectFilterLayout.getVisibility()==View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadFilterOptions();

                } else if(selectBackgroundLayout.getVisibility()==View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadBackgroundOptions();
                } else if(selectStickerLayout.getVisibility()==View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerOptions();
                }
            }
        });
        // Closes the background section: it hides its select layout, shows the unselect row and
        // hides both grids and the back arrow.
        selectFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextBackgroundView.startAnimation(backgroundAnim);
                selectFilterLayout.setVisibility(View.GONE);
                unselectFilterLayout.setVisibility(View.VISIBLE);
                unselectBackgroundLayout.setVisibility(View.VISIBLE);
                unselectStickerLayout.setVisibility(View.VISIBLE);
                unselectTextLayout.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Closes the overlay section in the same way as the one above, animating its icon.
        selectBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextOverlayView.startAnimation(overlayAnim);
                selectBackgroundLayout.setVisibility(View.GONE);
                unselectBackgroundLayout.setVisibility(View.VISIBLE);
                unselectBackgroundLayout.setVisibility(View.VISIBLE);
                unselectStickerLayout.setVisibility(View.VISIBLE);
                unselectTextLayout.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });
        // Closes the sticker section in the same way, animating its icon.
        selectStickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextStickerView.startAnimation(stickerAnim);
                selectStickerLayout.setVisibility(View.GONE);
                unselectStickerLayout.setVisibility(View.VISIBLE);
                unselectBackgroundLayout.setVisibility(View.VISIBLE);
                unselectStickerLayout.setVisibility(View.VISIBLE);
                unselectTextLayout.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        // Opens the background section. A section that was open has its select layout visible, so
        // its icon is animated before it is hidden below.
        unselectFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectBackgroundLayout.getVisibility()==View.VISIBLE)
                {
                    withoutTextOverlayView.startAnimation(overlayAnim);
                }
                if(selectStickerLayout.getVisibility()==View.VISIBLE)
                {
                    withoutTextStickerView.startAnimation(stickerAnim);
                }
                withTextBackgroundView.startAnimation(backgroundAnim);
                unselectFilterLayout.setVisibility(View.GONE);
                selectFilterLayout.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Loading the options here also makes this section the owner of the shared grid
                // listeners.
                loadFilterOptions();
                unselectBackgroundLayout.setVisibility(View.VISIBLE);
                unselectStickerLayout.setVisibility(View.VISIBLE);
                unselectTextLayout.setVisibility(View.VISIBLE);
                selectBackgroundLayout.setVisibility(View.GONE);
                selectStickerLayout.setVisibility(View.GONE);
                selectTextLayout.setVisibility(View.GONE);
                // Focus is cleared so that no sticker stays marked focused while another tool is
                // in use.
                clearStickerFocus();
            }
        });
        // Opens the overlay section, animating the icon of any other open section and loading the
        // overlay categories.
        unselectBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutTextOverlayView.startAnimation(overlayAnim);
                if(selectFilterLayout.getVisibility()==View.VISIBLE)
                {
                    withoutTextBackgroundView.startAnimation(backgroundAnim);
                }
                if(selectStickerLayout.getVisibility()==View.VISIBLE)
                {
                    withoutTextStickerView.startAnimation(stickerAnim);
                }
                withTextOverlayView.startAnimation(overlayAnim);
                unselectBackgroundLayout.setVisibility(View.GONE);
                selectBackgroundLayout.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadBackgroundOptions();
                unselectFilterLayout.setVisibility(View.VISIBLE);
                unselectStickerLayout.setVisibility(View.VISIBLE);
                unselectTextLayout.setVisibility(View.VISIBLE);
                selectFilterLayout.setVisibility(View.GONE);
                selectStickerLayout.setVisibility(View.GONE);
                selectTextLayout.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        // Opens the sticker section and loads the sticker categories into the shared grid.
        unselectStickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withTextStickerView.startAnimation(stickerAnim);
                if(selectFilterLayout.getVisibility()==View.VISIBLE)
                {
                    withoutTextBackgroundView.startAnimation(backgroundAnim);
                }
                if(selectBackgroundLayout.getVisibility()==View.VISIBLE)
                {
                    withoutTextOverlayView.startAnimation(overlayAnim);
                }
                unselectStickerLayout.setVisibility(View.GONE);
                selectStickerLayout.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadStickerOptions();
                unselectBackgroundLayout.setVisibility(View.VISIBLE);
                unselectFilterLayout.setVisibility(View.VISIBLE);
                unselectTextLayout.setVisibility(View.VISIBLE);
                selectBackgroundLayout.setVisibility(View.GONE);
                selectFilterLayout.setVisibility(View.GONE);
                selectTextLayout.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        // The text button waits for its jump animation to finish before opening the text editor.
        unselectTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectTextLayout.startAnimation(bottomAnim);
                // The listener is set right after startAnimation, before the animation runs, so
                // onAnimationEnd still fires. Each tap replaces the previous listener, so only one
                // editor opens per tap.
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Only when both grids are visible does this step fall back to the
                        // category grid alone.
                        if(itemGrid.getVisibility()==View.VISIBLE&&categoryGrid.getVisibility()==View.VISIBLE)
                        {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        unselectBackgroundLayout.setVisibility(View.VISIBLE);
                        unselectStickerLayout.setVisibility(View.VISIBLE);
                        unselectFilterLayout.setVisibility(View.VISIBLE);
                        selectBackgroundLayout.setVisibility(View.GONE);
                        selectStickerLayout.setVisibility(View.GONE);
                        selectFilterLayout.setVisibility(View.GONE);
                        // Opens TextFormatActivity with request code 1. The returned bitmap is
                        // turned into a sticker in onActivityResult.
                        openTextFormat();
                        clearStickerFocus();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        });


    }
    private void loadInterstitialAd()
    {
        interstitialAd.loadAd();
    }
    /**
     * Must run after setContentView, because the ids are looked up in whichever frame layout was
     * chosen. Each of the eight layouts has to contain every id, or the field stays null and the
     * first use of it throws.
     */
    private void findViews() {
        photoView = (SubsamplingScaleImageView)findViewById(R.id.img_main);
        blurImage = (ImageView)findViewById(R.id.img_blur);
        mainSelectImage = (ImageView)findViewById(R.id.img_main_select);
        overlayImage = (ImageView)findViewById(R.id.Overlay);
        categoryGrid =(TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid =(TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        fullImageLayout = (RelativeLayout)findViewById(R.id.rlout_full_img);
        backButton = (ImageView)findViewById(R.id.back);
        selectFilterLayout = (LinearLayout)findViewById(R.id.card_view_select1);
        selectBackgroundLayout = (LinearLayout)findViewById(R.id.card_view_select2);
        selectStickerLayout = (LinearLayout)findViewById(R.id.card_view_select3);
        selectTextLayout = (LinearLayout)findViewById(R.id.card_view_select4);
        unselectFilterLayout = (LinearLayout)findViewById(R.id.card_view_unselect1);
        unselectBackgroundLayout = (LinearLayout)findViewById(R.id.card_view_unselect2);
        unselectStickerLayout = (LinearLayout)findViewById(R.id.card_view_unselect3);
        unselectTextLayout = (LinearLayout)findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView)findViewById(R.id.BackgroundBlurLayer);
        backgroundLayout = (RelativeLayout)findViewById(R.id.rlout_background);
        textLayout =(FrameLayout)findViewById(R.id.TextLayout);
        stickerLayout =(FrameLayout)findViewById(R.id.StickerLayout);
        processLayout =(RelativeLayout) findViewById(R.id.processLout);
        bigGearView = (ImageView)findViewById(R.id.bigGear);
        smallGearView = (ImageView)findViewById(R.id.smallGear);
        bannerAdLayout = (LinearLayout)findViewById(R.id.BannerAd);

        withoutTextStickerView =(ImageView)findViewById(R.id.ImageWithoutTextSticker);
        withTextStickerView = (ImageView)findViewById(R.id.ImageWithTextSticker);
        withoutTextBackgroundView =(ImageView)findViewById(R.id.ImageWithoutTextBackground);
        withTextBackgroundView = (ImageView)findViewById(R.id.ImageWithTextBackground);
        withoutTextOverlayView =(ImageView)findViewById(R.id.ImageWithoutTextOverlay);
        withTextOverlayView = (ImageView)findViewById(R.id.ImageWithTextOverlay);
    }
    /**
     * Captures the whole frame, writes it as a JPEG under PIPCollage, tells the media scanner
     * about the file, then opens the share screen and closes this activity. If the file cannot be
     * opened or written, the error is only printed, no message is shown and the activity stays
     * open.
     */
    private void saveCollage() {
        clearStickerFocus();
        try {
            // fullImageLayout holds the background, photo, overlay and sticker layers, so the
            // capture includes everything that is currently drawn.
            Bitmap bitmap = captureView(fullImageLayout);
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // File names have one-second resolution, so two saves within the same second write to
            // the same path. The PIPCollage folder is made first when it is missing.
            String fileName = Environment.getExternalStorageDirectory() +"/PIPCollage/"+ sdf.format(now) + ".jpeg";
            // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
            // constructor throws FileNotFoundException, which is caught below.
            new File(fileName).getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            // Quality 100 gives the least JPEG loss and the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            File savedFile = new File(fileName);

            // The scan broadcast lets other apps' media listings pick up the new file without
            // waiting for a full rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(savedFile);
            intent.setData(contentUri);
            sendBroadcast(intent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + savedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent intent2 = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent2.putExtra("ImagePath",fileName);
            startActivity(intent2);
            // The activity is finished before the interstitial is shown. The ad is shown only if
            // it has already finished loading, so a slow load means no ad.
            finish();
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the category grid for the background section, with one item per
     * backgroundCategoryIcons entry and ids "0", "1", and so on. It then takes over both grids'
     * item listeners, so taps act on the background until another section loads.
     */
    private void loadFilterOptions()
    {
        filterOptions.clear();
        filterStickers.clear();
        for(int i=0;i<CollageAssets.backgroundCategoryIcons.length;i++)
        {
            filterOption =  new CategoryItem();
            filterOption.setIcon(CollageAssets.backgroundCategoryIcons[i]);
            filterOption.setAvailable(true);
            filterOption.setId(i+"");
            filterOptions.add(filterOption);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),filterOptions));
        // Category positions are fixed. 0 opens the gallery picker with blurRequestCode, 1 opens
        // the colour picker, and 2 and 3 list the two image sets. Reordering backgroundCategoryIcons
        // changes what each tap does.
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> jessAdapterView, View view, int i, long l) {
                selectedTextView = (TextView)view.findViewById(R.id.IDText);

                // Clears the previous category's items so the lists do not pile up on repeated
                // taps.
                filterStickers.clear();
                if(i==0) {
                    // A fresh CoreConfig is built and GalleryFinal is re-initialised before every
                    // open. The pick returns through stickerGalleryCallback with blurRequestCode.
                    coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme).setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false,true)).build();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.openGallerySingle(blurRequestCode, galleryOptions, stickerGalleryCallback);
                }else if (i==1)
                {
                    // The picker starts at Color.BLACK. The chosen colour arrives in
                    // onColorSelected.
                    ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(0,null,null,Color.BLACK,true);
                    colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL,R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(), "d");

                }else if (i==2) {
                    // Thumbnails and full images are read at the same index, so backgroundImages1
                    // must be at least as long as backgroundThumbs1, and likewise for the second
                    // set.
                    for (int m = 0; m < CollageAssets.backgroundThumbs1.length; m++) {
                        selectedFilter = new EffectItem();
                        selectedFilter.setCategoryId("" + 0);
                        selectedFilter.setAvailable(true);
                        selectedFilter.setThumbnail(CollageAssets.backgroundThumbs1[m]);
                        selectedFilter.setImage(CollageAssets.backgroundImages1[m]);
                        filterStickers.add(selectedFilter);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    // Only this set builds its adapter once after the loop. The second set
                    // rebuilds it on each pass and ends with the same full list.
                    itemGrid.setAdapter(new EffectAdapter(getApplicationContext(), filterStickers));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (i==3)
                {
                    for (int m = 0; m < CollageAssets.backgroundThumbs2.length; m++) {
                        selectedFilter = new EffectItem();
                        selectedFilter.setCategoryId("" + 1);
                        selectedFilter.setAvailable(true);
                        selectedFilter.setThumbnail(CollageAssets.backgroundThumbs2[m]);
                        selectedFilter.setImage(CollageAssets.backgroundImages2[m]);
                        filterStickers.add(selectedFilter);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new EffectAdapter(getApplicationContext(), filterStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> jessAdapterView, View view, int i, long l) {
                // The tapped index i points into filterStickers as last built by the category tap.
                // Clearing the drawable first drops the old image before the built-in resource is
                // set.
                if(filterStickers.get(i).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(filterStickers.get(i).getImage());
                }
            }
        });

    }
    /**
     * Fills the shared category grid for the overlay section and takes over both grids' listeners.
     * Category 0 removes the overlay, and 1 and 2 list the two overlay image sets.
     */
    private void loadBackgroundOptions()
    {
        backgroundOptions.clear();
        backgroundStickers.clear();
        for(int i=0;i<CollageAssets.overlayCategoryIcons.length;i++)
        {
            backgroundOption =  new CategoryItem();
            backgroundOption.setIcon(CollageAssets.overlayCategoryIcons[i]);
            backgroundOption.setAvailable(true);
            backgroundOption.setId(i+"");
            backgroundOptions.add(backgroundOption);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),backgroundOptions));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> jessAdapterView, View view, int i, long l) {
                selectedTextView = (TextView)view.findViewById(R.id.IDText);
                backgroundStickers.clear();
                if(i==0) {
                    // Category 0 shows R.drawable.none in the overlay and leaves the category grid
                    // open.
                    overlayImage.setImageResource(R.drawable.none);
                }else if (i==1) {

                    // The adapter and visibility are set on every pass of this loop. The last pass
                    // leaves the grid showing the full overlayThumbs1 list.
                    for (int m = 0; m < CollageAssets.overlayThumbs1.length; m++) {
                        selectedBackground = new EffectItem();
                        selectedBackground.setCategoryId("" + 0);
                        selectedBackground.setAvailable(true);
                        selectedBackground.setThumbnail(CollageAssets.overlayThumbs1[m]);
                        selectedBackground.setImage(CollageAssets.overlayImages1[m]);
                        backgroundStickers.add(selectedBackground);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new EffectAdapter(getApplicationContext(), backgroundStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (i==2)
                {
                    for (int m = 0; m < CollageAssets.overlayThumbs2.length; m++) {

                        selectedBackground = new EffectItem();
                        selectedBackground.setCategoryId("" + 1);
                        selectedBackground.setAvailable(true);
                        selectedBackground.setThumbnail(CollageAssets.overlayThumbs2[m]);
                        selectedBackground.setImage(CollageAssets.overlayImages2[m]);
                        backgroundStickers.add(selectedBackground);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new EffectAdapter(getApplicationContext(), backgroundStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> jessAdapterView, View view, int i, long l) {
                if(backgroundStickers.get(i).isAvailable()) {
                    // The tapped overlay replaces the previous one. There is only one overlay
                    // image at a time.
                    overlayImage.setImageResource(backgroundStickers.get(i).getImage());
                }
            }
        });

    }
    /**
     * Fills the shared category grid for the sticker section. Categories 0 and 1 list the two
     * sticker sets, and an item tap adds a new sticker instead of replacing one.
     */
    private void loadStickerOptions()
    {
        stickerOptions.clear();
        stickerItems.clear();
        for(int i=0;i<CollageAssets.stickerCategoryIcons.length;i++)
        {
            stickerOption =  new CategoryItem();
            stickerOption.setIcon(CollageAssets.stickerCategoryIcons[i]);
            stickerOption.setAvailable(true);
            stickerOption.setId(i+"");
            stickerOptions.add(stickerOption);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),stickerOptions));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> jessAdapterView, View view, int i, long l) {
                selectedTextView = (TextView)view.findViewById(R.id.IDText);
                stickerItems.clear();
                if(i==0)
                {
                    for (int m = 0; m < CollageAssets.stickerThumbs1.length; m++) {
                        selectedSticker = new EffectItem();
                        selectedSticker.setCategoryId("" + 0);
                        selectedSticker.setAvailable(true);
                        selectedSticker.setThumbnail(CollageAssets.stickerThumbs1[m]);
                        selectedSticker.setImage(CollageAssets.stickerImages1[m]);
                        stickerItems.add(selectedSticker);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new EffectAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1","1");
                    }
                } else if (i==1)
                {
                    for(int m = 0; m<CollageAssets.stickerThumbs2.length; m++)
                    {
                        selectedSticker = new EffectItem();
                        selectedSticker.setCategoryId(""+1);
                        selectedSticker.setAvailable(true);
                        selectedSticker.setThumbnail(CollageAssets.stickerThumbs2[m]);
                        selectedSticker.setImage(CollageAssets.stickerImages2[m]);
                        stickerItems.add(selectedSticker);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new EffectAdapter(getApplicationContext(),stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2","2");
                    }
                }
            }
        });
        // Each tap creates a new StickerView that fills stickerLayout and records it in
        // stickerViews, so stickers accumulate until deleted.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> jessAdapterView, View view, int i, long l) {
                // Focus is cleared first so the existing stickers are not left marked focused once
                // the new one is added.
                clearStickerFocus();
                StickerView mSticker=new StickerView(getApplicationContext());
                RelativeLayout.LayoutParams re1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                re1.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.StickerLayout);
                re1.addRule(RelativeLayout.ALIGN_TOP,R.id.StickerLayout);
                stickerLayout.addView(mSticker,re1);
                // The sticker resource is decoded at its full size on every tap, and the bitmap is
                // handed to the new sticker.
                Bitmap scaleSticker = BitmapFactory.decodeResource(getResources(),stickerItems.get(i).getImage());
                mSticker.setWaterMark(scaleSticker);
                stickerViews.add(mSticker);
                // When the sticker deletes itself, it is dropped from stickerViews so hit-testing
                // and focus clearing skip it. The contains check makes a repeated delete harmless.
                mSticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onDelete(StickerView sticker) {
                        if (stickerViews.contains(sticker)) {
                            stickerViews.remove(sticker);
                        }
                    }
                });
            }
        });
    }
    /**
     * Sets every tracked sticker's focusable flag to false. It is called before saving, before
     * adding a sticker and when a tool or the background is tapped.
     */
    private void clearStickerFocus()
    {
        for(StickerView s:stickerViews)
        {
            s.setFocusable(false);
        }
    }
    /**
     * Renders the view into a new ARGB_8888 bitmap, at 4 bytes per pixel. For example, 1080 × 1080
     * takes 1080 × 1080 × 4 = 4,665,600 bytes. The view must already be laid out, because
     * Bitmap.createBitmap rejects a width or height of zero.
     */
    public Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        // Wrapping the bitmap in a BitmapDrawable and calling getBitmap hands back the same bitmap
        // that was drawn into.
        return new BitmapDrawable(getResources(), returnedBitmap).getBitmap();
    }
    /**
     * Request code 1 routes the result to the text-sticker branch of onActivityResult. The fade
     * transition replaces the default activity animation.
     */
    public void openTextFormat()
    {
        Intent textIntent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(textIntent,1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

    }
    @Override
    public void onDialogDismissed(int i) {

    }

    /**
     * Clearing the drawable matters because an ImageView draws its image over its background, and
     * an image would hide the new colour.
     */
    @Override
    public void onColorSelected(int i, int i1)
    {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(i1);
        bgColor = i1;
        colorChanged=true;
    }

    /**
     * Handles the background photo picked from the first background category. It keeps the
     * returned list in loadedGalleryItems, loads the first photo's path into blurImage without
     * blurring, and resets colorChanged.
     */
    private GalleryFinal.OnHanlderResultCallback stickerGalleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // loadedGalleryItems is created in onCreate. It holds only the latest pick, because it
            // is cleared before each copy.
            loadedGalleryItems.clear();
            loadedGalleryItems.addAll(resultList);
            String imagePath = loadedGalleryItems.get(0).getPhotoPath();
            if ((requestCode == blurRequestCode)&&(resultList != null)) {
                Picasso.with(getApplicationContext()).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                colorChanged = false;
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(),errorMsg,Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Replaces the main photo. It decodes the first pick, re-encodes it as a JPEG into the temp
     * folder and reloads photoView from that file.
     */
    private GalleryFinal.OnHanlderResultCallback blurGalleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            loadedGalleryItems.clear();
            loadedGalleryItems.addAll(resultList);
            String i = loadedGalleryItems.get(0).getPhotoPath();
            if ((requestCode == galleryRequestCode)&&(resultList != null)) {
                // decodeFile returns null when the file cannot be decoded. In that case the user
                // is told and the current photo is left as it is.
                Bitmap selectedBitmap = BitmapFactory.decodeFile(i);
                if (selectedBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = Environment.getExternalStorageDirectory() + File.separator+".pipcollagetemp";
                File dir = new File(path);
                if(!dir.exists())
                    dir.mkdir();
                // This is the same file as tempImagePath, so the Edit option and a later "Set as
                // blur background" both use the new photo.
                File file = new File(path + File.separator + "IMG1.jpeg");
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainSelectImage.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                // recycle releases the current image before the rewritten file is loaded again
                // from the same path.
                photoView.recycle();
                photoView.setImage(ImageSource.uri(tempImagePath));
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(),errorMsg,Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Long-press menu for blur frames. The order of the strings fixes the which index used in the
     * switch below, so adding an option means renumbering the cases. The position argument is not
     * read.
     */
    public void showBlurOptionsDialog(int position)
    {
        List<String> strings = new ArrayList<>();
        strings.add("Edit");
        strings.add("Change");
        strings.add("Set as blur background");
        strings.add("Delete");
        strings.add("Rotate");
        final CharSequence[] items = strings.toArray(new String[strings.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    // "Edit" sends the temp file to FilterActivity. Its result comes back under
                    // request code 11 and is written over the temp file.
                    case 0:
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image",tempImagePath);
                        Log.e("Path ONE",""+tempImagePath);
                        startActivityForResult(intent,11);
                        break;
                    // "Change" opens the picker with galleryRequestCode, so blurGalleryCallback
                    // replaces the main photo.
                    case 1:
                        coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme).setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false,true)).build();
                        GalleryFinal.init(coreConfig);
                        GalleryFinal.openGallerySingle(galleryRequestCode, galleryOptions, blurGalleryCallback);
                        break;
                    // Rebuilds the background from the current temp file with the same blur as the
                    // first load. The memory cache is skipped so a changed file is not served from
                    // the cache.
                    case 2:
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePath))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                        break;
                    // "Delete" only hides the photo and shows the placeholder. The temp file and
                    // the background are left unchanged.
                    case 3:
                        photoView.setVisibility(View.GONE);
                        mainSelectImage.setVisibility(View.VISIBLE);
                        break;
                    // Adds 90° with wrap-around. For example, 270 becomes (270 + 90) % 360 = 0.
                    case 4:
                        photoView.setOrientation((photoView.getOrientation() + 90) % 360);
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Long-press menu for frames without blur. It is the blur menu without the blur option, so
     * Delete is index 2 and Rotate is index 3 here.
     */
    public void showStickerOptionsDialog(int position)
    {
        List<String> strings = new ArrayList<>();
        strings.add("Edit");
        strings.add("Change");
        strings.add("Delete");
        strings.add("Rotate");
        final CharSequence[] items = strings.toArray(new String[strings.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0:
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image",tempImagePath);
                        Log.e("Path ONE",""+tempImagePath);
                        startActivityForResult(intent,11);
                        break;
                    case 1:
                        coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme).setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false,true)).build();
                        GalleryFinal.init(coreConfig);
                        GalleryFinal.openGallerySingle(galleryRequestCode, galleryOptions, blurGalleryCallback);
                        break;
                    case 2:
                        photoView.setVisibility(View.GONE);
                        mainSelectImage.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        photoView.setOrientation((photoView.getOrientation() + 90) % 360);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sees every touch in the activity before any child view does. On ACTION_DOWN it gives focus
     * to stickers under the finger, and it always passes the event on so the stickers still get
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            int x = (int) ev.getX();
            // The sticker layout is centred vertically on the screen; shift y into its coordinates
            int y = (int) ev.getY()-(screenHeight/2-stickerLayout.getHeight()/2);
            for (StickerView s:stickerViews)
            {
                // Every sticker containing the point goes through clear-then-focus in turn. The
                // last match in stickerViews order keeps focus and is brought to the front.
                if(s.getContentRect().contains(x,y))
                {
                    clearStickerFocus();
                    s.setFocusable(true);
                    s.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles three request codes: 1 (text bitmap from TextFormatActivity), 10 (an image URI set
     * as the background) and 11 (the edited photo from FilterActivity). Any result code other than
     * RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            if(requestCode ==1)
            {
                if(resultCode == RESULT_OK)
                {
                    clearStickerFocus();
                    // The text editor returns its rendering as encoded bytes under "Bitmap". If
                    // decoding gives null, no sticker is added, but the bar is still reset.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap customTextBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (customTextBitmap != null) {
                        StickerView mSticker=new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams re1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        re1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        re1.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(mSticker, re1);
                        mSticker.setWaterMark(customTextBitmap);
                        stickerViews.add(mSticker);
                        mSticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onDelete(StickerView sticker) {
                                if (stickerViews.contains(sticker)) {
                                    stickerViews.remove(sticker);
                                }
                            }
                        });
                    }
                    // Resets the bar to the all-closed state and empties the option lists, the
                    // same reset that onResume repeats afterwards.
                    unselectFilterLayout.setVisibility(View.VISIBLE);
                    unselectBackgroundLayout.setVisibility(View.VISIBLE);
                    unselectStickerLayout.setVisibility(View.VISIBLE);
                    unselectTextLayout.setVisibility(View.VISIBLE);
                    filterStickers.clear();
                    filterOptions.clear();
                    backgroundStickers.clear();
                    backgroundOptions.clear();
                    stickerItems.clear();
                    stickerOptions.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            }else if(requestCode==10)
            {

        if(resultCode == RESULT_OK)
        {
            // The "ImageUri" extra is parsed as a URI and shown directly in blurImage, with no
            // blur.
            String filePath = data.getStringExtra("ImageUri");
            Uri imageUri = Uri.parse(filePath);
            blurImage.setImageDrawable(null);
            blurImage.setImageURI(imageUri);

        }
    }else if (requestCode == 11)
    {
        if(resultCode == RESULT_OK)
        {
            // Only the path part of the returned URI is used. That file and the temp file are
            // passed to cn.finalteam.a.b.a_2.a before the photo view is reloaded.
            String filePath = data.getStringExtra("ImageUri");
            Uri imageUri = Uri.parse(filePath);
            String imagePath = imageUri.getPath();
            File currentImageFile = new File(imagePath);
            String currentImageTempPath = tempImagePath;
            File currentImageTempFile = new File(currentImageTempPath);
            try
            {
                cn.finalteam.a.b.a_2.a(currentImageFile,currentImageTempFile);

            } catch (IOException e)
            {
                e.printStackTrace();
            }

            // The image-event listener set after the first load is still registered, so
            // onImageLoaded runs again. It re-blurs the background on blur frames and requests
            // both ads again.
            photoView.setImage(ImageSource.uri(tempImagePath));

    }
    }
    }
    }
    /**
     * Stickers in the order they were added. It is kept in step with stickerLayout through each
     * sticker's delete listener.
     */
    List<StickerView> stickerViews = new ArrayList<>();
    /**
     * Asks before leaving. "Save" writes the frame the same way the menu save does and then offers
     * sharing, and "Exit" finishes without saving. In both cases the interstitial is shown only if
     * it has loaded.
     */
    @Override
    public void onBackPressed() {
        if(!exitDisabled)
        {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?").setContentText("Won't be able to recover this file!")
                .setConfirmText("Save")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(final SweetAlertDialog sDialog) {
                        clearStickerFocus();
                        Bitmap bitmap = captureView(fullImageLayout);
                        Date now = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        // fileName is final so the share listener below can pass the saved path on
                        // to the share screen.
                        final String fileName = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(now) + ".jpeg";
                        FileOutputStream fileOutputStream = null;
                        new File(fileName).getParentFile().mkdirs();
                        try {
                            fileOutputStream = new FileOutputStream(fileName);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                            // If the file cannot be opened, the user is told and the dialog stays
                            // as it is, so the back flow can be tried again.
                            return;
                        }
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File savedFile = new File(fileName);

                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(savedFile);
                        intent.setData(contentUri);
                        sendBroadcast(intent);

                        Toast.makeText(getApplicationContext(), "Image Saved in " + savedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        // The same dialog switches to a success dialog with Share and Not now,
                        // instead of opening a second one.
                        sDialog.setTitleText("Image Saved")
                                .setContentText("Share Image?")
                                .setConfirmText("Share")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog shareDialog) {
                                                // The dialog is cancelled before the share screen
                                                // starts and this activity finishes.
                                                sDialog.cancel();
                                                Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                                intent.putExtra("ImagePath",fileName);
                                                startActivity(intent);
                                                finish();
                                                if (interstitialAd.isAdLoaded()) {
                                                    interstitialAd.show();
                                                }
                                            }
                                        }
                                )
                                .setCancelText("Not now")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog notNowDialog) {
                                        finish();
                                        if (interstitialAd.isAdLoaded()) {
                                            interstitialAd.show();
                                        }
                                    }
                                })
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                })
                .setCancelText("Exit").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                finish();
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
        }).show();
    }
    }

    /**
     * Setup order matters. Window features are requested before super.onCreate and setContentView,
     * the views are found before the listeners are wired, and the ads and imagePath exist before
     * CopyImageTask starts, because its callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The "Position" extra defaults to 0 and indexes both frame arrays, so it must be between
        // 0 and 7.
        setContentView(frameLayouts[getIntent().getIntExtra("Position",0)]);
        blurEnabled = frameBlurDefaults[getIntent().getIntExtra("Position",0)];
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        findViews();
        setupClickListeners();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");


        // Both ads are only created here. Loading starts in onImageLoaded once the photo is shown.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(),getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdLayout.addView(bannerAd);

        imagePath = getIntent().getStringExtra("Path");
        galleryRequestCode = 1000;
        backgroundBlurLayer.setImageResource(CollageAssets.defaultBackground);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // heightPixels is read once, so a later rotation or resize is not reflected in the sticker
        // hit-test offset.
        screenHeight = metrics.heightPixels;

        // Tapping the background layer clears sticker focus.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // Frames without blur hide the whole background layout, so only the photo and the layers
        // above it show.
        if(!frameBlurDefaults[getIntent().getIntExtra("Position",0)])
            backgroundLayout.setVisibility(View.GONE);

        // The copy starts before the picker fields below are set. They are read only when the user
        // opens a picker, which is after onCreate returns.
        new CopyImageTask().execute(new Void[0]);

        // The bar starts with every section closed, and onResume sets the same state again.
        selectFilterLayout.setVisibility(View.GONE);
        selectBackgroundLayout.setVisibility(View.GONE);
        selectStickerLayout.setVisibility(View.GONE);
        selectTextLayout.setVisibility(View.GONE);

        // Must exist before any picker result arrives, because both gallery callbacks clear and
        // refill it.
        loadedGalleryItems = new ArrayList<>();
        loadedGalleryItems.clear();

        // The theme, loader and function options are built once here and reused every time a
        // picker opens.
        galleryTheme =new ThemeConfig.Builder().a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        imageLoader = new GalleryImageLoader();
        imageSelectConfig = new PickerOptions(false,true);
        galleryOptions = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();

        // All four animations come from one resource, but as separate instances, so only the text
        // button's instance carries the listener that opens the text editor.
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        bottomAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_jump);

        // Tapping the placeholder opens the picker with galleryRequestCode, so the pick replaces
        // the main photo through blurGalleryCallback.
        mainSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme).setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false,true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(galleryRequestCode, galleryOptions, blurGalleryCallback);
            }
        });

        // A long press on the photo opens the blur menu or the non-blur menu, depending on the
        // frame's blurEnabled flag.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent e) {
                if(blurEnabled)
                showBlurOptionsDialog(0);
                else
                    showStickerOptionsDialog(0);
            }
        });

        // Touches go to the gesture detector first. When it returns false, Android still passes
        // the event to the view's own pan-and-zoom handling.
        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {

            // Saving finishes the activity, and returning false leaves the menu event open to
            // other handlers.
            case R.id.save:
                saveCollage();
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Closes every section, empties the option lists and hides both grids, so no stale grid is
     * shown behind another screen.
     */
    @Override
    protected void onPause()
    {
        unselectFilterLayout.setVisibility(View.VISIBLE);
        unselectBackgroundLayout.setVisibility(View.VISIBLE);
        unselectStickerLayout.setVisibility(View.VISIBLE);
        unselectTextLayout.setVisibility(View.VISIBLE);
        selectFilterLayout.setVisibility(View.GONE);
        selectBackgroundLayout.setVisibility(View.GONE);
        selectStickerLayout.setVisibility(View.GONE);
        selectTextLayout.setVisibility(View.GONE);
        filterStickers.clear();
        filterOptions.clear();
        backgroundStickers.clear();
        backgroundOptions.clear();
        stickerItems.clear();
        stickerOptions.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Repeats the onPause reset. Because onActivityResult runs before onResume, the bar is always
     * closed when returning from the text or edit screens.
     */
    @Override
    protected void onResume()
    {
        unselectFilterLayout.setVisibility(View.VISIBLE);
        unselectBackgroundLayout.setVisibility(View.VISIBLE);
        unselectStickerLayout.setVisibility(View.VISIBLE);
        unselectTextLayout.setVisibility(View.VISIBLE);
        selectFilterLayout.setVisibility(View.GONE);
        selectBackgroundLayout.setVisibility(View.GONE);
        selectStickerLayout.setVisibility(View.GONE);
        selectTextLayout.setVisibility(View.GONE);
        filterStickers.clear();
        filterOptions.clear();
        backgroundStickers.clear();
        backgroundOptions.clear();
        stickerItems.clear();
        stickerOptions.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
