// Stand-in for SubsamplingScaleImageView's ImageSource: uri(path) names a picture file by its path.
package com.davemorrissey.labs.subscaleview;

public class ImageSource {
    final String path;

    private ImageSource(String path) {
        this.path = path;
    }

    public static ImageSource uri(String path) {
        return new ImageSource(path);
    }
}
