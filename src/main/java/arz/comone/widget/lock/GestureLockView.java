package arz.comone.widget.lock;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;

/**
 * Pattern pad for unlocking. A finished stroke is compared with the key from setKey (pattern
 * text as GestureView makes it) and OnGestureFinish gets whether it matched; a wrong stroke turns
 * red for a moment and is wiped. With no key set a stroke is handed to OnSettingFinish instead.
 */
public class GestureLockView extends PatternGridView {

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success);

        void OnSettingFinish(String pwd);
    }

    private static final long ERROR_SHOW_MS = 800;

    private String key;
    private OnGestureFinishListener onGestureFinishListener;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            viewClear();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.onGestureFinishListener = listener;
    }

    /**
     * Whether a pattern text unlocks: it must equal the key exactly; nothing unlocks without a key.
     */
    public boolean checkGesture(String gesture) {
        return !TextUtils.isEmpty(key) && key.equals(gesture);
    }

    @Override
    public void viewClear() {
        removeCallbacks(clearRunnable);
        super.viewClear();
    }

    @Override
    protected void onPatternFinished(List<Integer> points) {
        String gesture = encodeGesture(points);
        if (TextUtils.isEmpty(key)) {
            viewClear();
            if (onGestureFinishListener != null) {
                onGestureFinishListener.OnSettingFinish(gesture);
            }
            return;
        }
        boolean success = checkGesture(gesture);
        if (success) {
            viewClear();
        } else {
            showError(true);
            postDelayed(clearRunnable, ERROR_SHOW_MS);
        }
        if (onGestureFinishListener != null) {
            onGestureFinishListener.OnGestureFinish(success);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }
}
