/*
 * A compound LinearLayout that inflates a row holding a number field between a decrease and an
 * increase button. It keeps one integer count, clamped to [minCount, maxCount], and shows it in
 * the field. A button press that really changes the count reports the new value to the registered
 * listener. setNumberCount writes the count directly and bypasses both the clamp and the listener.
 */
package arz.comone.ui.cloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import arz.comone.utils.Llog;

import cn.fuego.uush.R;

public class NumberPickerView extends LinearLayout implements View.OnClickListener {

    public interface OnNumberChangeListener {
        void onAmountChange(View view, int amount);
    }

    private EditText numberAmountET;
    private ImageView decreaseBtn;
    private ImageView increaseBtn;
    // 记录当前数量
    private int numberCount = 1;
    /**
     * minCount and maxCount are never changed in this class, so the count is bounded to [1,
     * Integer.MAX_VALUE].
     */
    private int minCount = 1;
    private int maxCount = Integer.MAX_VALUE;
    private OnNumberChangeListener mListener;

    public void setNumberChangeListener(OnNumberChangeListener listener) {
        mListener = listener;
    }

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_number_picker, this);
        numberAmountET = (EditText) findViewById(R.id.view_number_picker_et);
        decreaseBtn = (ImageView) findViewById(R.id.view_number_picker_decrease_btn);
        increaseBtn = (ImageView) findViewById(R.id.view_number_picker_increase_btn);
        decreaseBtn.setOnClickListener(this);
        increaseBtn.setOnClickListener(this);
    }

    /**
     * Sets the count and the field text as given, with no clamping to minCount/maxCount and no
     * listener call.
     */
    public void setNumberCount(int count) {
        this.numberCount = count;
        numberAmountET.setText(String.valueOf(this.numberCount));
    }

    @Override
    public void onClick(View v) {
        int countTemp = -1;
        switch (v.getId()) {
            case R.id.view_number_picker_decrease_btn:
                countTemp = numberCount;
                countTemp--;
                break;
            case R.id.view_number_picker_increase_btn:
                countTemp = numberCount;
                countTemp++;
                break;
            default:
                break;
        }
        // Clamp example: count 1, decrease gives 0, which is below minCount 1, so it becomes 1
        // again and the check below sees no change.
        if (countTemp < minCount) {
            countTemp = minCount;
        } else if (countTemp > maxCount) {
            countTemp = maxCount;
        }
        // Only a real change updates the text and notifies, so a press at either bound is silent.
        if (countTemp != numberCount) {
            numberCount = countTemp;
            numberAmountET.setText(String.valueOf(numberCount));
            Llog.debug("view 变化后的数量 = " + numberCount);
            if (mListener != null) {
                mListener.onAmountChange(this, numberCount);
            }
        }
    }
}
