/*
 * Pairs each supported language with a short code and an integer index, and converts either form
 * back to the constant by scanning values().
 */
package arz.comone.constant;

public enum LanguageTypeEnum {

    ZH("zh", 0),
    EN("en", 1),
    TH("th", 2);

    private String strValue;
    private int intValue;

    LanguageTypeEnum(String strValue, int intValue) {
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
     * Yields null for any code outside 0 to 2.
     */
    public static LanguageTypeEnum getEnumByInt(int intValue) {

        for (LanguageTypeEnum languageType : LanguageTypeEnum.values()) {
            if (intValue == languageType.intValue) {
                return languageType;
            }
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive, so "ZH" returns null; a null argument throws
     * NullPointerException.
     */
    public static LanguageTypeEnum getEnumByStr(String strValue) {

        for (LanguageTypeEnum languageType : LanguageTypeEnum.values()) {
            if (strValue.equals(languageType.strValue)) {
                return languageType;
            }
        }
        return null;
    }
}
