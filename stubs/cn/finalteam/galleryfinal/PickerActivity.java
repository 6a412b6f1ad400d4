// Stand-in for GalleryFinal's photo-picker screen (the library serves no such class under these
// names). A grid of the picture files (jpg, jpeg, png) found under external storage, hidden folders
// skipped, thumbnails drawn through the configured ImageLoader and the grid scrolled with the
// configured scroll listener. One photo: a tap returns it. Up to n (openGalleryMuti, setMutiSelectMaxSize(n)): taps
// choose and unchoose, Done returns the chosen ones, or a message when none is chosen. The views
// are made in code.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickerActivity extends Activity {
    private final List<String> paths = new ArrayList<String>();
    private final List<String> chosen = new ArrayList<String>();
    private int max;
    private int cellSize;
    private TextView title;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = GalleryFinal.maxSize;
        findPictures(Environment.getExternalStorageDirectory());
        if (paths.isEmpty()) {
            finish();
            GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "No photo found");
            return;
        }
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        title = new TextView(this);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (max > 0) {
            Button done = new Button(this);
            done.setText("Done");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    if (chosen.isEmpty()) {
                        GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "No photo chosen");
                    } else {
                        GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, photos(chosen));
                    }
                }
            });
            bar.addView(done);
        }
        root.addView(bar);
        showCount();

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setBackground(GalleryFinal.config.theme.background);
        grid.setOnScrollListener(GalleryFinal.config.scrollListener);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(PickerActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                boolean on = chosen.contains(paths.get(position));
                int pad = on ? cellSize / 10 : 2;
                cell.setPadding(pad, pad, pad, pad);
                cell.setBackgroundColor(on ? Color.rgb(0, 150, 136) : Color.TRANSPARENT);
                GalleryFinal.config.imageLoader.displayImage(PickerActivity.this, paths.get(position), cell, cellSize, cellSize);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (max == 0) {
                    finish();
                    GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, photos(Arrays.asList(path)));
                    return;
                }
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() < max) {
                    chosen.add(path);
                }
                showCount();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void showCount() {
        title.setText(max == 0 ? "Choose a photo" : "Chosen " + chosen.size() + " of " + max);
    }

    private void findPictures(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (!name.startsWith(".")) {
                    findPictures(file);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private static List<PhotoInfo> photos(List<String> paths) {
        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
        for (String path : paths) {
            list.add(new PhotoInfo(path));
        }
        return list;
    }
}
