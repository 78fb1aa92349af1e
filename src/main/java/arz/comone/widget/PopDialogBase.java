/*
 * Builds the pop-up in code: a full-screen dimmed layer holding a rounded card with an optional
 * title and message and a row of equal-width buttons, shown at once in a full-screen focusable
 * PopupWindow. Every way out ends in answer, which uses isAnswered so the listener is told once. A
 * button click answers first and then dismisses, so the later answer(false) from the dismiss
 * listener does nothing. Closing by a touch on the dim layer or by back reaches only the dismiss
 * listener, and so becomes onCancel.
 */
package arz.comone.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Centred pop-up with a title, a message and confirm / cancel buttons over a dimmed screen. It is
 * shown as soon as it is made. Confirm calls onConfirm, cancel (or any other way of closing it)
 * calls onCancel; each pop-up answers only once.
 */
public class PopDialogBase implements View.OnClickListener {

    public interface PopDialogListener {
        void onConfirm();

        void onCancel();
    }

    private static final int COLOR_DIM = 0x88000000;
    private static final int COLOR_CARD = 0xFFFFFFFF;
    private static final int COLOR_TITLE = 0xFF333333;
    private static final int COLOR_MSG = 0xFF666666;

    private PopupWindow popupWindow;
    private PopDialogListener listener;
    private Button confirmBtn;
    private Button cancelBtn;
    /**
     * Set only by answer and never reset. Besides keeping the listener to one call, it is what
     * lets the overridden dismiss close a pop-up that has no cancel button.
     */
    private boolean isAnswered = false;

    /**
     * @param anchorView any view of the screen, used for its window
     * @param showCancel false leaves only the confirm button, and the pop-up then closes only
     *                   through it (touches outside are ignored)
     */
    public PopDialogBase(Context context, View anchorView, String title, String msg, final boolean showCancel,
                         PopDialogListener listener) {
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        FrameLayout dimLayout = new FrameLayout(context);
        dimLayout.setBackgroundColor(COLOR_DIM);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is half, as the buttons bring their own spacing.
        card.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(COLOR_CARD);
        cardBg.setCornerRadius(8 * density);
        card.setBackground(cardBg);
        // Touches on the card must not reach the dimmed layer below.
        card.setClickable(true);

        if (!TextUtils.isEmpty(title)) {
            TextView titleTV = new TextView(context);
            titleTV.setText(title);
            titleTV.setTextSize(18);
            titleTV.setTypeface(Typeface.DEFAULT_BOLD);
            titleTV.setTextColor(COLOR_TITLE);
            titleTV.setGravity(Gravity.CENTER);
            card.addView(titleTV, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView msgTV = new TextView(context);
            msgTV.setText(msg);
            msgTV.setTextSize(15);
            msgTV.setTextColor(COLOR_MSG);
            msgTV.setGravity(Gravity.CENTER);
            msgTV.setPadding(0, pad, 0, pad);
            card.addView(msgTV, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        if (showCancel) {
            cancelBtn = new Button(context);
            cancelBtn.setText(android.R.string.cancel);
            cancelBtn.setOnClickListener(this);
            // A zero width with weight 1 gives each button an equal share of the row; with only
            // the confirm button, it takes the whole row.
            buttonRow.addView(cancelBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        confirmBtn = new Button(context);
        confirmBtn.setText(android.R.string.ok);
        confirmBtn.setOnClickListener(this);
        buttonRow.addView(confirmBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        card.addView(buttonRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardLp.leftMargin = 2 * pad;
        cardLp.rightMargin = 2 * pad;
        dimLayout.addView(card, cardLp);

        if (showCancel) {
            // A touch on the dimmed area counts as cancel.
            dimLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popupWindow is assigned later in the constructor, but before the pop-up is
                    // shown, so it is set by the time a touch can arrive.
                    popupWindow.dismiss();
                }
            });
        }

        // The true argument makes the window focusable, so it gets the back key, which reaches the
        // dismiss override below.
        popupWindow = new PopupWindow(dimLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                // Without a cancel button only the confirm button closes the pop-up.
                if (showCancel || isAnswered) {
                    super.dismiss();
                }
            }
        };
        // A background drawable lets the window close itself on back and outside touches. It is
        // transparent because the dim layer already paints the screen.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(showCancel);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // After a button click, answer has already run, so this call does nothing; on any
                // other close it reports a cancel.
                answer(false);
            }
        });
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button, that is the cancel button, counts as cancel.
        answer(v == confirmBtn);
        // answer must run before dismiss: it sets isAnswered, which lets the override close a
        // pop-up without a cancel button.
        popupWindow.dismiss();
    }

    private void answer(boolean isConfirm) {
        if (isAnswered) {
            return;
        }
        isAnswered = true;
        // With no listener, the pop-up is still marked as answered, so it can still close.
        if (listener == null) {
            return;
        }
        if (isConfirm) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
