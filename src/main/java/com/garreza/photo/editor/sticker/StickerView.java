/*
 * Keeps the sticker's placement as four numbers (centre, scale, angle) and rebuilds the matrix
 * from them in place() before every draw, hit test or bounds query, so the matrix is never stale.
 * place() also centres the bitmap on the first call after the view has a size. A touch gesture
 * picks its mode on ACTION_DOWN by which region was hit; ACTION_MOVE then changes the placement
 * numbers for that mode and redraws. The corner positions used for drawing and hit-testing all
 * come from corners(), which maps the bitmap's corners through the current matrix.
 */
package com.garreza.photo.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker over the picture. The view fills its layout and draws one bitmap in it, first centred.
 * While the view is focusable (the frames' "selected" switch) it draws a border round the bitmap,
 * a delete handle on its top-left corner and a scale-and-turn handle on its bottom-right corner,
 * and it answers touches: a finger on the bitmap drags it, on the corner handle scales and turns
 * it about its centre, and on the delete handle (lifted there) removes the view from its layout
 * and tells the listener. An unfocused sticker lets touches through to the views beneath.
 */
public class StickerView extends View {

    public interface OnStickerDeleteListener {
        void onDelete(StickerView stickerView);
    }

    /**
     * The mode is set on ACTION_DOWN by the region hit, kept through ACTION_MOVE, and set back to
     * NONE on ACTION_UP or ACTION_CANCEL.
     */
    private static final int NONE = 0, DRAG = 1, TURN = 2, DELETE = 3;

    private Bitmap waterMark;
    private OnStickerDeleteListener listener;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * 12 dp in pixels: at density 2 the handles are 24 px in radius, and a touch counts as on a
     * handle within 1.5 times that, 36 px.
     */
    private final float handleRadius;
    /**
     * Stays false until place() runs with a sized view; setWaterMark clears it so a new bitmap is
     * centred again.
     */
    private boolean placed;
    /**
     * angle is in degrees; together with the centre and scale it fully defines the matrix.
     */
    private float centerX, centerY, scale = 1f, angle;
    private int mode = NONE;
    /**
     * lastX and lastY give the drag delta between moves; the start values snapshot the placement
     * when a TURN begins.
     */
    private float lastX, lastY, startDistance, startAngle, startScale, startTurn;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        // Calls the overridden setFocusable below, so a new sticker shows its border and handles
        // and takes touches.
        setFocusable(true);
    }

    public void setWaterMark(Bitmap bitmap) {
        waterMark = bitmap;
        // Clearing placed makes the next place() centre and size the new bitmap afresh.
        placed = false;
        invalidate();
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the border and handles; an unfocused sticker ignores touches. */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        invalidate();
    }

    /** The bitmap's bounds (turned and scaled) in the coordinates of the sticker's layout. */
    public Rect getContentRect() {
        Rect rect = new Rect();
        // With no bitmap an empty rect at the origin is returned.
        if (waterMark == null)
            return rect;
        place();
        RectF bounds = new RectF(0, 0, waterMark.getWidth(), waterMark.getHeight());
        matrix.mapRect(bounds);
        bounds.roundOut(rect);
        // mapRect gives view coordinates, so the view's own offset in its parent is added.
        rect.offset(getLeft(), getTop());
        return rect;
    }

    /** Centres the bitmap once the view has a size, scaled down to half the view if larger. */
    private void place() {
        // Before the view has a size, the matrix is built from the defaults (centre 0,0, scale 1),
        // and centring is tried again on the next call.
        if (!placed && getWidth() > 0 && getHeight() > 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
            // Never above 1, so small bitmaps keep their own size; for a view of 1000 x 800 and a
            // bitmap of 800 x 300, min(500/800, 400/300) gives 0.625.
            scale = Math.min(1f, Math.min(getWidth() / 2f / waterMark.getWidth(), getHeight() / 2f / waterMark.getHeight()));
            angle = 0;
            placed = true;
        }
        // The order matters: move the bitmap's centre to the origin, scale, rotate about the
        // origin, then move to centre; this way scaling and turning pivot on the bitmap's centre
        // rather than a corner.
        matrix.reset();
        matrix.postTranslate(-waterMark.getWidth() / 2f, -waterMark.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
    }

    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = waterMark.getWidth(), h = waterMark.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waterMark == null)
            return;
        place();
        canvas.drawBitmap(waterMark, matrix, paint);
        if (!isFocusable())
            return;
        // c holds x,y pairs in corner order, so c[0],c[1] is top-left and c[4],c[5] is
        // bottom-right.
        float[] c = corners();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        // The modulo wraps the last side from the bottom-left corner back to the top-left, closing
        // the border.
        for (int i = 0; i < 8; i += 2)
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(229, 57, 53));
        // A filled circle with a white cross marks the delete handle at top-left; another with a
        // small white dot marks the turn handle at bottom-right.
        canvas.drawCircle(c[0], c[1], handleRadius, paint);
        paint.setColor(Color.rgb(30, 136, 229));
        canvas.drawCircle(c[4], c[5], handleRadius, paint);
        paint.setColor(Color.WHITE);
        float d = handleRadius / 2;
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, paint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, paint);
        canvas.drawCircle(c[4], c[5], d / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the gesture go to the views beneath.
        if (waterMark == null || !isFocusable())
            return false;
        place();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The handles are tested first: half of each lies outside the bitmap.
                if (Math.hypot(x - c[0], y - c[1]) <= handleRadius * 1.5f) {
                    mode = DELETE;
                } else if (Math.hypot(x - c[4], y - c[5]) <= handleRadius * 1.5f) {
                    mode = TURN;
                    // Snapshot for TURN: later moves scale by the ratio of distances from the
                    // centre and turn by the change in angle.
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    startScale = scale;
                    startTurn = angle;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                } else {
                    // Returning false on ACTION_DOWN means this view gets no further events of the
                    // gesture.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The finger's delta moves the centre; in DELETE mode moves change nothing.
                if (mode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == TURN && startDistance > 0) {
                    // Never smaller than twice the handles, so both handles stay apart to be touched.
                    float least = 4 * handleRadius / Math.max(waterMark.getWidth(), waterMark.getHeight());
                    // The startDistance check avoids dividing by zero when the turn began exactly
                    // at the centre. Example: radius 24 and a 300 px longest side give a floor of
                    // 0.32, i.e. 96 px shown; a finger moving from 100 to 150 px from the centre
                    // multiplies startScale by 1.5.
                    scale = Math.max(least, startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance);
                    angle = startTurn + (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - startAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float[] at = corners();
                // A delete needs the finger lifted still on the delete handle.
                if (mode == DELETE && Math.hypot(x - at[0], y - at[1]) <= handleRadius * 1.5f) {
                    // The view is removed from its parent before the listener runs, so the
                    // listener sees it already detached; the parent must be a ViewGroup.
                    mode = NONE;
                    ((ViewGroup) getParent()).removeView(this);
                    if (listener != null)
                        listener.onDelete(this);
                    return true;
                }
                // A DELETE lifted away from the handle ends without removing anything.
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as extra pointers, are consumed without effect.
        return true;
    }

    /** Whether a view point falls on the bitmap itself (mapped back through the matrix). */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Hit-testing maps the finger back into the bitmap's own pixels, which works at any turn
        // angle, unlike checking the rotated bounds.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The edges count as on the bitmap.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= waterMark.getWidth() && p[1] <= waterMark.getHeight();
    }
}
