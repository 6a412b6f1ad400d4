// Stand-in for com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView (a zooming picture
// view; the zoom tiling is not rebuilt). setImage decodes the file (sampled down to at most 2048 px
// a side) and draws it whole, centred inside the view and turned by getOrientation() degrees. The
// OnImageEventListener hears, posted after setImage returns: onReady() and onImageLoaded(), or
// onImageLoadError(Exception) when the file cannot be decoded. recycle() clears the picture.
// The served library loads its picture only as the view is drawn, which the Robolectric host
// does not do by itself.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class SubsamplingScaleImageView extends View {
    private Bitmap bitmap;
    private int orientation;
    private OnImageEventListener listener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);
    }

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(ImageSource source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.path, options);
        options.inSampleSize = 1;
        // The size is halved until the long side fits 2048, so a 5000 px side gives inSampleSize
        // 4; the library tiles the full picture instead.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The picture is decoded at once on the calling thread; the library decodes on a
        // background task.
        bitmap = BitmapFactory.decodeFile(source.path, options);
        invalidate();
        final Bitmap loaded = bitmap;
        final String path = source.path;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (loaded == null) {
                    listener.onImageLoadError(new Exception("Cannot decode " + path));
                } else {
                    listener.onReady();
                    listener.onImageLoaded();
                }
            }
        });
    }

    public void recycle() {
        bitmap = null;
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        boolean turned = orientation == 90 || orientation == 270;
        int w = turned ? bitmap.getHeight() : bitmap.getWidth();
        int h = turned ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(orientation);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }
}
