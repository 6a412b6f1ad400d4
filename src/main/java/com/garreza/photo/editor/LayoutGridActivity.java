package com.garreza.photo.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.garreza.photo.editor.gallery.GalleryImageLoader;
import com.garreza.photo.editor.gallery.PickerOptions;

import java.util.Arrays;
import java.util.List;

import cn.finalteam.galleryfinal.a_2;
import cn.finalteam.galleryfinal.b_2;
import cn.finalteam.galleryfinal.c_2;
import cn.finalteam.galleryfinal.i;

/**
 * The layout choosers' screen: a grid of the frame's layout thumbnails. A tap on layout n opens the
 * photo picker (one photo, or up to maxPhotos for the collages), and the picked photos open the
 * frame screen in layout n. Each chooser gives its title, layout count, photo count and frame.
 */
public abstract class LayoutGridActivity extends AppCompatActivity {
    /** One colour per layout, shared by all choosers (PIP shows ten, the collages eight). */
    private static final Integer[] THUMBNAILS = {R.drawable.layout_thumb1, R.drawable.layout_thumb2,
            R.drawable.layout_thumb3, R.drawable.layout_thumb4, R.drawable.layout_thumb5,
            R.drawable.layout_thumb6, R.drawable.layout_thumb7, R.drawable.layout_thumb8,
            R.drawable.layout_thumb9, R.drawable.layout_thumb10};
    private static final int PICK_REQUEST = 1000;

    private final String title;
    private final int layoutCount;
    private final int maxPhotos;
    protected final Class<?> frame;

    protected LayoutGridActivity(String title, int layoutCount, int maxPhotos, Class<?> frame) {
        this.title = title;
        this.layoutCount = layoutCount;
        this.maxPhotos = maxPhotos;
        this.frame = frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chooser);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setTitle(title);
        GridView grid = (GridView) findViewById(R.id.layout_grid);
        grid.setAdapter(new IconGridAdapter(this, Arrays.copyOf(THUMBNAILS, layoutCount)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPicker(position);
            }
        });
    }

    private void openPicker(final int position) {
        b_2.a functions = new b_2.a();
        if (maxPhotos > 1)
            functions.a(maxPhotos);
        b_2 functionConfig = functions.a();
        i theme = new i.a().a(getResources().getDrawable(R.drawable.background_image)).a();
        c_2.a(new a_2.a(this, new GalleryImageLoader(), theme).a(functionConfig)
                .a(new PickerOptions(false, true)).a());
        c_2.a(PICK_REQUEST, functionConfig, new c_2.a() {
            @Override
            public void a(int requestCode, List<cn.finalteam.galleryfinal.b.b> resultList) {
                String[] paths = new String[resultList.size()];
                for (int k = 0; k < paths.length; k++)
                    paths[k] = resultList.get(k).a();
                startActivity(frameIntent(position, paths));
            }

            @Override
            public void a(int requestCode, String errorMsg) {
                Toast.makeText(LayoutGridActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The frame screen in the chosen layout with the picked photos, as the collage frames read it. */
    protected Intent frameIntent(int position, String[] paths) {
        return new Intent(this, frame).putExtra("Position", position).putExtra("Path", paths);
    }
}
