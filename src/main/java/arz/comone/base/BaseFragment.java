package arz.comone.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

/**
 * Base of the main screen's tab pages.
 * <p>
 * A page declares itself in initRes() through fragmentRes: its layout, title, tab name and icon,
 * and the ids of the views whose clicks go to onClick(View). onCreateView inflates that layout,
 * shows the title in the included title bar (whose back and right buttons pages do not use) and
 * wires the ids. A public no-argument constructor is needed: the main screen creates pages from
 * their class, also just to read their tab.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public FragmentResInfo fragmentRes = new FragmentResInfo();

    private boolean resInited = false;

    public BaseFragment() {
    }

    /**
     * Declares layout, title, tab and button ids in fragmentRes. May run on an instance that is
     * never attached, so it must not need the activity.
     */
    public abstract void initRes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureRes();
    }

    private void ensureRes() {
        if (!resInited) {
            resInited = true;
            initRes();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ensureRes();
        View rootView;
        if (fragmentRes.getTitleNameResId() != 0) {
            // A page with a title gets the common title bar when its layout has none.
            rootView = ScreenHelper.withTitleBar(inflater, fragmentRes.getFragmentView());
        } else {
            rootView = inflater.inflate(fragmentRes.getFragmentView(), container, false);
        }
        View title = rootView.findViewById(R.id.misp_title_name);
        if (fragmentRes.getTitleNameResId() != 0 && title instanceof TextView) {
            ((TextView) title).setText(fragmentRes.getTitleNameResId());
        }
        View back = rootView.findViewById(R.id.misp_title_back_btn);
        if (back != null) {
            back.setVisibility(View.GONE);
        }
        View save = rootView.findViewById(R.id.misp_title_save_btn);
        if (save != null) {
            save.setVisibility(View.GONE);
        }
        ScreenHelper.wireButtons(rootView, fragmentRes.getButtonIDList(), this);
        return rootView;
    }

    /**
     * Clicks on the ids in fragmentRes.getButtonIDList() arrive here.
     */
    @Override
    public void onClick(View v) {
        Llog.debug(getClass().getSimpleName() + " 点击, id:" + v.getId());
    }

    /**
     * 提示错误码对应的文字
     */
    public void showMessage(int errorCode) {
        TipToast.showErrorMsg(getActivity(), errorCode);
    }

    public void showMessage(String msg) {
        TipToast.show(getActivity(), msg);
    }
}
