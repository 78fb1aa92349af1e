package arz.comone.beans;

import java.io.Serializable;

/**
 * A cloud storage plan (meal): store_type is the days of recording kept ("7" or "30"), prices are
 * in fen. access_type is the right it gives, "r" or "rw" to watch, "w" to record only. Passed in
 * Intents, hence Serializable.
 */
public class CloudMealBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String meal_set_id;    // 套餐id
    private String store_type;    // 存储天数 7 / 30
    private int month_price;    // 月价格, 分
    private int year_price;    // 年价格, 分
    private String access_type;    // 读写权限

    public String getMeal_set_id() {
        return meal_set_id;
    }

    public void setMeal_set_id(String meal_set_id) {
        this.meal_set_id = meal_set_id;
    }

    public String getStore_type() {
        return store_type;
    }

    public void setStore_type(String store_type) {
        this.store_type = store_type;
    }

    public int getMonth_price() {
        return month_price;
    }

    public void setMonth_price(int month_price) {
        this.month_price = month_price;
    }

    public int getYear_price() {
        return year_price;
    }

    public void setYear_price(int year_price) {
        this.year_price = year_price;
    }

    public String getAccess_type() {
        return access_type;
    }

    public void setAccess_type(String access_type) {
        this.access_type = access_type;
    }

    @Override
    public String toString() {
        return "CloudMealBean{" +
                "meal_set_id='" + meal_set_id + '\'' +
                ", store_type='" + store_type + '\'' +
                ", month_price=" + month_price +
                ", year_price=" + year_price +
                ", access_type='" + access_type + '\'' +
                '}';
    }
}
