/*
 * Adds a sixth slot to the five-photo collage and keeps the rest of that screen's behaviour. The
 * instance initializer swaps in six-slot layouts and temp paths. initViews finds the sixth slot's
 * views, and onCreate wires its tap and long-press after the parent's setup. The picker callback,
 * the options menu branch and the edit-result branch all work on tempImagePaths[5], collageImage6
 * and selectImage6, while every other slot stays with the parent's code.
 */
package com.garreza.photo.editor.collage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import com.garreza.photo.editor.R;
import com.garreza.photo.editor.edit.FilterActivity;
import com.garreza.photo.editor.gallery.PickerOptions;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The six-photo collage: FiveCollageFrame on the six_collage_frame layouts, plus the sixth slot
 * (img_main6 / img_main_select6, temp file IMG6.jpeg, picker code 6000, Edit code 16).
 */
public class SixCollageFrame extends FiveCollageFrame {
    int requestCode6 = 6000;

    {
        // This runs after FiveCollageFrame's initializers and constructor, so these six layouts
        // and six paths replace the inherited ones before any lifecycle method runs.
        layoutIds = new Integer[]{R.layout.six_collage_frame1, R.layout.six_collage_frame2,
                R.layout.six_collage_frame3, R.layout.six_collage_frame4, R.layout.six_collage_frame5,
                R.layout.six_collage_frame6, R.layout.six_collage_frame7, R.layout.six_collage_frame8};
        // The same folder that HomeActivity creates at launch; index 5 is the sixth slot.
        String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator;
        tempImagePaths = new String[]{tempDir + "IMG1.jpeg", tempDir + "IMG2.jpeg", tempDir + "IMG3.jpeg",
                tempDir + "IMG4.jpeg", tempDir + "IMG5.jpeg", tempDir + "IMG6.jpeg"};
    }

    // As the other slots' picker result: the photo is re-encoded into the slot's temp file.
    private GalleryFinal.OnHanlderResultCallback sixthSlotCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String s) {
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Only the first result is used because the single picker opens this callback; a file
            // that won't decode leaves the slot unchanged.
            Bitmap photoBitmap = BitmapFactory.decodeFile(resultList.get(0).getPhotoPath());
            if (photoBitmap == null) {
                Toast.makeText(getApplicationContext(), "Can't open this photo", Toast.LENGTH_SHORT).show();
                return;
            }
            new File(tempImagePaths[5]).getParentFile().mkdir();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(tempImagePaths[5]);
                // The photo is written back as JPEG at quality 100, so the slot always loads its
                // own temp file and never the picked original.
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (IOException e) {
                // A failed write is only printed; the slot below still switches to whatever the
                // temp file holds.
                e.printStackTrace();
            }
            selectImage6.setVisibility(View.GONE);
            collageImage6.setVisibility(View.VISIBLE);
            // recycle clears the view's previous image, so setImage starts a fresh load even
            // though the path is the same.
            collageImage6.recycle();
            collageImage6.setImage(ImageSource.uri(tempImagePaths[5]));
        }
    };

    @Override
    protected void initViews() {
        // The parent finds its own slots first; these two lookups need the six-slot layout already
        // inflated.
        super.initViews();
        collageImage6 = (SubsamplingScaleImageView) findViewById(R.id.img_main6);
        selectImage6 = (ImageView) findViewById(R.id.img_main_select6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's setup runs first, and the listeners below expect selectImage6 and
        // collageImage6 to have been found by then.
        super.onCreate(savedInstanceState);
        selectImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSixthPhoto();
            }
        });
        final GestureDetector gestureDetector5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(5);
            }
        });
        collageImage6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result, which is false for a plain touch-down, leaves
                // the event to the view's own pan and zoom; only a long press opens the menu for
                // index 5.
                return gestureDetector5.onTouchEvent(event);
            }
        });
    }

    private void pickSixthPhoto() {
        // GalleryFinal holds one global configuration, which LayoutGridActivity replaces with its
        // own, so this screen's settings are installed again before every pick.
        galleryFinalSession = new CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                .setFunctionConfig(galleryFunctionConfig)
                .setPauseOnScrollListener(new PickerOptions(false, true))
                .build();
        GalleryFinal.init(galleryFinalSession);
        GalleryFinal.openGallerySingle(requestCode6, galleryFunctionConfig, sixthSlotCallback);
    }

    /**
     * Slots 0-4 keep FiveCollageFrame's menu; the sixth slot gets the same five options here.
     */
    @Override
    public void showImageOptions(final int position) {
        // Indexes start at zero, so 5 is the sixth slot, and any lower index goes to the parent's
        // menu.
        if (position < 5) {
            super.showImageOptions(position);
            return;
        }
        CharSequence[] options = {"Edit", "Change", "Set as blur background", "Delete", "Rotate"};
        new AlertDialog.Builder(this).setTitle("Choose Option").setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The edited result comes back with request code 16 to onActivityResult
                        // below.
                        startActivityForResult(new Intent(getApplicationContext(), FilterActivity.class).putExtra("image", tempImagePaths[5]), 16);
                        break;
                    case 1:
                        pickSixthPhoto();
                        break;
                    case 2:
                        ImageView blurImage = (ImageView) findViewById(R.id.img_blur);
                        // The view is cleared first and loaded with NO_CACHE because the temp file
                        // keeps its path when it is rewritten, and a cached bitmap for that path
                        // would be stale.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePaths[5]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                        break;
                    case 3:
                        // Delete only hides the slot and shows the select button again; the temp
                        // file stays on disk.
                        collageImage6.setVisibility(View.GONE);
                        selectImage6.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // Turns a quarter turn and wraps around: 270 + 90 = 360 becomes 0.
                        collageImage6.setOrientation((collageImage6.getOrientation() + 90) % 360);
                        break;
                }
            }
        }).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit of this slot, and every other request code, goes to the parent's
        // handler.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            try {
                // The edit screen returns a URI string in "ImageUri"; its path goes with the
                // slot's temp file to cn.finalteam.a.b.a_2.a, and an IOException is only printed
                // before the reload.
                cn.finalteam.a.b.a_2.a(new File(Uri.parse(data.getStringExtra("ImageUri")).getPath()), new File(tempImagePaths[5]));
            } catch (IOException e) {
                e.printStackTrace();
            }
            collageImage6.setImage(ImageSource.uri(tempImagePaths[5]));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
