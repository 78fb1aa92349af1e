package arz.comone.beans;

/**
 * How a QueryCondition compares the attribute of a row with its value. Gson sends the constant's
 * name, e.g. "EQUAL".
 */
public enum ConditionTypeEnum {
    /**
     * The attribute equals the value.
     */
    EQUAL
}
