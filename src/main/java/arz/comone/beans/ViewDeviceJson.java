/*
 * Holds one device record for a user, with its identity, ownership, sharing, version and billing
 * fields, and derives capability checks, supported video resolutions and identifiers from those
 * fields. getSubTypeField reads decimal digits of sub_type as bit sets. The shake, fish and bulb
 * checks build on it, and isCanShake and isCanBulb combine their results with relation_type and
 * ruthority to decide which controls a user may see. getDefinitions parses video_type into
 * resolution levels, filling in a default when it is empty. The class is Serializable and is
 * mapped to the xUtils table "ViewDeviceJson", with id annotated as the key column.
 */
package arz.comone.beans;

import android.text.TextUtils;

import arz.comone.p2pcry.DeviceStatusEnum;
import arz.comone.player.Definition;
import arz.comone.utils.Llog;
import arz.comone.utils.Sscanf;
import arz.comone.utils.TypeConversion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 *
 * @attence 子类型 subType, 按位表示设备属性: <br/>
 *          <li>1:摇头 设备</li>
 *          <li>2:点鱼设备</li>
 *          <li>3:台灯设备</li> <br/>
 */
@Table(name = "ViewDeviceJson")
public class ViewDeviceJson implements Serializable {
    /**
     * Fixed version stamp for Java serialization; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 设备子类型, 第1个属性, 0 为摇头设备, 1 为玩具球设备
     */
    public static final  int CTR_CARD  = 1;
    /**
     * Compared against bit 0 of the ones digit of sub_type: a cleared bit means a shake device,
     * and a set bit (CTR_CARD) means the other kind.
     */
    public static final  int CTR_SHAKE = 0;
    /**
     * 分享权限级别为1 (评论,观看)
     */
    public static final  int SHARE_LEVEL_V_1 = 0x01;
    /**
     * 分享权限级别为2 (评论,观看,聊天,互动)
     */
    public static final  int SHARE_LEVEL_V_2 = 0x02;
    /**
     * 设备子类型, 第2个属性, 是否支持 鱼缸
     */
    public static final  int FISH_YES        = 1;
    /**
     * 设备子类型, 第2个属性, 是否支持 鱼缸
     */
    public static final  int FISH_NO         = 0;
    /**
     * 设备子类型, 第3个属性, 是否支持 台灯
     */
    public static final  int BULB_NO         = 0;
    /**
     * 设备子类型, 第3个属性, 是否支持 台灯
     */
    public static final  int BULB_YES        = 1;
    /**
     * 设备主用户
     */
    public static final  int RELATION_TYPE_MASTER  = 0;
    @Deprecated
    public static final  int DEVICE_TYPE_SHAKE   = 1000;
    @Deprecated
    public static final  int DEVICE_TYPE_CARD    = 1001;
    @Deprecated
    public static final  int DEVICE_TYPE_FISH    = 1002;
    @Column(name = "device_id")
    private              String  device_id;                                 // 设备id String 必须
    @Column(name = "device_name")
    private              String  device_name;                               // 设备名称 String 必须
    @Column(name = "p2p_server_ip")
    private              String  p2p_server_ip;                             // 设备IP地址 String 必须
    /**
     * A value of 0 is treated as unset by getDeviceP2PCryID, which then falls back to device_id.
     */
    private              int     p2p_id;                                    // 设备二代p2p码

    private String  bind_name;
    private boolean bind_state;

