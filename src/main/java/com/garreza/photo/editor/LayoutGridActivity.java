/*
 * The shared base of the choosers. Each subclass passes fixed values, onCreate shows the first
 * layoutCount thumbnails, and a tap runs openPicker with the tapped position. openPicker sets the
 * global GalleryFinal configuration before each use. On success it turns the picked photos into a
 * path array and passes it with the position to frameIntent, which a subclass can override to
 * change the extras. A picker failure only shows its message in a toast.
 */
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

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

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
    /**
     * It is protected so that a subclass's frameIntent can build its own Intent for the same
     * frame.
     */
    protected final Class<?> frame;

    /**
     * Android creates activities through a public no-argument constructor, so each chooser fixes
     * these values by calling this constructor from its own.
     */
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
        // copyOf keeps the first layoutCount colours; a count above ten would pad the array with
        // nulls.
        grid.setAdapter(new IconGridAdapter(this, Arrays.copyOf(THUMBNAILS, layoutCount)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPicker(position);
            }
        });
    }

    private void openPicker(final int position) {
        FunctionConfig.Builder functions = new FunctionConfig.Builder();
        // The selection limit is set only for multi-photo choosers; a single-photo chooser opens
        // the single picker below instead.
        if (maxPhotos > 1)
            functions.setMutiSelectMaxSize(maxPhotos);
        FunctionConfig functionConfig = functions.build();
        ThemeConfig theme = new ThemeConfig.Builder().a(getResources().getDrawable(R.drawable.background_image)).build();
        // GalleryFinal keeps one global configuration, and SixCollageFrame installs its own too,
        // so the configuration is set again on every tap rather than once.
        GalleryFinal.init(new CoreConfig.Builder(this, new GalleryImageLoader(), theme).setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(new PickerOptions(false, true)).build());
        GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // The array holds one path per picked photo, in resultList's order, and can be
                // shorter than maxPhotos.
                String[] paths = new String[resultList.size()];
                for (int k = 0; k < paths.length; k++)
                    paths[k] = resultList.get(k).getPhotoPath();
                // position is the zero-based grid index; it is final, so the callback still has it
                // when the picker returns.
                startActivity(frameIntent(position, paths));
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                Toast.makeText(LayoutGridActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
        // Example: FiveCollageGrid has maxPhotos 5, so the multi picker opens with a limit of
        // five; OneCollageGrid has 1 and gets the single picker.
        if (maxPhotos > 1)
            GalleryFinal.openGalleryMuti(PICK_REQUEST, functionConfig, callback);
        else
            GalleryFinal.openGallerySingle(PICK_REQUEST, functionConfig, callback);
    }

    /** The frame screen in the chosen layout with the picked photos, as the collage frames read it. */
    protected Intent frameIntent(int position, String[] paths) {
        return new Intent(this, frame).putExtra("Position", position).putExtra("Path", paths);
    }
}
