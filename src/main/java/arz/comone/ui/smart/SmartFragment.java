/*
 * Builds the smart tab page. initRes registers the page layout, tab icon, title and two clickable
 * button ids with the base fragment's resource holder. onCreateView inflates the page through the
 * base class only once, keeps that root view for later calls, and sets up an auto-playing banner
 * carousel on that first inflation. onClick routes the two registered buttons: one shows a toast,
 * the other shows a confirmation dialog that can open the family member screen.
 */
package arz.comone.ui.smart;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import arz.comone.base.BaseFragment;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class SmartFragment extends BaseFragment {
    private Banner banner;
    private View rootView = null;
    /**
     * Remote image addresses. The banner does not display them; the click listener reads them to
     * log the entry at the clicked position.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Local drawable ids, which are what the banner actually displays.
     */
    private List<Integer> imageRes = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    public void initRes() {
        fragmentRes.setFragmentView(R.layout.main_tab_page_smart);
        fragmentRes.setImage(R.drawable.main_container_item_tab_icon_smart);
        fragmentRes.setLargeIcon(true);
        fragmentRes.setTitleNameResId(R.string.main_container_tab_name_smart);
        fragmentRes.setTabName(R.string.main_container_tab_name_smart);
        // The two ids added here are exactly the two cases that onClick handles below.
        fragmentRes.getButtonIDList().add(R.id.btn_smart_face_l_layout);
        fragmentRes.getButtonIDList().add(R.id.btn_smart_cloud_l_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations, so the layout is inflated and the banner
        // set up only once per fragment instance. Because of that, testBanner does not fill the
        // lists twice.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            testBanner();
        } else {
            // A cached view can still be attached to its previous container. Android throws
            // IllegalStateException when a view that already has a parent is added to another one,
            // so it is detached before being returned.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * Fills the lists with sample data and configures the banner from the inflated root view. It
     * must run after rootView is assigned, because it looks up the banner there.
     */
    private void testBanner() {
        //导入测试用图片地址
        images.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1497261539735&di=5a0f886aee666c72716ae14980f507df&imgtype=0&src=http%3A%2F%2Fpic28.photophoto.cn%2F20130925%2F0010023363020823_b.jpg");
        images.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1497261516852&di=2130658f4938092dd22987e6e64b710c&imgtype=0&src=http%3A%2F%2Fimg.taopic.com%2Fuploads%2Fallimg%2F121109%2F240504-12110920450663.jpg");
        images.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1497261619173&di=0985e205151c11e657c17fba8a936af8&imgtype=0&src=http%3A%2F%2Fpic7.nipic.com%2F20100530%2F1866517_124914952610_2.jpg");
        images.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1497261665156&di=fe2fac7c8ba4129b5c658dd94b54523c&imgtype=0&src=http%3A%2F%2Fimg1.hao76.com%2Fupload%2Fimages%2F2015%2F10%2F29%2Fc42b3948edeffd20c0e4601e802f3745.jpg");
        //导入测试用文字
        titles.add("韦德牛逼1");
        titles.add("韦德狠牛逼2");
        titles.add("韦德非常牛逼3");
        titles.add("韦德真他妈牛逼4");
        //本地导入测试用图片
        imageRes.add(R.drawable.smart_main_bg);
        //获取到Banner对象
        banner = (Banner) rootView.findViewById(R.id.smart_frag_banner);
        //设置加载程序
        banner.setImageLoader(new BannerImageLoader());
        //设置图片导入(本地或者网上)
        banner.setImages(imageRes);
        banner.setBannerStyle(0);
        banner.setBannerAnimation(Transformer.DepthPage);
        // With auto-play on, pages advance every 2000 ms, set by the next line.
        banner.isAutoPlay(true);
        banner.setDelayTime(2000);
        banner.setIndicatorGravity(6);
        //调用banner. start()方法以使所有配置都能启动
        banner.start();

        // 设置点击监听
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position is used as an index into images to log the matching address.
                Llog.debug("banner点击返回 index ：" + position + "; 内容：" + images.get(position));
            }
        });
        //增加上一下一界面监听事件
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Llog.debug("循环播放 onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Llog.debug("循环播放 onPageScrollStateChanged");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smart_cloud_l_layout:
                TipToast.show(getActivity(), getString(R.string.main_frag_smart_tip_cloud_upgrading));
                break;
            // The face button does not act directly; it goes through a confirmation dialog first.
            case R.id.btn_smart_face_l_layout:
                showFaceTipDialog();
                break;
        }
    }

    /**
     * Shows a warning dialog with an experimental-feature message and a confirm label. Confirming
     * opens FamilyMemberActivity from the hosting activity, and cancelling does nothing.
     */
    private void showFaceTipDialog() {
        new DialogUUCommon(getActivity())
                .show(R.drawable.dialog_icon_type_warnning, getString(R.string.main_frag_smart_tip_face_experimental_msg),
                        getString(R.string.main_frag_smart_tip_face_experimental_confirm_btn_txt), false, new DialogUUCommon.OnDialogPickListener() {
                            @Override
                            public void onConfirm(View view) {
                                FamilyMemberActivity.jump(getActivity());
                            }

                            @Override
                            public void onCancel(View view) {
                            }
                        });
    }
}
