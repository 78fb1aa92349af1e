/*
 * Labels each stream frame type with a display string and the integer code the stream callback
 * receives; getEnumByStr finds a constant by its label.
 */
package arz.comone.dep4shark;

/**
 * 流数据的类型 枚举
 */
@Deprecated
public enum P2PStreamDataTypeEnum {

    /** 视频帧 */
    DATA_VIDEO("视频", 0),

    /** 音频帧 */
    DATA_AUDIO("音频", 1),

    /** 音视帧 */
    DATA_TALK("音视频", 2),

    /** 为以后扩展的自定义帧 */
    DATA_BUTT("自定义", 3);

    private String strValue;
    private int intValue;

    private P2PStreamDataTypeEnum(String strValue, int intValue) {
        this.strValue = strValue;
        this.intValue = intValue;
    }

    public String getStrValue() {
        return strValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * This is a linear, case-sensitive search over the labels. "视频" gives DATA_VIDEO and an
     * unknown label gives null; a null argument throws NullPointerException.
     */
    public static P2PStreamDataTypeEnum getEnumByStr(String strValue) {
        P2PStreamDataTypeEnum findEnum = null;
        P2PStreamDataTypeEnum[] p2pStreamDataTypeEnums = P2PStreamDataTypeEnum.values();
        int length = p2pStreamDataTypeEnums.length;
        P2PStreamDataTypeEnum p2pStreamDataTypeEnum;
        for (int i = 0; i < length; i++) {
            p2pStreamDataTypeEnum = p2pStreamDataTypeEnums[i];
            if (strValue.equals(p2pStreamDataTypeEnum.strValue)) {
                findEnum = p2pStreamDataTypeEnum;
                break;
            }
        }
        return findEnum;
    }

}
