/*
 * Screen with one text field and a live "length/500" counter that sends the text to the server.
 * The type comes from the intent in initRes and picks the title, the tip and the type sent. On
 * submit the text is trimmed and checked, the keyboard is hidden, and uploadFeedback runs on an io
 * thread with its answer handled on the main thread. A success dialog closes the screen; a failure
 * leaves it open with the text kept.
 */
package arz.comone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.constant.MyConstant;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.Llog;

import cn.fuego.uush.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends the user's text to the server as feedback (117), advice (118) or a question (119), the
 * MyConstant.INTENT_VALUE types. The request object is {"type": the type, "content": the text}.
 */
public class ContactUsActivity extends BaseActivtiy {

    /**
     * Key that jump writes and initRes reads back.
     */
    private static final String EXTRA_TYPE = "contact_type";
    /** Same as the content field's maxLength in the layout. */
    private static final int MAX_CONTENT_LENGTH = 500;

    /**
     * Set once in initRes and used for the title, the tip and the request's type field.
     */
    private int type;
    private EditText contentET;
    private TextView countTV;

    /**
     * @param type MyConstant.INTENT_VALUE.TYPE_FEEDBACK, TYPE_ADVICE or TYPE_CONSULT
     */
    public static void jump(Context context, int type) {
        Intent intent = new Intent(context, ContactUsActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void initRes() {
        // With no extra the type falls back to feedback, so titleOf and tipOf also take their
        // default branches.
        type = getIntent().getIntExtra(EXTRA_TYPE, MyConstant.INTENT_VALUE.TYPE_FEEDBACK);
        activityRes.setAvtivityView(R.layout.contact_us_aty);
        activityRes.setName(getString(titleOf(type)));
        activityRes.getButtonIDList().add(R.id.contact_us_submit_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tipTV = (TextView) findViewById(R.id.contact_us_tip_tv);
        tipTV.setText(tipOf(type));
        contentET = (EditText) findViewById(R.id.contact_us_content_et);
        countTV = (TextView) findViewById(R.id.contact_us_count_tv);
        // Sets the counter once before the watcher is added, so it reads "0/500" before the first
        // keystroke.
        updateCount();
        contentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit refreshes the counter here; the other two callbacks are required by
            // TextWatcher and do nothing.
            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
    }

    /**
     * Any value other than advice or consult, including an unknown one such as 999, gets the
     * feedback title.
     */
    private static int titleOf(int type) {
        switch (type) {
            case MyConstant.INTENT_VALUE.TYPE_ADVICE:
                return R.string.contact_us_title_advice;
            case MyConstant.INTENT_VALUE.TYPE_CONSULT:
                return R.string.contact_us_title_consult;
            default:
                return R.string.contact_us_title_feedback;
        }
    }

    private static int tipOf(int type) {
        switch (type) {
            case MyConstant.INTENT_VALUE.TYPE_ADVICE:
                return R.string.contact_us_tip_advice;
            case MyConstant.INTENT_VALUE.TYPE_CONSULT:
                return R.string.contact_us_tip_consult;
            default:
                return R.string.contact_us_tip_feedback;
        }
    }

    /**
     * Counts the untrimmed text, so "  hi" shows 4/500 while submit sends only "hi".
     */
    private void updateCount() {
        countTV.setText(contentET.getText().length() + "/" + MAX_CONTENT_LENGTH);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contact_us_submit_btn) {
            // Trimming first makes text of only spaces count as empty, so it shows the tip and
            // sends nothing.
            String content = contentET.getText().toString().trim();
            if (content.isEmpty()) {
                showMessage(getString(R.string.contact_us_tip_empty_content));
                return;
            }
            // getSystemService can return null, hence the check before hiding the keyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
            }
            submit(content);
        }
    }

    private void submit(String content) {
        FeedbackRequest feedback = new FeedbackRequest();
        feedback.type = type;
        feedback.content = content;
        // The UURequest constructor takes the current login token, so the request carries whatever
        // token is held at the moment of submit.
        UURequest uuRequest = new UURequest();
        uuRequest.setObj(feedback);

        // The wait indicator cannot be dismissed with back; both onError and onNext call
        // busyFinish, and onCompleted does nothing.
        busyingNoBack(R.string.common_pop_please_wait);
        UUService.getInstance().createService(IDeviceRestful.class).uploadFeedback(uuRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure shows a failure dialog and keeps the
                        // screen, so the user can retry with the same text.
                        Llog.waring("提交反馈失败：" + e);
                        busyFinish();
                        new DialogUUCommon(ContactUsActivity.this).showFailConfirm(getString(R.string.contact_us_tip_submit_failed));
                    }

                    @Override
                    public void onNext(UUResponse response) {
                        busyFinish();
                        Llog.info("提交反馈返回：" + response);
                        // Only errorCode 0 counts as success; any other code goes to showMessage
                        // and the screen stays open.
                        if (response.isSuccess()) {
                            new DialogUUCommon(ContactUsActivity.this).showSuccessConfirm(getString(R.string.contact_us_tip_submit_success),
                                    new DialogUUCommon.OnDialogPickListener() {
                                        @Override
                                        public void onConfirm(View view) {
                                            // Either button of the success dialog closes the
                                            // screen.
                                            finish();
                                        }

                                        @Override
                                        public void onCancel(View view) {
                                            finish();
                                        }
                                    });
                        } else {
                            showMessage(response.getErrorCode());
                        }
                    }
                });
    }

    /**
     * The request object of uploadFeedback.
     */
    private static class FeedbackRequest {
        /**
         * These names match the type and content keys of the request object.
         */
        int type;
        String content;
    }
}
