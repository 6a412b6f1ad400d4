/*
 * Runs a four-photo collage editor: the layout picked by the "Position" extra holds four photo
 * slots, a background layer, an overlay layer, and sticker and text layers. LoadImagesTask copies
 * the paths from the "Path" extra into four working JPEGs under .pipcollagetemp and loads them
 * into the slots. Gallery picks, FilterActivity edits and the long-press options then rewrite or
 * read those same files, so imagePaths is the state the slot operations share. Four bottom cards
 * switch between background, overlay, sticker and text panels, and each panel refills the shared
 * categoryGrid and itemGrid and replaces their click listeners. Saving draws fullImageLayout into
 * a bitmap, writes it under PIPCollage, asks the media scanner to index it, then opens
 * ShareActivitySingle.
 */
package com.garreza.photo.editor.collage;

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
import android.os.Handler;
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
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import com.garreza.photo.editor.AdLoadListener;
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
 * Implements the color picker listener so the dialog opened from background category position 1
 * reports back to this activity through onColorSelected and onDialogDismissed.
 */
public class FourCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {
    /**
     * blurImage is the background layer that gallery photos, picked colors, stock backgrounds and
     * blurred slot copies are written into. selectImage1..4 are the tap-to-pick placeholders for
     * each slot; they trade visibility with mainImage1..4 as photos are added or removed.
     */
    private ImageView blurImage, selectImage1, selectImage2, selectImage3, selectImage4, overlayImage, backButton;
    ImageView backgroundBlurLayer;
    /**
     * The four photo slots. Index 0..3 in rotateImage, LoadImagesTask and showImageOptionsDialog
     * maps to mainImage1..4 in that order.
     */
    SubsamplingScaleImageView mainImage1, mainImage2, mainImage3, mainImage4;
    RelativeLayout fullImageLayout;
    /**
     * Each panel has a select card and an unselect card: 1 is background, 2 overlay, 3 sticker, 4
     * text. A visible select card marks its panel as the open one, and the back button reads these
     * visibilities to decide which category list to rebuild.
     */
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4, bannerAdLayout;
    /**
     * Set to 1000, 2000, 3000 and 4000 in onCreate and matched in saveImageCallback against the
     * int request code, which unboxes them for a numeric comparison, so each gallery result is
     * routed to its own slot.
     */
    Integer requestCode1, requestCode2, requestCode3, requestCode4;
    /**
     * Source paths from the "Path" extra. Entry i is copied to imagePaths[i], so the array may
     * hold at most four entries.
     */
    String[] incomingPaths;
    /**
     * Working copy for each slot: index i holds slot i+1 as IMG(i+1).jpeg in the hidden
     * .pipcollagetemp folder. Loading, picking, editing, blurring and re-reading a slot all go
     * through these paths, so a slot's current photo is whatever file sits here.
     */
    String[] imagePaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg"
    };
    TextView idText;
    /**
     * onColorSelected sets hasBlurBackground to true and a background photo picked through
     * blurCallback sets it back to false. isShowingExitDialog gates onBackPressed: the exit dialog
     * opens only while it is false.
     */
    Boolean hasBlurBackground = false, isShowingExitDialog = false;
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Eight collage layouts, indexed by the "Position" extra (0 to 7). Every layout must declare
     * each id that bindViews looks up, since a missing id leaves the field null.
     */
    public Integer[] frameLayoutIds = {R.layout.four_collage_frame1, R.layout.four_collage_frame2,
            R.layout.four_collage_frame3, R.layout.four_collage_frame4, R.layout.four_collage_frame5, R.layout.four_collage_frame6, R.layout.four_collage_frame7, R.layout.four_collage_frame8};
    /**
     * Scratch references reused by the category builders; each loop iteration assigns a new item
     * here before adding it to a list.
     */
    CategoryItem overlayCategoryAdapter, stickerCategoryAdapter, mainCategoryAdapter;
    EffectItem stickerItem, overlayItem, mainItem;
    /**
     * Backing lists for the two grids. The itemGrid listeners index these lists with the tapped
     * position, so a list must match what the current adapter shows. Each list is cleared when its
     * panel rebuilds and in onPause and onResume.
     */
    private ArrayList<CategoryItem> mainCategoryItems = new ArrayList<CategoryItem>();
    private ArrayList<EffectItem> mainSubItems = new ArrayList<EffectItem>();
    private ArrayList<CategoryItem> overlayCategoryItems = new ArrayList<CategoryItem>();
    private ArrayList<EffectItem> overlaySubItems = new ArrayList<EffectItem>();
    private ArrayList<CategoryItem> stickerCategoryItems = new ArrayList<CategoryItem>();
    private ArrayList<EffectItem> stickerSubItems = new ArrayList<EffectItem>();
    Toolbar toolBar;
    RelativeLayout processLayout;
    /**
     * Four separate animations loaded from the same jump resource, so each card's icon animates on
     * its own instance. unselectCard4Anim also carries the listener that opens the text editor
     * when the jump finishes.
     */
    Animation backgroundAnim, stickerAnim, overlayAnim, unselectCard4Anim;
    ImageView bigGear, smallGear;
    ImageView stickerNoTextImage, stickerTextImage, backgroundNoTextImage,
            backgroundTextImage, overlayNoTextImage, overlayTextImage;
    /**
     * backgroundColor keeps the last picked color. screenHeight is the display height in pixels
     * and is used by dispatchTouchEvent to turn screen y into sticker layer coordinates.
     */
    int backgroundColor = 0, screenHeight;
    /**
     * Both ads are created in onCreate but load only when the last loaded slot reports
     * onImageLoaded. The interstitial is shown after a save or exit, and only if it has loaded by
     * then.
     */
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    FrameLayout stickerLayout, textLayout;
    /**
     * Gallery setup: the image loader is a GalleryImageLoader, the ThemeConfig and FunctionConfig
     * are built once in onCreate, and gallerySession is rebuilt from all three right before each
     * gallery opens.
     */
    ImageLoader galleryFunctionConfig;
    PickerOptions blurEffect;
    FunctionConfig galleryOptions;
    ThemeConfig imageLoaderConfig;
    CoreConfig gallerySession;
    /**
     * Request code for the background photo pick. blurCallback acts only on results carrying this
     * code.
     */
    private static int blurRequestCode = 150;
    /**
     * Every sticker and text layer added to stickerLayout. It is used to clear focus and to
     * hit-test touches, and each sticker's delete listener removes it again.
     */
    List<StickerView> stickerViews = new ArrayList<StickerView>();
    /**
     * Holds the latest gallery result list. It is created in onCreate, and both gallery callbacks
     * clear and refill it before reading its first entry.
     */
    private List<PhotoInfo> selectedItems;

    /**
     * Turns slot i (0 to 3) a quarter turn clockwise by adding 90 modulo 360. For example, 270
     * becomes (270 + 90) % 360 = 0, so four taps bring the photo back to its start. Any other
     * index throws from the array lookup.
     */
    private void rotateImage(int i) {
        SubsamplingScaleImageView[] sources = {mainImage1, mainImage2, mainImage3, mainImage4};
        sources[i].setOrientation((sources[i].getOrientation() + 90) % 360);
    }

    /**
     * Wires the panel cards: a tap on an unselect card opens its panel and closes the others, a
     * tap on a select card closes it, and the fourth card opens the text editor. The back button
     * listener set here is later replaced by the identical one in onCreate, because a view keeps a
     * single click listener.
     */
    private void setClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the item grid to the category grid of whichever panel is open. When
                // no select card is visible, for example in the text panel, the tap does nothing.
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showMainCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });
        // Closing the open background panel: animates its icon, puts every unselect card back, and
        // hides both grids and the back button so no panel remains open.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundNoTextImage.startAnimation(backgroundAnim);
                selectCard1.setVisibility(View.GONE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });

        // Closing the open overlay panel, with the same grid and back button reset as the
        // background card.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayNoTextImage.startAnimation(overlayAnim);
                selectCard2.setVisibility(View.GONE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });

        // Closing the open sticker panel, with the same grid and back button reset as the other
        // cards.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerNoTextImage.startAnimation(stickerAnim);
                selectCard3.setVisibility(View.GONE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });

        // Opens the background panel. Any other panel that is open first has its icon animated,
        // because its select card is about to be hidden below.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayNoTextImage.startAnimation(overlayAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerNoTextImage.startAnimation(stickerAnim);
                }
                backgroundTextImage.startAnimation(backgroundAnim);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Rebuilds the category list and replaces the click listeners of both grids, so
                // taps from now on apply background choices rather than those of the previous
                // panel.
                showMainCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                // Only one select card may stay visible, since the back button checks them in
                // order and acts on the first visible one.
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                // Leaves every sticker unfocused when the user switches to another tool.
                clearStickerFocus();

            }
        });

        // Opens the overlay panel. It follows the same steps as the background card but rebuilds
        // the overlay categories and replaces the grid listeners with overlay handlers.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayNoTextImage.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextImage.startAnimation(backgroundAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerNoTextImage.startAnimation(stickerAnim);
                }
                overlayTextImage.startAnimation(overlayAnim);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });

        // Opens the sticker panel. Its itemGrid listener adds a new StickerView for each tapped
        // item instead of replacing a layer image.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerTextImage.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundNoTextImage.startAnimation(backgroundAnim);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayNoTextImage.startAnimation(overlayAnim);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });

        // Opens the text editor after the card's jump animation ends. The listener is attached
        // right after startAnimation, which still works because the animation has not ended yet.
        // Each tap replaces the listener on the shared animation, so only one copy runs.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(unselectCard4Anim);
                unselectCard4Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // The item grid is collapsed back to categories only when both grids are
                        // showing at once.
                        if (itemGrid.getVisibility() == View.VISIBLE
                                && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);

                        // Launches TextFormatActivity with request code 1. The bitmap it returns
                        // is added as a sticker in onActivityResult.
                        openTextEditor();
                        clearStickerFocus();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * Must run after setContentView in onCreate: findViewById searches the inflated layout and
     * returns null for any id that layout does not contain.
     */
    private void bindViews() {
        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        mainImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        mainImage4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        selectImage3 = (ImageView) findViewById(R.id.img_main_select3);
        selectImage4 = (ImageView) findViewById(R.id.img_main_select4);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
        stickerNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerTextImage = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundTextImage = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayNoTextImage = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayTextImage = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Loads the Facebook interstitial. It is called only from the last slot's onImageLoaded, so
     * the interstitial can be shown after a save or exit only if it has loaded by then.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Handles slot photo picks. The first picked photo is decoded, re-encoded into the slot's
     * working file and shown in that slot. The request code (requestCode1..4) decides which slot
     * and which IMGn.jpeg file are used, and the four branches differ only in those names.
     */
    private GalleryFinal.OnHanlderResultCallback saveImageCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            FileOutputStream out = null;
            selectedItems.clear();
            selectedItems.addAll(resultList);
            // Reads the first result before the request code is checked. Gallery results are
            // single picks, since every caller uses openGallerySingle.
            String imagePath = selectedItems.get(0).getPhotoPath();
            if (reqeustCode == requestCode1) {
                if (resultList != null) {
                    // Decodes the whole photo at full size. A file that cannot be decoded shows a
                    // toast, and the slot keeps its previous photo or placeholder.
                    Bitmap imageSet = BitmapFactory.decodeFile(imagePath);
                    if (imageSet == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File file = new File(path);
                    // mkdir creates only the last folder level; its parent is the external storage
                    // root.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File filePath = new File(path + File.separator
                            + "IMG1.jpeg");
                    try {
                        out = new FileOutputStream(filePath);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Re-encodes the photo as a JPEG at quality 100 over the slot's working copy.
                    // Edit, blur and the saved collage then read this new file.
                    imageSet.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Shows the slot view and hides its placeholder. recycle clears the view's
                    // current image first so that the same path is loaded again with the new file
                    // contents.
                    selectImage1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(imagePaths[0]));
                }

            } else if (reqeustCode == requestCode2) {
                if (resultList != null) {
                    Bitmap imageSet = BitmapFactory.decodeFile(imagePath);
                    if (imageSet == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File filePath = new File(path + File.separator
                            + "IMG2.jpeg");
                    try {
                        out = new FileOutputStream(filePath);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    imageSet.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);
                    mainImage2.recycle();
                    mainImage2.setImage(ImageSource.uri(imagePaths[1]));
                }
            } else if (reqeustCode == requestCode3) {
                if (resultList != null) {
                    Bitmap imageSet = BitmapFactory.decodeFile(imagePath);
                    if (imageSet == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File filePath = new File(path + File.separator
                            + "IMG3.jpeg");
                    try {
                        out = new FileOutputStream(filePath);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    imageSet.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);
                    mainImage3.recycle();
                    mainImage3.setImage(ImageSource.uri(imagePaths[2]));
                }
            } else if (reqeustCode == requestCode4) {
                if (resultList != null) {
                    Bitmap imageSet = BitmapFactory.decodeFile(imagePath);
                    if (imageSet == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File filePath = new File(path + File.separator
                            + "IMG4.jpeg");
                    try {
                        out = new FileOutputStream(filePath);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    imageSet.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage4.setVisibility(View.GONE);
                    mainImage4.setVisibility(View.VISIBLE);
                    mainImage4.recycle();
                    mainImage4.setImage(ImageSource.uri(imagePaths[3]));
                }
            }
        }

        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Renders fullImageLayout into a bitmap and writes it as PIPCollage/<timestamp>.jpeg. The
     * PIPCollage folder is made when it is missing. If the stream still cannot open, the
     * exception is printed, and nothing is saved or shared.
     */
    private void saveCollage() {
        // Every sticker is unfocused before drawing, so the capture shows stickers in their
        // unfocused state.
        clearStickerFocus();
        try {

            Bitmap saveImg = captureView(fullImageLayout);
            Date date = new Date();
            // The file name is the current time down to the second, formatted
            // year-month-day_hour-minute-second.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String randomImageName = Environment.getExternalStorageDirectory() + "/" + "PIPCollage" +
                    "/" + df.format(date) + ".jpeg";
            new File(randomImageName).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(randomImageName);
            saveImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            File outFile = new File(randomImageName);
            // The scan broadcast asks the media scanner to index the new file, so gallery apps can
            // list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(outFile));
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + outFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent in = new Intent(getApplicationContext(), ShareActivitySingle.class);
            in.putExtra("ImagePath", randomImageName);
            startActivity(in);
            // The activity finishes before the Facebook interstitial is shown, and the
            // interstitial appears only if it has already loaded.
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
     * Handles the background photo chosen from background category position 0. Picasso loads the
     * picked file straight into blurImage with no blur applied, and results with any code other
     * than blurRequestCode are ignored.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            selectedItems.clear();
            selectedItems.addAll(resultList);
            String imagePath = selectedItems.get(0).getPhotoPath();
            if (reqeustCode == blurRequestCode) {
                if (resultList != null) {
                    // NO_CACHE makes Picasso neither read nor write its memory cache for this
                    // load, so each pick is decoded from disk.
                    Picasso.with(getApplicationContext()).load(new File(imagePath))
                            .memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    hasBlurBackground = false;
                }
            }
        }

        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Fills categoryGrid with one item per background category icon, using the index as the string
     * id, and replaces both grid listeners with background handlers. Category positions are fixed:
     * 0 picks a gallery photo, 1 opens the color picker, and 2 and 3 list the two stock background
     * sets.
     */
    private void showMainCategories() {
        //array fro the content
        mainCategoryItems.clear();
        mainSubItems.clear();
        //creating items
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            mainCategoryAdapter = new CategoryItem();
            mainCategoryAdapter.setIcon(CollageAssets.backgroundCategoryIcons[i]);
            mainCategoryAdapter.setAvailable(true);
            mainCategoryAdapter.setId("" + i);
            mainCategoryItems.add(mainCategoryAdapter);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), mainCategoryItems));
        // setting grid view item click listener
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, final int position, long id) {
                idText = (TextView) view.findViewById(R.id.IDText);

                mainSubItems.clear();
                if (position == 0) {
                    // The gallery session is rebuilt and GalleryFinal re-initialised before each
                    // open, and the result comes back to blurCallback under blurRequestCode.
                    gallerySession = new CoreConfig.Builder(getApplicationContext(),
                            galleryFunctionConfig, imageLoaderConfig)
                            .setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false, true))
                            .build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.openGallerySingle(blurRequestCode, galleryOptions, blurCallback);

                } else if (position == 1) {
                    // The picked color comes back through onColorSelected, because this activity
                    // implements the picker's listener.
                    ColorPickerDialogFragment p = ColorPickerDialogFragment.newInstance(0,
                            null, null, Color.BLACK, true);
                    p.setStyle(0, R.style.Theme_AppCompat_Light_Dialog);
                    p.show(getFragmentManager(), "d");

                } else if (position == 2) {
                    // Thumbnails and full images are paired by index, so backgroundImages1 must be
                    // at least as long as backgroundThumbs1.
                    for (int i = 0; i < CollageAssets.backgroundThumbs1.length; i++) {
                        mainItem = new EffectItem();
                        mainItem.setCategoryId("0");
                        mainItem.setAvailable(true);
                        mainItem.setThumbnail(CollageAssets.backgroundThumbs1[i]);
                        mainItem.setImage(CollageAssets.backgroundImages1[i]);
                        mainSubItems.add(mainItem);
                    }
                    // Swaps the category grid for the item grid and shows the back button, which
                    // is the way back to the categories.
                    categoryGrid.setVisibility(View.GONE);
                    EffectAdapter adapter = new EffectAdapter(getApplicationContext(),
                            mainSubItems);
                    itemGrid.setAdapter(adapter);
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // The second stock set. The adapter is rebuilt on every pass, and the last one
                    // holds every item added.
                    for (int i = 0; i < CollageAssets.backgroundThumbs2.length; i++) {
                        mainItem = new EffectItem();
                        mainItem.setCategoryId("1");
                        mainItem.setAvailable(true);
                        mainItem.setAvailable(true);
                        mainItem.setThumbnail(CollageAssets.backgroundThumbs2[i]);
                        mainItem.setImage(CollageAssets.backgroundImages2[i]);
                        mainSubItems.add(mainItem);
                        categoryGrid.setVisibility(View.GONE);
                        EffectAdapter adapter = new EffectAdapter(getApplicationContext(),
                                mainSubItems);
                        itemGrid.setAdapter(adapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Tapping an item sets its full image as the background. The position indexes
        // mainSubItems, which holds the stock set currently shown.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, final int position, long id) {
                if (mainSubItems.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(mainSubItems.get(position).getImage());
                }

            }
        });

    }

    /**
     * Fills categoryGrid with the overlay category icons and replaces both grid listeners with
     * overlay handlers. Position 0 sets the overlay to the none drawable, and positions 1 and 2
     * open the two stock overlay sets.
     */
    private void showOverlayCategories() {
        //array for the content
        overlayCategoryItems.clear();
        overlaySubItems.clear();
        //creating items
        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            overlayCategoryAdapter = new CategoryItem();
            overlayCategoryAdapter.setIcon(CollageAssets.overlayCategoryIcons[i]);
            overlayCategoryAdapter.setAvailable(true);
            overlayCategoryAdapter.setId("" + i);
            overlayCategoryItems.add(overlayCategoryAdapter);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), overlayCategoryItems));
        // setting grid view item click listener
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, final int position, long id) {
                idText = (TextView) view.findViewById(R.id.IDText);
                overlaySubItems.clear();
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // Builds overlay set 1 from paired thumbnail and image arrays, then swaps to
                    // the item grid and shows the back button.
                    for (int i = 0; i < CollageAssets.overlayThumbs1.length; i++) {
                        overlayItem = new EffectItem();
                        overlayItem.setCategoryId("0");
                        overlayItem.setAvailable(true);
                        overlayItem.setThumbnail(CollageAssets.overlayThumbs1[i]);
                        overlayItem.setImage(CollageAssets.overlayImages1[i]);
                        overlaySubItems.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        EffectAdapter adapter = new EffectAdapter(getApplicationContext(),
                                overlaySubItems);
                        itemGrid.setAdapter(adapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    // Builds overlay set 2 in the same way with category id 1.
                    for (int i = 0; i < CollageAssets.overlayThumbs2.length; i++) {
                        overlayItem = new EffectItem();
                        overlayItem.setCategoryId("1");
                        overlayItem.setAvailable(true);
                        overlayItem.setAvailable(true);
                        overlayItem.setThumbnail(CollageAssets.overlayThumbs2[i]);
                        overlayItem.setImage(CollageAssets.overlayImages2[i]);
                        overlaySubItems.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        EffectAdapter adapter = new EffectAdapter(getApplicationContext(),
                                overlaySubItems);
                        itemGrid.setAdapter(adapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Tapping an item sets its full image as the overlay layer above the slots.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, final int position, long id) {
                if (overlaySubItems.get(position).isAvailable()) {
                    overlayImage.setImageResource(overlaySubItems.get(position).getImage());
                }
            }
        });
    }

    /**
     * Fills categoryGrid with the sticker category icons and replaces both grid listeners with
     * sticker handlers. Positions 0 and 1 open the two sticker sets, and tapping a sticker item
     * adds a new StickerView instead of replacing a layer image.
     */
    private void showStickerCategories() {
        //array for the content
        stickerCategoryItems.clear();
        stickerSubItems.clear();
        //creating items
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            stickerCategoryAdapter = new CategoryItem();
            stickerCategoryAdapter.setIcon(CollageAssets.stickerCategoryIcons[i]);
            stickerCategoryAdapter.setAvailable(true);
            stickerCategoryAdapter.setId("" + i);
            stickerCategoryItems.add(stickerCategoryAdapter);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerCategoryItems));
        // setting grid view item click listener
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, final int position, long id) {
                idText = (TextView) view.findViewById(R.id.IDText);

                stickerSubItems.clear();
                if (position == 0) {
                    // Builds sticker set 1 from paired thumbnail and image arrays and shows it in
                    // the item grid.
                    for (int i = 0; i < CollageAssets.stickerThumbs1.length; i++) {
                        stickerItem = new EffectItem();
                        stickerItem.setCategoryId("0");
                        stickerItem.setAvailable(true);
                        stickerItem.setThumbnail(CollageAssets.stickerThumbs1[i]);
                        stickerItem.setImage(CollageAssets.stickerImages1[i]);
                        stickerSubItems.add(stickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        EffectAdapter adapter = new EffectAdapter(getApplicationContext(),
                                stickerSubItems);
                        itemGrid.setAdapter(adapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    // Builds sticker set 2 in the same way with category id 1.
                    for (int i = 0; i < CollageAssets.stickerThumbs2.length; i++) {
                        stickerItem = new EffectItem();
                        stickerItem.setCategoryId("1");
                        stickerItem.setAvailable(true);
                        stickerItem.setThumbnail(CollageAssets.stickerThumbs2[i]);
                        stickerItem.setImage(CollageAssets.stickerImages2[i]);
                        stickerSubItems.add(stickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        EffectAdapter adapter = new EffectAdapter(getApplicationContext(),
                                stickerSubItems);
                        itemGrid.setAdapter(adapter);
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Every existing sticker is unfocused before the new one is added.
                clearStickerFocus();
                StickerView s = new StickerView(getApplicationContext());
                // The new sticker fills the parent and is aligned to the top and bottom of the
                // sticker layer.
                RelativeLayout.LayoutParams by = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                by.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                by.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(s, by);
                // Decodes the tapped sticker's full-size drawable resource. Each tap adds a
                // separate sticker, so repeated taps stack copies.
                Bitmap img = BitmapFactory.decodeResource(getResources(), stickerSubItems.get(position).getImage());
                s.setWaterMark(img);
                stickerViews.add(s);
                // A deleted sticker removes itself from stickerViews, so focus clearing and hit
                // testing no longer include it.
                s.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onDelete(StickerView deletedSticker) {
                        if (stickerViews.contains(deletedSticker)) {
                            stickerViews.remove(deletedSticker);
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes every tracked sticker non-focusable. It is called before drawing the collage, before
     * adding a sticker, when switching panels and when the background is tapped.
     */
    private void clearStickerFocus() {
        for (StickerView s : stickerViews) {
            s.setFocusable(false);
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the same size. Wrapping it in a BitmapDrawable
     * and calling getBitmap returns that same bitmap. A view with zero width or height makes
     * createBitmap throw.
     */
    public Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        BitmapDrawable bd = new BitmapDrawable(getResources(), b);
        return bd.getBitmap();
    }

    /**
     * Loads a Google Mobile Ads interstitial, separate from the Facebook interstitialAd field, and
     * shows it as soon as it loads. onCreate schedules this call one second after the activity
     * starts.
     */
    public void showInterstitialAd() {
        final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getResources().getString(R.string.ad_interstial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdLoadListener(getApplicationContext()) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });

    }

    /**
     * Closing the color picker without a choice changes nothing.
     */
    @Override
    public void onDialogDismissed(int i) {
    }

    /**
     * The drawable is cleared first so that the chosen background color is visible behind
     * blurImage. The dialog id is ignored because this activity opens only one color picker.
     */
    @Override
    public void onColorSelected(int i, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        hasBlurBackground = true;
    }

    /**
     * Request code 1 ties this launch to the sticker branch of onActivityResult. The fade
     * animations replace the default transition.
     */
    public void openTextEditor() {
        Intent textFormatEvent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(textFormatEvent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Shows the long-press menu for slot index 0 to 3. The option position selects the action: 0
     * Edit, 1 Change, 2 Set as blur background, 3 Delete, 4 Rotate.
     */
    public void showImageOptionsDialog(final int index) {
        List<String> items = new ArrayList<>();
        items.add("Edit");
        items.add("Change");
        items.add("Set as blur background");
        items.add("Delete");
        items.add("Rotate");
        CharSequence[] option = items.toArray(new String[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");

        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        // Edit sends the slot's working file to FilterActivity under request code
                        // 11 + index (11 to 14). onActivityResult uses that code to write the
                        // edited file back into the same slot.
                        if (index == 0) {
                            Intent e = new Intent(getApplicationContext(), FilterActivity.class);
                            e.putExtra("image", imagePaths[0]);
                            startActivityForResult(e, 11);
                        } else if (index == 1) {
                            Intent e = new Intent(getApplicationContext(), FilterActivity.class);
                            e.putExtra("image", imagePaths[1]);
                            startActivityForResult(e, 12);
                        } else if (index == 2) {
                            Intent e = new Intent(getApplicationContext(), FilterActivity.class);
                            e.putExtra("image", imagePaths[2]);
                            startActivityForResult(e, 13);
                        } else if (index == 3) {
                            Intent e = new Intent(getApplicationContext(), FilterActivity.class);
                            e.putExtra("image", imagePaths[3]);
                            startActivityForResult(e, 14);
                        }
                        break;
                    }
                    // Change reopens the gallery with the slot's own request code, and
                    // saveImageCallback then overwrites that slot's working file.
                    case 1: {
                        if (index == 0) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryFunctionConfig, imageLoaderConfig)
                                    .setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode1, galleryOptions, saveImageCallback);
                        } else if (index == 1) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryFunctionConfig, imageLoaderConfig)
                                    .setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode2, galleryOptions, saveImageCallback);
                        } else if (index == 2) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryFunctionConfig, imageLoaderConfig)
                                    .setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode3, galleryOptions, saveImageCallback);
                        } else if (index == 3) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(),
                                    galleryFunctionConfig, imageLoaderConfig)
                                    .setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode4, galleryOptions, saveImageCallback);
                        }
                        break;
                    }
                    // Blurs the slot's current working file from disk into the background layer,
                    // so it reflects the latest pick or edit. NO_CACHE makes Picasso skip its
                    // memory cache and decode the file again.
                    case 2: {
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext()).load(new File(imagePaths[index]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        break;
                    }
                    // Delete only hides the slot and shows its placeholder again. The working file
                    // stays on disk, and a GONE view is not drawn into the saved collage.
                    case 3: {
                        if (index == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else if (index == 1) {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        } else if (index == 2) {
                            mainImage3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        } else if (index == 3) {
                            mainImage4.setVisibility(View.GONE);
                            selectImage4.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Rotate is the last case, so control leaves the switch without a break.
                    case 4: {
                        rotateImage(index);
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * On a finger down, finds every sticker whose content rectangle contains the touch and gives
     * it focus and the top of the stacking order. When stickers overlap, each match in turn clears
     * the others, so the last match in stickerViews order keeps focus. The event is always passed
     * on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            // Converts screen y into sticker layer y, assuming the layer is centred vertically.
            // For example, with a 1920 px screen and a 1080 px layer the offset is 960 - 540 =
            // 420, so a touch at y 1000 becomes 580. x is used as is.
            int y = ((int) ev.getY()) - (screenHeight / 2 - stickerLayout.getHeight() / 2);
            for (StickerView s : stickerViews) {
                if (s.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    s.setFocusable(true);
                    s.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles results by request code, and any result other than RESULT_OK is ignored. Code 1 adds
     * the text editor's bitmap as a sticker, code 10 loads an image URI into the background, and
     * codes 11 to 14 put FilterActivity output back into slots 1 to 4.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // The text editor returns its bitmap as a byte array under "Bitmap". If it
                    // cannot be decoded, no sticker is added, but the panels are still reset
                    // below.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (bitmap != null) {
                        StickerView s = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams by = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        by.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        by.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(s, by);
                        s.setWaterMark(bitmap);
                        stickerViews.add(s);
                        s.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onDelete(StickerView deletedSticker) {
                                if (stickerViews.contains(deletedSticker)) {
                                    stickerViews.remove(deletedSticker);
                                }
                            }
                        });
                    }
                    // Resets to no open panel: every unselect card is visible, the grid lists are
                    // cleared, and both grids and the back button are hidden.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    mainSubItems.clear();
                    mainCategoryItems.clear();
                    overlaySubItems.clear();
                    overlayCategoryItems.clear();
                    stickerSubItems.clear();
                    stickerCategoryItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            }
            /********Blur effect********/
            if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // The "ImageUri" extra is parsed as a URI and loaded straight into the
                    // background layer.
                    Uri blurImageUri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(blurImageUri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    // The edited file's path is taken from the returned "ImageUri".
                    Uri photoUri = Uri.parse(data.getStringExtra("ImageUri"));
                    String uriString = photoUri.getPath();
                    File sourceLocation = new File(uriString);
                    String path = imagePaths[0];
                    File targetLocation = new File(path);
                    try {
                        // Passes the edited file and slot 1's working file to
                        // cn.finalteam.a.b.a_2.a. An IOException is printed, and slot 1 is still
                        // reloaded from imagePaths[0].
                        cn.finalteam.a.b.a_2.a(sourceLocation, targetLocation);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage1.setImage(ImageSource.uri(imagePaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {
                    // Slot 2 repeats the slot 1 steps, using imagePaths[1] and mainImage2.
                    Uri photoUri = Uri.parse(data.getStringExtra("ImageUri"));
                    String uriString = photoUri.getPath();
                    File sourceLocation = new File(uriString);
                    String path = imagePaths[1];
                    File targetLocation = new File(path);
                    try {
                        cn.finalteam.a.b.a_2.a(sourceLocation, targetLocation);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage2.setImage(ImageSource.uri(imagePaths[1]));
                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    // Slot 3 repeats the slot 1 steps, using imagePaths[2] and mainImage3.
                    Uri photoUri = Uri.parse(data.getStringExtra("ImageUri"));
                    String uriString = photoUri.getPath();
                    File sourceLocation = new File(uriString);
                    String path = imagePaths[2];
                    File targetLocation = new File(path);
                    try {
                        cn.finalteam.a.b.a_2.a(sourceLocation, targetLocation);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage3.setImage(ImageSource.uri(imagePaths[2]));
                }
            } else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    // Slot 4 repeats the slot 1 steps, using imagePaths[3] and mainImage4.
                    Uri photoUri = Uri.parse(data.getStringExtra("ImageUri"));
                    String uriString = photoUri.getPath();
                    File sourceLocation = new File(uriString);
                    String path = imagePaths[3];
                    File targetLocation = new File(path);
                    try {
                        cn.finalteam.a.b.a_2.a(sourceLocation, targetLocation);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage4.setImage(ImageSource.uri(imagePaths[3]));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens a warning dialog instead of leaving at once. "Save" writes the collage the
        // same way saveCollage does and then turns the dialog into a share prompt, while "Exit"
        // finishes without saving.
        if (!isShowingExitDialog) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                            clearStickerFocus();
                            Bitmap saveImg = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            FileOutputStream out = null;
                            final String randomImageName = Environment.getExternalStorageDirectory() + "/" + "PIPCollage" +
                                    "/" + df.format(date) + ".jpeg";
                            new File(randomImageName).getParentFile().mkdirs();
                            try {
                                // Unlike saveCollage, an unopenable file here shows "Image not
                                // saved" and keeps the dialog open.
                                out = new FileOutputStream(randomImageName);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            saveImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File outFile = new File(randomImageName);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(outFile));
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + outFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog is reused as a success prompt: "Share" opens
                            // ShareActivitySingle with the saved path, and "Not now" only
                            // finishes. Both show the Facebook interstitial if it has loaded.
                            sweetAlertDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sweetAlertDialog.cancel();
                                            Intent in = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            in.putExtra("ImagePath", randomImageName);
                                            startActivity(in);
                                            finish();
                                            if (interstitialAd.isAdLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            finish();
                                            if (interstitialAd.isAdLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, which is why the window setup
        // precedes setContentView.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A missing "Position" extra picks the first layout. A value outside 0 to 7 throws from
        // the array lookup.
        int selectedTheme = getIntent().getIntExtra("Position", 0);
        setContentView(frameLayoutIds[selectedTheme]);
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Photo Collage");

        // bindViews must run before setClickListeners and the listeners below, since they all use
        // the bound fields.
        bindViews();
        setClickListeners();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdLayout.addView(bannerAd);
        // The task started below reads incomingPaths on its background thread, so it must be
        // assigned before execute.
        incomingPaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurLayer.setImageResource(CollageAssets.defaultBackground);

        // The full display height in pixels, used for the sticker hit-test offset.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;

        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // The task's view arrays are filled when it is constructed here, after bindViews, so they
        // hold the bound slot views. The request codes are set after it starts, which is fine
        // because they are read only from later gallery picks.
        new LoadImagesTask().execute();
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;
        requestCode4 = 4000;
        selectedItems = new ArrayList<PhotoInfo>();
        selectedItems.clear();

        // No panel is open at start: every select card is hidden.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Built once and passed to every CoreConfig.Builder that opens the gallery.
        imageLoaderConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent).d(R.color.transpent).b(R.color.transpent)
                .a(R.color.white).g(R.color.transpent).c(Color.BLACK)
                .build();
        galleryFunctionConfig = new GalleryImageLoader();
        blurEffect = new PickerOptions(false, true);
        galleryOptions = new FunctionConfig.Builder()
                .d(true).a(true).b(true).c(true).h(true).f(false).e(false).g(false)
                .build();

        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        unselectCard4Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Each placeholder opens the gallery with its slot's request code, and saveImageCallback
        // fills that slot.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(),
                        galleryFunctionConfig, imageLoaderConfig)
                        .setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode1, galleryOptions, saveImageCallback);
            }
        });
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(),
                        galleryFunctionConfig, imageLoaderConfig)
                        .setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode2, galleryOptions, saveImageCallback);
            }
        });
        selectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(),
                        galleryFunctionConfig, imageLoaderConfig)
                        .setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode3, galleryOptions, saveImageCallback);
            }
        });
        selectImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(),
                        galleryFunctionConfig, imageLoaderConfig)
                        .setFunctionConfig(galleryOptions).setPauseOnScrollListener(new PickerOptions(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode4, galleryOptions, saveImageCallback);
            }
        });

        // One long-press detector per slot, each bound to a fixed index, opens the options dialog
        // for the pressed slot.
        final GestureDetector mainGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(0);
            }
        });
        final GestureDetector subDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(1);
            }
        });
        final GestureDetector subDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(2);
            }
        });
        final GestureDetector subDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptionsDialog(3);
            }
        });

        // Each slot forwards its touches to its own detector so that a long press is recognised.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mainGestureDetector.onTouchEvent(event);
            }
        });
        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return subDetector1.onTouchEvent(event);
            }
        });
        mainImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return subDetector2.onTouchEvent(event);
            }
        });
        mainImage4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return subDetector3.onTouchEvent(event);
            }
        });


        // Replaces the back button listener set in setClickListeners with the same behaviour.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showMainCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });
        // Starts the Google interstitial load one second after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        }, 1000);
    }

    /**
     * Shows a spinning gear overlay, passes each incoming path and its slot's working file to
     * cn.finalteam.a.b.a_2.a off the UI thread, then loads the working files into the slots on the
     * UI thread. Slots beyond the number of incoming paths keep their placeholders.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the UI thread when the task is constructed, so the task must be created after
         * bindViews.
         */
        SubsamplingScaleImageView[] sourceViews = {mainImage1, mainImage2, mainImage3, mainImage4};
        ImageView[] selectViews = {selectImage1, selectImage2, selectImage3, selectImage4};

        @Override
        protected Void doInBackground(Void... arg0) {

            for (int i = 0; i < incomingPaths.length; i++) {
                String sourcePath = incomingPaths[i];
                File sourceLocation = new File(sourcePath);

                String targetPath = imagePaths[i];
                File targetLocation = new File(targetPath);
                try {
                    // A failure here is only printed, and onPostExecute still loads whatever file
                    // imagePaths[i] holds.
                    cn.finalteam.a.b.a_2.a(sourceLocation, targetLocation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay and the counter-rotating gears stay until onImageLoaded clears their
            // animations and hides the overlay.
            processLayout.setVisibility(View.VISIBLE);
            final Animation rotateClockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            final Animation rotateAnticlockwiseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);

            bigGear.startAnimation(rotateClockwiseAnim);
            smallGear.startAnimation(rotateAnticlockwiseAnim);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Walks all four slots, but only the first incomingPaths.length slots get an image.
            for (int i = 0; i < selectViews.length; i++) {
                if (i < incomingPaths.length) {
                    sourceViews[i].setImage(ImageSource.uri(imagePaths[i]));
                    sourceViews[i].setVisibility(View.VISIBLE);
                    selectViews[i].setVisibility(View.GONE);
                    // Only the last filled slot gets the image listener. Its onImageLoaded() callback is the
                    // only place that hides processLayout and starts both ad loads. With an empty
                    // "Path" array no listener is set and the progress layout stays visible.
                    if (i == incomingPaths.length - 1) {
                        sourceViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoaded() {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                bannerAd.loadAd();
                                loadInterstitialAd();
                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                // A load error is handled as a success, so the gear overlay is
                                // still removed and the ads still load.
                                onImageLoaded();
                            }

                            @Override
                            public void onTileLoadError(Exception e) {

                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the save menu, whose save item runs saveCollage.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false after handling the save item. Other items are passed to the superclass.
        boolean whas = false;
        // handle item selection
        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();
                break;
            default:
                whas = super.onOptionsItemSelected(item);
        }
        return whas;
    }


    @Override
    protected void onPause() {
        // Leaving the screen closes any open panel and empties the grid lists, so panels start
        // closed after the gallery, filter or text editor return.
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        mainSubItems.clear();
        mainCategoryItems.clear();
        overlaySubItems.clear();
        overlayCategoryItems.clear();
        stickerSubItems.clear();
        stickerCategoryItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Applies the same reset on every resume, so the screen always comes back with no panel
        // open, whatever state it was in before.
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        mainSubItems.clear();
        mainCategoryItems.clear();
        overlaySubItems.clear();
        overlayCategoryItems.clear();
        stickerSubItems.clear();
        stickerCategoryItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

}
