/*
 * Maps a device's numeric connection status to a short online or offline string, a detailed stage
 * string and a progress value. Only TRANSMITTED_LOGIN and PUNCHED_LOGIN use the online string.
 * Every other state shows offline, with a detail string that names the relay or punch stage and
 * whether login or the password failed.
 */
package arz.comone.p2pcry;

import cn.fuego.uush.R;

/**
 * 设备在线状态枚举类
 *
 *
 */
public enum  DeviceStatusEnum
{
    /**
     * statusType runs from 0 to 8 in declaration order. Progress rises with it in steps of 11,
     * from 11 to 88, and ends at 100 for PUNCHED_LOGIN.
     */
    DEFAULT_OFF_LINE(0,R.string.device_list_status_offline,R.string.device_list_status_offline,11),
    TRANSMITTED_UN_LOGIN(1,R.string.device_list_status_offline,R.string.device_list_status_transmitted_un_login,22),
    TRANSMITTED_PSW_ERROR(2,R.string.device_list_status_offline,R.string.device_list_status_transmitted_psw_error,33),
    TRANSMITTING(3,R.string.device_list_status_offline,R.string.device_list_status_transmitting,44),
    PUNCHED_UN_LOGIN(4,R.string.device_list_status_offline,R.string.device_list_status_punched_un_login,55),
    PUNCHED_PSW_ERROR(5,R.string.device_list_status_offline,R.string.device_list_status_punched_psw_error,66),
    PUNCHING(6,R.string.device_list_status_offline,R.string.device_list_status_punching,77),
    TRANSMITTED_LOGIN(7,R.string.device_list_status_online,R.string.device_list_status_transmitted_login,88),
    PUNCHED_LOGIN(8,R.string.device_list_status_online,R.string.device_list_status_punched_login,100);

    private int statusType;//状态类型
    private int userStrResID;//用户显示的状态string的id
    private int detailStrID;//详细状态
    /**
     * Used as a 0 to 100 progress value; only the direct, punched login reaches 100.
     */
    private int statusProgress;//状态进度

    private DeviceStatusEnum(int statusType,int userStrResID,int detailStrID,int statusProgress)
    {
        this.statusType = statusType;
        this.userStrResID = userStrResID;
        this.detailStrID = detailStrID;
        this.statusProgress = statusProgress;
    }

    public int getStatusType() 
    {
        return statusType;
    }

    public int getUserStrResID() 
    {
        return userStrResID;
    }

    public int getDetailStrID() 
    {
        return detailStrID;
    }

    public int getStatusProgress() 
    {
        return statusProgress;
    }

    //根据类型获取枚举
    public static DeviceStatusEnum getEnumByType(int statusType)
    {
        // A linear scan over all nine values. A type with no match, such as 9 or -1, falls through
        // to DEFAULT_OFF_LINE, so this never returns null.
        for(DeviceStatusEnum dse:DeviceStatusEnum.values())
        {
            if(statusType == dse.statusType)
            {
                return dse;
            }
        }
        return DeviceStatusEnum.DEFAULT_OFF_LINE;
    }

}
