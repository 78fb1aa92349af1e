/*
 * Maps the first language of the current configuration to LanguageTypeEnum. It reads the locale
 * list on API 24 and later and the single locale before that, and gives EN when no enum value
 * matches.
 */
package arz.comone.utils;

import android.content.Context;
import android.os.Build;

import arz.comone.constant.LanguageTypeEnum;

import java.util.Locale;

/**
 * 系统信息工具类
 */
public class SysUtil {

    /**
     * 当前界面语言：中文、泰文，其余一律按英文
     */
    public static LanguageTypeEnum getLang(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        LanguageTypeEnum lang = LanguageTypeEnum.getEnumByStr(locale == null ? "" : locale.getLanguage());
        return lang == null ? LanguageTypeEnum.EN : lang;
    }
}
