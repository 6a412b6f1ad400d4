/*
 * Shows the picture named by the "ImagePath" extra, decoded to at most 1024 pixels a side. Its
 * path is kept in a field so that Share sends the full file, not the shrunk bitmap.
 */
package com.garreza.photo.editor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the saved picture of the "ImagePath" extra; Share sends it as image/jpeg through a chooser.
 */
public class ShareActivitySingle extends AppCompatActivity {
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_single);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Share");

        // GalleryActivity sends this extra as an absolute file path.
        imagePath = getIntent().getStringExtra("ImagePath");
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFiles.decode(imagePath, 1024));
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // Uri.fromFile builds a file: URI from the kept path, and the chooser asks which
                // app should receive it.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });
    }
}
