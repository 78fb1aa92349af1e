package arz.comone.utils;

/**
 * 类型转换工具类
 */
public class TypeConversion {

    /**
     * int 转成固定长度的十六进制字符串（小写），不足时左侧补 0。The int is read as unsigned, so
     * -1 with length 8 gives "ffffffff". A value that needs more digits than length keeps all of
     * them.
     *
     * @param value  数值
     * @param length 字符串长度
     */
    public static String intToHexString(int value, int length) {
        String hex = Integer.toHexString(value);
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }
}
