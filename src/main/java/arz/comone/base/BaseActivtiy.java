package arz.comone.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the app's screens.
 * <p>
 * A screen declares itself in initRes() through activityRes: its layout (set as content view here;
 * a screen may instead call setContentView in initRes itself), its title and the ids of the views
 * whose clicks go to onClick(View). The content view gets the common title bar (see ScreenHelper):
 * its back button calls backOnClick(), and its right button, shown only for screens that override
 * topRightTitleClick, calls that. Tips go through showMessage, and a busy dialog through the
 * busying* methods and busyFinish().
 */
public abstract class BaseActivtiy extends Activity implements View.OnClickListener, ScreenHelper.Host {

    protected ActivityResInfo activityRes = new ActivityResInfo();

    private final ScreenHelper helper = new ScreenHelper(this);

    /**
     * Declares layout, title and button ids in activityRes. Runs in onCreate before the content
     * view is set, so it must not look up views.
     */
    public abstract void initRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRes();
        helper.create(activityRes, BaseActivtiy.class);
    }

    /**
     * Sets the layout as content; a layout without its own title bar gets the common one above it.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(ScreenHelper.withTitleBar(getLayoutInflater(), layoutResID));
    }

    @Override
    protected void onDestroy() {
        helper.busyFinish();
        super.onDestroy();
    }

    /**
     * 显示 activityRes 中的标题（修改标题后再调用一次）
     */
    public void initTitle() {
        helper.initTitle(activityRes.getName());
    }

    /**
     * Clicks on the ids in activityRes.getButtonIDList() arrive here.
     */
    @Override
    public void onClick(View v) {
        helper.logClick(v);
    }

    /**
     * 标题栏右侧按钮；默认关闭界面
     */
    public void topRightTitleClick(View v) {
        finish();
    }

    /**
     * 标题栏返回按钮；默认关闭界面
     */
    public void backOnClick() {
        finish();
    }

    /**
     * 标题栏（用作弹窗的依附视图）
     */
    public View getTitleView() {
        return helper.getTitleView();
    }

    /**
     * 标题栏右侧按钮（布局中没有时为 null）
     */
    public View getSaveButton() {
        return helper.getSaveButton();
    }

    /**
     * 提示错误码对应的文字
     */
    public void showMessage(int errorCode) {
        helper.showMessage(errorCode);
    }

    public void showMessage(String msg) {
        helper.showMessage(msg);
    }

    /**
     * 等待框，返回键不能关闭
     */
    public void busyingNoBack(String msg) {
        helper.busying(msg, false, false);
    }

    public void busyingNoBack(int msgResId) {
        helper.busying(getString(msgResId), false, false);
    }

    /**
     * 等待框，返回键关闭它并如同点击返回按钮
     */
    public void busyingCanBack(int msgResId) {
        helper.busying(getString(msgResId), true, true);
    }

    /**
     * 等待框，返回键只关闭它
     */
    public void busyingCanBackWithNoEvent(int msgResId) {
        helper.busying(getString(msgResId), true, false);
    }

    /**
     * 关闭等待框（任意线程）
     */
    public void busyFinish() {
        helper.busyFinish();
    }

    public void jumpToActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }
}
