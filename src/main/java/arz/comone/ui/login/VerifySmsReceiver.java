/*
 * Reads each incoming SMS from the broadcast's PDUs, finds the first standalone four-digit number
 * in its body, and passes it to the VerifySmsInteraction given at construction. After every part
 * has been handled, the broadcast is aborted so lower-priority receivers do not get it.
 */
package arz.comone.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码短信接收
 */

public class VerifySmsReceiver extends BroadcastReceiver {
    /**
     * Holds sender and body, and is replaced by the code once one is found; only the code is
     * passed on.
     */
    private String smsContent;
    private VerifySmsInteraction verifySmsInteraction ;
    private static final int VERIFY_CODE_LEN = 4 ;
    public VerifySmsReceiver(VerifySmsInteraction itf){
        verifySmsInteraction = itf ;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] objs = (Object[]) intent.getExtras().get("pdus");
        // A long message can arrive as several PDUs; each part is checked on its own and each
        // match is delivered.
        for (Object o : objs) {
            byte[] pdu = (byte[]) o;
            SmsMessage sms = SmsMessage.createFromPdu(pdu);
            String message = sms.getMessageBody();
            String from = sms.getOriginatingAddress();
            smsContent = from + "   " + message;
            if(!TextUtils.isEmpty(message)){
               String code = patternCode(message);
                if(!TextUtils.isEmpty(code)){
                    smsContent = code;
                    if(verifySmsInteraction != null)
                        verifySmsInteraction.setCodeValue(smsContent);
                }
            }
        }
        abortBroadcast();
    }
    private String patternCode(String message) {
        String code = null;
        if(!TextUtils.isEmpty(message)) {
            Pattern p = null;
            // The lookarounds reject digits inside longer numbers: in "code 1234, ref 567890" the
            // match is "1234", and "567890" alone gives no match.
            String pattern = "(?<!\\d)\\d{" + VERIFY_CODE_LEN + "}(?!\\d)";
            p = Pattern.compile(pattern);
            Matcher matcher = p.matcher(message);
            if (matcher.find()) {
                code = matcher.group();
            }
        }
        return code;
    }
}
