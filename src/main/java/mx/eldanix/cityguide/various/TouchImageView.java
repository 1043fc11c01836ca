package mx.eldanix.cityguide.various;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom and one-finger drag. At zoom 1 the image fits the view as with
 * FIT_CENTER; zooming never goes below that, and dragging never moves the image off the view.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = MIN_ZOOM;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = limit(zoom * detector.getScaleFactor());
                matrix.postScale(newZoom / zoom, newZoom / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = newZoom;
                keepInView();
                return true;
            }
        });
    }

    /**
     * Zooms on the image centre. Before the view has a size the zoom is kept and applied once it
     * has one.
     */
    public void setZoom(float zoom) {
        this.zoom = limit(zoom);
        fit();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public boolean isZoomed() {
        return zoom > MIN_ZOOM;
    }

    /**
     * The visible part of the image, each edge as a fraction (0 to 1) of the image's width or height.
     */
    public RectF getZoomedRect() {
        Drawable drawable = getDrawable();
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapRect(rect);
        return new RectF(Math.max(0, rect.left) / width, Math.max(0, rect.top) / height,
                Math.min(width, rect.right) / width, Math.min(height, rect.bottom) / height);
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null || getWidth() == 0) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from a finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInView();
                }
                last.set(event.getX(), event.getY());
                if (touchImageViewListener != null) {
                    touchImageViewListener.onMove();
                }
                break;
        }
        return true;
    }

    private static float limit(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * Fits the image to the view, then zooms it on the centre.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float scale = Math.min(getWidth() / width, getHeight() / height) * zoom;
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Moves the image back so it covers the view on each side where it is larger, and centres it
     * on each side where it is smaller.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        matrix.postTranslate(place(x, getWidth(), drawable.getIntrinsicWidth() * scale) - x,
                place(y, getHeight(), drawable.getIntrinsicHeight() * scale) - y);
        setImageMatrix(matrix);
    }

    private static float place(float offset, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2;
        }
        return Math.max(viewSize - imageSize, Math.min(0, offset));
    }

    public interface OnTouchImageViewListener {
        void onMove();
    }
}
