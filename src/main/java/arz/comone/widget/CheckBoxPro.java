package arz.comone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * CheckBox that can also be set from code without telling its listener, so state reported by a
 * device is shown without being sent back to it.
 */
public class CheckBoxPro extends CheckBox {

    private OnCheckedChangeListener mListener;

    public CheckBoxPro(Context context) {
        super(context);
    }

    public CheckBoxPro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Changes the checked state with the listener detached, then puts the listener back. User
     * clicks and setChecked still notify it.
     */
    public void setCheckNoEvent(boolean checked) {
        OnCheckedChangeListener listener = mListener;
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
