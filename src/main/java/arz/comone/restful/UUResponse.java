package arz.comone.restful;

/**
 * 响应体：所有 REST 接口返回的 JSON 对象
 * <p>
 * JSON form: {"errorCode": 0, "errorMsg": "...", "obj": ..., "token": ...}. errorCode is one of
 * the codes in ErrorCodeUtil; 0 is success. A login answer carries the session token.
 *
 * @param <T> obj 的类型
 */
public class UUResponse<T> {

    private int errorCode;

    private String errorMsg;

    private T obj;

    private String token;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 请求成功
     */
    public boolean isSuccess() {
        return errorCode == ErrorCodeUtil.SUCCESS;
    }

    /**
     * 登录仍然有效：服务器没有回答"未登录或登录失效"
     */
    public boolean isLoginValid() {
        return errorCode != ErrorCodeUtil.ERROR_LOGIN_INVALID;
    }

    @Override
    public String toString() {
        return "UUResponse{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "', obj=" + obj + "}";
    }
}
