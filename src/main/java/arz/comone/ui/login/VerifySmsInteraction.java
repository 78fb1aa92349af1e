/*
 * Lets VerifySmsReceiver pass an extracted SMS code to its screen.
 */
package arz.comone.ui.login;

/**
 * 短信验证码
 */

public interface VerifySmsInteraction {
    public void setCodeValue(String content);
}
