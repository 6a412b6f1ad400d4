/*
 * Builds a three-photo collage screen: onCreate inflates one of eight layouts chosen by the
 * "Position" extra, then LoadImagesTask stages the "Path" images into three fixed temp files and
 * shows them in three zoomable slots. Long-pressing a slot opens a menu that edits it through
 * FilterActivity, replaces it through the GalleryFinal picker, deletes or rotates it, or, in most
 * layouts, blurs it into the background. Four card pairs switch a category grid and an item grid
 * between background, overlay and sticker sets, or open the text editor, whose result becomes a
 * sticker. The temp file paths, the stickerViews list and the card visibility pairs are the state
 * these handlers share. Saving renders fullImageLayout to a JPEG, asks the media scanner to index
 * it and hands the path to ShareActivitySingle.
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
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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

import com.garreza.photo.editor.AdLoadListener;
import com.garreza.photo.editor.R;
import com.garreza.photo.editor.ShareActivitySingle;
import com.garreza.photo.editor.TextFormatActivity;
import com.garreza.photo.editor.edit.FilterActivity;
import com.garreza.photo.editor.gallery.GalleryImageLoader;
import com.garreza.photo.editor.gallery.PickerOptions;
import com.garreza.photo.editor.adapter.CategoryAdapter;
import com.garreza.photo.editor.adapter.CategoryItem;
import com.garreza.photo.editor.adapter.CollageAssets;
import com.garreza.photo.editor.adapter.EffectAdapter;
import com.garreza.photo.editor.adapter.EffectItem;
import com.garreza.photo.editor.sticker.StickerView;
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
 * Implements ColorPickerDialogListener so that the colour dialog opened from the background
 * category grid reports its choice back to onColorSelected.
 */
