/*
 * Reports fingerprint authentication events for the gesture unlock screen. Every event shows a
 * toast with its codes or result. Only a successful match calls the activity's
 * OnGestureFinish(true), the same path a correct gesture takes. Help messages and unrecognised
 * fingers leave the lock screen open.
 */
package arz.comone.ui.lock;

import android.hardware.fingerprint.FingerprintManager;

import arz.comone.utils.TipToast;

class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    
    final GestureUnlockActivity activity;

    FingerprintAuthCallback(GestureUnlockActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        TipToast.show(activity, String.format("指纹验证 错误: errorCode=%1$d,   errString:%2$s", errorCode, errString));
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        TipToast.show(activity, String.format("指纹验证 Help: helpCode=%1$d,   helpString:%2$s", helpCode, helpString));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        TipToast.show(activity, String.format("指纹验证 成功: result=%1$s", result.toString()));
        // Reuses the gesture success path, so the fingerprint unlock opens the same target screen.
        activity.OnGestureFinish(true);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        TipToast.show(activity, "指纹验证 失败");
    }
}
