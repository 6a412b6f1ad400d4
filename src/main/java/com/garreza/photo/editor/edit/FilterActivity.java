/*
 * Decodes the given picture once into original and, whenever a filter button is tapped, builds a
 * new bitmap from that original, so filters never stack on each other. The shown bitmap and the
 * one Save writes are both held in filtered, which the buttons replace and the options menu reads.
 * Save picks its destination from the "module" extra, writes filtered as a JPEG, then either
 * starts the share screen or hands the file back as this screen's result, and finishes only if the
 * write succeeded.
 */
package com.garreza.photo.editor.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garreza.photo.editor.BitmapFiles;
import com.garreza.photo.editor.R;
import com.garreza.photo.editor.ShareActivitySingle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Colour filters on the picture of the "image" extra (a file path), which is never written over.
 * Save with "module" 1 (home, Photo Edit) writes a JPEG into PIPCollage and opens the share screen;
 * otherwise (a frame's Edit) it writes the copy .pipcollagetemp/edited.jpeg and returns RESULT_OK
 * with its file URI in "ImageUri".
 */
public class FilterActivity extends AppCompatActivity {
    /**
     * The array index is the filter number given to applyFilter, so the order here must match the
     * cases tested there.
     */
    private String[] filterNames = {"None", "Grey", "Sepia", "Invert"};
    private Bitmap original;
    private Bitmap filtered;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Filters");

        original = BitmapFiles.decode(getIntent().getStringExtra("image"), 2048);
        // filtered starts as the same object as original, so Save with no filter tapped writes the
        // decoded picture unchanged.
        filtered = original;
        imageView = (ImageView) findViewById(R.id.filter_image);
        imageView.setImageBitmap(filtered);

        LinearLayout filterList = (LinearLayout) findViewById(R.id.filter_list);
        for (int i = 0; i < filterNames.length; i++) {
            // Each button's listener needs its own final copy of the index; the loop variable
            // itself cannot be captured.
            final int filter = i;
            Button button = new Button(this);
            button.setText(filterNames[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filtered = applyFilter(filter);
                    imageView.setImageBitmap(filtered);
                }
            });
            filterList.addView(button);
        }
    }

    /** Draws the original through the filter's colour matrix; filter 0 (None) is the original. */
    private Bitmap applyFilter(int filter) {
        // The original object itself comes back, not a copy, so None undoes any earlier filter.
        if (filter == 0)
            return original;
        ColorMatrix matrix = new ColorMatrix();
        // Grey and Sepia both start by dropping saturation to 0, which turns every pixel into a
        // weighted grey.
        if (filter == 1 || filter == 2)
            matrix.setSaturation(0);
        if (filter == 2) {
            ColorMatrix tint = new ColorMatrix();
            // For Sepia, postConcat applies this scaling after the grey step, keeping red and
            // cutting green and blue; a grey pixel of 200 becomes (200, 170, 130).
            tint.setScale(1f, 0.85f, 0.65f, 1f);
            matrix.postConcat(tint);
        }
        if (filter == 3)
            matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
        // A fresh bitmap of the original's size is made on every tap and the original is drawn
        // into it through the colour filter, leaving the original untouched.
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(original, 0, 0, paint);
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        try {
            File storage = Environment.getExternalStorageDirectory();
            // The extra defaults to 0, so any value other than 1, including a missing extra, takes
            // the temporary-copy branch.
            if (getIntent().getIntExtra("module", 0) == 1) {
                String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".jpeg";
                // The PIPCollage folder is not created here; if it is missing, the
                // FileOutputStream in writeJpeg throws IOException, the catch prints it and the
                // screen stays open.
                File file = new File(storage, "PIPCollage/" + name);
                writeJpeg(file);
                Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                intent.putExtra("ImagePath", file.getAbsolutePath());
                startActivity(intent);
            } else {
                // The name is fixed, so each edit overwrites the previous copy before its URI is
                // returned to the caller.
                File file = new File(storage, ".pipcollagetemp/edited.jpeg");
                writeJpeg(file);
                Intent result = new Intent();
                result.putExtra("ImageUri", Uri.fromFile(file).toString());
                setResult(RESULT_OK, result);
            }
            // finish is reached only after a successful write; on IOException the screen stays
            // open with no result set.
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeJpeg(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // Writes whatever bitmap is currently shown at quality 100; with None or no filter chosen
        // that is the original.
        filtered.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }
}
