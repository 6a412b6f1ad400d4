package com.garreza.photo.editor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.b.b;

import com.garreza.photo.editor.gallery.GalleryImageLoader;
import com.garreza.photo.editor.gallery.PickerOptions;
import com.garreza.photo.editor.collage.SixCollageGrid;
import com.garreza.photo.editor.edit.FilterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Second home tab, with the six-frame collage, single-photo editing, the gallery screen, and the
 * links for rating, the publisher's other apps and sharing.
 */
public class TwoTabFragment extends Fragment {
    Integer requestCode;
    Integer cropRequestCode;
    Intent intent;
    cn.finalteam.galleryfinal.b_2 galleryConfig;
    cn.finalteam.galleryfinal.b_2 editGalleryConfig;
    cn.finalteam.galleryfinal.i cropConfig;
    cn.finalteam.galleryfinal.e imageLoader;
    PickerOptions photoOptions;
    TitleIconAdapter adapter;
    GridView gridView;
    cn.finalteam.galleryfinal.a_2 galleryPicker;
    /**
     * titles and icons are paired by index, and the click listener switches on that same position.
     * Reordering one array means reordering the other and the cases too.
     */
    private String[] titles = {"Six Frame", "Photo Edit", "Gallary", "Rate Us", "More App", "Share App"};
    private Integer[] icons = {R.drawable.ic_six_collage, R.drawable.ic_edit, R.drawable.ic_gallary , R.drawable.ic_rateus,
            R.drawable.ic_moreapp, R.drawable.ic_shareapp };
    private List<b> selectedPhotos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = 1000;
        cropRequestCode = 2000;
        cropConfig = new cn.finalteam.galleryfinal.i.a()
                .a(getActivity().getResources().getDrawable(R.drawable.background_image))
                .b(getActivity().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .a();

        imageLoader = new GalleryImageLoader();
        photoOptions = new PickerOptions(false,true);
        //Select Option
        galleryConfig = new cn.finalteam.galleryfinal.b_2.a()
                .d(true)
                .a(true)
                .c(true)
                .h(true)
                .e(false)
                .g(false)
                .a(10)
                .a();
        // These are the same flags as galleryConfig but without the a(10) call. The photo-edit
        // entry uses this config, not galleryConfig.
        editGalleryConfig = new cn.finalteam.galleryfinal.b_2.a()
                .d(true)
                .a(true)
                .c(true)
                .h(true)
                .e(false)
                .g(false)
                .a();

        selectedPhotos = new ArrayList<b>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = (View) inflater.inflate(R.layout.two_tab_fragment_home_activity, container,false);
        gridView = (GridView) rootView.findViewById(R.id.gridViewOfTwo);
        adapter = new TitleIconAdapter(getActivity(), titles, icons);
        if (adapter != null)
            gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {

                    case 0:
                        intent = new Intent(getActivity(), SixCollageGrid.class);
                        startActivity(intent);
                        break;

                    case 1:
                        // The picker is rebuilt on every tap. It is then handed to c_2 together
                        // with cropRequestCode and callback, so the picked result comes back
                        // through callback and not through onActivityResult.
                        galleryPicker = new cn.finalteam.galleryfinal.a_2.a(getActivity(), imageLoader, cropConfig)
                                .a(editGalleryConfig)
                                .a(new PickerOptions(false, true))
                                .a();
                        cn.finalteam.galleryfinal.c_2.a(galleryPicker);
                        cn.finalteam.galleryfinal.c_2.a(cropRequestCode, callback);
                        break;

                    case 2:
                        intent = new Intent(getActivity(), GalleryActivity.class);
                        startActivity(intent);
                        break;

                    case 3:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id="
                                            + getActivity().getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + getActivity().getPackageName())));
                        }

                        break;

                    case 4:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=pub:" + getResources().getString(R.string.develper_name))));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/search?q=pub:" + getResources().getString(R.string.develper_name))));
                        }
                        break;

                    case 5:
                        // The intent field is reused. It is wrapped in a chooser so the system
                        // asks which app to share with every time, and the chooser title includes
                        // the app name.
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String shareBody = "Check out " + getResources().getString(R.string.app_name) + ", the free " +
                                "app for create best photo. https://play.google.com/store/apps/details?id="
                                + getActivity().getPackageName();
                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        Intent chooserIntent = Intent.createChooser(intent, "Share " + getResources().getString(R.string.app_name));
                        startActivity(chooserIntent);
                        break;

                }

            }
        });

        return rootView;
    }

    /**
     * Receives the results of the photo-edit picker. A non-null list replaces selectedPhotos, and
     * only the first photo's path is passed to FilterActivity as "image", with "module" set to 1.
     * A null list is ignored.
     */
    private cn.finalteam.galleryfinal.c_2.a callback = new cn.finalteam.galleryfinal.c_2.a() {
        @Override
        public void a(int reqeustCode, List<cn.finalteam.galleryfinal.b.b> resultList) {
            if (resultList != null) {
                selectedPhotos.clear();
                selectedPhotos.addAll(resultList);
                String path = selectedPhotos.get(0).a();
                Intent intent = new Intent(getActivity(),FilterActivity.class);
                intent.putExtra("image", path);
                intent.putExtra("module", 1);
                startActivity(intent);
            }
        }

        @Override
        public void a(int requestCode, String errorMsg) {
            Toast.makeText(getActivity() , errorMsg,Toast.LENGTH_SHORT).show();
        }
    };
}
