/*
 * Builds the feedback home screen. onCreate loads sixteen FAQ title and content pairs by resource
 * name into faqBeanList and hands a copy to an inner adapter that shows only titles. Tapping a row
 * opens FAQDetailActivity for that entry. Three buttons registered in initRes lead to
 * ContactUsActivity, each passing a different type constant. The click listener indexes
 * faqBeanList directly, which works because the adapter holds the same entries in the same order.
 */
package arz.comone.ui.user.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.constant.MyConstant;
import arz.comone.ui.ContactUsActivity;
import arz.comone.utils.Llog;
import arz.comone.utils.StringsResUtil;
import arz.comone.utils.ValidatorUtil;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈首页
 */
public class OpinionMainActivity extends BaseActivtiy {

    private List<FAQBean> faqBeanList = new ArrayList<>();

    public static void jump(Context context){
        Intent intent = new Intent(context,OpinionMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initRes() {

        activityRes.setAvtivityView(R.layout.me_about_opinion_main);
        activityRes.setName(getString(R.string.user_setting_question_and_feedback));
        // These three ids are the cases handled in onClick, so a button added here needs a
        // matching case there.
        activityRes.getButtonIDList().add(R.id.btn_feedback);
        activityRes.getButtonIDList().add(R.id.btn_consulting);
        activityRes.getButtonIDList().add(R.id.btn_advice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init faq data from string resources
        for(int i = 0;i<16;i++){
            // Keys run from faq_title_0 to faq_title_15, with faq_content_ keys numbered the same
            // way; resource entries numbered 16 or higher are never loaded because the loop bound
            // is fixed.
            String titleKey = "faq_title_"+i;
            String title = StringsResUtil.getStringsResValue(this,titleKey);

            String contentKey = "faq_content_"+i;
            String content = StringsResUtil.getStringsResValue(this,contentKey);

            FAQBean faqBean = new FAQBean(title,content);
            Llog.info("常见问题标题:"+faqBean.toString());

            faqBeanList.add(faqBean);
        }

        //init faq list view
        ListView listView = (ListView)findViewById(R.id.faq_title_list_view);
        FAQTitleAdapter adapter = new FAQTitleAdapter(this);
        listView.setAdapter(adapter);
        // setDataSource copies the entries into the adapter's own list and notifies the view, so
        // later changes to faqBeanList do not reach the list view unless setDataSource is called
        // again.
        adapter.setDataSource(faqBeanList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes faqBeanList rather than the adapter, which holds because
                // the adapter's list is a same-order copy made in onCreate.
                FAQBean bean = faqBeanList.get(position);
                Llog.info("点击了问题:"+bean.toString());

                FAQDetailActivity.jump(OpinionMainActivity.this,bean);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_feedback:
                ContactUsActivity.jump(this, MyConstant.INTENT_VALUE.TYPE_FEEDBACK);
                break;
            case R.id.btn_consulting:
                ContactUsActivity.jump(this, MyConstant.INTENT_VALUE.TYPE_CONSULT);
                break;
            case R.id.btn_advice:
                ContactUsActivity.jump(this, MyConstant.INTENT_VALUE.TYPE_ADVICE);
                break;
        }
    }

    /**
     * Renders only each FAQ's title, reusing row views through a ViewHolder stored as the row's
     * tag.
     */
    class FAQTitleAdapter extends BaseAdapter{

        private List<FAQBean> dataList = new ArrayList<>();

        private Context context;
        public FAQTitleAdapter(Context context) {

            this.context = context;
        }

        /**设置数据源*/
        public void setDataSource(List<FAQBean> dataSource){

            // Clearing first makes each call a replacement rather than an append; a null source
            // leaves the list empty and the view shows no rows.
            if(!ValidatorUtil.isEmpty(dataList))dataList.clear();
            if(dataSource!=null)dataList.addAll(dataSource);

            Llog.info("刷新语言列表");
            this.notifyDataSetChanged();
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
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder = null;
            // A new row is inflated and its title TextView is cached in a ViewHolder tag; a
            // recycled row reuses that cached holder, so each bind only runs setText.
            if(convertView==null){

                convertView = LayoutInflater.from(context).inflate(R.layout.faq_title_item,null);

                viewHolder = new ViewHolder();

                viewHolder.faqTitleTV = (TextView)convertView.findViewById(R.id.faq_title_item_tv);

                convertView.setTag(viewHolder);

            }else{

                viewHolder = (ViewHolder)convertView.getTag();
            }

            FAQBean faqBean = dataList.get(i);

            viewHolder.faqTitleTV.setText(faqBean.getTitle());

            return convertView;
        }

        private class ViewHolder {

             TextView faqTitleTV;
             TextView faqContentTV;
        }
    }
}
