package arz.comone.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

import java.util.List;

/**
 * The behaviour BaseActivtiy and BaseCompatActivity share (they extend different Activity
 * classes): the title bar, the click wiring of the declared button ids, tips and the busy dialog.
 * <p>
 * The title bar is the layout R.layout.misp_title_bar: R.id.misp_title_bar_layout (its root),
 * R.id.misp_title_back_btn (back), R.id.misp_title_name (title text) and R.id.misp_title_save_btn
 * (the button on the right). A screen layout that has no R.id.misp_title_name of its own gets the
 * title bar put above it (withTitleBar); one that has (by including misp_title_bar where it
 * wants it, e.g. inside a bar it hides in full screen) is used as it is.
 */
final class ScreenHelper {

    /** The screen side of ScreenHelper: the base classes implement it. */
    interface Host extends View.OnClickListener {
        void backOnClick();

        void topRightTitleClick(View v);

        void initTitle();
    }

    private final Activity activity;
    private final Host host;
    private ProgressDialog busyDialog;

    <S extends Activity & Host> ScreenHelper(S screen) {
        this.activity = screen;
        this.host = screen;
    }

    /**
     * The part of onCreate that follows initRes(): sets the declared layout (if any) as content
     * view, wires the title bar and the declared button ids, and shows the title. baseClass is the
     * base class of the screen (to see whether the screen overrides topRightTitleClick).
     */
    void create(ActivityResInfo activityRes, Class<?> baseClass) {
        if (activityRes.getAvtivityView() != 0) {
            activity.setContentView(activityRes.getAvtivityView());
        }
        setUp(activityRes.getButtonIDList(), host, overridesTopRight(activity.getClass(), baseClass));
        host.initTitle();
    }

    /** The default onClick of a screen: only logs the click. */
    void logClick(View v) {
        Llog.debug(activity.getClass().getSimpleName() + " 点击, id:" + v.getId());
    }

    /**
     * Whether screenClass overrides topRightTitleClick of baseClass: only such screens show the
     * right title button.
     */
    static boolean overridesTopRight(Class<?> screenClass, Class<?> baseClass) {
        try {
            return screenClass.getMethod("topRightTitleClick", View.class).getDeclaringClass() != baseClass;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Inflates the layout and, when it has no title of its own, puts the title bar above it.
     */
    static View withTitleBar(LayoutInflater inflater, int layoutResID) {
        LinearLayout frame = new LinearLayout(inflater.getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        View content = inflater.inflate(layoutResID, frame, false);
        if (content.findViewById(R.id.misp_title_name) != null) {
            return content;
        }
        inflater.inflate(R.layout.misp_title_bar, frame, true);
        frame.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return frame;
    }

    /** Wires the title buttons and the declared button ids; run once the content view is set. */
    private void setUp(List<Integer> buttonIDList, View.OnClickListener clickListener, boolean showSaveButton) {
        View back = activity.findViewById(R.id.misp_title_back_btn);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.backOnClick();
                }
            });
        }
        View save = activity.findViewById(R.id.misp_title_save_btn);
        if (save != null) {
            save.setVisibility(showSaveButton ? View.VISIBLE : View.GONE);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.topRightTitleClick(v);
                }
            });
        }
        wireButtons(activity.getWindow().getDecorView(), buttonIDList, clickListener);
    }

    /** Sends clicks on the views with these ids (looked up under root) to clickListener. */
    static void wireButtons(View root, List<Integer> buttonIDList, View.OnClickListener clickListener) {
        for (Integer id : buttonIDList) {
            View button = root.findViewById(id);
            if (button != null) {
                button.setOnClickListener(clickListener);
            } else {
                Llog.waring("按钮不在界面中, id:" + id);
            }
        }
    }

    /** Shows name in the title; null keeps the current text. */
    void initTitle(String name) {
        View title = activity.findViewById(R.id.misp_title_name);
        if (name != null && title instanceof TextView) {
            ((TextView) title).setText(name);
        }
    }

    /** The title bar (or the title text, or the whole window when there is no title bar). */
    View getTitleView() {
        View view = activity.findViewById(R.id.misp_title_bar_layout);
        if (view == null) {
            view = activity.findViewById(R.id.misp_title_name);
        }
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        return view;
    }

    View getSaveButton() {
        return activity.findViewById(R.id.misp_title_save_btn);
    }

    /** The tip for a server error code (ErrorCodeUtil); "unknown error" for a failure without one. */
    void showMessage(int errorCode) {
        TipToast.showErrorMsg(activity, errorCode);
    }

    void showMessage(String msg) {
        TipToast.show(activity, msg);
    }

    /**
     * Shows the busy dialog (replacing one already shown).
     *
     * @param msg          text; null or empty shows "please wait"
     * @param cancelable   the back key closes the dialog
     * @param backOnCancel closing it with the back key also acts as the screen's back button
     */
    void busying(final String msg, final boolean cancelable, final boolean backOnCancel) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    busying(msg, cancelable, backOnCancel);
                }
            });
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        dismissBusy();
        busyDialog = new ProgressDialog(activity);
        busyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        busyDialog.setMessage(TextUtils.isEmpty(msg) ? activity.getString(R.string.common_pop_please_wait) : msg);
        busyDialog.setCancelable(cancelable);
        busyDialog.setCanceledOnTouchOutside(false);
        if (cancelable && backOnCancel) {
            busyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    host.backOnClick();
                }
            });
        }
        busyDialog.show();
    }

    /** Closes the busy dialog, from any thread; nothing happens when none is shown. */
    void busyFinish() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissBusy();
                }
            });
        } else {
            dismissBusy();
        }
    }

    private void dismissBusy() {
        if (busyDialog != null) {
            if (busyDialog.isShowing()) {
                try {
                    busyDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window is already gone with its activity.
                    Llog.waring("关闭等待框:" + e);
                }
            }
            busyDialog = null;
        }
    }
}
