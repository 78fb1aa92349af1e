/* Stand-in for Umeng's enable/disable callback (see PushAgent.java). */
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String errorCode, String errorDesc);
}
