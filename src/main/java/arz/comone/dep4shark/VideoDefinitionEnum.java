/*
 * Maps three display definitions to a string resource, an integer code and a fixed pixel size,
 * with lookups by code or by localized label. The size helpers test only 1080P and HD, so any
 * other value, SD or null, gets 640x480.
 */
package arz.comone.dep4shark;

import android.content.Context;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频界面 的 分辨率 枚举
 */

@Deprecated
public enum VideoDefinitionEnum {

    /**
     * Codes follow declaration order, 0 to 2, so each intValue equals its ordinal.
     */
    DEFINITION_HD(R.string.video_definition_hd, 0), DEFINITION_SD(R.string.video_definition_sd, 1), DEFINITION_1080P(R.string.video_definition_1080p, 2);

    private int strValue;//显示在界面上的值

    private int intValue;//代码中的值

    VideoDefinitionEnum(int strValue, int intValue) {
        this.strValue = strValue;
        this.intValue = intValue;
    }

    public int getStrValue() {
        return strValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * HD is 1280x960 here, not 720 lines; null falls through to 480.
     */
    public static int getHeight(VideoDefinitionEnum speed) {
        if (speed == DEFINITION_1080P) {
            return 1080;
        } else if (speed == DEFINITION_HD) {
            return 960;
        } else {
            return 480;
        }
    }

    public static int getWidth(VideoDefinitionEnum speed) {
        if (speed == DEFINITION_1080P) {
            return 1920;
        } else if (speed == DEFINITION_HD) {
            return 1280;
        } else {
            return 640;
        }
    }

    /**
     * HD and SD both give 1.333 (1280/960, 640/480), and 1080P gives 1920/1080 ≈ 1.778.
     */
    public static double getWidthDivHeight(VideoDefinitionEnum speed) {
        return 1.0 * getWidth(speed) / getHeight(speed);
    }

    /**
     * 通过INT值获得枚举值
     */
    public static VideoDefinitionEnum getEnumByInt(int intValue) {
        for (VideoDefinitionEnum vde : VideoDefinitionEnum.values()) {
            if (intValue == vde.intValue) {
                return vde;
            }
        }
        return null;
    }

    /**
     * 通过显示在界面上的string，获得对应的枚举值
     */
    public static VideoDefinitionEnum getEnumByStr(Context context, String strValue) {
        for (VideoDefinitionEnum vde : VideoDefinitionEnum.values()) {
            if (strValue.equals(context.getResources().getString(vde.strValue))) {
                return vde;
            }
        }
        return null;
    }

    /**
     * 获得所有的清晰度，显示在界面上！
     */
    public static List<String> getAllStr(Context context) {
        List<String> data = new ArrayList<>();
        for (VideoDefinitionEnum c : VideoDefinitionEnum.values()) {
            data.add(context.getResources().getString(c.strValue));
        }
        return data;
    }
}
