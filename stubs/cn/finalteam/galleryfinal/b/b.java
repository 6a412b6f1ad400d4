// Stand-in for GalleryFinal's PhotoInfo (obfuscated cn.finalteam.galleryfinal.b.b): one picked photo.
package cn.finalteam.galleryfinal.b;

public class b {
    private final String path;

    public b(String path) {
        this.path = path;
    }

    /** The picked file's absolute path. */
    public String a() {
        return path;
    }
}
