/*
 * Lets the user pick the app language from the list that LocaleUtil shares, then applies it.
 * onCreate clears every selected flag on the shared beans, marks the bean whose code matches the
 * stored locale, and gives the list to the adapter. The adapter copies references into its own
 * list, so taps in the list change the flags on those same shared beans. A tap on the title bar's
 * right-hand button takes the first selected bean and passes it to LocaleUtil.switchLanguage; if
 * none is selected, it only logs.
 */
package arz.comone.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arz.comone.base.BaseCompatActivity;
import arz.comone.utils.Llog;
import arz.comone.utils.LocaleUtil;
import arz.comone.utils.ValidatorUtil;
import arz.comone.widget.CheckBoxPro;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LanguageAty extends BaseCompatActivity {

    public static void jump(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LanguageAty.class);
        context.startActivity(intent);
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.me_language_pick);
        activityRes.setName(getString(R.string.language_aty_title));
    }

    @Override
    public void topRightTitleClick(View v) {
        // Returns null only when no bean is flagged, for example when the stored code matched no
        // entry in onCreate.
        LanguageBean languageBean = languageAdapter.getSelectedLanguage();
        if (languageBean != null) {
            Llog.info("保存语言选择:" + languageBean.toString());
            LocaleUtil.switchLanguage(this, languageBean);
        } else {
            Llog.info("至少选择一种语言");
        }
    }

    /**
     * Set in onCreate; topRightTitleClick depends on it, so that click must not run before
     * onCreate.
     */
    private LanguageAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Llog.info("多语言界面启动");
        LanguageBean curLanguageBean = LocaleUtil.getUserSetLocale();
        // Clears old flags in the shared list, then marks the stored language before the adapter
        // shows it, and stops at the first matching code.
        for (LanguageBean languageBean : LocaleUtil.getInstance().getLanguageList()) {
            languageBean.setSelected(false);
        }
        for (LanguageBean languageBean : LocaleUtil.getInstance().getLanguageList()) {
            // curLanguageBean must not be null here, or getCode() throws; a code found in no entry
            // leaves every bean unselected.
            if (languageBean.getCode().equals(curLanguageBean.getCode())) {
                languageBean.setSelected(true);
                break;
            }
        }

        ListView listView = (ListView) findViewById(R.id.language_pick_list_view);
        languageAdapter = new LanguageAdapter(this);
        listView.setAdapter(languageAdapter);
        // The adapter is attached first and filled afterwards; setDataSource calls
        // notifyDataSetChanged so the list draws the new rows.
        languageAdapter.setDataSource(LocaleUtil.getInstance().getLanguageList());
    }


    /**
     * Keeps the rows single-choice: tapping a row clears every bean's flag and sets only the
     * tapped one, then redraws so each checkbox matches its bean.
     */
    class LanguageAdapter extends BaseAdapter {
        private Context context;

        /**
         * Holds its own ArrayList, so replacing the data never swaps out this list object, though
         * the beans inside it are the caller's objects.
         */
        private List<LanguageBean> dataList = new ArrayList<>();

        public LanguageAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the whole content instead of appending: a null source leaves the list empty,
         * and duplicates in the source are kept as separate rows.
         */
        public void setDataSource(List<LanguageBean> dataSource) {
            if (!ValidatorUtil.isEmpty(dataList))
                dataList.clear();
            if (dataSource != null) {
                dataList.addAll(dataSource);
            }
            Llog.info("刷新语言列表");
            notifyDataSetChanged();
        }

        /**
         * Scans in list order and returns the first flagged bean, which the tap handler keeps as
         * the only one.
         */
        public LanguageBean getSelectedLanguage() {
            Iterator<LanguageBean> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                LanguageBean bean = iterator.next();
                if (bean.isSelected()) {
                    return bean;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id, since the beans carry no separate key here.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the view tag, so the child views are looked
            // up only when a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.language_pick_item, null);
                viewHolder = new ViewHolder();
                viewHolder.languageRoot = view.findViewById(R.id.language_item_root);
                viewHolder.languageFlagIV = (ImageView) view.findViewById(R.id.language_item_flag_iv);
                viewHolder.languageNameTV = (TextView) view.findViewById(R.id.language_item_name_tv);
                viewHolder.languageCB = (CheckBoxPro) view.findViewById(R.id.language_item_cb);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The listener is set again on every bind so a recycled row uses its current position
            // i and not the one from its earlier use.
            viewHolder.languageRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (LanguageBean bean : dataList) {
                        bean.setSelected(false);
                    }
                    dataList.get(i).setSelected(true);
                    notifyDataSetChanged();
                }
            });

            LanguageBean languageBean = dataList.get(i);
            viewHolder.languageFlagIV.setImageResource(languageBean.getFlagID());
            viewHolder.languageNameTV.setText(languageBean.getName());
            // The checkbox is set straight from the bean's flag on every bind, so a recycled row
            // shows no stale check.
            viewHolder.languageCB.setCheckNoEvent(languageBean.isSelected());
            return view;
        }

        private class ViewHolder {
            View languageRoot;
            ImageView languageFlagIV;
            TextView languageNameTV;
            CheckBoxPro languageCB;
        }

    }

}
