/*
 * Shows a privacy statement page in a WebView and reports the user's choice back to the caller as
 * an activity result. A caller opens it with jump, which starts it for a result. initRes supplies
 * the layout, the title and the two button IDs, and each button sets its own result code and
 * closes the screen. The page language follows the locale the user has chosen.
 */
package arz.comone.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import arz.comone.base.BaseActivtiy;
import arz.comone.utils.LocaleUtil;

import cn.fuego.uush.R;

public class PrivacyAty  extends BaseActivtiy {

    /**
     * Result codes sent back to the caller; Register1InputInfoAty continues registration only when
     * it receives the agree code.
     */
    public static final int RLT_CODE_PRIVACY_AGREE  = 122;
    public static final int RLT_CODE_PRIVACY_DISAGREE = 123;
    /**
     * Because this uses startActivityForResult, the caller's onActivityResult receives reqCode
     * together with one of the two codes above. Leaving with back sets neither code.
     */
    public static void jump(Activity context,int reqCode){
        Intent intent = new Intent();
        intent.setClass(context,PrivacyAty.class);
        context.startActivityForResult(intent,reqCode);
    }
    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.privacy_tip);
        activityRes.setName(getString(R.string.agreement_aty_title_user_protocol));
        activityRes.getButtonIDList().add(R.id.privacy_confirm_disagree);
        activityRes.getButtonIDList().add(R.id.privacy_confirm_agree);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.privacy_confirm_agree:
                callAtyResult(RLT_CODE_PRIVACY_AGREE);
                break;
            case R.id.privacy_confirm_disagree:
                callAtyResult(RLT_CODE_PRIVACY_DISAGREE);
                break;
            default:
                break;
        }
    }

    private void callAtyResult(int resultCode){
        Intent intent = new Intent();
        // The intent carries no extras, so the caller reads only the result code.
        setResult(resultCode,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url ;
        // Any locale code other than "zh" falls back to the English page.
        if(LocaleUtil.getUserSetLocale().getCode().equals("zh"))
            url = "http://www.privacy-site.example/compy/privacy_statement_zh.html";
        else
            url = "http://www.privacy-site.example/compy/privacy_statement_en.html";
        WebView webView = (WebView)findViewById(R.id.privacy_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning false lets the WebView load links tapped inside the page itself, instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false ;
            }
        });
        webView.loadUrl(url);
    }
}
