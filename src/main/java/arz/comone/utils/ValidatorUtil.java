package arz.comone.utils;

import java.util.Collection;

/**
 * 判空工具类
 */
public class ValidatorUtil {

    /**
     * @return true for null, "" and text made only of white space
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * @return true for null and for a collection without elements
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
