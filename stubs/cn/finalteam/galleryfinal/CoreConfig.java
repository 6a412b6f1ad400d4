// Stand-in for GalleryFinal's CoreConfig and its Builder: the Context the picker is opened from,
// the thumbnail loader (ImageLoader), the theme (ThemeConfig), the default function config
// (FunctionConfig) and the grid's scroll listener (any AbsListView.OnScrollListener, e.g. the
// app's PickerOptions).
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.widget.AbsListView;

public class CoreConfig {
    Context context;
    ImageLoader imageLoader;
    ThemeConfig theme;
    FunctionConfig functionConfig;
    AbsListView.OnScrollListener scrollListener;

    public static class Builder {
        private final CoreConfig config = new CoreConfig();

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig theme) {
            config.context = context;
            config.imageLoader = imageLoader;
            config.theme = theme;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            config.functionConfig = functionConfig;
            return this;
        }

        public Builder setPauseOnScrollListener(AbsListView.OnScrollListener scrollListener) {
            config.scrollListener = scrollListener;
            return this;
        }

        public CoreConfig build() {
            return config;
        }
    }
}