    private String master_user_id;                                          // 主用户id String 必须
    private String relation_id;                                             // 用户与设备关系编号 String 分享可选
    private String user_id;                                                 // 用户id String 分享可选
    /**
     * The ones digit and the tens digit are each read as three flag bits by getSubTypeField.
     * Values with at least 8 decimal digits also yield a trailing 4-digit code through
     * getSubTypeSingle.
     */
    private int    sub_type;                                                // 子设备类型* 同DeviceJson sub_type int 必须
    private int    sub_device_type;                                         // 设备类型* 同DeviceJson sub_device_type int 必须
    private String user_name;                                               // 用户名称 String 分享可选
    private int    relation_type;                                           // 主用户与设备关联类型 int 仅在分享中返回
    private String device_mark;                                             // 设备备注 String 必须
    private String device_note;                                             // 设备描述 String 必须
    private String register_time;                                           // 设备注册时间 String 必须
    private String relation_time;                                           // 用户与设备绑定时间 String 必须
    private String device_version;                                          // 设备软件版本 String 必须
    private String master_user_name;                                        // 主用户名称 String 必须
    private String device_produce_num;                                      // 设备出厂编号 String 必须
    private int    product_num;                                             // 产品编号 int
    private String device_version_num;                                      // 版本校验号 String 扩展可选
    /**
     * Starts as the offline status from DeviceStatusEnum until a setter overwrites it.
     */
    private int    device_status = DeviceStatusEnum.DEFAULT_OFF_LINE.getStatusType();// 设备在线状态 int 必须
    private int    device_type;                                             // 设备类型 int 已过时
    /**
     * Only the value SHARE_LEVEL_V_2 unlocks the shake and bulb controls for non-owners in
     * isCanShake and isCanBulb; any other value behaves like level 1.
     */
    private int    ruthority;                                               // 分享权限         1为观看，评论，2为观看，评论，聊天，互动  1时不能用点鱼（淘气猫）、玩具球（卡拉云）2时能用
    private String nickname;                                                // 昵称 String 必须
    private String platform;                                                // 平台 String 必须
    private String device_fish_id;                                          // 鱼缸id String 扩展 非摇头设备不需要
    /**
     * Parsed by getDefinitions as three width*height pairs; when it is empty, getDefinitions
     * writes a default string into it.
     */
    private String video_type;                                              // 视频清晰度  格式： 宽*高,宽*高,宽*高
    private String audio_type;                                              // 音频清晰度  格式： 清晰，标清，流畅
    private long   start_time;                                              // 视频计费开始时间 long 扩展可选
    private long   end_time;                                                // 视频计费结束时间 long 扩展可选
    private boolean state;                                                  // 视频计费状态 false 表示未过期 true 表示已过期 boolean 扩展可选
    private String  store_type;                                             // 手机存储设备状态 1:存在sdcard 2:存手机wifimodule.xml,3:不存储信息 String 扩展可选
    private String  card_id;                                                // 玩具球id
    //其他临时字段
    @Column(name = "cameraUserName")
    public              String  cameraUserName     = "admin";               //设备用户名
    @Column(name = "cameraPassword")
    public              String  cameraPassword     = "88888888";            //设备登录密码
    public              int     cameraConnectStatus;                        //摄像机连接状态（判断yuv是否正确输出）
    @Column(isId = true, name = "id")
    private             int     id;

    public int cameraLoginStatus;//摄像机登录状态
    public int currentUserCount;//当前登录用户数
    public int maxUserCount;//最大用户数
    private String wifiModifyTag; // 设备 wifi 连接设置
    private boolean isRotate = false;//是否要旋转（倒立摄像机）

    /**
     * 获得设备子类属性
     *
     * @param attributeIndex 索引项, 从1开始
     * @return 0, 1, -1: 发生错误
     */
    private int getSubTypeField(int attributeIndex) {
        // -1 stays the result for indices outside 1..6. Because -1 equals neither 0 nor 1, every
        // caller's check reads it as "not supported".
        int result = -1;
        if (attributeIndex > 0 && attributeIndex <= 6) {
            if (attributeIndex > 0 && attributeIndex <= 3) {     // sub_type field
                // Example with sub_type 25: the ones digit 5 is binary 101, so index 1 gives 1,
                // index 2 gives 0 and index 3 gives 1.
                int subField_SingleVal = sub_type % 10;          // 个位数
                result = (subField_SingleVal >> (attributeIndex - 1)) & 0x01;
            } else {                                             // sub_sub_type field
                // Indices 4 to 6 map to bits 0 to 2 of the tens digit. For 25, the tens digit 2 is
                // binary 010, so index 5 gives 1 and indices 4 and 6 give 0. Only bits 0 to 2 of a
                // digit 0–9 are read, so bit 3 (set in 8 and 9) is never examined.
                int subField_TensVal = (sub_type / 10) % 10;     // 十位数
                result = (subField_TensVal >> (attributeIndex - 3 - 1)) & 0x01;
            }
        } else {
            Llog.debug("索引超出属性值定义范围");
        }
        return result;
    }

