package arz.comone.beans;

import java.io.Serializable;

/**
 * One filter of a REST request's conditionList: the attribute attrKey of the rows compared, by
 * conditionType, with firstValue. For example (EQUAL, "user_id", "u1") keeps the rows whose user_id
 * is "u1". Gson writes conditionType as the enum constant's name, e.g. "EQUAL".
 */
public class QueryCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConditionTypeEnum conditionType;
    private String attrKey;
    private Object firstValue;

    public QueryCondition(ConditionTypeEnum conditionType, String attrKey, Object firstValue) {
        this.conditionType = conditionType;
        this.attrKey = attrKey;
        this.firstValue = firstValue;
    }

    public ConditionTypeEnum getConditionType() {
        return conditionType;
    }

    public String getAttrKey() {
        return attrKey;
    }

    public Object getFirstValue() {
        return firstValue;
    }

    @Override
    public String toString() {
        return "QueryCondition{" +
                "conditionType=" + conditionType +
                ", attrKey='" + attrKey + '\'' +
                ", firstValue=" + firstValue +
                '}';
    }
}
