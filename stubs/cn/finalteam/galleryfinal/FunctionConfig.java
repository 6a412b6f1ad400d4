// Stand-in for GalleryFinal's FunctionConfig and its Builder. The boolean switches (editing,
// cropping, camera, ...), under the letters the app calls them by, have no part in the stand-in
// picker; setMutiSelectMaxSize(n) allows picking up to n photos (multi pick).
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    int maxSize;

    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        public Builder setMutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        /**
         * Ignores its flag, as b to h below also do. GalleryFinal's own builder keeps each switch
         * it is given.
         */
        public Builder a(boolean on) {
            return this;
        }

        public Builder b(boolean on) {
            return this;
        }

        public Builder c(boolean on) {
            return this;
        }

        public Builder d(boolean on) {
            return this;
        }

        public Builder e(boolean on) {
            return this;
        }

        public Builder f(boolean on) {
            return this;
        }

        public Builder g(boolean on) {
            return this;
        }

        public Builder h(boolean on) {
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
