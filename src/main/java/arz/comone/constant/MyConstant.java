/*
 * Holds app-wide constants grouped into nested classes: push message codes, types and payload
 * keys, broadcast actions, request and result codes, intent keys and values, login kinds, web
 * addresses, and comma-separated distortion parameter strings. Nothing here runs code; every value
 * is a compile-time constant or a reference to one.
 */
package arz.comone.constant;

public class MyConstant {

    public static final int STEWARD_ITEM_NUM_PER_SEARCH = 100;

    /**
     * The plain separator for joining fields; the next constant is the same separator escaped for
     * String.split, which takes a regex in which a bare "|" is an empty alternation that would
     * split between every character.
     */
    public static final String SHARE_DEVICE_QR_CODE_SPLIT = "|";
    public static final String SHARE_DEVICE_QR_CODE_SPLIT_STR = "\\|";

    public static final String QR_CODE_TYPE_SHARE_DEVICE = "uu.smart.home.QRcode";
    public static final String QR_CODE_TYPE_TV_USER_LOGIN = "uu.smart.home.QRcode.tv.login";

    public static final String ALIAS_TYPE_UU_SMARTHOME = "UUSmartHome_Push";

    public static final String CHANGE_WIFI_VIEW_DEVICE_JSON = "change_connect_to_other_wifi_view_device_json";

    /**
     * These nested classes are inner, not static, yet may declare these fields because each is a
     * static final compile-time constant.
     */
    public class MSG_WHAT {
        public static final int ERROR_DATA = 0;

        public static final int MESSAGE_BIND = 1;
        public static final int UNKNOW = 2;

        public static final int NOTIFY_BIND = 3;
        public static final int NOTIFY_ALARM = 4;
    }

    public class MSG_TYPE {
        public static final String BIND = "bind";
        public static final String NULL = "null";
        public static final String ALARM = "alarm";
        public static final String NO_CONNECT = "do_not_connect";
        public static final String CHECK_ALARM_ONCE = "check_alarm_once";

    }

    public class MSG_KEY {
        public static final String U_WHAT = "umeng.push.content.what";
        public static final String U_TYPE = "umeng.push.content.notify.type";
        public static final String U_MSG = "umeng.push.content.msg";
        public static final String U_NOTIFY = "umeng.push.content.notify";
    }

    public class ACTION {
        public static final String UMENG_PUSH = "uu.smart.home.action.umeng.push";
        public static final String REFRESH_ALARM_ALBUM = "uu.smart.home.action.refresh.alarm.album";
        public static final String REFRESH_CAMERA_LIST = "uu.smart.home.action.refresh.camera.list";
    }

    public class REQUEST_CODE {
        public static final int SCAN_QR_CODE = 0X3EA;//1002
    }

    public class ACTIVITY {
        public static final int RESULT_CODE_SET_CAMERA_NAME = 0X3E9;//1001
    }

    public class URL {
        public static final String DOWNLOAD_APP = "http://apps.example/app/";
    }

    public class INTENT_KEY {
        public static final String ALBUM_ALARM_INFO = "uusmarthome.alarm.info";
    }

    /**
     * The three values are consecutive, 117 to 119, and differ from the request and result codes
     * above.
     */
    public class INTENT_VALUE {
        public static final int TYPE_FEEDBACK = 0X75;//117
        public static final int TYPE_ADVICE = 0X76;//118
        public static final int TYPE_CONSULT = 0X77;//119
    }

    public class LOGIN_TYPE {
        public static final String THIRD_PLATFORM = "vstp";
        public static final String NORMAL_PLATFORM = "vsnm";
    }

    /**
     * Each distortion string holds nine comma-separated numbers written as float literals; a
     * parser must split on commas and accept the trailing f, and also numbers without it, as the
     * fourth and fifth in KW_AK_130W_SAMPLE are.
     */
    public static final String CH_AK_130W_1 = "1280.0f,960.0f,888.0f,645.0f,491.0f,-4.046936984616534f,0.000019850264933f,-0.000000051134350f,0.000000000095768f";
    public static final String KW_AK_130W_1 = "1280.0f,960.0f,904.0f,649.0f,473.0f,-4.034025762656905f,0.000018307262137f,-0.000000044587095f,0.000000000086990f";
    public static final String KW00AK010710a4be840641 = "1280.0f,960.0f,916.0f,681.0f,466.0f,-4.034025762656905f,0.000018307262137f,-0.000000044587095f,0.000000000086990f";

    public static final String KW_AK_130W_SAMPLE = "1280.0f,960.0f,916.0f,701.0,487.0,-4.034025762656905f,0.000018307262137f,-0.000000044587095f,0.000000000086990f";
    public static final String CH_AK_130W_1_new_test = "1280.0f,960.0f,778.0f,566.667f,482.333f,-4.046936984616534f,0.000019850264933f,-0.000000051134350f,0.000000000095768f";
    public static final String KW_AK_130W_2_new_test = "1280.0f,960.0f,848.5f,680.333f,469.333f,-4.034025762656905f,0.000018307262137f,-0.000000044587095f,0.000000000086990f";

    /**
     * An alias of CH_AK_130W_1_new_test, so editing that string also changes the default.
     */
    public static final String DEFAULT_SHARK_DISTORTION = CH_AK_130W_1_new_test;

    public static final String APP_DOWNLOAD_URL = "http://www.vendor.example/app/version";

    public static final String COMONE_PRIVACY_URL_EN = "http://www.vendor.example/compy/privacy_statement_en.html";
    public static final String COMONE_PRIVACY_URL_CN = "http://www.vendor.example/compy/privacy_statement_zh.html";

}