public class ThreeCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * These views are static, so callbacks and LoadImagesTask reach them through the class name;
     * initViews reassigns them on every onCreate, so they point at the views of the most recently
     * created instance.
     */
    private static ImageView selectImageView1, selectImageView2, selectImageView3, blurImageView, overlayImageView, backButton;
    /**
     * Request code passed to openGallerySingle when a background photo is picked; blurPickCallback
     * acts on a result only when it carries this code.
     */
    private static int blurRequestCode = 150;
    /**
     * Source paths from the "Path" extra; entry i is staged into tempImagePaths[i] and shown in
     * slot i, so at most three entries fit the three temp paths.
     */
    String[] imagePaths;
    /**
     * Rebuilt from pickerImageLoader, themeConfig and galleryFeatures before each picker open and
     * passed to GalleryFinal.init.
     */
    CoreConfig gallerySession;
    ImageLoader pickerImageLoader;
    PickerOptions editorOptions;
    ThemeConfig themeConfig;
    FunctionConfig galleryFeatures;
    ImageView bigGear;
    ImageView smallGear;
    LinearLayout bannerAdLayout;
    RelativeLayout processLayout;
    RelativeLayout fullImageLayout;
    Animation stickerAnimation;
    Animation fullScreenAnimation;
    Animation backgroundAnimation;
    Animation overlayAnimation;
    /**
     * Display height in pixels, used by dispatchTouchEvent to shift touches into the sticker
     * layout's coordinates.
     */
    int screenHeight;
    RelativeLayout backgroundLayout;
    ImageView backgroundBlurLayer;
    /**
     * One pair per tool (1 background, 2 overlay, 3 stickers, 4 text): the click handlers swap
     * each pair, and a visible cardSelectN is how backButton and the other handlers tell which
     * tool is active.
     */
    LinearLayout cardSelect1, cardSelect2, cardSelect3, cardSelect4, cardUnselect1,
            cardUnselect2, cardUnselect3, cardUnselect4;
    ImageView stickerNoTextView, stickerWithTextView, backgroundNoTextView, backgroundWithTextView,
            overlayNoTextView, overlayWithTextView;

    FrameLayout stickerLayout, textLayout;
    /**
     * Slot views for positions 0, 1 and 2; the same index is used for tempImagePaths, the request
     * codes and the long-press menus.
     */
    SubsamplingScaleImageView mainImageView1, mainImageView2, mainImageView3;
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    private List<PhotoInfo> selectedPhotos;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    CategoryItem frameItem, blurItem, stickerItem;
    EffectItem frameOption, overlayOption, stickerOption;
    TextView idText;
    /**
     * Chooses the long-press menu: true selects showSelectedImageMenu, which has the blur option;
     * onCreate sets false only for layout position 0.
     */
    Boolean useFullMenu;
    Toolbar toolbar;
    /**
     * Indexed directly by the "Position" extra in onCreate, so valid positions are 0 to 7; any
     * other value throws ArrayIndexOutOfBoundsException before anything is shown.
     */
    public Integer[] frameLayouts = { R.layout.three_collage_frame1, R.layout.three_collage_frame2, R.layout.three_collage_frame3,
                                      R.layout.three_collage_frame4, R.layout.three_collage_frame5, R.layout.three_collage_frame6,
                                      R.layout.three_collage_frame7, R.layout.three_collage_frame8};
    /**
     * Set to 1000, 2000 and 3000 in onCreate; photoSaveCallback compares the picker's request code
     * against them to decide which slot receives the picked photo.
     */
    Integer requestCodeOne, requestCodeTwo, requestCodeThree;

    /**
     * Last colour chosen in the colour dialog; onColorSelected writes it and colorChanged
     * together.
     */
    int selectedColor = 0;

    /**
     * True after a solid colour was applied to the background; blurPickCallback sets it back to
     * false when a photo replaces the colour.
     */
    Boolean colorChanged = false;
    /**
     * onBackPressed shows the save-or-exit dialog only while this is false; when it is true the
     * back key does nothing, since super.onBackPressed is never called.
     */
    Boolean isSaved = false;
    /**
     * Backing lists for the category and item grids; each itemGrid click listener reads its list
     * by the clicked position, so the list must hold the same items as the adapter currently on
     * itemGrid.
     */
    private ArrayList<CategoryItem> frameItems = new ArrayList();
    private ArrayList<EffectItem> frameOptions = new ArrayList();
    private ArrayList<CategoryItem> blurItems = new ArrayList();
    private ArrayList<EffectItem> blurOptions = new ArrayList();
    private ArrayList<CategoryItem> stickerItems = new ArrayList();
    private ArrayList<EffectItem> stickerOptions = new ArrayList();
    /**
     * Fixed working files for the three slots inside a hidden folder on external storage; every
     * edit, replacement or blur of a slot reads or rewrites its file here, and the slot then
     * reloads from the same path.
     */
    String[] tempImagePaths = new String[]{Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg", Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg", Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg"};

    /**
     * Stickers currently on the canvas, in creation order; dispatchTouchEvent hit-tests them and
     * clearStickerFocus unfocuses them, and the delete listener removes entries.
     */
    List<StickerView> stickerViews = new ArrayList();

    /**
     * Receives picker results for replacing a slot photo: the picked file is decoded, re-encoded
     * as JPEG into that slot's temp file, and the slot view is reloaded from the temp path.
     */
    private GalleryFinal.OnHanlderResultCallback photoSaveCallback = new GalleryFinal.OnHanlderResultCallback() {

        // A failed pick only shows the library's message; the slot keeps its current image.
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(ThreeCollageFrame.this.getApplicationContext(), errorMsg, 0).show();
        }

        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
            FileOutputStream out = null;
            // Keeps only the latest pick; the first photo of the returned list is the one used,
            // since the picker is opened in single mode.
            ThreeCollageFrame.this.selectedPhotos.clear();
            ThreeCollageFrame.this.selectedPhotos.addAll(photoList);
            String mPath = ThreeCollageFrame.this.selectedPhotos.get(0).getPhotoPath();
            // Each request code maps to one slot and one temp file name: requestCodeOne to IMG1
            // and slot 0, requestCodeTwo to IMG2 and slot 1, requestCodeThree to IMG3 and slot 2.
            if (requestCode == ThreeCollageFrame.this.requestCodeOne) {
                if (photoList != null) {
                    // decodeFile returns null for a file it cannot decode; then a toast is shown
                    // and the slot and its temp file are left as they were.
                    Bitmap bitmap = BitmapFactory.decodeFile(mPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String dirPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dirFile = new File(dirPath);
                    // mkdir creates only the last folder level, which is enough here because the
                    // parent is the external storage root.
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File imageFile = new File(dirPath + File.separator + "IMG1.jpeg");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imageFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Quality 100 keeps the re-encoded copy as close to the decoded pixels as JPEG
                    // allows; the old contents of IMG1 are replaced.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Swaps the placeholder for the slot view, which covers both a slot that was
                    // empty and one that already held a photo.
                    ThreeCollageFrame.selectImageView1.setVisibility(View.GONE);
                    ThreeCollageFrame.this.mainImageView1.setVisibility(View.VISIBLE);
                    // Clears the view's previous image state before loading, so the slot shows the
                    // rewritten file even though its path has not changed.
                    ThreeCollageFrame.this.mainImageView1.recycle();
                    ThreeCollageFrame.this.mainImageView1.setImage(ImageSource.uri(ThreeCollageFrame.this.tempImagePaths[0]));
                }
            } else if (requestCode == ThreeCollageFrame.this.requestCodeTwo) {
                if (photoList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String dirPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File imageFile = new File(dirPath + File.separator + "IMG2.jpeg");
                    try {
                        out = new FileOutputStream(imageFile);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    ThreeCollageFrame.selectImageView2.setVisibility(View.GONE);
                    ThreeCollageFrame.this.mainImageView2.setVisibility(View.VISIBLE);
                    ThreeCollageFrame.this.mainImageView2.recycle();
                    ThreeCollageFrame.this.mainImageView2.setImage(ImageSource.uri(ThreeCollageFrame.this.tempImagePaths[1]));
                }
            } else if (requestCode == ThreeCollageFrame.this.requestCodeThree && photoList != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(mPath);
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                String dirPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File dirFile = new File(dirPath);
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                File imageFile = new File(dirPath + File.separator + "IMG3.jpeg");
                try {
                    out = new FileOutputStream(imageFile);
                } catch (FileNotFoundException e4) {
                    e4.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
                ThreeCollageFrame.selectImageView3.setVisibility(View.GONE);
                ThreeCollageFrame.this.mainImageView3.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.mainImageView3.recycle();
                ThreeCollageFrame.this.mainImageView3.setImage(ImageSource.uri(ThreeCollageFrame.this.tempImagePaths[2]));
            }
        }
    };

    /**
     * Receives the photo picked for the background: Picasso loads it into blurImageView without
     * reading or writing its memory cache, so a file at a reused path is read from disk again.
     */
    private GalleryFinal.OnHanlderResultCallback blurPickCallback = new GalleryFinal.OnHanlderResultCallback() {

        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(ThreeCollageFrame.this.getApplicationContext(), errorMsg, 0).show();
        }

        // The list is replaced before the code check, so selectedPhotos always holds the latest
        // pick from either callback.
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
            ThreeCollageFrame.this.selectedPhotos.clear();
            ThreeCollageFrame.this.selectedPhotos.addAll(photoList);
            String imagePath = ThreeCollageFrame.this.selectedPhotos.get(0).getPhotoPath();
            if (requestCode == ThreeCollageFrame.blurRequestCode && photoList != null) {
                Picasso.with(ThreeCollageFrame.this.getApplicationContext()).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(ThreeCollageFrame.blurImageView);
                // A photo now covers the background, so the solid-colour flag is reset.
                ThreeCollageFrame.this.colorChanged = false;
            }
        }
    };

    // Copies the passed images into the temp folder, then shows them in the frame slots.
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task object is constructed, so the task must be created after initViews
         * has assigned the slot views; onCreate follows that order.
         */
        SubsamplingScaleImageView[] mainViews = new SubsamplingScaleImageView[]{ThreeCollageFrame.this.mainImageView1, ThreeCollageFrame.this.mainImageView2, ThreeCollageFrame.this.mainImageView3};
        ImageView[] selectViews = new ImageView[]{ThreeCollageFrame.selectImageView1, ThreeCollageFrame.selectImageView2, ThreeCollageFrame.selectImageView3};

        /**
         * Runs off the UI thread; for each passed path it hands the source file and the slot's
         * temp file to a_2.a, and an IOException is printed and the loop moves on to the next
         * image.
         */
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < ThreeCollageFrame.this.imagePaths.length; i++) {
                String str = ThreeCollageFrame.this.imagePaths[i];
                File src = new File(str);
                String temp = ThreeCollageFrame.this.tempImagePaths[i];
                File temp_src = new File(temp);
                try {
                    cn.finalteam.a.b.a_2.a(src, temp_src);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after the background work. Slots with an index below
         * imagePaths.length show their temp file and hide their placeholder; the rest keep the
         * placeholder. With two paths, slots 0 and 1 load, slot 2 stays empty, and the listener
         * goes on slot 1.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            for (int i = 0; i < this.selectViews.length; i++) {
                if (i < ThreeCollageFrame.this.imagePaths.length) {
                    this.mainViews[i].setImage(ImageSource.uri(ThreeCollageFrame.this.tempImagePaths[i]));
                    this.mainViews[i].setVisibility(View.VISIBLE);
                    this.selectViews[i].setVisibility(View.GONE);
                    // Only the last loaded slot gets the listener, so the progress overlay stays
                    // up until that slot has decoded; with an empty path array no listener is
                    // attached and the overlay stays visible.
                    if (i == ThreeCollageFrame.this.imagePaths.length - 1) {
                        this.mainViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            public void onReady() {
                            }

                            // Stops the gear animations started in onPreExecute, hides the overlay
                            // and starts loading both ads.
                            public void onImageLoaded() {
                                ThreeCollageFrame.this.bigGear.clearAnimation();
                                ThreeCollageFrame.this.smallGear.clearAnimation();
                                ThreeCollageFrame.this.processLayout.setVisibility(View.GONE);
                                ThreeCollageFrame.this.bannerAd.loadAd();
                                ThreeCollageFrame.this.loadInterstitialAd();
                            }

                            public void onPreviewLoadError(Exception e) {
                            }

                            // A failed load is treated like a finished one, so the progress
                            // overlay is still dismissed.
                            public void onImageLoadError(Exception e) {
                                onImageLoaded();
                            }

                            public void onTileLoadError(Exception e) {
                            }
                        });
                    }
                }
            }
        }

        /**
         * Shows the progress overlay and spins the two gear images in opposite directions until
         * onImageLoaded clears them.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            ThreeCollageFrame.this.processLayout.setVisibility(View.VISIBLE);
            Animation bigAnim = AnimationUtils.loadAnimation(ThreeCollageFrame.this.getApplicationContext(), R.anim.rotate_clockwise);
            Animation smallAnim = AnimationUtils.loadAnimation(ThreeCollageFrame.this.getApplicationContext(), R.anim.rotate_anticlockwise);
            ThreeCollageFrame.this.bigGear.startAnimation(bigAnim);
            ThreeCollageFrame.this.smallGear.startAnimation(smallAnim);
        }
    }

    /**
     * imagePosition must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    private void rotateImage(int imagePosition) {
        SubsamplingScaleImageView[] m = {this.mainImageView1, this.mainImageView2, this.mainImageView3};
        // Each call adds a quarter turn and wraps at 360: 0 becomes 90, then 180, 270, and 270 +
        // 90 = 360 % 360 = 0.
        m[imagePosition].setOrientation((m[imagePosition].getOrientation() + 90) % 360);
    }

    /**
     * Must run after setContentView, because findViewById only searches the inflated layout; each
     * of the eight frame layouts has to provide these ids, or the fields stay null and later calls
     * on them throw.
     */
    private void initViews() {
        this.mainImageView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        this.mainImageView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        this.mainImageView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        blurImageView = (ImageView) findViewById(R.id.img_blur);
        selectImageView1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImageView2 = (ImageView) findViewById(R.id.img_main_select2);
        selectImageView3 = (ImageView) findViewById(R.id.img_main_select3);
        overlayImageView = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardSelect3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);
        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        this.backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        this.backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        this.processLayout = (RelativeLayout) findViewById(R.id.processLout);
        this.bigGear = (ImageView) findViewById(R.id.bigGear);
        this.smallGear = (ImageView) findViewById(R.id.smallGear);
        this.bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
        stickerNoTextView = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerWithTextView = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundNoTextView = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundWithTextView = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayNoTextView = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayWithTextView = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Wires the back button and the eight cards. Tapping an active tool's select card collapses
     * that tool; tapping an unselect card activates its tool, deactivates the others, refills
     * categoryGrid and unfocuses stickers; the fourth card opens the text editor.
     */
    private void setupListeners() {
        backButton.setOnClickListener(new OnClickListener() {

            // Returns from the item grid to the category grid of whichever tool is active; calling
            // showFrameOptions and the others rebuilds the category list and resets both grid
            // click listeners.
            public void onClick(View v) {
                if (ThreeCollageFrame.this.cardSelect1.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                    ThreeCollageFrame.backButton.setVisibility(View.GONE);
                    ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                    ThreeCollageFrame.this.showFrameOptions();
                } else if (ThreeCollageFrame.this.cardSelect2.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                    ThreeCollageFrame.backButton.setVisibility(View.GONE);
                    ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                    ThreeCollageFrame.this.showOverlayOptions();
                } else if (ThreeCollageFrame.this.cardSelect3.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                    ThreeCollageFrame.backButton.setVisibility(View.GONE);
                    ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                    ThreeCollageFrame.this.showStickerOptions();
                }
            }
        });
        // Tapping the active background card collapses the tool: every card goes back to its
        // unselect state and both grids and the back button are hidden.
        this.cardSelect1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ThreeCollageFrame.this.backgroundNoTextView.startAnimation(ThreeCollageFrame.this.backgroundAnimation);
                ThreeCollageFrame.this.cardSelect1.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardUnselect1.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect2.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect3.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect4.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                ThreeCollageFrame.backButton.setVisibility(View.GONE);
                ThreeCollageFrame.this.categoryGrid.setVisibility(View.GONE);
            }
        });
        this.cardSelect2.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ThreeCollageFrame.this.overlayNoTextView.startAnimation(ThreeCollageFrame.this.overlayAnimation);
                ThreeCollageFrame.this.cardSelect2.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardUnselect2.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect2.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect3.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect4.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                ThreeCollageFrame.backButton.setVisibility(View.GONE);
                ThreeCollageFrame.this.categoryGrid.setVisibility(View.GONE);
            }
        });
        this.cardSelect3.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ThreeCollageFrame.this.stickerNoTextView.startAnimation(ThreeCollageFrame.this.stickerAnimation);
                ThreeCollageFrame.this.cardSelect3.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardUnselect3.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect2.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect3.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect4.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                ThreeCollageFrame.backButton.setVisibility(View.GONE);
                ThreeCollageFrame.this.categoryGrid.setVisibility(View.GONE);
            }
        });
        // Activates the background tool. The visibility checks on cardSelect2 and cardSelect3 run
        // before those cards are hidden further down, so only a tool that was active plays its
        // deactivation animation.
        this.cardUnselect1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (ThreeCollageFrame.this.cardSelect2.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.overlayNoTextView.startAnimation(ThreeCollageFrame.this.overlayAnimation);
                }
                if (ThreeCollageFrame.this.cardSelect3.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.stickerNoTextView.startAnimation(ThreeCollageFrame.this.stickerAnimation);
                }
                ThreeCollageFrame.this.backgroundWithTextView.startAnimation(ThreeCollageFrame.this.backgroundAnimation);
                ThreeCollageFrame.this.cardUnselect1.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardSelect1.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                ThreeCollageFrame.backButton.setVisibility(View.GONE);
                ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                // Fills categoryGrid with the background categories and points itemGrid's listener
                // at frameOptions.
                ThreeCollageFrame.this.showFrameOptions();
                ThreeCollageFrame.this.cardUnselect2.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect3.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect4.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardSelect2.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardSelect3.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardSelect4.setVisibility(View.GONE);
                // Unfocuses every sticker so that picking a tool does not leave one selected.
                ThreeCollageFrame.this.clearStickerFocus();
            }
        });
        // Activates the overlay tool with the same steps as the background card: animate whichever
        // tool was active, swap this pair, reset the other pairs and load the overlay categories.
        this.cardUnselect2.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ThreeCollageFrame.this.overlayNoTextView.startAnimation(ThreeCollageFrame.this.overlayAnimation);
                if (ThreeCollageFrame.this.cardSelect1.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.backgroundNoTextView.startAnimation(ThreeCollageFrame.this.backgroundAnimation);
                }
                if (ThreeCollageFrame.this.cardSelect3.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.stickerNoTextView.startAnimation(ThreeCollageFrame.this.stickerAnimation);
                }
                ThreeCollageFrame.this.overlayWithTextView.startAnimation(ThreeCollageFrame.this.overlayAnimation);
                ThreeCollageFrame.this.cardUnselect2.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardSelect2.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                ThreeCollageFrame.backButton.setVisibility(View.GONE);
                ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.showOverlayOptions();
                ThreeCollageFrame.this.cardUnselect1.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect3.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect4.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardSelect1.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardSelect3.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardSelect4.setVisibility(View.GONE);
                ThreeCollageFrame.this.clearStickerFocus();
            }
        });
        // Activates the sticker tool with the same steps, loading the sticker categories and
        // leaving the other tools in their unselect state.
        this.cardUnselect3.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ThreeCollageFrame.this.stickerWithTextView.startAnimation(ThreeCollageFrame.this.stickerAnimation);
                if (ThreeCollageFrame.this.cardSelect1.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.backgroundNoTextView.startAnimation(ThreeCollageFrame.this.backgroundAnimation);
                }
                if (ThreeCollageFrame.this.cardSelect2.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.overlayNoTextView.startAnimation(ThreeCollageFrame.this.overlayAnimation);
                }
                ThreeCollageFrame.this.cardUnselect3.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardSelect3.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                ThreeCollageFrame.backButton.setVisibility(View.GONE);
                ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.showStickerOptions();
                ThreeCollageFrame.this.cardUnselect2.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect1.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardUnselect4.setVisibility(View.VISIBLE);
                ThreeCollageFrame.this.cardSelect2.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardSelect1.setVisibility(View.GONE);
                ThreeCollageFrame.this.cardSelect4.setVisibility(View.GONE);
                ThreeCollageFrame.this.clearStickerFocus();
            }
        });
        // The text card does its work only once its animation ends: it resets the other three
        // cards, opens TextFormatActivity and unfocuses stickers.
        this.cardUnselect4.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ThreeCollageFrame.this.cardUnselect4.startAnimation(ThreeCollageFrame.this.fullScreenAnimation);
                // setAnimationListener replaces any earlier listener, so repeated taps leave a
                // single listener on the shared animation.
                ThreeCollageFrame.this.fullScreenAnimation.setAnimationListener(new AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // The item grid is hidden only when both grids are visible at once; the
                        // cards are then reset regardless.
                        if (ThreeCollageFrame.this.itemGrid.getVisibility() == View.VISIBLE) {
                            if (ThreeCollageFrame.this.categoryGrid.getVisibility() == View.VISIBLE) {
                                ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                                ThreeCollageFrame.backButton.setVisibility(View.GONE);
                                ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                            }
                        }
                        ThreeCollageFrame.this.cardUnselect2.setVisibility(View.VISIBLE);
                        ThreeCollageFrame.this.cardUnselect3.setVisibility(View.VISIBLE);
                        ThreeCollageFrame.this.cardUnselect1.setVisibility(View.VISIBLE);
                        ThreeCollageFrame.this.cardSelect2.setVisibility(View.GONE);
                        ThreeCollageFrame.this.cardSelect3.setVisibility(View.GONE);
                        ThreeCollageFrame.this.cardSelect1.setVisibility(View.GONE);
                        ThreeCollageFrame.this.openTextEditor();
                        ThreeCollageFrame.this.clearStickerFocus();
                    }
                });
            }
        });
    }

    /**
     * Called from LoadImagesTask once the last slot has loaded; the save and back-dialog paths
     * show this ad only if isAdLoaded reports true by then.
     */
    private void loadInterstitialAd() {
        this.interstitialAd.loadAd();
    }

    /**
     * Writes the whole collage layout to /PIPCollage/<timestamp>.jpeg. The folder is made when it
     * is missing; if the stream still cannot be opened, the exception is only logged, so
     * nothing is saved and the activity stays open. Two saves within the same second share a name,
     * and the second overwrites the first.
     */
    private void saveImage() {
        // Unfocuses every sticker before the capture, so the saved bitmap shows all stickers in
        // their unfocused state.
        clearStickerFocus();
        try {
            // Renders the whole collage container, including backgrounds, overlay and stickers, at
            // its on-screen pixel size.
            Bitmap bm = getViewBitmap(this.fullImageLayout);
            Date d = new Date();
            // The name follows the pattern year-month-day_hour-minute-second, so its resolution is
            // one second.
            String s = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(d);
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + s + ".jpeg";
            // mkdirs creates every missing level of the PIPCollage folder; its result is not
            // checked, and a failure surfaces as the FileNotFoundException below.
            new File(path).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(path);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            File file = new File(path);
            // Asks the media scanner to index the new file so gallery apps can list it.
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.fromFile(file));
            sendBroadcast(mediaScanIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent.putExtra("ImagePath", path);
            // ShareActivitySingle receives the saved file's absolute path under the "ImagePath"
            // extra.
            startActivity(intent);
            // The activity is finished before the interstitial is shown, so closing the ad returns
            // to the share screen.
            finish();
            if (this.interstitialAd.isAdLoaded()) {
                this.interstitialAd.show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds one category per backgroundCategoryIcons entry, with the index as its string id.
     * Position 0 opens the gallery picker for a background photo, position 1 opens the colour
     * dialog, positions 2 and 3 fill itemGrid with the first or second background set, and any
     * other position only empties frameOptions.
     */
    private void showFrameOptions() {
        this.frameItems.clear();
        this.frameOptions.clear();
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            this.frameItem = new CategoryItem();
            this.frameItem.setIcon(CollageAssets.backgroundCategoryIcons[i]);
            this.frameItem.setAvailable(Boolean.valueOf(true));
            this.frameItem.setId(i + "");
            this.frameItems.add(this.frameItem);
        }
        // A fresh adapter is created on each call, so categoryGrid always reflects the list just
        // rebuilt.
        this.categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), this.frameItems));
        this.categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                ThreeCollageFrame.this.idText = (TextView) view.findViewById(R.id.IDText);
                ThreeCollageFrame.this.frameOptions.clear();
                if (position == 0) {
                    // GalleryFinal.init is a static call, so the session is rebuilt and passed to
                    // it before every open; the result arrives in blurPickCallback with
                    // blurRequestCode.
                    ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                    GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                    GalleryFinal.openGallerySingle(ThreeCollageFrame.blurRequestCode, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.blurPickCallback);
                } else if (position == 1) {
                    // Dialog id 0 with black as the starting colour; the chosen colour comes back
                    // through onColorSelected and a dismissal through onDialogDismissed.
                    ColorPickerDialogFragment df = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    df.setStyle(0, R.style.Theme_AppCompat_Light_Dialog);
                    df.show(ThreeCollageFrame.this.getFragmentManager(), "d");
                    Log.e("1", "1");
                } else if (position == 2) {
                    // Thumbnails and full images are read by the same index j, so
                    // backgroundThumbs1 and backgroundImages1 must have matching lengths and
                    // order; category id "0" marks the first set and "1" the second.
                    for (int j = 0; j < CollageAssets.backgroundThumbs1.length; j++) {
                        ThreeCollageFrame.this.frameOption = new EffectItem();
                        ThreeCollageFrame.this.frameOption.setCategoryId("0");
                        ThreeCollageFrame.this.frameOption.setAvailable(Boolean.valueOf(true));
                        ThreeCollageFrame.this.frameOption.setThumbnail(CollageAssets.backgroundThumbs1[j]);
                        ThreeCollageFrame.this.frameOption.setImage(CollageAssets.backgroundImages1[j]);
                        ThreeCollageFrame.this.frameOptions.add(ThreeCollageFrame.this.frameOption);
                    }
                    ThreeCollageFrame.this.categoryGrid.setVisibility(View.GONE);
                    ThreeCollageFrame.this.itemGrid.setAdapter(new EffectAdapter(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.frameOptions));
                    ThreeCollageFrame.this.itemGrid.setVisibility(View.VISIBLE);
                    ThreeCollageFrame.backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    for (int j = 0; j < CollageAssets.backgroundThumbs2.length; j++) {
                        ThreeCollageFrame.this.frameOption = new EffectItem();
                        ThreeCollageFrame.this.frameOption.setCategoryId("1");
                        ThreeCollageFrame.this.frameOption.setAvailable(Boolean.valueOf(true));
                        ThreeCollageFrame.this.frameOption.setAvailable(Boolean.valueOf(true));
                        ThreeCollageFrame.this.frameOption.setThumbnail(CollageAssets.backgroundThumbs2[j]);
                        ThreeCollageFrame.this.frameOption.setImage(CollageAssets.backgroundImages2[j]);
                        ThreeCollageFrame.this.frameOptions.add(ThreeCollageFrame.this.frameOption);
                        ThreeCollageFrame.this.categoryGrid.setVisibility(View.GONE);
                        ThreeCollageFrame.this.itemGrid.setAdapter(new EffectAdapter(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.frameOptions));
                        ThreeCollageFrame.this.itemGrid.setVisibility(View.VISIBLE);
                        ThreeCollageFrame.backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Reads frameOptions by the clicked position, so it matches only while itemGrid shows the
        // background items built above; the drawable is cleared first and the chosen resource then
        // becomes the new background image.
        this.itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (((EffectItem) ThreeCollageFrame.this.frameOptions.get(position)).isAvailable()) {
                    ThreeCollageFrame.blurImageView.setImageDrawable(null);
                    ThreeCollageFrame.blurImageView.setImageResource(((EffectItem) ThreeCollageFrame.this.frameOptions.get(position)).getImage());
                }
            }
        });
    }

    /**
     * Builds the overlay categories the same way; position 0 puts the "none" drawable on the
     * overlay view, and positions 1 and 2 fill itemGrid from the first or second overlay set, kept
     * in blurOptions.
     */
    private void showOverlayOptions() {
        this.blurItems.clear();
        this.blurOptions.clear();
        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            this.blurItem = new CategoryItem();
            this.blurItem.setIcon(CollageAssets.overlayCategoryIcons[i]);
            this.blurItem.setAvailable(Boolean.valueOf(true));
            this.blurItem.setId(i + "");
            this.blurItems.add(this.blurItem);
        }
        this.categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), this.blurItems));
        this.categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                ThreeCollageFrame.this.idText = (TextView) view.findViewById(R.id.IDText);
                ThreeCollageFrame.this.blurOptions.clear();
                int j;
                if (position == 0) {
                    ThreeCollageFrame.overlayImageView.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // As with backgrounds, overlayThumbs1 and overlayImages1 are read by the same
                    // index and must line up.
                    for (j = 0; j < CollageAssets.overlayThumbs1.length; j++) {
                        ThreeCollageFrame.this.overlayOption = new EffectItem();
                        ThreeCollageFrame.this.overlayOption.setCategoryId("0");
                        ThreeCollageFrame.this.overlayOption.setAvailable(Boolean.valueOf(true));
                        ThreeCollageFrame.this.overlayOption.setThumbnail(CollageAssets.overlayThumbs1[j]);
                        ThreeCollageFrame.this.overlayOption.setImage(CollageAssets.overlayImages1[j]);
                        ThreeCollageFrame.this.blurOptions.add(ThreeCollageFrame.this.overlayOption);
                        ThreeCollageFrame.this.categoryGrid.setVisibility(View.GONE);
                        ThreeCollageFrame.this.itemGrid.setAdapter(new EffectAdapter(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.blurOptions));
                        ThreeCollageFrame.this.itemGrid.setVisibility(View.VISIBLE);
                        ThreeCollageFrame.backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (j = 0; j < CollageAssets.overlayThumbs2.length; j++) {
                        ThreeCollageFrame.this.overlayOption = new EffectItem();
                        ThreeCollageFrame.this.overlayOption.setCategoryId("1");
                        ThreeCollageFrame.this.overlayOption.setAvailable(Boolean.valueOf(true));
                        ThreeCollageFrame.this.overlayOption.setThumbnail(CollageAssets.overlayThumbs2[j]);
                        ThreeCollageFrame.this.overlayOption.setImage(CollageAssets.overlayImages2[j]);
                        ThreeCollageFrame.this.blurOptions.add(ThreeCollageFrame.this.overlayOption);
                        ThreeCollageFrame.this.categoryGrid.setVisibility(View.GONE);
                        ThreeCollageFrame.this.itemGrid.setAdapter(new EffectAdapter(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.blurOptions));
                        ThreeCollageFrame.this.itemGrid.setVisibility(View.VISIBLE);
                        ThreeCollageFrame.backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Puts the chosen overlay resource on overlayImageView, above the collage, replacing any
        // earlier overlay.
        this.itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (((EffectItem) ThreeCollageFrame.this.blurOptions.get(position)).isAvailable()) {
                    ThreeCollageFrame.overlayImageView.setImageResource(((EffectItem) ThreeCollageFrame.this.blurOptions.get(position)).getImage());
                }
            }
        });
    }

    /**
     * Builds the sticker categories; position 0 fills itemGrid from the first sticker set and
     * position 1 from the second, and other positions leave itemGrid unchanged.
     */
    private void showStickerOptions() {
        this.stickerItems.clear();
        this.stickerOptions.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            this.stickerItem = new CategoryItem();
            this.stickerItem.setIcon(CollageAssets.stickerCategoryIcons[i]);
            this.stickerItem.setAvailable(Boolean.valueOf(true));
            this.stickerItem.setId(i + "");
            this.stickerItems.add(this.stickerItem);
        }
        this.categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), this.stickerItems));
        this.categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                ThreeCollageFrame.this.idText = (TextView) view.findViewById(R.id.IDText);
                ThreeCollageFrame.this.stickerOptions.clear();
                int j;
                if (position == 0) {
                    for (j = 0; j < CollageAssets.stickerThumbs1.length; j++) {
                        ThreeCollageFrame.this.stickerOption = new EffectItem();
                        ThreeCollageFrame.this.stickerOption.setCategoryId("0");
                        ThreeCollageFrame.this.stickerOption.setAvailable(Boolean.valueOf(true));
                        ThreeCollageFrame.this.stickerOption.setThumbnail(CollageAssets.stickerThumbs1[j]);
                        ThreeCollageFrame.this.stickerOption.setImage(CollageAssets.stickerImages1[j]);
                        ThreeCollageFrame.this.stickerOptions.add(ThreeCollageFrame.this.stickerOption);
                        ThreeCollageFrame.this.categoryGrid.setVisibility(View.GONE);
                        ThreeCollageFrame.this.itemGrid.setAdapter(new EffectAdapter(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.stickerOptions));
                        ThreeCollageFrame.this.itemGrid.setVisibility(View.VISIBLE);
                        ThreeCollageFrame.backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    for (j = 0; j < CollageAssets.stickerThumbs2.length; j++) {
                        ThreeCollageFrame.this.stickerOption = new EffectItem();
                        ThreeCollageFrame.this.stickerOption.setCategoryId("1");
                        ThreeCollageFrame.this.stickerOption.setAvailable(Boolean.valueOf(true));
                        ThreeCollageFrame.this.stickerOption.setThumbnail(CollageAssets.stickerThumbs2[j]);
                        ThreeCollageFrame.this.stickerOption.setImage(CollageAssets.stickerImages2[j]);
                        ThreeCollageFrame.this.stickerOptions.add(ThreeCollageFrame.this.stickerOption);
                        ThreeCollageFrame.this.categoryGrid.setVisibility(View.GONE);
                        ThreeCollageFrame.this.itemGrid.setAdapter(new EffectAdapter(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.stickerOptions));
                        ThreeCollageFrame.this.itemGrid.setVisibility(View.VISIBLE);
                        ThreeCollageFrame.backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });
        // Each tap adds a new sticker rather than replacing one: earlier stickers are unfocused, a
        // StickerView filling the sticker layout is added on top, and its bitmap is decoded from
        // the chosen item's full image resource.
        this.itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                ThreeCollageFrame.this.clearStickerFocus();
                StickerView sv = new StickerView(ThreeCollageFrame.this.getApplicationContext());
                // -1 is MATCH_PARENT for both width and height, so every sticker view spans the
                // whole sticker layout and draws its bitmap within that area.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
                lp.addRule(8, R.id.StickerLayout);
                lp.addRule(6, R.id.StickerLayout);
                ThreeCollageFrame.this.stickerLayout.addView(sv, lp);
                sv.setWaterMark(BitmapFactory.decodeResource(ThreeCollageFrame.this.getResources(), ((EffectItem) ThreeCollageFrame.this.stickerOptions.get(position)).getImage().intValue()));
                // Registering the view in stickerViews is what lets dispatchTouchEvent focus it
                // and clearStickerFocus unfocus it.
                ThreeCollageFrame.this.stickerViews.add(sv);
                // Removes the sticker from stickerViews when the user deletes it, so it is no
                // longer hit-tested; the contains check makes a second delete callback a no-op.
                sv.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {

                    public void onDelete(StickerView stickerView) {
                        if (ThreeCollageFrame.this.stickerViews.contains(stickerView)) {
                            ThreeCollageFrame.this.stickerViews.remove(stickerView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls setFocusable(false) on every tracked sticker; with an empty list it does nothing.
     */
    private void clearStickerFocus() {
        for (StickerView _sv : this.stickerViews) {
            _sv.setFocusable(false);
        }
    }

    /**
     * The view must already be laid out: a width or height of 0 makes createBitmap throw
     * IllegalArgumentException. At ARGB_8888 each pixel takes 4 bytes, so a 1080 by 1080 view
     * needs 1080 × 1080 × 4 = 4,665,600 bytes.
     */
    public Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap);
        // Draws the view and all its children into the new bitmap at their current state.
        view.draw(cv);
        // BitmapDrawable.getBitmap returns the bitmap it was given, so the caller receives the
        // freshly drawn bitmap.
        return new BitmapDrawable(getResources(), bitmap).getBitmap();
    }

    /**
     * Posted one second after onCreate; it requests a com.google.android.gms.ads interstitial and
     * shows it from onAdLoaded as soon as it is ready.
     */
    public void loadGoogleInterstitial() {
        final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getResources().getString(R.string.ad_interstial));
        interstitial.loadAd(new AdRequest.Builder().build());
        // The AdLoadListener superclass is called first in both callbacks; a load failure only
        // passes on to it and shows nothing.
        interstitial.setAdListener(new AdLoadListener(getApplicationContext()) {

            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }

    /**
     * Closing the colour dialog needs no action, because a chosen colour was already applied in
     * onColorSelected.
     */
    public void onDialogDismissed(int i) {
    }

    /**
     * Clears any background image so the solid colour set as the view's background shows through,
     * then records the colour and sets colorChanged.
     */
    public void onColorSelected(int i, int iColor) {
        blurImageView.setImageDrawable(null);
        blurImageView.setBackgroundColor(iColor);
        this.selectedColor = iColor;
        this.colorChanged = true;
    }

    /**
     * Request code 1 routes the editor's result to the sticker branch of onActivityResult.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Five options, and the switch below relies on their order: 0 edit, 1 change, 2 blur
     * background, 3 delete, 4 rotate. Edit starts FilterActivity with request 11, 12 or 13 for
     * slots 0, 1 and 2, and change opens the picker with that slot's request code.
     */
    public void showSelectedImageMenu(final int imagePosition) {
        List<String> items = new ArrayList();
        items.add("Edit");
        items.add("Change");
        items.add("Set as blur background");
        items.add("Delete");
        items.add("Rotate");
        // The dialog's which index is the position in this array, so adding or reordering items
        // requires the same change to the case numbers.
        final CharSequence[] options = items.toArray(new String[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case 0:
                        if (imagePosition == 0) {
                            intent = new Intent(ThreeCollageFrame.this.getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", ThreeCollageFrame.this.tempImagePaths[0]);
                            ThreeCollageFrame.this.startActivityForResult(intent, 11);
                        } else if (imagePosition == 1) {
                            intent = new Intent(ThreeCollageFrame.this.getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", ThreeCollageFrame.this.tempImagePaths[1]);
                            ThreeCollageFrame.this.startActivityForResult(intent, 12);
                        } else if (imagePosition == 2) {
                            intent = new Intent(ThreeCollageFrame.this.getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", ThreeCollageFrame.this.tempImagePaths[2]);
                            ThreeCollageFrame.this.startActivityForResult(intent, 13);
                            break;
                        }
                        break;
                    case 1:
                        if (imagePosition == 0) {
                            ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                            GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                            GalleryFinal.openGallerySingle(ThreeCollageFrame.this.requestCodeOne, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.photoSaveCallback);
                        } else if (imagePosition == 1) {
                            ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                            GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                            GalleryFinal.openGallerySingle(ThreeCollageFrame.this.requestCodeTwo, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.photoSaveCallback);
                        } else if (imagePosition == 2) {
                            ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                            GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                            GalleryFinal.openGallerySingle(ThreeCollageFrame.this.requestCodeThree, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.photoSaveCallback);
                            break;
                        }
                        break;
                    case 2:
                        ThreeCollageFrame.blurImageView.setImageDrawable(null);
                        // Blurs the slot's temp file with radius 5 and sampling 5 and loads it
                        // into blurImageView without the memory cache, so an edited file is read
                        // again from disk.
                        Picasso.with(ThreeCollageFrame.this.getApplicationContext()).load(new File(ThreeCollageFrame.this.tempImagePaths[imagePosition])).transform(new BlurTransformation(ThreeCollageFrame.this.getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(ThreeCollageFrame.blurImageView);
                        break;
                    // Delete only swaps the slot back to its placeholder; the temp file stays, so
                    // edit and blur still read the old image until a new one is picked.
                    case 3:
                        if (imagePosition == 0) {
                            ThreeCollageFrame.this.mainImageView1.setVisibility(View.GONE);
                            ThreeCollageFrame.selectImageView1.setVisibility(View.VISIBLE);
                        } else if (imagePosition == 1) {
                            ThreeCollageFrame.this.mainImageView2.setVisibility(View.GONE);
                            ThreeCollageFrame.selectImageView2.setVisibility(View.VISIBLE);
                        } else if (imagePosition == 2) {
                            ThreeCollageFrame.this.mainImageView3.setVisibility(View.GONE);
                            ThreeCollageFrame.selectImageView3.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    case 4:
                        ThreeCollageFrame.this.rotateImage(imagePosition);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Same menu without the blur option, used for layout position 0; the remaining cases shift
     * down: 0 edit, 1 change, 2 delete, 3 rotate.
     */
    public void showImageMenu(final int imagePosition) {
        List<String> items = new ArrayList();
        items.add("Edit");
        items.add("Change");
        items.add("Delete");
        items.add("Rotate");
        final CharSequence[] options = items.toArray(new String[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case 0:
                        if (imagePosition == 0) {
                            intent = new Intent(ThreeCollageFrame.this.getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", ThreeCollageFrame.this.tempImagePaths[0]);
                            ThreeCollageFrame.this.startActivityForResult(intent, 11);
                        } else if (imagePosition == 1) {
                            intent = new Intent(ThreeCollageFrame.this.getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", ThreeCollageFrame.this.tempImagePaths[1]);
                            ThreeCollageFrame.this.startActivityForResult(intent, 12);
                        } else if (imagePosition == 2) {
                            intent = new Intent(ThreeCollageFrame.this.getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", ThreeCollageFrame.this.tempImagePaths[2]);
                            ThreeCollageFrame.this.startActivityForResult(intent, 13);
                            break;
                        }
                        break;
                    case 1:
                        if (imagePosition == 0) {
                            ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                            GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                            GalleryFinal.openGallerySingle(ThreeCollageFrame.this.requestCodeOne, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.photoSaveCallback);
                        } else if (imagePosition == 1) {
                            ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                            GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                            GalleryFinal.openGallerySingle(ThreeCollageFrame.this.requestCodeTwo, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.photoSaveCallback);
                        } else if (imagePosition == 2) {
                            ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                            GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                            GalleryFinal.openGallerySingle(ThreeCollageFrame.this.requestCodeThree, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.photoSaveCallback);
                            break;
                        }
                        break;
                    // Case 2 here is delete, not blur, because this list has four items.
                    case 2:
                        if (imagePosition == 0) {
                            ThreeCollageFrame.this.mainImageView1.setVisibility(View.GONE);
                            ThreeCollageFrame.selectImageView1.setVisibility(View.VISIBLE);
                        } else if (imagePosition == 1) {
                            ThreeCollageFrame.this.mainImageView2.setVisibility(View.GONE);
                            ThreeCollageFrame.selectImageView2.setVisibility(View.VISIBLE);
                        } else if (imagePosition == 2) {
                            ThreeCollageFrame.this.mainImageView3.setVisibility(View.GONE);
                            ThreeCollageFrame.selectImageView3.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    case 3:
                        ThreeCollageFrame.this.rotateImage(imagePosition);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * On ACTION_DOWN (0) every touch is hit-tested against the stickers before normal dispatch,
     * which focuses a sticker even when a child view consumes the event.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == 0) {
            int x = (int) ev.getX();
            // Shift the touch point into the coordinates of the vertically centered sticker layout.
            int y = ((int) ev.getY()) - (this.screenHeight / 2 - stickerLayout.getHeight() / 2);
            // Each hit clears all focus and then focuses the hit sticker, so when stickers overlap
            // the last one in list order ends up focused and on top. With a 1920-pixel screen and
            // a 1080-pixel layout, y = 500 becomes 500 − (960 − 540) = 80.
            for (StickerView _sv : this.stickerViews) {
                if (_sv.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    _sv.setFocusable(true);
                    _sv.bringToFront();
                }
            }
        }
        // The event always continues to the normal dispatch, so the slots' gesture detectors and
        // the stickers still receive it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only RESULT_OK results are handled. Request 1 is the text editor, 10 carries an image URI
     * for the background, and 11 to 13 are FilterActivity results for slots 0 to 2.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            File src;
            File temp_src;
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // The text editor returns its rendered text as encoded bytes under "Bitmap";
                    // decodeByteArray returns null for bytes it cannot decode, in which case no
                    // sticker is added but the tool menu is still reset.
                    byte[] b = data.getByteArrayExtra("Bitmap");
                    Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                    if (bmp != null) {
                        // The new sticker is built with the same layout params as an item-grid
                        // sticker, registered in stickerViews, and given the same delete listener.
                        final StickerView sv = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
                        lp.addRule(8, R.id.StickerLayout);
                        lp.addRule(6, R.id.StickerLayout);
                        stickerLayout.addView(sv, lp);
                        sv.setWaterMark(bmp);
                        this.stickerViews.add(sv);
                        sv.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {

                            public void onDelete(StickerView stickerView) {
                                if (ThreeCollageFrame.this.stickerViews.contains(stickerView)) {
                                    ThreeCollageFrame.this.stickerViews.remove(stickerView);
                                }
                            }
                        });
                    }
                    // Resets the tool cards and grids to the state onPause and onResume leave,
                    // since the text card's own handler does not do that when the editor returns.
                    this.cardUnselect1.setVisibility(View.VISIBLE);
                    this.cardUnselect2.setVisibility(View.VISIBLE);
                    this.cardUnselect3.setVisibility(View.VISIBLE);
                    this.cardUnselect4.setVisibility(View.VISIBLE);
                    this.frameOptions.clear();
                    this.frameItems.clear();
                    this.blurOptions.clear();
                    this.blurItems.clear();
                    this.stickerOptions.clear();
                    this.stickerItems.clear();
                    this.itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    this.categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // The drawable is cleared first, then the returned URI becomes the new
                    // background image.
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageURI(Uri.parse(data.getStringExtra("ImageUri")));
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    // The filter's output path is read from the "ImageUri" extra and handed with
                    // slot 0's temp file to a_2.a; an IOException is printed and the slot still
                    // reloads from its temp path.
                    src = new File(Uri.parse(data.getStringExtra("ImageUri")).getPath());
                    temp_src = new File(this.tempImagePaths[0]);
                    try {
                        cn.finalteam.a.b.a_2.a(src, temp_src);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    this.mainImageView1.setImage(ImageSource.uri(this.tempImagePaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {
                    src = new File(Uri.parse(data.getStringExtra("ImageUri")).getPath());
                    temp_src = new File(this.tempImagePaths[1]);
                    try {
                        cn.finalteam.a.b.a_2.a(src, temp_src);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    this.mainImageView2.setImage(ImageSource.uri(this.tempImagePaths[1]));
                }
            } else if (requestCode == 13 && resultCode == RESULT_OK) {
                src = new File(Uri.parse(data.getStringExtra("ImageUri")).getPath());
                temp_src = new File(this.tempImagePaths[2]);
                try {
                    cn.finalteam.a.b.a_2.a(src, temp_src);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                this.mainImageView3.setImage(ImageSource.uri(this.tempImagePaths[2]));
            }
        }
    }

    /**
     * Back never calls super, so while isSaved is false this dialog is the only way out: Save
     * writes the collage and offers sharing, and Exit finishes without saving.
     */
    public void onBackPressed() {
        if (!this.isSaved) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("Are you sure?").setContentText("Won't be able to recover this file!").setConfirmText("Save").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                // Performs the same capture and write as saveImage, but a file that cannot be
                // opened shows "Image not saved" and leaves the dialog on screen.
                public void onClick(final SweetAlertDialog dialog) {
                    ThreeCollageFrame.this.clearStickerFocus();
                    Bitmap bm = ThreeCollageFrame.this.getViewBitmap(ThreeCollageFrame.this.fullImageLayout);
                    Date d = new Date();
                    String s = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(d);
                    // Final so the share listener below can pass the same path to
                    // ShareActivitySingle.
                    final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/"  + s + ".jpeg";
                    FileOutputStream fos = null;
                    new File(path).getParentFile().mkdirs();
                    try {
                        fos = new FileOutputStream(path);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Quality 100, the same as saveImage, so both save paths produce the same file
                    // for the same collage.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File file = new File(path);
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mediaScanIntent.setData(Uri.fromFile(file));
                    ThreeCollageFrame.this.sendBroadcast(mediaScanIntent);
                    Toast.makeText(ThreeCollageFrame.this.getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                    // Reuses the open dialog: its texts and buttons are replaced and
                    // changeAlertType switches it to the success style, so the user chooses
                    // between sharing and closing without a second dialog.
                    dialog.setTitleText("Image Saved").setContentText("Share Image?").setConfirmText("Share").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.cancel();
                            Intent intent = new Intent(ThreeCollageFrame.this.getApplicationContext(), ShareActivitySingle.class);
                            intent.putExtra("ImagePath", path);
                            ThreeCollageFrame.this.startActivity(intent);
                            ThreeCollageFrame.this.finish();
                            if (ThreeCollageFrame.this.interstitialAd.isAdLoaded()) {
                                ThreeCollageFrame.this.interstitialAd.show();
                            }
                        }
                    }).setCancelText("Not now").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        // Not now finishes the activity without sharing; the file is already saved
                        // at this point.
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            ThreeCollageFrame.this.finish();
                            if (ThreeCollageFrame.this.interstitialAd.isAdLoaded()) {
                                ThreeCollageFrame.this.interstitialAd.show();
                            }
                        }
                    }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }
            }).setCancelText("Exit").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                // Exit discards the collage: nothing is written and the activity finishes.
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    ThreeCollageFrame.this.finish();
                    if (ThreeCollageFrame.this.interstitialAd.isAdLoaded()) {
                        ThreeCollageFrame.this.interstitialAd.show();
                    }
                }
            }).show();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title and fullscreen
        // flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A missing "Position" extra defaults to 0, the first layout; this index also decides the
        // background visibility and the menu type further down.
        setContentView(this.frameLayouts[getIntent().getIntExtra("Position", 0)]);
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        initViews();
        setupListeners();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // Both ad objects are created here, but loading waits until LoadImagesTask has shown the
        // last image.
        this.interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        this.bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        this.bannerAdLayout.addView(this.bannerAd);
        // Must be read before LoadImagesTask runs, because both of its phases index this array.
        this.imagePaths = getIntent().getStringArrayExtra("Path");
        this.backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        // Starts the background layer on the default background resource before any user choice.
        this.backgroundBlurLayer.setImageResource(CollageAssets.defaultBackground);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Read once, so dispatchTouchEvent keeps using this height for the whole lifetime of the
        // activity.
        this.screenHeight = dm.heightPixels;
        // Tapping the empty background unfocuses all stickers.
        this.backgroundBlurLayer.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ThreeCollageFrame.this.clearStickerFocus();
            }
        });
        // Layout position 0 hides the background layer and uses the four-item menu without the
        // blur option.
        if (getIntent().getIntExtra("Position", 0) == 0) {
            this.backgroundLayout.setVisibility(View.GONE);
        }
        if (getIntent().getIntExtra("Position", 0) == 0) {
            this.useFullMenu = Boolean.valueOf(false);
            new LoadImagesTask().execute(new Void[0]);
        } else {
            this.useFullMenu = Boolean.valueOf(true);
            new LoadImagesTask().execute(new Void[0]);
        }
        // These codes tell the three slots apart in photoSaveCallback; they only need to differ
        // from each other and from blurRequestCode.
        this.requestCodeOne = Integer.valueOf(1000);
        this.requestCodeTwo = Integer.valueOf(2000);
        this.requestCodeThree = Integer.valueOf(3000);
        this.selectedPhotos = new ArrayList();
        this.selectedPhotos.clear();
        // All tools start inactive: no select card is visible, so backButton and the unselect
        // handlers see no active tool.
        this.cardSelect1.setVisibility(View.GONE);
        this.cardSelect2.setVisibility(View.GONE);
        this.cardSelect3.setVisibility(View.GONE);
        this.cardSelect4.setVisibility(View.GONE);
        this.themeConfig = new ThemeConfig.Builder().a(getApplicationContext().getResources().getDrawable(R.drawable.background_image)).b(getApplicationContext().getResources().getDrawable(R.drawable.background_image)).a(R.color.transpent).d(R.color.transpent).b(R.color.transpent).a(R.color.white).g(R.color.transpent).c(Color.BLACK).build();
        this.pickerImageLoader = new GalleryImageLoader();
        this.editorOptions = new PickerOptions(false, true);
        this.galleryFeatures = new FunctionConfig.Builder().d(true).a(true).b(true).c(true).h(true).f(false).e(false).g(false).build();
        // Each card has its own Animation instance loaded from the same jump resource, so one
        // card's listener or timing does not affect the others.
        this.stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        this.fullScreenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        this.backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        this.overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // Tapping an empty slot's placeholder opens the picker with that slot's request code; the
        // result is written into the slot's temp file by photoSaveCallback.
        selectImageView1.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                GalleryFinal.openGallerySingle(ThreeCollageFrame.this.requestCodeOne, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.photoSaveCallback);
            }
        });
        selectImageView2.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                GalleryFinal.openGallerySingle(ThreeCollageFrame.this.requestCodeTwo, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.photoSaveCallback);
            }
        });
        selectImageView3.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                ThreeCollageFrame.this.gallerySession = new CoreConfig.Builder(ThreeCollageFrame.this.getApplicationContext(), ThreeCollageFrame.this.pickerImageLoader, ThreeCollageFrame.this.themeConfig).setFunctionConfig(ThreeCollageFrame.this.galleryFeatures).setPauseOnScrollListener(new PickerOptions(false, true)).build();
                GalleryFinal.init(ThreeCollageFrame.this.gallerySession);
                GalleryFinal.openGallerySingle(ThreeCollageFrame.this.requestCodeThree, ThreeCollageFrame.this.galleryFeatures, ThreeCollageFrame.this.photoSaveCallback);
            }
        });
        // One detector per slot, so a long press reports which slot was held; useFullMenu decides
        // which menu opens.
        final GestureDetector mGestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {

            public void onLongPress(MotionEvent e) {
                if (ThreeCollageFrame.this.useFullMenu.booleanValue()) {
                    ThreeCollageFrame.this.showSelectedImageMenu(0);
                } else {
                    ThreeCollageFrame.this.showImageMenu(0);
                }
            }
        });
        final GestureDetector mGestureDetector2 = new GestureDetector(this, new SimpleOnGestureListener() {

            public void onLongPress(MotionEvent e) {
                if (ThreeCollageFrame.this.useFullMenu.booleanValue()) {
                    ThreeCollageFrame.this.showSelectedImageMenu(1);
                } else {
                    ThreeCollageFrame.this.showImageMenu(1);
                }
            }
        });
        final GestureDetector mGestureDetector3 = new GestureDetector(this, new SimpleOnGestureListener() {

            public void onLongPress(MotionEvent e) {
                if (ThreeCollageFrame.this.useFullMenu.booleanValue()) {
                    ThreeCollageFrame.this.showSelectedImageMenu(2);
                } else {
                    ThreeCollageFrame.this.showImageMenu(2);
                }
            }
        });
        // Returning the detector's result lets the touch reach the slot view's own handling when
        // the detector does not consume it.
        this.mainImageView1.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        this.mainImageView2.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector2.onTouchEvent(event);
            }
        });
        this.mainImageView3.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector3.onTouchEvent(event);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (ThreeCollageFrame.this.cardSelect1.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                    ThreeCollageFrame.backButton.setVisibility(View.GONE);
                    ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                    ThreeCollageFrame.this.showFrameOptions();
                } else if (ThreeCollageFrame.this.cardSelect2.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                    ThreeCollageFrame.backButton.setVisibility(View.GONE);
                    ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                    ThreeCollageFrame.this.showOverlayOptions();
                } else if (ThreeCollageFrame.this.cardSelect3.getVisibility() == View.VISIBLE) {
                    ThreeCollageFrame.this.itemGrid.setVisibility(View.GONE);
                    ThreeCollageFrame.backButton.setVisibility(View.GONE);
                    ThreeCollageFrame.this.categoryGrid.setVisibility(View.VISIBLE);
                    ThreeCollageFrame.this.showStickerOptions();
                }
            }
        });
        // The Handler is bound to the main thread's looper, so loadGoogleInterstitial runs on the
        // UI thread about 1000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                ThreeCollageFrame.this.loadGoogleInterstitial();
            }
        }, 1000);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * Save is the only item handled here; other items go to the default handling.
     */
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
     * Every time the activity is paused, for the text editor, FilterActivity or the picker, all
     * tools are set inactive and the option lists emptied, so it comes back with no grid open and
     * no stale list behind itemGrid.
     */
    protected void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");
        this.cardUnselect1.setVisibility(View.VISIBLE);
        this.cardUnselect2.setVisibility(View.VISIBLE);
        this.cardUnselect3.setVisibility(View.VISIBLE);
        this.cardUnselect4.setVisibility(View.VISIBLE);
        this.cardSelect1.setVisibility(View.GONE);
        this.cardSelect2.setVisibility(View.GONE);
        this.cardSelect3.setVisibility(View.GONE);
        this.cardSelect4.setVisibility(View.GONE);
        this.frameOptions.clear();
        this.frameItems.clear();
        this.blurOptions.clear();
        this.blurItems.clear();
        this.stickerOptions.clear();
        this.stickerItems.clear();
        this.itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        this.categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Repeats the reset from onPause, so a return from any other screen also starts with every
     * tool inactive.
     */
    protected void onResume() {
        this.cardUnselect1.setVisibility(View.VISIBLE);
        this.cardUnselect2.setVisibility(View.VISIBLE);
        this.cardUnselect3.setVisibility(View.VISIBLE);
        this.cardUnselect4.setVisibility(View.VISIBLE);
        this.cardSelect1.setVisibility(View.GONE);
        this.cardSelect2.setVisibility(View.GONE);
        this.cardSelect3.setVisibility(View.GONE);
        this.cardSelect4.setVisibility(View.GONE);
        this.frameOptions.clear();
        this.frameItems.clear();
        this.blurOptions.clear();
        this.blurItems.clear();
        this.stickerOptions.clear();
        this.stickerItems.clear();
        this.itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        this.categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }
}
