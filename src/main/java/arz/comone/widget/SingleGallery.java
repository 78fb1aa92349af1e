package arz.comone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery whose fling moves exactly one item, like turning one page, instead of sliding on
 * through several pictures.
 */
@SuppressWarnings("deprecation")
public class SingleGallery extends Gallery {

    public SingleGallery(Context context) {
        super(context);
    }

    public SingleGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A fling to the left (finger moving left) shows the next item, to the right the previous.
     */
    public static boolean isFlingToNext(MotionEvent e1, MotionEvent e2) {
        return e1 != null && e2 != null && e2.getX() < e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode = isFlingToNext(e1, e2) ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return true;
    }
}
