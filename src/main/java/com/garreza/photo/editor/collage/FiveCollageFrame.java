/*
 * Builds a five-photo collage on one of eight layouts, chosen by the "Position" intent extra, and
 * lets the user add a background, an overlay, stickers and text before saving it as a JPEG. At
 * start, CopyImagesTask passes each incoming path with a fixed per-slot file under a hidden
 * folder, then shows those slot files in the collage views; every later edit, replacement, blur or
 * rotation works on those slot files and views. A long press on a slot opens a menu that can edit,
 * replace, blur, hide or rotate that photo, and results come back through two GalleryFinal
 * callbacks and onActivityResult. Four bottom cards share one category grid and one option grid,
 * and opening a panel swaps the item listeners on both grids. Stickers are kept in a list that
 * touch handling uses to pick the focused one. Saving draws fullImageLayout into a bitmap, writes
 * a timestamped file, and opens the share screen.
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
 * The activity implements the color picker's listener so that the dialog opened from background
 * category 1 can report its choice to onColorSelected and onDialogDismissed.
 */
public class FiveCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {
    //Declaration of Collage Images
    SubsamplingScaleImageView collageImage1;
    SubsamplingScaleImageView collageImage2;
    SubsamplingScaleImageView collageImage3;
    SubsamplingScaleImageView collageImage4;
    SubsamplingScaleImageView collageImage5;
    // The sixth slot: looked up only by SixCollageFrame's initViews, null here
    SubsamplingScaleImageView collageImage6;
    /**
     * Like collageImage6, this view is never looked up in this class. CopyImagesTask lists both of
     * them at index 5 of its six-entry arrays, and it is the length of selectViews that bounds its
     * loop.
     */
    ImageView selectImage6;

    /**
     * The background layer behind the slots. It can get a picked photo (blurCallback), a flat
     * color (onColorSelected), a bundled image (background option grid), a blurred slot photo
     * (long-press menu) or a returned URI (request code 10).
     */
    private ImageView blurImage;
    private ImageView selectImage1;
    private ImageView selectImage2;
    private ImageView selectImage3;
    private ImageView selectImage4;
    private ImageView selectImage5;
    private ImageView overlayImage;
    private ImageView backButton;
    /**
     * Request code for picking a background photo. blurCallback acts only when the picker returns
     * this value, so it must differ from the slot codes 1000 to 5000 set in onCreate.
     */
    private static int blurRequestCode = 150;

    //Declaration of  Grids
    private TwoWayGridView categoryGrid;
    /**
     * The second-level grid. Tapping a category fills this grid with that category's options,
     * hides the category grid and shows the back button. Its item listener is replaced each time a
     * panel opens, so what a tap does depends on the last panel shown.
     */
    private TwoWayGridView optionGrid;

    //Declaration of Layouts
    RelativeLayout fullImageLayout;
    /**
     * The cards come in pairs. A visible cardSelectN marks panel N as open, and the back button
     * and every cardUnselect listener read these visibilities as the only record of which panel is
     * active.
     */
    LinearLayout cardSelect1;
    LinearLayout cardSelect2;
    LinearLayout cardSelect3;
    LinearLayout cardSelect4;
    LinearLayout cardUnselect1;
    LinearLayout cardUnselect2;
    LinearLayout cardUnselect3;
    LinearLayout cardUnselect4;
    /**
     * Set to the default background in onCreate. A tap on it only clears sticker focus, so tapping
     * empty space deselects a sticker.
     */
    ImageView backgroundBlurLayer;
    FrameLayout textLayout;
    FrameLayout stickerLayout;
    RelativeLayout processLayout;
    LinearLayout bannerAdLayout;
    /**
     * These six icons are never changed here except that they play a jump animation when their
     * card is opened or closed.
     */
    ImageView imageWithoutTextSticker;
    ImageView imageWithTextSticker;
    ImageView imageWithoutTextBackground;
    ImageView imageWithTextBackground;
    ImageView imageWithoutTextOverlay;
    ImageView imageWithTextOverlay;

    /**
     * All four are loaded from the same anim_jump resource but are separate objects. cardAnimation
     * gets a new listener on each tap of cardUnselect4, and that listener does not reach the other
     * three.
     */
    Animation backgroundAnimation;
    Animation overlayAnimation;
    Animation stickerAnimation;
    Animation cardAnimation;

    //Declaration Of Images
    ImageView bigGear;
    /**
     * Gear icons on the loading overlay. They spin from CopyImagesTask.onPreExecute until the last
     * filled slot reports onImageLoaded.
     */
    ImageView smallGear;

    //Declaration of Objects
    EffectItem frameOption;
    EffectItem borderOption;
    EffectItem stickerOption;
    /**
     * Scratch fields that are reassigned for each item while the category lists are built. The
     * lists keep the objects, and the fields just hold the last one made.
     */
    CategoryItem frameCategoryItem;
    CategoryItem borderCategoryItem;
    CategoryItem stickerCategoryItem;

    Toolbar toolBar;
    TextView idText;
    /**
     * Display height in pixels, set in onCreate. dispatchTouchEvent uses it to convert screen
     * touches into sticker-layout coordinates.
     */
    int screenHeight;

    //Ad Objects
    private AdView bannerAd;
    /**
     * Built in onCreate and loaded once the last filled slot's image is ready. Save, Share, Not
     * now and Exit call finish() and then show it only if it has loaded. An ad that hasn't loaded
     * yet is skipped, not awaited.
     */
    private InterstitialAd interstitialAd;

    /**
     * Slot request codes, set to 1000 to 5000 in onCreate before any picker can be opened.
     * galleryCallback compares the int it receives with these Integers, which unboxes them, so
     * they must be assigned before a picker result arrives.
     */
    Integer requestCode1;
    Integer requestCode2;
    Integer requestCode3;
    Integer requestCode4;
    Integer requestCode5;

