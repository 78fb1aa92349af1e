package arz.comone.beans;

import java.io.Serializable;

/**
 * Account details returned by register and Customer!Show, and one viewer entry of the watch list.
 * AppCache keeps the current customer through SharedPrefUtil, hence Serializable.
 */
public class BeanCustomer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user_name;    // 用户名
    private String nickname;    // 昵称
    private String login_type;    // 登录类型 vsnm / vstp
    private String platform;    // 三方平台名称或 mail
    private String head_img;    // 头像地址

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    @Override
    public String toString() {
        return "BeanCustomer{" +
                "user_name='" + user_name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", login_type='" + login_type + '\'' +
                ", platform='" + platform + '\'' +
                ", head_img='" + head_img + '\'' +
                '}';
    }
}
