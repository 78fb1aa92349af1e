package arz.comone.beans;

import java.io.Serializable;

/**
 * The stored gesture lock. An empty gesture_pwd means no gesture is set. Saved through
 * SharedPrefUtil, hence Serializable.
 */
public class GestureLockBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String gesture_pwd;    // 手势密码

    public String getGesture_pwd() {
        return gesture_pwd;
    }

    public void setGesture_pwd(String gesture_pwd) {
        this.gesture_pwd = gesture_pwd;
    }

    @Override
    public String toString() {
        return "GestureLockBean{" +
                "gesture_pwd='" + gesture_pwd + '\'' +
                '}';
    }
}
