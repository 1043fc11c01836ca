package mx.eldanix.cityguide.various;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Frame layout whose bottom edge is cut on a diagonal, CUT_SIZE dp higher on the right than on
 * the left. Home pager pages overlap by the cut, so the next page shows through the slant.
 */
public class CutLayout extends FrameLayout {

    // Height of the cut in dp.
    public static final int CUT_SIZE = 40;

    private final Path path = new Path();
    private final float cut;

    public CutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cut = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CUT_SIZE, getResources().getDisplayMetrics());
        // draw() must run even without a background, so the background and children are clipped alike.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h - cut);
        path.lineTo(0, h);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
