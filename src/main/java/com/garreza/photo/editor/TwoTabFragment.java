/*
 * Shows six actions in a GridView and runs one per tapped cell: a six-frame collage screen, a
 * photo-edit flow, a gallery screen, store rating, a store search by publisher, and sharing a text
 * link. onCreate prepares a GalleryFinal theme, image loader and two function configs. Tapping
 * photo edit combines them into a CoreConfig, initialises GalleryFinal and opens a single-photo
 * picker. The pick returns through the callback field, which copies it into selectedPhotos and
 * starts FilterActivity with the first photo's path.
 */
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

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.garreza.photo.editor.gallery.GalleryImageLoader;
import com.garreza.photo.editor.gallery.PickerOptions;
import com.garreza.photo.editor.collage.SixCollageGrid;
import com.garreza.photo.editor.edit.FilterActivity;

import java.util.ArrayList;
import java.util.List;

public class TwoTabFragment extends Fragment {
    Integer requestCode;
    /**
     * Given to openGallerySingle below; GalleryFinal passes it back as the callback's first
     * argument, which the callback does not read.
     */
    Integer cropRequestCode;
    Intent intent;
    FunctionConfig galleryConfig;
    FunctionConfig editGalleryConfig;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    PickerOptions photoOptions;
    TitleIconAdapter adapter;
    GridView gridView;
    /**
     * Holds the last CoreConfig passed to GalleryFinal.init.
     */
    CoreConfig coreConfig;
    /**
     * Entry i pairs with icons[i] and with case i in onItemClick, so reordering one array means
     * reordering the other and the switch.
     */
    private String[] titles = {"Six Frame", "Photo Edit", "Gallary", "Rate Us", "More App", "Share App"};
    private Integer[] icons = {R.drawable.ic_six_collage, R.drawable.ic_edit, R.drawable.ic_gallary , R.drawable.ic_rateus,
            R.drawable.ic_moreapp, R.drawable.ic_shareapp };
    /**
     * Created in onCreate and refilled by callback with the latest pick.
     */
    private List<PhotoInfo> selectedPhotos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = 1000;
        cropRequestCode = 2000;
        // Built in onCreate, where the fragment is attached, so getActivity() can supply
        // resources; the settings match OneTabFragment's theme.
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
        // Same arguments as the PickerOptions passed to setPauseOnScrollListener below, though
        // that call builds a fresh instance.
        photoOptions = new PickerOptions(false,true);
        //Select Option
        galleryConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .c(true)
                .h(true)
                .e(false)
                .g(false)
                .setMutiSelectMaxSize(10)
                .build();
        // These are the same flags as galleryConfig but without the setMutiSelectMaxSize(10) call. The photo-edit
        // entry uses this config, not galleryConfig.
        editGalleryConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .c(true)
                .h(true)
                .e(false)
                .g(false)
                .build();

        selectedPhotos = new ArrayList<PhotoInfo>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        View rootView = (View) inflater.inflate(R.layout.two_tab_fragment_home_activity, container,false);
        gridView = (GridView) rootView.findViewById(R.id.gridViewOfTwo);
        adapter = new TitleIconAdapter(getActivity(), titles, icons);
        if (adapter != null)
            gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the tapped cell's index; positions outside 0 to 5 match no case and
                // nothing happens.
                switch (position) {

                    case 0:
                        intent = new Intent(getActivity(), SixCollageGrid.class);
                        startActivity(intent);
                        break;

                    case 1:
                        // The picker is rebuilt on every tap. It is then handed to GalleryFinal together
                        // with cropRequestCode and callback, so the picked result comes back
                        // through callback and not through onActivityResult.
                        coreConfig = new CoreConfig.Builder(getActivity(), imageLoader, themeConfig)
                                .setFunctionConfig(editGalleryConfig)
                                .setPauseOnScrollListener(new PickerOptions(false, true))
                                .build();
                        // init runs before openGallerySingle so the picker opens with the config
                        // just built.
                        GalleryFinal.init(coreConfig);
                        GalleryFinal.openGallerySingle(cropRequestCode, callback);
                        break;

                    case 2:
                        intent = new Intent(getActivity(), GalleryActivity.class);
                        startActivity(intent);
                        break;

                    case 3:
                        // The market: scheme opens the store app; when no activity handles it,
                        // startActivity throws ActivityNotFoundException and the catch opens the
                        // same page as a web address.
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
                            // Same two-step lookup as rating, but as a store search for the
                            // publisher name held in the develper_name string.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=pub:" + getResources().getString(R.string.develper_name))));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/search?q=pub:" + getResources().getString(R.string.develper_name))));
                        }
                        break;

                    case 5:
                        intent = new Intent();
                        // ACTION_SEND with text/plain reaches any app that accepts shared text,
                        // and createChooser shows the app list each time rather than a remembered
                        // default.
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The message is the app name, a short pitch and the store link built from
                        // this app's package name.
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
     * Initialised with the fragment object, before onCreate, so it exists whenever the picker
     * opens; it fills selectedPhotos, which onCreate creates.
     */
    private GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Only null is screened; get(0) below expects at least one photo in the list.
            if (resultList != null) {
                selectedPhotos.clear();
                selectedPhotos.addAll(resultList);
                String path = selectedPhotos.get(0).getPhotoPath();
                Intent intent = new Intent(getActivity(),FilterActivity.class);
                intent.putExtra("image", path);
                // FilterActivity gets the picked file path under "image" and the number 1 under
                // "module".
                intent.putExtra("module", 1);
                startActivity(intent);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the library's error text as a short toast.
            Toast.makeText(getActivity() , errorMsg,Toast.LENGTH_SHORT).show();
        }
    };
}
