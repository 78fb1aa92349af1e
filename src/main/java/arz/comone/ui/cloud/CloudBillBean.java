/*
 * Holds one cloud-storage payment record for a device as five plain fields, each with a getter and
 * setter, plus a toString that prints every field for debug logging. No value is checked or
 * defaulted, so unset strings stay null and unset numbers stay zero.
 */
package arz.comone.ui.cloud;

public class CloudBillBean {

    /**
     * device_id : 设备id
     * amount : 金额
     * channel : 支付方式
     * pay_time : 支付时间
     * meal_set_id : 套餐id
     */


    private String device_id;
    /**
     * Whole-number amount, which stays 0 until setAmount is called.
     */
    private int amount;
    private String channel;
    private long pay_time;
    private String meal_set_id;


    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getPay_time() {
        return pay_time;
    }

    public void setPay_time(long pay_time) {
        this.pay_time = pay_time;
    }

    public String getMeal_set_id() {
        return meal_set_id;
    }

    public void setMeal_set_id(String meal_set_id) {
        this.meal_set_id = meal_set_id;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numeric ones are not, so a null device_id
        // prints as device_id='null'.
        return "CloudBillBean{" +
                "device_id='" + device_id + '\'' +
                ", amount=" + amount +
                ", channel='" + channel + '\'' +
                ", pay_time=" + pay_time +
                ", meal_set_id='" + meal_set_id + '\'' +
                '}';
    }
}
