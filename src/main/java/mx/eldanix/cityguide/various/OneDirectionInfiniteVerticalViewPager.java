package mx.eldanix.cityguide.various;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Infinite vertical pager that can allow or deny swiping in a given vertical direction.
 * {@link SwipeDirection#ALL} is the default and allows swiping in every direction.
 */
public class OneDirectionInfiniteVerticalViewPager extends InfiniteVerticalViewPager {

    // The allowed swipe direction.
    private SwipeDirection direction = SwipeDirection.ALL;

    // The starting vertical position of the swipe.
    private float initialYValue;

    public OneDirectionInfiniteVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A denied event never reaches the pager, so it neither scrolls nor consumes it.
        if (this.IsSwipeAllowed(event)) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (this.IsSwipeAllowed(event)) {
            return super.onInterceptTouchEvent(event);
        }

        // Not intercepted, so child views still receive the event.
        return false;
    }

    /**
     * Returns whether the pager may handle this event under the current direction. When the
     * direction is UP or DOWN, the down event is always allowed and only moves are checked.
     */
    private boolean IsSwipeAllowed(MotionEvent event) {
        boolean allowed = true;
        // Under ALL no start point is recorded. If the direction is changed mid-gesture, moves are
        // compared against an older down position.
        if (this.direction != SwipeDirection.ALL) {
            if (this.direction == SwipeDirection.NONE)
                // "None" disables swiping entirely
                allowed = false;
            else if (event.getAction() == MotionEvent.ACTION_DOWN)
                this.initialYValue = event.getY();
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                try {
                    // Measured from the down point, so only the net offset counts. For example, a
                    // down at y=300 and a move to 250 gives -50, an upward move, which UP allows
                    // and DOWN denies.
                    float diffY = event.getY() - this.initialYValue;
                    if (diffY > 0 && this.direction == SwipeDirection.UP) {
                        // A positive difference is a downward movement, which UP does not allow
                        allowed = false;
                    } else if (diffY < 0 && this.direction == SwipeDirection.DOWN) {
                        allowed = false;
                    }
                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        }
        return allowed;
    }

    /**
     * @param swipeDirection The direction in which swiping is allowed.
     * ALL allows every direction, NONE disables swiping,
     * UP allows only upward swipes, DOWN allows only downward swipes.
     */
    public void setAllowedSwipeDirection(SwipeDirection swipeDirection) {
        // Takes effect from the next event, including events of a gesture already in progress.
        this.direction = swipeDirection;
    }


    /**
     * Allowed swipe directions.
     */
    public enum SwipeDirection {
        ALL,
        DOWN,
        UP,
        NONE,
    }
}
