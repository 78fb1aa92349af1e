package arz.comone.beans;

import java.io.Serializable;

/**
 * Account data sent to and returned by the server: the login, register, mail-code and device-bind
 * requests carry it as the request object, and a successful login returns it. AppCache keeps the
 * logged-in user through SharedPrefUtil, hence Serializable.
 * <p>
 * login_type is "vsnm" for a name (phone) and password login and "vstp" for a third-party or mail
 * login; password is the lower-case 32-character MD5 of the typed password.
 */
public class UserJson implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user_id;    // 用户id
    private String user_name;    // 用户名 (手机号/邮箱/三方账号md5)
    private String password;    // 密码 md5
    private String login_type;    // 登录类型 vsnm / vstp
    private String platform;    // 三方平台名称或 mail
    private String nick_name;    // 昵称
    private String head_img;    // 头像地址
    private String country_code;    // 国家码
    private String verify_code;    // 短信验证码
    private String mail_code;    // 邮箱验证码
    private String device_id;    // 绑定设备时: 设备id
    private String md5;    // 绑定设备时: 配网得到的设备md5

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getMail_code() {
        return mail_code;
    }

    public void setMail_code(String mail_code) {
        this.mail_code = mail_code;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * The password and the verification codes are left out, since callers log this text.
     */
    @Override
    public String toString() {
        return "UserJson{" +
                "user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                ", login_type='" + login_type + '\'' +
                ", platform='" + platform + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", head_img='" + head_img + '\'' +
                ", country_code='" + country_code + '\'' +
                ", device_id='" + device_id + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
