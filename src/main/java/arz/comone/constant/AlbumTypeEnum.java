/*
 * Maps album media categories to a string key and an integer code, with linear lookups from either
 * value back to the constant. Each code is distinct, so a code matches at most one constant.
 */
package arz.comone.constant;

public enum AlbumTypeEnum {

    ALL("all", 0),

    ALARM_ALL_TYPE("alarm_all_type", 5),//5

    TYPE_UNKNOWN("type_unknown", 444),

    PIC("pic", 1),//1
    VIDEO("video", 2),//2

    BRINNO("brinno", 10),//10

    WATCH_LOG("watch_log", 13),//13
    VIDEO_MSG("video_msg", 14),//14
    CLOUD_VIDEO("cloud_video", 15),//15

    FAMILY_PIC("family_pic", 11),//11
    FACE_DETECT_PIC("face_detect_pic", 12),//12
    ALARM_PIC_TYPE("alarm_pic_type", 3),//3
    ALARM_VIDEO_TYPE("alarm_video_type", 4);//4

    private String strValue;
    private int intValue;

    AlbumTypeEnum(String strValue, int intValue) {
        this.strValue = strValue;
        this.intValue = intValue;
    }

    public String getStrValue() {
        return strValue;
    }

    /**
     * Changing the value here alters the shared constant for the whole process, and later lookups
     * match the new value.
     */
    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    /**
     * Returns null, not TYPE_UNKNOWN, when no constant has the code; e.g. 6 yields null while 444
     * yields TYPE_UNKNOWN.
     */
    public static AlbumTypeEnum getEnumByInt(int intValue) {

        for (AlbumTypeEnum ate : AlbumTypeEnum.values()) {
            if (intValue == ate.intValue) {
                return ate;
            }
        }
        return null;
    }

    /**
     * Compares with strValue.equals, so a null argument throws NullPointerException; an unmatched
     * string returns null.
     */
    public static AlbumTypeEnum getEnumByStr(String strValue) {

        for (AlbumTypeEnum ate : AlbumTypeEnum.values()) {
            if (strValue.equals(ate.strValue)) {
                return ate;
            }
        }
        return null;
    }
}
