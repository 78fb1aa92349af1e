/*
 * First step of registration or password recovery: it collects a country and a phone number or
 * email, checks them, and hands off to RegisterAty. operateType, read from the launch intent,
 * chooses the mode. Registration puts the privacy screen in between, while recovery goes straight
 * on. Choosing a country goes to PickCountryAty and back through onActivityResult, which stores
 * the chosen SortModel. The next-step button will not proceed until that is set.
 */
package arz.comone.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.utils.Llog;
import arz.comone.utils.StrUtil;
import arz.comone.utils.TipToast;
import arz.comone.widget.SortModel;

import cn.fuego.uush.R;

/**
 * 第一步
 */

public class Register1InputInfoAty extends BaseActivtiy {

    /**
     * Mode values; RegisterAty reads the same constants to pick its title, hints and endpoint.
     */
    public static final int REGISTER = 0 ;
    public static final int FIND_PWD = 1 ;
    /**
     * Request codes that tell the two results handled in onActivityResult apart.
     */
    public static final int REQ_CODE_COUNTRY = 111 ;
    public static final int REQ_CODE_PRIVACY = 121 ;
    private int operateType = REGISTER ;
    private EditText phoneEmailET ;
    private EditText countryNameTV ;
    private TextView countryIdTV;
    /**
     * Null until a country is picked; onClick checks it before any further step.
     */
    private SortModel countryInfo ;
    /**
     * Saved when next step is clicked, so it is still available when the privacy screen returns
     * later through onActivityResult.
     */
    private String phoneEmailStr ;

    public static void jump(Context context,int operateType){
        Intent intent = new Intent();
        // NEW_TASK lets a Context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("operateType",operateType);
        intent.setClass(context,Register1InputInfoAty.class);
        context.startActivity(intent);
    }

    @Override
    public void initRes() {
        // A missing extra defaults to registration.
        operateType = getIntent().getIntExtra("operateType",REGISTER);
        activityRes.setAvtivityView(R.layout.register1_input_info);
        activityRes.setName(getResources().getString(operateType ==REGISTER ? R.string.register_quick_reg_title : R.string.register_find_pwd_title));
        activityRes.getButtonIDList().add(R.id.register_next_step_btn);
        activityRes.getButtonIDList().add(R.id.register_country_name_tv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneEmailET = (EditText)findViewById(R.id.register_input_phone_or_email_et);
        countryNameTV = (EditText)findViewById(R.id.register_country_name_tv);
        countryIdTV = (TextView)findViewById(R.id.register_country_id_tv);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_country_name_tv:
                PickCountryAty.jump(this, REQ_CODE_COUNTRY);
                break;
            case R.id.register_next_step_btn:
                // The country is checked first, so a missing country is reported even if the input
                // is also invalid.
                if(countryInfo == null){
                    showMessage(getString(R.string.register_tip_input_country_code));
                }else {
                    phoneEmailStr = phoneEmailET.getText().toString().trim();
                    // Input passes if it matches either check; for example, a valid email address
                    // is accepted even though it is not a phone number.
                    if(StrUtil.isEmail(phoneEmailStr) || StrUtil.isPhoneNumber(phoneEmailStr)){
                        if(operateType == REGISTER){
                            PrivacyAty.jump(this,REQ_CODE_PRIVACY);
                        }else if(operateType == FIND_PWD) {
                            RegisterAty.jump(this, phoneEmailStr, countryInfo, operateType);
                        }
                    }else{
                        TipToast.show(this,getString(R.string.register_tip_input_right_user_name));
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 107: country chosen in PickCountryAty
        if (requestCode == REQ_CODE_COUNTRY && resultCode == 107){
            if(data != null){
                // The picked country arrives as a serialized SortModel under the "jump_data" key.
                countryInfo = (SortModel)data.getSerializableExtra("jump_data");
                countryNameTV.setText(countryInfo.getName());
                // The dialing code is shown with a leading plus, e.g. an id of 86 is displayed as
                // "+86".
                countryIdTV.setText(String.format("+%1$s",countryInfo.getId()));
                Llog.info("国家信息：" + countryInfo);
            }
        }else if(requestCode == REQ_CODE_PRIVACY && resultCode == PrivacyAty.RLT_CODE_PRIVACY_AGREE){
            RegisterAty.jump(this, phoneEmailStr, countryInfo, operateType);
        }
    }
}
