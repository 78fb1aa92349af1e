package arz.comone.restful;

import arz.comone.beans.QueryCondition;
import arz.comone.dao.MemoryCache;

import com.google.gson.Gson;

import java.util.List;

/**
 * 请求体：所有 REST 接口 POST 的 JSON 对象
 * <p>
 * JSON form: {"token": ..., "obj": ..., "conditionList": [...]}. Gson leaves out null fields, so
 * a request made before login carries no token. The token is the logged-in one at the moment the
 * request is built (MemoryCache); callers never set it.
 */
public class UURequest {

    /** 登录令牌 */
    private String token;

    /** 请求参数对象（用户、设备、订单……或一个简单值） */
    private Object obj;

    /** 查询条件 */
    private List<QueryCondition> conditionList;

    public UURequest() {
        this.token = MemoryCache.getToken();
    }

    public String getToken() {
        return token;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public List<QueryCondition> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<QueryCondition> conditionList) {
        this.conditionList = conditionList;
    }

    /**
     * The JSON that is sent, with the token left out so that it does not reach the log.
     */
    @Override
    public String toString() {
        UURequest copy = new UURequest();
        copy.token = null;
        copy.obj = obj;
        copy.conditionList = conditionList;
        return "UURequest" + new Gson().toJson(copy);
    }
}
