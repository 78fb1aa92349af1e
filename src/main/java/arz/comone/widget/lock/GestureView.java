package arz.comone.widget.lock;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Pattern pad for making a gesture password. In setting mode each finished stroke is handed to
 * OnSettingFinish as its pattern text and its points (0..8, row by row), and becomes the pattern
 * this view remembers. Out of setting mode a stroke is compared with that remembered pattern and
 * the answer goes to OnGestureFinish. The stroke stays shown until the next touch or viewClear.
 */
public class GestureView extends PatternGridView {

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean gestureSame);

        void OnSettingFinish(String gesture, List<Integer> linedCycleList);
    }

    private boolean isSetting = true;
    private String settingGesture;
    private OnGestureFinishListener onGestureFinishListener;

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsSetting(boolean isSetting) {
        this.isSetting = isSetting;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.onGestureFinishListener = listener;
    }

    /**
     * Whether a pattern equals the one last made in setting mode.
     */
    public boolean isSameGesture(String gesture) {
        return settingGesture != null && settingGesture.equals(gesture);
    }

    @Override
    protected void onPatternFinished(List<Integer> points) {
        String gesture = encodeGesture(points);
        if (isSetting) {
            settingGesture = gesture;
            if (onGestureFinishListener != null) {
                onGestureFinishListener.OnSettingFinish(gesture, points);
            }
        } else {
            boolean same = isSameGesture(gesture);
            showError(!same);
            if (onGestureFinishListener != null) {
                onGestureFinishListener.OnGestureFinish(same);
            }
        }
    }
}
