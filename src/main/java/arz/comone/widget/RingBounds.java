package arz.comone.widget;

import android.graphics.RectF;
import android.view.View;

/**
 * Where the round views (CircleProgress, CycleProgressView) draw their ring.
 */
final class RingBounds {

    private RingBounds() {
    }

    /**
     * Sets rect to the largest square centred in the view's padded area, less the ring's stroke
     * width so that the ring stays inside. Returns false, leaving rect as it was, when no ring fits.
     */
    static boolean fit(View view, float stroke, RectF rect) {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float size = Math.min(width, height) - stroke;
        if (size <= 0) {
            return false;
        }
        float cx = view.getPaddingLeft() + width / 2f;
        float cy = view.getPaddingTop() + height / 2f;
        rect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        return true;
    }
}
