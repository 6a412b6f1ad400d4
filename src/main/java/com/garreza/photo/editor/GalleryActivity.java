/*
 * Lists every file in the PIPCollage folder of external storage, newest first by last-modified
 * time, and shows each one in a grid as a thumbnail decoded to at most 256 pixels a side. The
 * sorted array is kept in a field that both the adapter and the click listener index by grid
 * position, so the file opened on a tap is always the one shown in that cell. A tap sends that
 * file's absolute path to ShareActivitySingle. With no files, an empty message takes the grid's
 * place.
 */
package com.garreza.photo.editor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The pictures saved in PIPCollage, newest first; a tap opens the share screen with that picture.
 */
public class GalleryActivity extends AppCompatActivity {
    private File[] pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Gallery");

        pictures = new File(Environment.getExternalStorageDirectory(), "PIPCollage").listFiles();
        // listFiles returns null when the folder is missing or can't be read, and an empty array
        // lets the empty-state branch below handle that case.
        if (pictures == null)
            pictures = new File[0];
        Arrays.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to give descending order: b at 200 and a at 100 return
                // 1, so a sorts after b.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        GridView grid = (GridView) findViewById(R.id.gallery_grid);
        if (pictures.length == 0) {
            findViewById(R.id.gallery_empty).setVisibility(View.VISIBLE);
            grid.setVisibility(View.GONE);
            // Returning here leaves the grid with no adapter and no click listener.
            return;
        }
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.length;
            }

            @Override
            public Object getItem(int position) {
                return pictures[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null)
                    view = getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
                ((ImageView) view).setImageBitmap(BitmapFiles.decode(pictures[position].getAbsolutePath(), 256));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                intent.putExtra("ImagePath", pictures[position].getAbsolutePath());
                startActivity(intent);
            }
        });
    }
}
