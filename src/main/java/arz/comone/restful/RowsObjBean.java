/*
 * Holds one paged list answer as plain mutable fields with no checks of their own; when the JSON
 * has no rows or total, rows stays null and total stays 0.
 */
package arz.comone.restful;

import java.util.List;

/**
 * 列表查询结果：一页的记录和记录总数
 * <p>
 * JSON form: {"rows": [...], "total": 12}.
 *
 * @param <T> 记录类型
 */
public class RowsObjBean<T> {

    private List<T> rows;

    private int total;

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "RowsObjBean{total=" + total + ", rows=" + rows + "}";
    }
}
