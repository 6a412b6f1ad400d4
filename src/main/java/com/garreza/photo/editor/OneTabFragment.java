/*
 * Shows six titled icons in a GridView and, on a tap, starts the activity that matches the cell:
 * PIPGrid or one of OneCollageGrid through FiveCollageGrid. onCreate prepares a GalleryFinal
 * theme, image loader, picker options and function config, and an empty photo list. The click
 * handler starts activities with explicit intents and passes no extras.
 */
package com.garreza.photo.editor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garreza.photo.editor.gallery.GalleryImageLoader;
import com.garreza.photo.editor.gallery.PickerOptions;
import com.garreza.photo.editor.collage.FiveCollageGrid;
import com.garreza.photo.editor.collage.FourCollageGrid;
import com.garreza.photo.editor.collage.OneCollageGrid;
import com.garreza.photo.editor.collage.ThreeCollageGrid;
import com.garreza.photo.editor.collage.TwoCollageGrid;
import com.garreza.photo.editor.pip.PIPGrid;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

public class OneTabFragment extends Fragment {
    Integer requestCode;
    Intent intent;
    FunctionConfig galleryConfig;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    PickerOptions pipOptions;
    TitleIconAdapter adapter;
    GridView gridView;
    /**
     * Entry i pairs with icons[i] and with case i in onItemClick: 0 opens PIPGrid, and 1 to 5 open
     * OneCollageGrid through FiveCollageGrid in order.
     */
    private String[] titles = {"PIP", "One Frame", "Two Frame", "Three Frame","Four Frame","Five Frame"};
    /**
     * Six drawable ids in the same order as titles.
     */
    private Integer[] icons = {R.drawable.ic_pip, R.drawable.ic_one_collage, R.drawable.ic_two_collage,
            R.drawable.ic_three_collage,R.drawable.ic_four_collage,R.drawable.ic_five_collage};

    private List<PhotoInfo> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed at 1000, the same value TwoTabFragment uses for its own requestCode.
        requestCode = 1000;
        // Built here rather than in a field initialiser because getActivity() returns null at
        // construction and is set once the fragment is attached, which has happened by onCreate;
        // the activity's resources supply the background drawable.
        themeConfig = new ThemeConfig.Builder()
                .a(getActivity().getResources().getDrawable(R.drawable.background_image))
                .b(getActivity().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        imageLoader = new GalleryImageLoader();
        // Same arguments that TwoTabFragment passes as its pause-on-scroll listener.
        pipOptions = new PickerOptions(false,true);
        //Select Option
        galleryConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .c(true)
                .h(true)
                .e(false)
                .g(false)
                .build();

        items = new ArrayList<PhotoInfo>();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        View rootView = (View) inflater.inflate(R.layout.one_tab_fragment_home_activity, container,false);
        gridView = (GridView) rootView.findViewById(R.id.gridViewOfOne);
        // getActivity() is non-null here, since onCreateView runs only while the fragment is
        // attached.
        adapter = new TitleIconAdapter(getActivity(), titles, icons);
        if (adapter != null)
            gridView.setAdapter(adapter);

        // Each case stores a new explicit Intent in the shared intent field and starts it; for
        // example, a tap on the fourth cell, position 3, opens ThreeCollageGrid.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside 0 to 5 match no case, so such a tap does nothing.
                switch (position) {

                    case 0:
                        intent = new Intent(getActivity(), PIPGrid.class);
                        startActivity(intent);
                        break;

                    case 1:
                        intent = new Intent(getActivity(), OneCollageGrid.class);
                        startActivity(intent);
                        break;

                    case 2:
                        intent = new Intent(getActivity(), TwoCollageGrid.class);
                        startActivity(intent);
                        break;

                    case 3:
                        intent = new Intent(getActivity(), ThreeCollageGrid.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(getActivity(), FourCollageGrid.class);
                        startActivity(intent);
                        break;

                    case 5:
                        intent = new Intent(getActivity(), FiveCollageGrid.class);
                        startActivity(intent);
                        break;

                }

            }
        });

        return rootView;
    }
}
