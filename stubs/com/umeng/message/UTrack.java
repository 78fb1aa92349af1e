/* Stand-in for Umeng's alias callback holder (see PushAgent.java). */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