    /**
     * Rebuilt and passed to GalleryFinal.init right before each openGallerySingle call, so every
     * picker launch starts from the same theme, loader and function settings.
     */
    CoreConfig galleryFinalSession;
    ImageLoader imageLoader;
    PickerOptions photoPickerOptions;
    ThemeConfig galleryTheme;
    FunctionConfig galleryFunctionConfig;

    /**
     * Paths from the "Path" extra. CopyImagesTask pairs entry i with tempImagePaths[i], so their
     * order fixes which slot each photo fills.
     */
    String[] inputPaths;
    /**
     * Indexed by the "Position" extra, which defaults to 0. Valid values are 0 to 7, one for each
     * layout.
     */
    public Integer[] layoutIds = {
            R.layout.five_collage_frame1,
            R.layout.five_collage_frame2,
            R.layout.five_collage_frame3,
            R.layout.five_collage_frame4,
            R.layout.five_collage_frame5,
            R.layout.five_collage_frame6,
            R.layout.five_collage_frame7,
            R.layout.five_collage_frame8};

    /**
     * The last color picked. It is set with colorChanged in onColorSelected, and blurCallback
     * resets colorChanged to false once a photo replaces the color.
     */
    int backgroundColor = 0;
    Boolean colorChanged = false;
    /**
     * onBackPressed shows its dialog only while this is false.
     */
    Boolean isSaving = false;
    /**
     * Created in onCreate. Both picker callbacks replace its contents with the newest result and
     * read the first entry, so it holds one pick at a time.
     */
    private List<PhotoInfo> selectedPhotos;

