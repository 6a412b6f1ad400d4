// Stand-in for GalleryFinal's ThemeConfig (obfuscated "i") and its Builder "i.a". It keeps what it
// is given; the stand-in picker draws its grid on the first Drawable (a(Drawable)).
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

public class i {
    Drawable background;

    public static class a {
        private final i theme = new i();

        public a a(Drawable drawable) {
            theme.background = drawable;
            return this;
        }

        public a b(Drawable drawable) {
            return this;
        }

        public a a(int color) {
            return this;
        }

        public a b(int color) {
            return this;
        }

        public a c(int color) {
            return this;
        }

        public a d(int color) {
            return this;
        }

        public a g(int color) {
            return this;
        }

        public i a() {
            return theme;
        }
    }
}
