package arz.comone.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * TextureView for the video picture. adjustAspectRatio fits the video inside the view without
 * cropping and centres it; on top of that the user can pinch to zoom (1x to 4x), drag the zoomed
 * picture and double-tap to zoom back out. A single tap is still a click.
 */
public class ZoomTextureView extends TextureView {

    public static final float MIN_ZOOM = 1f;
    public static final float MAX_ZOOM = 4f;

    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Fit-centre transform from adjustAspectRatio.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan applied after baseMatrix.
     */
    private Matrix zoomMatrix = new Matrix();
    private float zoom = MIN_ZOOM;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomTextureView(Context context) {
        this(context, null);
    }

    public ZoomTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > MIN_ZOOM && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyTransform();
                }
                return true;
            }
        });
    }

    /**
     * Fits a video of the given size inside the view, keeping its aspect ratio and centring it.
     * Sizes of 0 or less are ignored. If the view has no size yet, the fit is made once it has.
     */
    public void adjustAspectRatio(int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        updateBaseMatrix();
    }

    /**
     * The fitted picture in a view: {width, height, x offset, y offset}. For example a 1280x720
     * video in a 1080x1920 view gives {1080, 607, 0, 656}.
     */
    public static int[] computeFitRect(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth;
        int newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by width
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by height
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        return new int[]{newWidth, newHeight, xoff, yoff};
    }

    private void updateBaseMatrix() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int[] fit = computeFitRect(viewWidth, viewHeight, videoWidth, videoHeight);
        baseMatrix.reset();
        baseMatrix.setScale((float) fit[0] / viewWidth, (float) fit[1] / viewHeight);
        baseMatrix.postTranslate(fit[2], fit[3]);
        applyTransform();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoomMatrix.reset();
        zoom = MIN_ZOOM;
        updateBaseMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = zoom * factor;
        if (target < MIN_ZOOM) {
            factor = MIN_ZOOM / zoom;
        } else if (target > MAX_ZOOM) {
            factor = MAX_ZOOM / zoom;
        }
        zoom *= factor;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyTransform();
    }

    /**
     * Back to the plain fitted picture.
     */
    public void resetZoom() {
        zoom = MIN_ZOOM;
        zoomMatrix.reset();
        applyTransform();
    }

    /**
     * Keeps the zoomed picture covering the view: no gap may open on a side the picture could
     * fill.
     */
    private void keepInBounds() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        RectF rect = new RectF(0, 0, w, h);
        baseMatrix.mapRect(rect);
        zoomMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= w) {
            dx = w / 2f - rect.centerX();
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < w) {
            dx = w - rect.right;
        }
        if (rect.height() <= h) {
            dy = h / 2f - rect.centerY();
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < h) {
            dy = h - rect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
    }

    private void applyTransform() {
        keepInBounds();
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        setTransform(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (zoom > MIN_ZOOM && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
