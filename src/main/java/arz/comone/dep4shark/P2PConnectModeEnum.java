/*
 * Maps connect-mode names and codes to constants; getEnumByStr scans values() for an exact,
 * case-sensitive name match.
 */
package arz.comone.dep4shark;

@Deprecated
enum P2PConnectModeEnum {

    AUTO("auto", 0), TRANSFER("transfer", 1);

    private String strValue;
    private int intValue;

    private P2PConnectModeEnum(String strValue, int intValue) {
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
     * Returns null when nothing matches, so "Auto" gives null while "auto" gives AUTO; a null
     * argument throws NullPointerException.
     */
    public static P2PConnectModeEnum getEnumByStr(String strValue) {
        P2PConnectModeEnum findEnum = null;
        P2PConnectModeEnum[] p2pConnectModeEnums = P2PConnectModeEnum.values();
        int length = p2pConnectModeEnums.length;
        P2PConnectModeEnum p2pConnectModeEnum;
        for (int i = 0; i < length; i++) {
            p2pConnectModeEnum = p2pConnectModeEnums[i];
            if (strValue.equals(p2pConnectModeEnum.strValue)) {
                findEnum = p2pConnectModeEnum;
                break;
            }
        }
        return findEnum;
    }

}