    /**
     * 设备是否支持 摇头机
     */
    private boolean isShakeDevice() {
        // Bit 0 of the ones digit. A cleared bit counts as shake, so sub_type 0 or any even ones
        // digit is a shake device.
        int lastField = getSubTypeField(1); // subType, 第1个属性
        boolean isShake = (lastField == CTR_SHAKE);
        Llog.debug("isShakeDevice     subType：" + sub_type + "; lastField:" + lastField + "; *** isShake:" + isShake);
        return isShake;
    }

    /**
     * 设备是否支持 鱼缸
     */
    public boolean isFishDevice() {
        // Bit 1 of the ones digit, so ones digits 2, 3, 6 and 7 mark a fish device.
        int lastField = getSubTypeField(2);
        boolean isFish = (lastField ==  FISH_YES);
        Llog.debug("isFishDevice    subType：" + sub_type + "; lastField:" + lastField + "; *** isFish:" + isFish);
        return isFish;
    }

    /**
     * 设备是否支持 台灯
     */
    public boolean isBulbDevice() {
        // Bit 2 of the ones digit, so ones digits 4 to 7 mark a bulb device.
        int lastField = getSubTypeField(3);
        boolean isBulb = (lastField ==  BULB_YES);
        Llog.debug("isFishDevice    subType：" + sub_type + "; lastField:" + lastField + "; *** isBulb:" + isBulb);
        return isBulb;
    }

    // 某用户是否此设备拥有者
    public boolean isMasterUser() {
        // relation_type 0 marks the owner. isCanShake and isCanBulb below show their controls to
        // the owner regardless of ruthority, and to other users only at share level 2. Example:
        // relation_type 1 with ruthority 1 hides the shake control even on a shake device.
        return relation_type == RELATION_TYPE_MASTER;
    }

    // 是否可显示摇头控件
    public boolean isCanShake() {return isShakeDevice() && (isMasterUser() || ruthority == SHARE_LEVEL_V_2);}

    // 是否可显示台灯控件
    public boolean isCanBulb() {return isBulbDevice() && (isMasterUser() || ruthority == SHARE_LEVEL_V_2);}

    public List<Definition> getDefinitions(){
        // The default is written back into the field, so later getVideo_type calls return it too.
        if (TextUtils.isEmpty(video_type)) {
            if (!TextUtils.isEmpty(device_fish_id)) {
                // A non-empty fish id selects this list. Its third pair, 0*0, is dropped by the
                // width/height check below, leaving two levels.
                video_type = "640*480,1280*960,0*0";
            }else {
                video_type = "640*360,1280*720,1920*1080";
            }
        }
        // The pattern expects three width*height pairs. The loop reads the result elements in
        // pairs, width then height, and unboxes each to int.
        Object[] output = Sscanf.scan(video_type, "%i*%i,%i*%i,%i*%i", 1, 2, 3, 4, 5, 6);
        Llog.debug("getDefinitions      output length = " + output.length);
        List<Definition> definitions = new ArrayList<>();
        for (int index = 0; index < output.length; index+=2) {
            int width = (int) output[index];
            int height = (int) output[index + 1];
            int definitionType = -1;
            // The position of the pair in the string fixes the level: the first pair is SD, the
            // second HD and the third FD.
            switch (index) {
                case 0: definitionType = Definition.DEFINITION_SD;break;
                case 2: definitionType = Definition.DEFINITION_HD;break;
                case 4: definitionType = Definition.DEFINITION_FD;break;
            }
            Definition definition = (new Definition());
            definition.setType(definitionType);
            definition.setWidth(width);
            definition.setHeight(height);
            // Example: "640*480,1280*960,0*0" yields an SD entry of 640x480 and an HD entry of
            // 1280x960, and no FD entry.
            if (width > 0 && height > 0) {                      // 宽和高都大于0, 表示支持此清晰度级别
                definitions.add(definition);
            }
        }
        return definitions;
    }

