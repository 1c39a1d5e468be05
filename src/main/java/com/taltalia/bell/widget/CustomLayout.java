/*
 * Keeps a page index and scrolls its own content by whole layout widths. slideTo starts a Scroller
 * animation, computeScroll advances it frame by frame during drawing, and onLayout snaps to the
 * page when the size changes or a refresh was requested.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Live view pages of PreviewActivity laid side by side, each as wide as this layout inside its padding: the first
 * child is the player's controls, the second the unlock panel. showUnlockPanel slides to the panel
 * and hideUnlockPanel back. setNeedRefresh(true) re-measures the pages after their content changed
 * and puts the current page straight in place at the next layout.
 */
public class CustomLayout extends ViewGroup {
    private static final int SLIDE_MILLIS = 300;
    private final Scroller scroller;
    private boolean needRefresh;
    /**
     * Index of the page to show, 0 or 1; onLayout reads it to snap back into place after a
     * relayout.
     */
    private int page;

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
        requestLayout();
    }

    public void showUnlockPanel() {
        slideTo(1);
    }

    public void hideUnlockPanel() {
        slideTo(0);
    }

    private void slideTo(int page) {
        this.page = page;
        // Stopping any running slide first makes the new one start from the current scroll offset:
        // reversing halfway, at 540 px of a 1080 px page, gives dx = 0 - 540 = -540.
        scroller.abortAnimation();
        scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, SLIDE_MILLIS);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Drawing calls computeScroll again, so frames keep coming until the scroller reports
            // that it has finished.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages sit at multiples of the full width, so page i starts at scroll x = i * width,
            // the same target that slideTo uses.
            child.layout(i * width + getPaddingLeft(), getPaddingTop(), (i + 1) * width - getPaddingRight(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (changed || needRefresh) {
            needRefresh = false;
            // A resize such as rotation would leave the old offset pointing between pages, so the
            // current page is jumped to without animation.
            scroller.abortAnimation();
            scrollTo(page * width, 0);
        }
    }
}
