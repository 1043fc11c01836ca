package mx.eldanix.cityguide.various;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages vertically. Its pages are still laid out side by side; a page transformer
 * cancels the horizontal slide and moves each page down by its position times the pager height,
 * and touch events have their X and Y swapped while the pager itself handles them. The endless
 * loop comes from the adapter, which reports many pages.
 */
public class InfiniteVerticalViewPager extends ViewPager {

    public InfiniteVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Install the vertical placement even when no caller sets a transformer.
        setPageTransformer(false, null);
        // The horizontal edge glows would show on the wrong sides.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Places each page vertically, then runs the given transformer (if any) on the same page.
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer, int pageLayerType) {
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is measured in pager widths from the current page.
                page.setTranslationX(-position * (getWidth() - getPaddingLeft() - getPaddingRight()));
                page.setTranslationY(position * (getHeight() - getPaddingTop() - getPaddingBottom()));
                if (transformer != null) {
                    transformer.transformPage(page, position);
                }
            }
        }, pageLayerType);
    }

    /**
     * The pager sizes a page as its page width factor of the width by the full height. Turned
     * round, each page takes the full width and that factor of the height, so the next page shows
     * below it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages already turned round keep their size, which the pager's layout just reused.
            if (((LayoutParams) child.getLayoutParams()).isDecor
                    || child.getMeasuredWidth() >= width || child.getMeasuredHeight() != height) {
                continue;
            }
            int pageHeight = height * child.getMeasuredWidth() / width;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
            child.layout(child.getLeft(), child.getTop(), child.getLeft() + width, child.getTop() + pageHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Children receive the event in its own coordinates.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(swapXY(event));
        swapXY(event);
        return handled;
    }

    /**
     * Swaps the event's X and Y, each scaled to the other side's length, so a vertical drag reads
     * as a horizontal one. Swapping twice restores the event.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }
}
