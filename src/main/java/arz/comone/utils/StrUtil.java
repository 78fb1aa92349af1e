package arz.comone.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StrUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    /**
     * A phone number as the user types it for any country: digits only (an optional leading "+"),
     * 7 to 15 of them, which covers local numbers and the E.164 maximum.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{7,15}$");

    /**
     * MD5 摘要，32位小写十六进制
     *
     * @param str 原文（UTF-8 编码）；null 按空串计算
     * @return 32 个小写十六进制字符
     */
    public static String md5L32(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((str == null ? "" : str).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 是否是邮箱地址
     */
    public static boolean isEmail(String str) {
        return str != null && EMAIL_PATTERN.matcher(str.trim()).matches();
    }

    /**
     * 是否是手机号码
     */
    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE_PATTERN.matcher(str.trim()).matches();
    }

    /**
     * null 转成空字符串
     */
    public static String noNullStr(String str) {
        return str == null ? "" : str;
    }
}