    /**
     * @param p2p_id p2p_id
     */
    public void setP2p_id(int p2p_id) {
        this.p2p_id = p2p_id;
    }

    /**
     * @return 获得设备的二代p2p码
     */
    public int getP2p_id() {
        return p2p_id;
    }

    /**
     * @return 获得设备的二代p2p码 的 16进制表示的字符串
     */
    public String getDeviceP2PCryID() {
        // Stays empty when p2p_id is 0 and device_id is empty or too short.
        String deviceP2PID = "";            // 2代p2p id
        // A non-zero p2p_id wins and is converted by TypeConversion.intToHexString with 8 as its
        // second argument. Otherwise the last 16 characters of device_id are used.
        if (p2p_id != 0) {
            deviceP2PID = TypeConversion.intToHexString(p2p_id, 8);
        } else {
            // A device_id shorter than 16 characters makes substring throw. The exception is
            // caught and printed, and the empty string is returned.
            try {
                if (!TextUtils.isEmpty(device_id)) {
                    deviceP2PID = device_id.substring(device_id.length() - 16, device_id.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceP2PID;
    }

    /**
     * @return 获得设备mac地址
     */
    public String getDeviceMacAddress() {
        String macStr = "";
        try {
            if (!TextUtils.isEmpty(device_id)) {
                // Takes the last 12 characters. A shorter device_id throws here before anything is
                // appended, so the caught exception leaves the result as "".
                String subStr = device_id.substring(device_id.length() - 12, device_id.length());
                subStr = subStr.toUpperCase();
                for (int i = 0; i < subStr.length(); i++) {
                    macStr += subStr.charAt(i);
                    // Adds a colon after each odd index except the last one, so "a1b2c3d4e5f6"
                    // becomes "A1:B2:C3:D4:E5:F6".
                    if (i % 2 == 1 && i < subStr.length() - 1) {
                        macStr += ":";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macStr;
    }


    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getVideo_type() {
        return video_type;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public String getAudio_type() {
        return audio_type;
    }

    public void setAudio_type(String audio_type) {
        this.audio_type = audio_type;
    }

    public String getDevice_fish_id() {
        return device_fish_id;
    }

    public void setDevice_fish_id(String device_fish_id) {
        this.device_fish_id = device_fish_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRuthority() {
        return ruthority;
    }

    public void setRuthority(int ruthority) {
        this.ruthority = ruthority;
    }

    public String getP2p_server_ip() {
        return p2p_server_ip;
    }

    public void setP2p_server_ip(String p2p_server_ip) {
        this.p2p_server_ip = p2p_server_ip;
    }

    public String getWifiModifyTag() {
        return wifiModifyTag;
    }

    public void setWifiModifyTag(String wifiModifyTag) {
        this.wifiModifyTag = wifiModifyTag;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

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

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getMaster_user_id() {
        return master_user_id;
    }

    public void setMaster_user_id(String master_user_id) {
        this.master_user_id = master_user_id;
    }

    public String getMaster_user_name() {
        return master_user_name;
    }

    public void setMaster_user_name(String master_user_name) {
        this.master_user_name = master_user_name;
    }

    public String getRelation_time() {
        return relation_time;
    }

    public void setRelation_time(String relation_time) {
        this.relation_time = relation_time;
    }

    /**
     * @return  0 为主用户, 非0为子用户
     */
    public int getRelation_type() {
        return relation_type;
    }

    public void setRelation_type(int relation_type) {
        this.relation_type = relation_type;
    }

    public String getDevice_mark() {
        return device_mark;
    }

    public void setDevice_mark(String device_mark) {
        this.device_mark = device_mark;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_note() {
        return device_note;
    }

    public void setDevice_note(String device_note) {
        this.device_note = device_note;
    }

    public String getDevice_produce_num() {
        return device_produce_num;
    }

    public void setDevice_produce_num(String device_produce_num) {
        this.device_produce_num = device_produce_num;
    }

    public int getProduct_num() {
        return product_num;
    }

    public void setProduct_num(int product_num) {
        this.product_num = product_num;
    }

    public int getDevice_status() {
        return device_status;
    }

    public void setDevice_status(int device_status) {
        this.device_status = device_status;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public String getDevice_version_num() {
        return device_version_num;
    }

    public void setDevice_version_num(String device_version_num) {
        this.device_version_num = device_version_num;
    }

    public String getRegister_time() {
        return register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    /**
     * 获得单一值型的 子类型
     *
     * @return 子类型至少8位时取末4位, 否则为0
     */
    public int getSubTypeSingle() {
        int result = 0;
        // The length of the decimal string counts the digits, plus a minus sign for negative
        // values.
        String type = String.valueOf(sub_type);
        if (type.length() >= 8) {
            // Parses the last four characters, dropping leading zeros. Examples: 12345678 gives
            // 5678, 10000042 gives 42, and a 7-digit value such as 1234567 keeps the result at 0.
            result = Integer.valueOf(type.substring(type.length() - 4 , type.length()));
        }
        return result;
    }

    public int getSub_type() {
        return sub_type;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public int getSub_device_type() {
        return sub_device_type;
    }

    public void setSub_device_type(int sub_device_type) {
        this.sub_device_type = sub_device_type;
    }

    public String getDevice_version() {
        return device_version;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public boolean isRotate() {
        return isRotate;
    }

    public void setRotate(boolean rotate) {
        isRotate = rotate;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getStore_type() {
        return store_type;
    }

    public void setStore_type(String store_type) {
        this.store_type = store_type;
    }


    public String getBind_name() {
        return bind_name;
    }

    public void setBind_name(String bind_name) {
        this.bind_name = bind_name;
    }

    public boolean isBind_state() {
        return bind_state;
    }

    public void setBind_state(boolean bind_state) {
        this.bind_state = bind_state;
    }

    @Override
    public String toString() {
        // getSubTypeSingle and getDeviceMacAddress are computed on every call, so the output shows
        // these derived values next to the raw fields. The whole string is wrapped in leading and
        // trailing newlines.
        return "\n" +
                "ViewDeviceJson{" +
                "device_id='" + device_id + '\'' +
                ", device_name='" + device_name + '\'' +
                ", p2p_server_ip='" + p2p_server_ip + '\'' +
                ", p2p_id='" + p2p_id + '\'' +
                ", master_user_id='" + master_user_id + '\'' +
                ", relation_id='" + relation_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", sub_type=" + sub_type +"(" + getSubTypeSingle() + ")" +
                ", sub_device_type=" + sub_device_type +"(" + getSubTypeSingle() + ")" +
                ", user_name='" + user_name + '\'' +
                ", relation_type=" + relation_type +
                ", device_mark='" + device_mark + '\'' +
                ", device_note='" + device_note + '\'' +
                ", register_time='" + register_time + '\'' +
                ", relation_time='" + relation_time + '\'' +
                ", device_version='" + device_version + '\'' +
                ", master_user_name='" + master_user_name + '\'' +
                ", device_produce_num='" + device_produce_num + '\'' +
                ", product_num='" + product_num + '\'' +
                ", device_version_num='" + device_version_num + '\'' +
                ", device_status=" + device_status +
                ", device_type=" + device_type +
                ", ruthority=" + ruthority +
                ", nickname='" + nickname + '\'' +
                ", platform='" + platform + '\'' +
                ", device_fish_id='" + device_fish_id + '\'' +
                ", video_type='" + video_type + '\'' +
                ", audio_type='" + audio_type + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", state=" + state +
                ", store_type='" + store_type + '\'' +
                ", card_id='" + card_id + '\'' +
                ", id=" + id +
                ", cameraUserName='" + cameraUserName + '\'' +
                ", cameraPassword='" + cameraPassword + '\'' +
                ", cameraConnectStatus=" + cameraConnectStatus +
                ", cameraLoginStatus=" + cameraLoginStatus +
                ", currentUserCount=" + currentUserCount +
                ", maxUserCount=" + maxUserCount +
                ", wifiModifyTag='" + wifiModifyTag + '\'' +
                ", isRotate=" + isRotate +
                ", macAddr=" + getDeviceMacAddress() +
                '}' +
                '\n';
    }
}
