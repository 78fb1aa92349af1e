package arz.comone.beans;

import java.io.Serializable;

/**
 * A cloud storage order of a device: end_time in epoch seconds and the plan it bought. Passed in
 * Intents, hence Serializable.
 */
public class CloudOrderBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String device_id;    // 设备id
    private long end_time;    // 结束时间, 秒
    private CloudMealBean meal_type;    // 套餐

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public CloudMealBean getMeal_type() {
        return meal_type;
    }

    public void setMeal_type(CloudMealBean meal_type) {
        this.meal_type = meal_type;
    }

    @Override
    public String toString() {
        return "CloudOrderBean{" +
                "device_id='" + device_id + '\'' +
                ", end_time=" + end_time +
                ", meal_type=" + meal_type +
                '}';
    }
}
