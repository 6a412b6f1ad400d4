/*
 * Decodes a picture file in two passes: the first reads only its size, and the second decodes it
 * at a power-of-two sample size.
 */
package com.garreza.photo.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture file at a power-of-two sample size, so that neither side is larger than maxSide.
 */
public class BitmapFiles {

    public static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: for 4000x3000 with maxSide 1024 the width steps through 4000, 2000 and then
        // 1000, so sampleSize ends at 4.
        while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
