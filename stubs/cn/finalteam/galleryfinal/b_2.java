// Stand-in for GalleryFinal's FunctionConfig (obfuscated "b", here b_2 beside package "b") and its
// Builder "b_2.a". The boolean switches (editing, cropping, camera, ...) have no part in the
// stand-in picker; a(int n) allows picking up to n photos (multi pick).
package cn.finalteam.galleryfinal;

public class b_2 {
    int maxSize;

    public static class a {
        private final b_2 config = new b_2();

        public a a(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public a a(boolean on) {
            return this;
        }

        public a b(boolean on) {
            return this;
        }

        public a c(boolean on) {
            return this;
        }

        public a d(boolean on) {
            return this;
        }

        public a e(boolean on) {
            return this;
        }

        public a f(boolean on) {
            return this;
        }

        public a g(boolean on) {
            return this;
        }

        public a h(boolean on) {
            return this;
        }

        public b_2 a() {
            return config;
        }
    }
}
