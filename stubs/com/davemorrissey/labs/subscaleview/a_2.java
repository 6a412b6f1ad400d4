// Stand-in for SubsamplingScaleImageView's ImageSource (obfuscated "a", here a_2): b(path) names a
// picture file by its path.
package com.davemorrissey.labs.subscaleview;

public class a_2 {
    final String path;

    private a_2(String path) {
        this.path = path;
    }

    public static a_2 b(String path) {
        return new a_2(path);
    }
}