    /**
     * One working file per slot, IMG1 to IMG5, in a hidden folder on external storage. The slot
     * index matches the array index. Display, editing, blurring and replacement all read or write
     * these files, so replacing a slot overwrites its file in place.
     */
    String[] tempImagePaths = {
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG5.jpeg"};

    /**
     * Shared by all five slot pickers. The request code picks the slot, and that slot's branch
     * decodes the chosen file, re-encodes it as a JPEG into the slot's file, then loads that file
     * into the slot's view. The slot file therefore ends up as JPEG data whatever format was
     * picked.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String s) {
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Clearing first keeps only this result, so index 0 below is the photo just picked.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String imagePath = selectedPhotos.get(0).getPhotoPath();

            if (requestCode == requestCode1) {
                if (resultList != null) {
                    // decodeFile returns null for files it can't decode. The toast then shows and
                    // the slot keeps its current photo and file.
                    Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
                    if (photoBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String dirPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dirFile = new File(dirPath);
                    // mkdir creates only this last folder. Its parent is the external storage
                    // root.
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File tempPhotoFile = new File(dirPath + File.separator + "IMG1.jpeg");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(tempPhotoFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Quality 100 is the highest JPEG quality setting. The stream is then closed
                    // so the file is complete before the view reads it.
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Hides the placeholder and reveals the image view for slot 1.
                    selectImage1.setVisibility(View.GONE);
                    collageImage1.setVisibility(View.VISIBLE);
                    // The path stays the same across replacements, so recycle drops the tiles
                    // decoded from the old contents before the same path is loaded again.
                    collageImage1.recycle();
                    collageImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }

            } else if (requestCode == requestCode2) {

                // Same steps as slot 1, writing IMG2.jpeg and reloading slot 2 (index 1).
                if (resultList != null) {
                    Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
                    if (photoBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String dirPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File tempPhotoFile = new File(dirPath + File.separator + "IMG2.jpeg");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(tempPhotoFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage2.setVisibility(View.GONE);
                    collageImage2.setVisibility(View.VISIBLE);
                    collageImage2.recycle();
                    collageImage2.setImage(ImageSource.uri(tempImagePaths[1]));
                }

            } else if (requestCode == requestCode3) {

                // Same steps as slot 1, writing IMG3.jpeg and reloading slot 3 (index 2).
                if (resultList != null) {
                    Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
                    if (photoBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String dirPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File tempPhotoFile = new File(dirPath + File.separator + "IMG3.jpeg");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(tempPhotoFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectImage3.setVisibility(View.GONE);
                    collageImage3.setVisibility(View.VISIBLE);
                    collageImage3.recycle();
                    collageImage3.setImage(ImageSource.uri(tempImagePaths[2]));
                }

            } else if (requestCode == requestCode4) {
                // Same steps as slot 1, writing IMG4.jpeg and reloading slot 4 (index 3).
                if (resultList != null) {
                    Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
                    if (photoBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String dirPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File tempPhotoFile = new File(dirPath + File.separator + "IMG4.jpeg");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(tempPhotoFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectImage4.setVisibility(View.GONE);
                    collageImage4.setVisibility(View.VISIBLE);
                    collageImage4.recycle();
                    collageImage4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            } else if (requestCode == requestCode5) {
                // Same steps as slot 1, writing IMG5.jpeg and reloading slot 5 (index 4).
                if (resultList != null) {
                    Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
                    if (photoBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String dirPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File tempPhotoFile = new File(dirPath + File.separator + "IMG5.jpeg");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(tempPhotoFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectImage5.setVisibility(View.GONE);
                    collageImage5.setVisibility(View.VISIBLE);
                    collageImage5.recycle();
                    collageImage5.setImage(ImageSource.uri(tempImagePaths[4]));
                }
            }
        }
    };

    /**
     * Used only by background category 0. It puts the picked photo straight into blurImage, with
     * no copy to a slot file and no transformation.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String s) {
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String imagePath = selectedPhotos.get(0).getPhotoPath();

            if (requestCode == blurRequestCode) {
                if (resultList != null) {

                    // NO_CACHE makes Picasso skip its memory-cache lookup, so the file is decoded
                    // from disk on each pick.
                    Picasso.with(getApplicationContext()).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    // The background is now a photo rather than the color recorded in
                    // backgroundColor.
                    colorChanged = false;
                }
            }
        }
    };

    /**
     * Every StickerView added to stickerLayout, whether from the sticker grid or the text editor,
     * in the order added. Delete listeners remove entries. clearStickerFocus and
     * dispatchTouchEvent walk this list.
     */
    List<StickerView> stickers = new ArrayList<StickerView>();

    /**
     * These lists are rebuilt each time their panel opens, and they are cleared in onPause,
     * onResume and after a text-editor result.
     */
    private ArrayList<CategoryItem> frameCategoryItems = new ArrayList<CategoryItem>();
    private ArrayList<EffectItem> frameOptions = new ArrayList<EffectItem>();
    private ArrayList<CategoryItem> borderCategoryItems = new ArrayList<CategoryItem>();
    private ArrayList<EffectItem> borderOptions = new ArrayList<EffectItem>();
    private ArrayList<CategoryItem> stickerCategoryItems = new ArrayList<CategoryItem>();
    private ArrayList<EffectItem> stickerOptions = new ArrayList<EffectItem>();

    /**
     * position indexes slots 0 to 4. Each call adds 90 and wraps at 360, so the orientation cycles
     * 0, 90, 180, 270 and back to 0, since (270 + 90) % 360 = 0.
     */
    private void rotateImage(int position) {

        SubsamplingScaleImageView[] collageImages = {collageImage1, collageImage2, collageImage3, collageImage4, collageImage5};

        int orientation = collageImages[position].getOrientation();
        orientation = (orientation + 90) % 360;
        collageImages[position].setOrientation(orientation);
    }

    /**
     * Called from the last filled slot's onImageLoaded, together with bannerAd.loadAd.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Wires the back button and the eight cards into one panel state machine. Cards 1 to 3 open
     * the background, overlay and sticker panels in the shared grids, and card 4 opens the text
     * editor. A tap on the open card closes its panel.
     */
    private void initClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            // Goes from the option grid back to the open panel's category grid. Calling that
            // panel's show method again rebuilds its category list and reattaches both grid
            // listeners.
            @Override
            public void onClick(View v) {
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    optionGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showFrameOptions();
                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    optionGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBorderOptions();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    optionGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerOptions();
                }
            }
        });

        // Tapping the open background card closes the panel: both grids and the back button are
        // hidden and all four unselected cards are shown.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextBackground.startAnimation(backgroundAnimation);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                optionGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Closes the overlay panel the same way card 1 closes the background panel.
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);
                cardSelect2.setVisibility(View.GONE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                optionGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Closes the sticker panel the same way card 1 closes the background panel.
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextSticker.startAnimation(stickerAnimation);
                cardSelect3.setVisibility(View.GONE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                optionGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opens the background panel. The visibility checks at the top must run before cardSelect2
        // and cardSelect3 are hidden below, because they decide which closing panel's icon plays
        // its animation.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }
                imageWithTextBackground.startAnimation(backgroundAnimation);
                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                optionGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Installs the background categories and listeners in the shared grids, replacing
                // those of any panel shown before.
                showFrameOptions();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                // Switching panels deselects any sticker so its focus state doesn't carry into the
                // new panel.
                clearStickerFocus();
            }
        });

        // Opens the overlay panel with the same pattern as card 1. It checks the background and
        // sticker cards before hiding them, then calls showBorderOptions.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(overlayAnimation);
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(stickerAnimation);
                }
                imageWithTextOverlay.startAnimation(overlayAnimation);
                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);
                optionGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showBorderOptions();
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Opens the sticker panel with the same pattern. It checks the background and overlay
        // cards before hiding them, then calls showStickerOptions.
        cardUnselect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithTextSticker.startAnimation(stickerAnimation);
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(backgroundAnimation);
                }
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(overlayAnimation);
                }
                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);
                optionGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerOptions();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Text card. The action waits for the jump animation to end, so the bounce is seen before
        // TextFormatActivity opens. Each tap replaces the listener on the shared cardAnimation.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardUnselect4.startAnimation(cardAnimation);
                cardAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Collapses to the category grid only when both grids are visible at once.
                        // Otherwise the grid visibilities are left as they are.
                        if (optionGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            optionGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }

                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);
                        // The result returns to onActivityResult with request code 1, where the
                        // returned text bitmap becomes a sticker.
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
     * Looks up every view field from the layout set in onCreate, so it must run after
     * setContentView. Each of the eight layouts needs all these ids, or the matching fields stay
     * null and the first use of them throws.
     */
    protected void initViews() {
        collageImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        collageImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        collageImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        collageImage4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        collageImage5 = (SubsamplingScaleImageView) findViewById(R.id.img_main5);

        blurImage = (ImageView) findViewById(R.id.img_blur);

        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        selectImage3 = (ImageView) findViewById(R.id.img_main_select3);
        selectImage4 = (ImageView) findViewById(R.id.img_main_select4);
        selectImage5 = (ImageView) findViewById(R.id.img_main_select5);

        overlayImage = (ImageView) findViewById(R.id.Overlay);

        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        optionGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);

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

        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);

        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);

        processLayout = (RelativeLayout) findViewById(R.id.processLout);

        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);

        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
        imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Saves the visible collage, opens the share screen and closes this one. Sticker focus is
     * cleared first so the render shows no focused sticker. The file name is the time to the
     * second, so two saves in the same second write the same file. A missing /PIPCollage is made
     * first; if the file still cannot be opened, the exception is only logged, and the share
     * screen is not opened.
     */
    private void saveImage() {
        clearStickerFocus();
        try {
            // The view must already be laid out. Bitmap.createBitmap throws for a width or height
            // of 0, so calling this before the first layout pass fails.
            Bitmap immagine = getBitmapFromView(fullImageLayout);

            Date dateNow = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // Path is the external storage root, then "/PIPCollage/", then the time in
            // year-month-day_hour-minute-second form, then ".jpeg".
            String imagePathString = Environment.getExternalStorageDirectory() + "/PIPCollage/" + formatter.format(dateNow) + ".jpeg";
            // mkdirs creates every missing folder on the way to the file's parent.
            new File(imagePathString).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(imagePathString);

            immagine.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            File imgFile = new File(imagePathString);
            // The media-scanner broadcast asks the system to index the new file so gallery apps
            // can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(imgFile));
            this.sendBroadcast(intent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + imgFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent sharingActivity = new Intent(getApplicationContext(), ShareActivitySingle.class);
            sharingActivity.putExtra("ImagePath", imagePathString);
            startActivity(sharingActivity);
            finish();
            // The ad is shown only if it has already loaded. Otherwise saving goes ahead without
            // it.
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
     * Background panel. Category 0 opens the picker for a background photo, 1 opens the color
     * picker, and 2 and 3 fill the option grid with bundled backgrounds. Any other index only
     * clears frameOptions.
     */
    private void showFrameOptions() {
        frameCategoryItems.clear();
        frameOptions.clear();
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            frameCategoryItem = new CategoryItem();
            frameCategoryItem.setIcon(CollageAssets.backgroundCategoryIcons[i]);
            frameCategoryItem.setAvailable(Boolean.valueOf(true));
            frameCategoryItem.setId("" + i);
            frameCategoryItems.add(frameCategoryItem);
        }

        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), frameCategoryItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> category, View view, int i, long l) {

                idText = (TextView) view.findViewById(R.id.IDText);
                frameOptions.clear();
                // GalleryFinal.init is called with a fresh config before each open, as the slot
                // pickers also do. The result arrives in blurCallback under blurRequestCode.
                if (i == 0) {
                    galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                            .setFunctionConfig(galleryFunctionConfig)
                            .setPauseOnScrollListener(new PickerOptions(false, true))
                            .build();
                    GalleryFinal.init(galleryFinalSession);
                    GalleryFinal.openGallerySingle(blurRequestCode, galleryFunctionConfig, blurCallback);
                } else if (i == 1) {
                    // The dialog starts from Color.BLACK. The activity implements the picker's
                    // listener interface, and the chosen color comes back through onColorSelected.
                    ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPickerDialog.setStyle(0, R.style.Theme_AppCompat_Light_Dialog);
                    colorPickerDialog.show(getFragmentManager(), "d");
                } else if (i == 2) {
                    // backgroundThumbs1 and backgroundImages1 are read at the same index, so they must have
                    // the same length.
                    for (int j = 0; j < CollageAssets.backgroundThumbs1.length; j++) {
                        frameOption = new EffectItem();
                        frameOption.setCategoryId("0");
                        frameOption.setAvailable(Boolean.valueOf(true));
                        frameOption.setThumbnail(CollageAssets.backgroundThumbs1[j]);
                        frameOption.setImage(CollageAssets.backgroundImages1[j]);
                        frameOptions.add(frameOption);
                    }
                    // Switches from categories to options and shows the back button that returns
                    // to the category grid.
                    categoryGrid.setVisibility(View.GONE);
                    optionGrid.setAdapter(new EffectAdapter(getApplicationContext(), frameOptions));
                    optionGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    // backgroundThumbs2 and backgroundImages2 are read at the same index, so they must have
                    // the same length.
                    for (int j = 0; j < CollageAssets.backgroundThumbs2.length; j++) {
                        frameOption = new EffectItem();
                        frameOption.setCategoryId("1");
                        frameOption.setAvailable(Boolean.valueOf(true));
                        frameOption.setThumbnail(CollageAssets.backgroundThumbs2[j]);
                        frameOption.setImage(CollageAssets.backgroundImages2[j]);
                        frameOptions.add(frameOption);
                        categoryGrid.setVisibility(View.GONE);
                        optionGrid.setAdapter(new EffectAdapter(getApplicationContext(), frameOptions));
                        optionGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Sets the tapped option's full image as the background. The view's background color from
        // onColorSelected is not reset here.
        optionGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> category, View view, int i, long l) {
                if (frameOptions.get(i).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(frameOptions.get(i).getImage());
                }
            }
        });
    }

    /**
     * Overlay panel. Category 0 sets the overlay to the bundled "none" drawable, and 1 and 2 fill
     * the option grid from overlayThumbs1/overlayImages1 and overlayThumbs2/overlayImages2. Each
     * thumbnail array is read at the same index as its image array, so the paired arrays must have
     * the same length.
     */
    private void showBorderOptions() {

        borderCategoryItems.clear();
        borderOptions.clear();
        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            borderCategoryItem = new CategoryItem();
            borderCategoryItem.setIcon(CollageAssets.overlayCategoryIcons[i]);
            borderCategoryItem.setAvailable(Boolean.valueOf(true));
            borderCategoryItem.setId("" + i);
            borderCategoryItems.add(borderCategoryItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), borderCategoryItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> category, View view, int i, long l) {

                idText = (TextView) view.findViewById(R.id.IDText);
                borderOptions.clear();
                if (i == 0) {
                    // Category 0 acts at once and leaves the category grid showing.
                    overlayImage.setImageResource(R.drawable.none);
                } else if (i == 1) {
                    for (int j = 0; j < CollageAssets.overlayThumbs1.length; j++) {
                        borderOption = new EffectItem();
                        borderOption.setCategoryId("0");
                        borderOption.setAvailable(Boolean.valueOf(true));
                        borderOption.setThumbnail(CollageAssets.overlayThumbs1[j]);
                        borderOption.setImage(CollageAssets.overlayImages1[j]);
                        borderOptions.add(borderOption);
                        categoryGrid.setVisibility(View.GONE);
                        optionGrid.setAdapter(new EffectAdapter(getApplicationContext(), borderOptions));
                        optionGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (i == 2) {
                    for (int j = 0; j < CollageAssets.overlayThumbs2.length; j++) {
                        borderOption = new EffectItem();
                        borderOption.setCategoryId("1");
                        borderOption.setAvailable(Boolean.valueOf(true));
                        borderOption.setThumbnail(CollageAssets.overlayThumbs2[j]);
                        borderOption.setImage(CollageAssets.overlayImages2[j]);
                        borderOptions.add(borderOption);
                        categoryGrid.setVisibility(View.GONE);
                        optionGrid.setAdapter(new EffectAdapter(getApplicationContext(), borderOptions));
                        optionGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        optionGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> category, View view, int i, long l) {
                // The overlay is drawn by overlayImage, which is separate from blurImage, so
                // backgrounds and overlays don't replace each other.
                if (borderOptions.get(i).isAvailable()) {
                    overlayImage.setImageResource(borderOptions.get(i).getImage());
                }
            }
        });
    }

    /**
     * Sticker panel with two categories. The thumbnail and image arrays of each category are read
     * at the same index, so each pair must have the same length.
     */
    private void showStickerOptions() {

        stickerCategoryItems.clear();
        stickerOptions.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            stickerCategoryItem = new CategoryItem();
            stickerCategoryItem.setIcon(CollageAssets.stickerCategoryIcons[i]);
            stickerCategoryItem.setAvailable(Boolean.valueOf(true));
            stickerCategoryItem.setId("" + i);
            stickerCategoryItems.add(stickerCategoryItem);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(), stickerCategoryItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> category, View view, int i, long l) {
                idText = (TextView) view.findViewById(R.id.IDText);
                stickerOptions.clear();
                if (i == 0) {
                    for (int j = 0; j < CollageAssets.stickerThumbs1.length; j++) {
                        stickerOption = new EffectItem();
                        stickerOption.setCategoryId("0");
                        stickerOption.setAvailable(Boolean.valueOf(true));
                        stickerOption.setThumbnail(CollageAssets.stickerThumbs1[j]);
                        stickerOption.setImage(CollageAssets.stickerImages1[j]);
                        stickerOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        optionGrid.setAdapter(new EffectAdapter(getApplicationContext(), stickerOptions));
                        optionGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }
                } else if (i == 1) {
                    for (int j = 0; j < CollageAssets.stickerThumbs2.length; j++) {
                        stickerOption = new EffectItem();
                        stickerOption.setCategoryId("1");
                        stickerOption.setAvailable(Boolean.valueOf(true));
                        stickerOption.setThumbnail(CollageAssets.stickerThumbs2[j]);
                        stickerOption.setImage(CollageAssets.stickerImages2[j]);
                        stickerOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        optionGrid.setAdapter(new EffectAdapter(getApplicationContext(), stickerOptions));
                        optionGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });
        // Each tap adds a new StickerView rather than replacing one. Existing stickers are
        // unfocused first so that no older sticker stays marked focused when the new one appears.
        optionGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> category, View view, int i, long l) {

                clearStickerFocus();

                StickerView stickerView = new StickerView(getApplicationContext());
                RelativeLayout.LayoutParams paramsScroll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                paramsScroll.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                paramsScroll.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(stickerView, paramsScroll);
                // Decodes the full-size resource bitmap for the tapped option and hands it to the
                // sticker.
                stickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerOptions.get(i).getImage()));
                stickers.add(stickerView);

                // Removing the sticker from the list keeps deleted stickers out of hit testing and
                // focus clearing.
                stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onDelete(StickerView deletedSticker) {
                        if (stickers.contains(deletedSticker)) {
                            stickers.remove(deletedSticker);
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks each sticker in the list as not focusable. It is called before renders, on panel
     * changes, on background taps, after text results and before a touch selects a sticker.
     */
    private void clearStickerFocus() {
        for (StickerView stickerView : stickers) {
            stickerView.setFocusable(false);
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap the size of the view. That format uses 4 bytes
     * per pixel, so a 1080 by 1080 layout needs 1080 × 1080 × 4 = 4,665,600 bytes. The
     * BitmapDrawable wrapper hands back the same bitmap it was given.
     */
    public Bitmap getBitmapFromView(View viewOfTheLayout) {
        Bitmap pBitmap = Bitmap.createBitmap(viewOfTheLayout.getWidth(),
                viewOfTheLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas pCanvas = new Canvas(pBitmap);
        viewOfTheLayout.draw(pCanvas);
        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), pBitmap);
        return bmpDrawable.getBitmap();
    }

    /**
     * Request code 1 routes the result to the sticker branch of onActivityResult, which expects a
     * "Bitmap" byte-array extra.
     */
    public void openTextEditor() {
        Intent stickerIntent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(stickerIntent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Nothing to undo when the dialog closes without a choice, since the background is only
     * changed in onColorSelected.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * The image is cleared first so that the flat color set as the view's background is visible.
     * backgroundColor and colorChanged record the choice.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        {
            blurImage.setImageDrawable(null);
            blurImage.setBackgroundColor(color);

            backgroundColor = color;
            colorChanged = true;
        }
    }

    /**
     * Builds a new Google Mobile Ads interstitial on each call and shows it as soon as it reports
     * loaded. onCreate schedules a single call one second after start.
     */
    public void showAdMobInterstitial() {

        final com.google.android.gms.ads.InterstitialAd interstitial;
        interstitial = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getResources().getString(R.string.ad_interstial));

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdLoadListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // isLoaded is checked again before show, so show is called only on a loaded ad.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });


    }

    /**
     * Long-press menu for slot position 0 to 4. The index the dialog passes as "which" is the
     * order in which the options are added: 0 Edit, 1 Change, 2 blur background, 3 Delete, 4
     * Rotate. Reordering the adds means changing the switch cases to match.
     */
    public void showImageOptions(final int position) {

        List<String> options = new ArrayList<String>();

        options.add("Edit");
        options.add("Change");
        options.add("Set as blur background");
        options.add("Delete");
        options.add("Rotate");

        CharSequence[] dialogOptions = options.toArray(new String[options.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(FiveCollageFrame.this);

        builder.setTitle("Choose Option");
        builder.setItems(dialogOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Edit opens FilterActivity on the slot's file. The request code is 11 plus
                    // the slot index, which onActivityResult maps back to the slot, for example
                    // slot 2 gives 13 and reloads collageImage3.
                    case 0:
                        if (position == 0) {
                            Intent stickerIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            stickerIntent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(stickerIntent, 11);
                        } else if (position == 1) {
                            Intent stickerIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            stickerIntent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(stickerIntent, 12);
                        } else if (position == 2) {
                            Intent stickerIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            stickerIntent.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(stickerIntent, 13);
                        } else if (position == 3) {
                            Intent stickerIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            stickerIntent.putExtra("image", tempImagePaths[3]);
                            startActivityForResult(stickerIntent, 14);
                        } else if (position == 4) {
                            Intent stickerIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            stickerIntent.putExtra("image", tempImagePaths[4]);
                            startActivityForResult(stickerIntent, 15);
                        } else if (position == 5) {
                            Intent stickerIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            stickerIntent.putExtra("image", tempImagePaths[5]);
                            startActivityForResult(stickerIntent, 16);
                        }
                        break;
                    // Change opens the same single picker as tapping the slot's placeholder, with
                    // that slot's request code, so galleryCallback replaces this slot.
                    case 1:
                        if (position == 0) {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(galleryFunctionConfig)
                                    .setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();

                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode1, galleryFunctionConfig, galleryCallback);
                        } else if (position == 1) {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(galleryFunctionConfig)
                                    .setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();

                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode2, galleryFunctionConfig, galleryCallback);
                        } else if (position == 2) {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(galleryFunctionConfig)
                                    .setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();

                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode3, galleryFunctionConfig, galleryCallback);
                        } else if (position == 3) {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(galleryFunctionConfig)
                                    .setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();

                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode4, galleryFunctionConfig, galleryCallback);
                        } else if (position == 4) {
                            galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(galleryFunctionConfig)
                                    .setPauseOnScrollListener(new PickerOptions(false, true))
                                    .build();

                            GalleryFinal.init(galleryFinalSession);
                            GalleryFinal.openGallerySingle(requestCode5, galleryFunctionConfig, galleryCallback);
                        }
                        break;
                    // The slot's file on disk is blurred by BlurTransformation and shown as the
                    // background. NO_CACHE skips the memory-cache lookup, so the current file
                    // contents are used.
                    case 2:
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePaths[position]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                        break;

                    // Delete only swaps visibilities back to the placeholder. The slot's file
                    // stays on disk until a new pick overwrites it.
                    case 3:
                        if (position == 0) {
                            collageImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            collageImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            collageImage3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        } else if (position == 3) {
                            collageImage4.setVisibility(View.GONE);
                            selectImage4.setVisibility(View.VISIBLE);
                        } else if (position == 4) {
                            collageImage5.setVisibility(View.GONE);
                            selectImage5.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Rotation changes only the view's orientation. The slot file is not
                    // rewritten.
                    case 4:
                        rotateImage(position);
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * On each ACTION_DOWN the touch is checked against every sticker before normal dispatch, which
     * still runs because super is always called.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            // Shift the touch point into the vertically centred sticker layout
            int y = (int) ev.getY() - ((screenHeight / 2) - (stickerLayout.getHeight() / 2));
            // Each hit clears every sticker's focus before focusing the one hit. With overlapping
            // stickers, the last one in the list that contains the point ends up focused and on
            // top.
            for (StickerView stickerView : stickers) {
                // Example: with screenHeight 1920 and a sticker layout 1080 tall, the offset is
                // 960 − 540 = 420, so a touch at screen y 600 is tested as y 180.
                if (stickerView.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    stickerView.setFocusable(true);
                    stickerView.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Cancelled editors and filters leave everything as it
        // was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    // decodeByteArray returns null for bytes it can't decode. No sticker is added
                    // then, but the panel reset below still runs.
                    Bitmap stickerBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (stickerBitmap != null) {
                        StickerView stickerView = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams paramsScroll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        paramsScroll.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        paramsScroll.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(stickerView, paramsScroll);
                        stickerView.setWaterMark(stickerBitmap);
                        stickers.add(stickerView);

                        stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onDelete(StickerView deletedSticker) {
                                if (stickers.contains(deletedSticker)) {
                                    stickers.remove(deletedSticker);
                                }
                            }
                        });
                    }


                    // Back from the text editor, every panel is closed and the option lists are
                    // emptied, the same state onPause and onResume leave.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    cardUnselect3.setVisibility(View.VISIBLE);
                    cardUnselect4.setVisibility(View.VISIBLE);
                    frameOptions.clear();
                    frameCategoryItems.clear();
                    borderOptions.clear();
                    borderCategoryItems.clear();
                    stickerOptions.clear();
                    stickerCategoryItems.clear();
                    optionGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // The returned "ImageUri" string is parsed and shown as the background.
                    String imagePath = data.getStringExtra("ImageUri");
                    Uri photoUri = Uri.parse(imagePath);
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(photoUri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    String imagePath = data.getStringExtra("ImageUri");
                    Uri photoUri = Uri.parse(imagePath);

                    // getPath keeps only the path part of the URI, which is what File needs.
                    File fileImage = new File(photoUri.getPath());
                    File fileShiftImage = new File(tempImagePaths[0]);

                    try {
                        cn.finalteam.a.b.a_2.a(fileImage, fileShiftImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    collageImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {
                    String imagePath = data.getStringExtra("ImageUri");
                    Uri photoUri = Uri.parse(imagePath);

                    File fileImage = new File(photoUri.getPath());
                    File fileShiftImage = new File(tempImagePaths[1]);

                    try {
                        cn.finalteam.a.b.a_2.a(fileImage, fileShiftImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    collageImage2.setImage(ImageSource.uri(tempImagePaths[1]));

                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    String imagePath = data.getStringExtra("ImageUri");
                    Uri photoUri = Uri.parse(imagePath);

                    File fileImage = new File(photoUri.getPath());
                    File fileShiftImage = new File(tempImagePaths[2]);

                    try {
                        cn.finalteam.a.b.a_2.a(fileImage, fileShiftImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    collageImage3.setImage(ImageSource.uri(tempImagePaths[2]));

                }
            } else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    String imagePath = data.getStringExtra("ImageUri");
                    Uri photoUri = Uri.parse(imagePath);

                    File fileImage = new File(photoUri.getPath());
                    File fileShiftImage = new File(tempImagePaths[3]);

                    try {
                        cn.finalteam.a.b.a_2.a(fileImage, fileShiftImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    collageImage4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            } else if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    String imagePath = data.getStringExtra("ImageUri");
                    Uri photoUri = Uri.parse(imagePath);

                    File fileImage = new File(photoUri.getPath());
                    File fileShiftImage = new File(tempImagePaths[4]);

                    try {
                        cn.finalteam.a.b.a_2.a(fileImage, fileShiftImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    collageImage5.setImage(ImageSource.uri(tempImagePaths[4]));
                }
            }
        }
    }

    /**
     * super is never called, so Back never closes the screen directly. Only the dialog's buttons
     * call finish(). While isSaving is true a Back press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!isSaving) {
            new SweetAlertDialog(FiveCollageFrame.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                            clearStickerFocus();
                            Bitmap immagine = getBitmapFromView(fullImageLayout);
                            Date dateNow = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String imagePathString = Environment.getExternalStorageDirectory() + "/PIPCollage/" + formatter.format(dateNow) + ".jpeg";
                            FileOutputStream fos = null;
                            // mkdirs runs before the stream is opened, so a missing /PIPCollage
                            // folder doesn't cause FileNotFoundException.
                            new File(imagePathString).getParentFile().mkdirs();
                            try {
                                fos = new FileOutputStream(imagePathString);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                // Returning leaves the warning dialog as it is, so the user can
                                // try again or exit.
                                return;
                            }
                            immagine.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File imgFile = new File(imagePathString);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(imgFile));
                            sendBroadcast(intent);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + imgFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog object is reused. Its texts and buttons are
                            // replaced, and changeAlertType switches it to the success style.
                            sweetAlertDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            // The dialog is cancelled before the share screen
                                            // starts and this activity finishes.
                                            sweetAlertDialog.cancel();
                                            Intent sharingActivity = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            sharingActivity.putExtra("ImagePath", imagePathString);
                                            startActivity(sharingActivity);
                                            finish();
                                            if (interstitialAd.isAdLoaded()) {
                                                interstitialAd.show();
                                            }
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            // Not now leaves the saved file in place and just
                                            // closes the screen.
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
                        public void onClick(SweetAlertDialog dialog) {
                            // Exit closes without saving. The slot files in the hidden folder are
                            // left on disk.
                            finish();
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Setup runs in this order: window flags, the chosen layout, view lookups, card listeners, ad
     * objects, the copy task, request codes, picker config, slot listeners, and last the delayed
     * interstitial.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android requires requestWindowFeature to be called before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // The Position extra picks the layout. Any value outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        int frameID = getIntent().getIntExtra("Position", 0);
        setContentView(layoutIds[frameID]);

        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Photo Collage");

        // initViews must run first, because initClickListeners attaches listeners to the views it
        // finds.
        initViews();
        initClickListeners();

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // The ad objects are created here, but their loading waits until the last filled slot's
        // image is ready.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.ad_interstial));
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.ad_banner), AdSize.BANNER_HEIGHT_50);
        bannerAdLayout.addView(bannerAd);

        // Must be read before the task below starts, because doInBackground reads inputPaths on a
        // worker thread.
        inputPaths = getIntent().getStringArrayExtra("Path");

        backgroundBlurLayer.setImageResource(CollageAssets.defaultBackground);
        DisplayMetrics dispmetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dispmetrics);
        screenHeight = dispmetrics.heightPixels;

        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // onPreExecute runs on the UI thread here and shows the loading overlay at once. The
        // copying then runs off the main thread.
        new CopyImagesTask().execute();

        // These codes are distinct from blurRequestCode (150), so each picker result matches
        // exactly one branch of its callback. They are set after the task starts, but no picker
        // can open before onCreate returns.
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;
        requestCode4 = 4000;
        requestCode5 = 5000;

        // Both picker callbacks write into this list, so it must exist before any picker opens.
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();

        // Start with every panel closed, matching the state onResume sets up.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        // One theme shared by every CoreConfig built for the pickers.
        galleryTheme = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        // Separate Animation objects let cardAnimation's listener fire without touching the other
        // three.
        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        imageLoader = new GalleryImageLoader();
        photoPickerOptions = new PickerOptions(false, true);

        // Built once and passed both into each CoreConfig and into each openGallerySingle call.
        galleryFunctionConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();

        // Tapping an empty slot's placeholder opens a single-photo picker. galleryCallback fills
        // slot 1 when the result carries requestCode1.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(galleryFunctionConfig)
                        .setPauseOnScrollListener(new PickerOptions(false, true))
                        .build();

                GalleryFinal.init(galleryFinalSession);
                GalleryFinal.openGallerySingle(requestCode1, galleryFunctionConfig, galleryCallback);
            }
        });

        // Same as slot 1, for slot 2 with requestCode2.
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(galleryFunctionConfig)
                        .setPauseOnScrollListener(new PickerOptions(false, true))
                        .build();

                GalleryFinal.init(galleryFinalSession);
                GalleryFinal.openGallerySingle(requestCode2, galleryFunctionConfig, galleryCallback);
            }
        });

        // Same as slot 1, for slot 3 with requestCode3.
        selectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(galleryFunctionConfig)
                        .setPauseOnScrollListener(new PickerOptions(false, true))
                        .build();

                GalleryFinal.init(galleryFinalSession);
                GalleryFinal.openGallerySingle(requestCode3, galleryFunctionConfig, galleryCallback);
            }
        });

        // Same as slot 1, for slot 4 with requestCode4.
        selectImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(galleryFunctionConfig)
                        .setPauseOnScrollListener(new PickerOptions(false, true))
                        .build();

                GalleryFinal.init(galleryFinalSession);
                GalleryFinal.openGallerySingle(requestCode4, galleryFunctionConfig, galleryCallback);
            }
        });

        // Same as slot 1, for slot 5 with requestCode5.
        selectImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(galleryFunctionConfig)
                        .setPauseOnScrollListener(new PickerOptions(false, true))
                        .build();

                GalleryFinal.init(galleryFinalSession);
                GalleryFinal.openGallerySingle(requestCode5, galleryFunctionConfig, galleryCallback);
            }
        });

        // One detector per slot. Its long press opens the options menu with that slot's index, 0
        // to 4.
        final GestureDetector gestureDetector0 = new GestureDetector(FiveCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(0);
            }
        });

        final GestureDetector gestureDetector1 = new GestureDetector(FiveCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(1);
            }
        });

        final GestureDetector gestureDetector2 = new GestureDetector(FiveCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(2);
            }
        });
        final GestureDetector gestureDetector3 = new GestureDetector(FiveCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(3);
            }
        });

        final GestureDetector gestureDetector4 = new GestureDetector(FiveCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(4);
            }
        });

        // The listener returns the detector's result. When that result is false, the view's own
        // touch handling (pan and zoom) still runs.
        collageImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector0.onTouchEvent(event);
            }
        });

        collageImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector1.onTouchEvent(event);
            }
        });

        collageImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector2.onTouchEvent(event);
            }
        });

        collageImage4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector3.onTouchEvent(event);
            }
        });
        collageImage5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector4.onTouchEvent(event);
            }
        });

        // The Handler is tied to the main thread's looper, so showAdMobInterstitial runs on the UI
        // thread 1000 ms after onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdMobInterstitial();
            }
        }, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item runs saveImage. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProperlySelected = false;
        switch (item.getItemId()) {
            case R.id.save:
                saveImage();
                isProperlySelected = false;
                break;
            default:
                isProperlySelected = super.onOptionsItemSelected(item);
        }
        return isProperlySelected;
    }

    /**
     * Leaving for a picker, editor or filter closes all panels and empties their option lists, so
     * stale adapters aren't shown later.
     */
    @Override
    protected void onPause() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        frameOptions.clear();
        frameCategoryItems.clear();
        borderOptions.clear();
        borderCategoryItems.clear();
        stickerOptions.clear();
        stickerCategoryItems.clear();
        optionGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onPause();
    }

    /**
     * Repeats the onPause reset, so the screen always comes back with every panel closed and both
     * grids hidden.
     */
    @Override
    protected void onResume() {
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        frameOptions.clear();
        frameCategoryItems.clear();
        borderOptions.clear();
        borderCategoryItems.clear();
        stickerOptions.clear();
        stickerCategoryItems.clear();
        optionGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onResume();
    }

    /**
     * Started once from onCreate. It prepares the slot files from the incoming paths off the main
     * thread, then shows them in the slots on the UI thread.
     */
    public class CopyImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * These arrays are filled when the task object is constructed, after initViews, so indexes
         * 0 to 4 hold the found views and index 5 holds null.
         */
        SubsamplingScaleImageView[] collageViews = { collageImage1, collageImage2, collageImage3, collageImage4, collageImage5, collageImage6 };
        ImageView[] selectViews = {selectImage1, selectImage2, selectImage3, selectImage4, selectImage5, selectImage6};

        /**
         * Each input path i is passed with slot file i to a_2.a. An IOException for one path is
         * logged and the loop moves on to the next.
         */
        protected Void copyInputImages(Void... params) {
            for (int i = 0; i < inputPaths.length; i++)
            {
                String inputPath = inputPaths[i];
                File inputFile = new File(inputPath);
                String outputPath = tempImagePaths[i];
                File outputFile = new File(outputPath);
                try {
                    cn.finalteam.a.b.a_2.a(inputFile, outputFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void applyCopiedImages(Void result) {
            super.onPostExecute(result);
            // Only indexes below inputPaths.length are acted on. For example, three paths fill
            // slots 0 to 2 and put the listener on slot 2, while slots 3 and 4 keep their
            // placeholders.
            for (int i = 0; i < selectViews.length; i++) {
                if (i < inputPaths.length) {
                    collageViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    collageViews[i].setVisibility(View.VISIBLE);
                    selectViews[i].setVisibility(View.GONE);
                    // Only the last filled slot gets an image listener, and its onImageLoaded(), also called
                    // on a load error, hides the loading overlay and starts loading both ads. With an empty path array no
                    // listener is attached, and the overlay stays visible.
                    if (i == inputPaths.length - 1) {
                        collageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {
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
                            public void onPreviewLoadError(Exception e) {
                            }
                            @Override
                            public void onImageLoadError(Exception e) {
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

        @Override
        protected Void doInBackground(Void... params) { return copyInputImages(params); }
        @Override
        protected void onPostExecute(Void result) { applyCopiedImages(result); }
        /**
         * Shows the loading overlay and spins the gears in opposite directions. They stop when the
         * last filled slot's onImageLoaded runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation clockWiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation antiClockWiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(clockWiseAnimation);
            smallGear.startAnimation(antiClockWiseAnimation);
        }
    }
}
