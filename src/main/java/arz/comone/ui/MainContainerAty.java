/*
 * Hosts the main screen as a bottom tab bar with one tab per fragment class from
 * MainContainerInfo, kept in that order, and opens on the tab index passed in the SELECTED_TAB
 * extra. initView reads each tab's name and icon by creating a throwaway fragment through
 * getResource. The static jump and jumpUmeng helpers turn a fragment class into that index, so
 * callers never handle positions. Back must be pressed twice within two seconds to exit, and an
 * intent without an action delivered to a running instance restarts it.
 */
package arz.comone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import arz.comone.base.BaseFragment;
import arz.comone.base.FragmentResInfo;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

import com.umeng.message.PushAgent;

public class MainContainerAty extends FragmentActivity {
    /**
     * Static, so it holds the host found by the latest initView of any instance; onCreate selects
     * the starting tab through it.
     */
    public static FragmentTabHost fragmentTabHost;
    public static String SELECTED_TAB = "selected_tab";

    /**
     * Opens the main screen on fragmentClass's tab and waits for a result; CLEAR_TOP clears
     * activities stacked above an existing instance in the task.
     */
    public static void jump(Activity activity, Class fragmentClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, MainContainerAty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(SELECTED_TAB, MainContainerInfo.getIndexByClass(fragmentClass));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        //设定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main_container_aty);
        initView();
        // The page asked for in SELECTED_TAB (else the default) is chosen after initView, because
        // setCurrentTab needs the tabs added there.
        fragmentTabHost.setCurrentTab(getIntent().getIntExtra(SELECTED_TAB, MainContainerInfo.getDefaultPageIndex()));

    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        fragmentTabHost = (FragmentTabHost) findViewById(R.id.main_container_tab_host);
        fragmentTabHost.setup(this, getSupportFragmentManager(),
                R.id.main_container_fragment_container_f_layout);
        //获得分隔线的drawable 像为隐藏可以设为下面方法
        fragmentTabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < MainContainerInfo.getFragments().length; i++) {
            // Each class is instantiated here only to read its tab name, icon and icon size;
            // addTab gets the class itself, and the host creates the fragment it shows. Tabs are
            // added in array order, so each tab's index matches getIndexByClass.
            FragmentResInfo resInfo = getResource(MainContainerInfo.getFragments()[i]);
            String tabName = getString(resInfo.getTabName());
            View indicatorView = inflater.inflate(R.layout.main_container_item_tab, null);
            ImageView normalIcon = (ImageView) indicatorView.findViewById(R.id.main_container_item_tab_normal_icon);
            ImageView largeIcon = (ImageView) indicatorView.findViewById(R.id.main_container_item_tab_large_icon);
            TextView iconName = (TextView) indicatorView.findViewById(R.id.main_container_item_tab_name_tv);
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(tabName);
            iconName.setText(resInfo.getTabName());
            // A large icon takes over the indicator; the name and normal icon become INVISIBLE,
            // which keeps their layout space.
            if (resInfo.isLargeIcon()) {
                iconName.setVisibility(View.INVISIBLE);
                normalIcon.setVisibility(View.INVISIBLE);
                largeIcon.setVisibility(View.VISIBLE);
                largeIcon.setImageResource(resInfo.getImage());
            } else {
                largeIcon.setVisibility(View.INVISIBLE);
                iconName.setVisibility(View.VISIBLE);
                normalIcon.setVisibility(View.VISIBLE);
                normalIcon.setImageResource(resInfo.getImage());
            }
            tabSpec.setIndicator(indicatorView);
            fragmentTabHost.addTab(tabSpec, MainContainerInfo.getFragments()[i], null);
        }
    }

    /**
     * Creates an instance through the no-argument constructor and calls initRes to fill
     * fragmentRes; any exception is logged and gives null.
     */
    public FragmentResInfo getResource(Class fragmentClass) {
        BaseFragment baseFragment;
        try {
            baseFragment = (BaseFragment) fragmentClass.newInstance();
            baseFragment.initRes();
        } catch (Exception e) {
            Llog.info("instance failed : " + e);
            return null;
        }
        return baseFragment.fragmentRes;
    }

    /**
     * Milliseconds of the last back press that showed the exit hint; it starts at 0, so the first
     * press always shows the hint.
     */
    private long previosTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long interval = System.currentTimeMillis() - previosTime;
            // E.g. presses at t and t+1500 ms exit; presses at t and t+2500 ms show the hint again
            // and restart the two-second window.
            if (interval > 2000) {
                TipToast.show(this, getString(R.string.main_container_click_again_to_exit));
                previosTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents from jump and jumpUmeng set no action, so one arriving here finishes this
        // instance and starts a new one without extras, which opens the default tab; intents with
        // an action are ignored.
        if (null == intent.getAction()) {
            finish();
            Intent restartIntent = new Intent(MainContainerAty.this, MainContainerAty.class);
            startActivity(restartIntent);
        }
    }

    /**
     * NEW_TASK lets a non-Activity context start this screen; the notification type is stored
     * under its own extra and logged.
     */
    public static void jumpUmeng(Context context, Class fragmentClass, String umengType) {
        Intent intent = new Intent(context, MainContainerAty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("umeng.push.content.notify.type", umengType);
        intent.putExtra(SELECTED_TAB, MainContainerInfo.getIndexByClass(fragmentClass));
        context.startActivity(intent);
        Llog.info("推送类型 ： " + umengType);
    }
}
