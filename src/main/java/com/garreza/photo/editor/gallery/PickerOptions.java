/*
 * Turns the grid's scroll-state changes into calls to GalleryImageLoader.pause and resume, chosen
 * by the two flags fixed at construction.
 */
package com.garreza.photo.editor.gallery;

import android.widget.AbsListView;

/**
 * The picker grid's scroll listener: thumbnail loading (GalleryImageLoader) pauses while the grid
 * is dragged if pauseOnScroll, and while it flings if pauseOnFling; otherwise, and once the grid
 * stops, the thumbnails load.
 */
public class PickerOptions implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PickerOptions(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The idle state is never a pause, so the grid stopping always resumes; with (false,
        // true), dragging resumes loading and a fling pauses it.
        boolean pause = (scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll)
                || (scrollState == SCROLL_STATE_FLING && pauseOnFling);
        if (pause)
            GalleryImageLoader.pause(view);
        else
            GalleryImageLoader.resume(view);
    }

    /**
     * Position changes are ignored; only the state changes above matter.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
