package arz.comone.beans;

import java.io.Serializable;

/**
 * Request object of the face group calls: the user whose group is queried or created. The group id
 * is the user id, giving one group per user.
 */
public class FaceDetectGroupBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user_id;
    private String group_id;
    private String group_name;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    @Override
    public String toString() {
        return "FaceDetectGroupBean{" +
                "user_id='" + user_id + '\'' +
                ", group_id='" + group_id + '\'' +
                ", group_name='" + group_name + '\'' +
                '}';
    }
}
