// Stand-in for GalleryFinal's ThemeConfig and its Builder, whose colour and icon setters keep the
// letters the app calls them by. The stand-in picker draws its grid on the first Drawable
// (a(Drawable)); the rest has no part in it.
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

public class ThemeConfig {
    Drawable background;

    public static class Builder {
        private final ThemeConfig theme = new ThemeConfig();

        public Builder a(Drawable drawable) {
            theme.background = drawable;
            return this;
        }

        /**
         * The drawable is ignored here; GalleryFinal's builder keeps each value it is given.
         */
        public Builder b(Drawable drawable) {
            return this;
        }

        public Builder a(int color) {
            return this;
        }

        public Builder b(int color) {
            return this;
        }

        public Builder c(int color) {
            return this;
        }

        public Builder d(int color) {
            return this;
        }

        public Builder g(int color) {
            return this;
        }

        public ThemeConfig build() {
            return theme;
        }
    }
}
