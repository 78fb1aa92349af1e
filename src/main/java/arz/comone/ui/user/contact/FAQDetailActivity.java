/*
 * Shows one FAQ entry: jump packs a FAQBean into the Intent under the key "faqBean", and onCreate
 * reads it back to fill the title and content text views.
 */
package arz.comone.ui.user.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;

import cn.fuego.uush.R;

/**
 * 常见问题详情页
 */
public class FAQDetailActivity extends BaseActivtiy {

    /**
     * The bean travels as an extra that onCreate reads with getSerializableExtra, so the key here
     * and there must match.
     */
    public static void jump(Context context, FAQBean bean){
        Intent intent = new Intent(context, FAQDetailActivity.class);
        intent.putExtra("faqBean",bean);
        context.startActivity(intent);
    }

    @Override
    public void initRes() {

        activityRes.setAvtivityView(R.layout.me_about_faq_detail);
        activityRes.setName(getString(R.string.user_about_fqa_aty_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bean, as when the activity starts without going through jump, leaves both text
        // views at their layout defaults.
        FAQBean bean = (FAQBean)getIntent().getSerializableExtra("faqBean");
        if(bean != null){
            TextView faqTitleTV = (TextView)findViewById(R.id.faq_title_tv);
            TextView faqContentTV = (TextView)findViewById(R.id.faq_content_tv);

            faqTitleTV.setText(bean.getTitle());
            faqContentTV.setText(bean.getContent());
        }
    }
}
