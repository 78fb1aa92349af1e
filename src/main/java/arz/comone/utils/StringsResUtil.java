package arz.comone.utils;

import android.content.Context;

/**
 * 按名称读取字符串资源
 */
public class StringsResUtil {

    /**
     * @param context 上下文
     * @param name    字符串资源名，例如 "faq_title_0"
     * @return the text in the current language, or "" when no string has that name
     */
    public static String getStringsResValue(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (resId == 0) {
            Llog.waring("没有该字符串资源:" + name);
            return "";
        }
        return context.getString(resId);
    }
}
