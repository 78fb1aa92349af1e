/*
 * Orders entries by the first of their sort letters, upper-cased. '@' ranks -1, A to Z rank 65 to
 * 90, any other character ranks 65535, and null or empty ranks 65536. compare subtracts two ranks,
 * which stay far from int overflow.
 */
package arz.comone.utils;

import arz.comone.widget.SortModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序国家列表：A 到 Z，"@" 排最前，"#"（非字母）排最后；首字母相同的保持原顺序
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        return rank(o1.getSortLetters()) - rank(o2.getSortLetters());
    }

    private static int rank(String letters) {
        if (letters == null || letters.length() == 0) {
            return Character.MAX_VALUE + 1;
        }
        char c = Character.toUpperCase(letters.charAt(0));
        if (c == '@') {
            return -1;
        }
        if (c == '#' || c < 'A' || c > 'Z') {
            return Character.MAX_VALUE;
        }
        return c;
    }
}
