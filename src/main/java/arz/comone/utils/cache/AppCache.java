/*
 * Holds the app-wide session and device state in one lazily created instance. load() copies the
 * token, user, customer, gesture lock and fingerprint flag from SharedPrefUtil into fields and
 * into MemoryCache. The update methods write to preferences first and then re-read them, and
 * clear() wipes the account data on logout. Per-device rotation settings live only in preferences
 * under "deviceSetting". The media folder paths live only in memory and are joined with device ids
 * and timestamps to build cloud-replay and video file paths.
 */
package arz.comone.utils.cache;

import arz.comone.beans.BeanCustomer;
import arz.comone.beans.GestureLockBean;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.MemoryCache;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.ui.cloud.aliyun.AliyunM3u8Obj;
import arz.comone.utils.DateUtil;
import arz.comone.utils.ValidatorUtil;

import java.io.File;

public class AppCache {

    /**
     * Built once, when the class is initialized, from whatever MemoryCache.getWebContextUrl()
     * returns at that moment plus the notify path.
     */
    public static String PAY_NOTIFY_URL=MemoryCache.getWebContextUrl()+"/index.php/AlipayNotify/GetNotify";
    private static AppCache instance;
    private static final String SP_KEY_GESTURE_LOCK="key_gesture";
    private static final String SP_KEY_FINGERPRINT="key_fingerprint";
    /**
     * 标识app是否第一次启动
     */
    private boolean firstStarted=true;
    /**
     * 标识用户是否登录
     */
    private boolean started=false;
    /**
     * 标识用户是否已经绑定手势密码
     */
    private boolean hasGesture=false;

    /**
     * 标识摄像机是否按照默认方向旋转
     */
    private boolean isDeviceMode=false;

    @Deprecated
    private String nowLocalDevice="";

    /**
     * 保存用户登录标识，用来区分本地保存用户还是游客验证模式登录
     */
    private boolean loginVerify=false;

    /**
     * 指纹验证可用
     */
    private Boolean isHasFingerprint = false;

    public static final String CUSTOMER_CACHE="customer";

    public static final String USER_CACHE="user";

    public static final String TOKEN_CACHE="token";

    @Deprecated
    public String getNowLocalDevice() {
        return nowLocalDevice;
    }

    @Deprecated
    public void setNowLocalDevice(String nowLocalDevice) {
        this.nowLocalDevice = nowLocalDevice;
    }

    //存储app 在手机上的目录
    private String videoPath;
    private String screenPath;
    private String gifPicPath;
    private String alarmPath;
    private String cachePath;

    //存储服务器返回的用户信息
    private UserJson user;
    private BeanCustomer customer;
    private GestureLockBean gestureLockBean;

    /**
     * Creates the single instance on the first call and returns that same object afterwards; the
     * constructor loads nothing, so load() has to be called separately before getUser(),
     * getCustomer() or getGestureLock() return stored data.
     */
    public static synchronized AppCache getInstance(){
        if (instance==null){
            synchronized(AppCache.class){
                if(instance==null){
                    instance=new AppCache();
                }
            }
        }
        return instance;
    }

    private AppCache(){
    }

    /**
     * 初始化信息
     */
    public void load(){
        // The token goes to MemoryCache rather than to a field, so other code reads it from there;
        // each read below assumes its key holds the type it is cast to.
        MemoryCache.setToken((String) SharedPrefUtil.getInstance().get(TOKEN_CACHE));
        user= (UserJson) SharedPrefUtil.getInstance().get(USER_CACHE);
        customer= (BeanCustomer) SharedPrefUtil.getInstance().get(CUSTOMER_CACHE);
        gestureLockBean= (GestureLockBean) SharedPrefUtil.getInstance().get(SP_KEY_GESTURE_LOCK);
        // Stays null when nothing was stored under the key; isHasFingerprint() treats null as
        // false.
        isHasFingerprint = (Boolean) SharedPrefUtil.getInstance().get(SP_KEY_FINGERPRINT);
    }


    /**
     * 清除全局用户信息，用来做退出登录请客户信息
     */
    public void clear(){
        // The fingerprint preference and the started, firstStarted and loginVerify flags are left
        // untouched, so only account data and the gesture lock are removed.
        MemoryCache.setToken(null);
        user=null;
        customer=null;
        gestureLockBean=null;
        SharedPrefUtil.getInstance().delete(USER_CACHE);
        SharedPrefUtil.getInstance().delete(CUSTOMER_CACHE);
        SharedPrefUtil.getInstance().delete(TOKEN_CACHE);
        SharedPrefUtil.getInstance().delete(SP_KEY_GESTURE_LOCK);
    }


    /**
     * 判断摄像机是否按照默认方向旋转
     * @return
     */
    public boolean isDeviceMode() {
        return isDeviceMode;
    }

    /**
     * 设置摄像机是否按照默认方向旋转
     * @param isDeviceMode
     */
    public void setDeviceMode(boolean isDeviceMode) {
        this.isDeviceMode = isDeviceMode;
    }

    /**
     * 判定摄像机方向
     * @param device
     * @return
     */
    public boolean isRotate(ViewDeviceJson device){
        DeviceSetting deviceSetting=getDeviceSetting();
        // Each check guards a missing piece: no stored setting, no map, or no entry for this
        // device id all give false, and only a stored entry whose isRotate() is true gives true.
        // device itself must not be null.
        return deviceSetting!=null
                && deviceSetting.getDeviceConfig()!=null
                && deviceSetting.getDeviceConfig().get(device.getDevice_id())!=null
                &&deviceSetting.getDeviceConfig().get(device.getDevice_id()).isRotate();
    }

    /**
     * 读取摄像机设置
     * @return
     */
    public DeviceSetting getDeviceSetting(){
        // Reads a fresh object from preferences on every call and keeps no copy in a field, so
        // changes show up only after saveDeviceSetting has stored them.
        return (DeviceSetting) SharedPrefUtil.getInstance().get("deviceSetting");
    }
    /**
     * 保存摄像机设置
     * @param device
     */
    public void saveDeviceSetting(ViewDeviceJson device){
        DeviceSetting deviceSetting=getDeviceSetting();
        if (deviceSetting==null){
            deviceSetting=new DeviceSetting();
        }
        // Replaces any entry with the same device id, so the map holds at most one ViewDeviceJson
        // per id; the whole map is then written back, and a device saved twice keeps only its
        // latest object.
        if (deviceSetting.getDeviceConfig().get(device.getDevice_id())!=null){
            deviceSetting.getDeviceConfig().remove(device.getDevice_id());
        }
        deviceSetting.getDeviceConfig().put(device.getDevice_id(), device);
        SharedPrefUtil.getInstance().put("deviceSetting", deviceSetting);
    }


    /**
     * 获取视频的在手机上存放的路径
     * @return
     */
    public String getVideoPath() {
        return videoPath;
    }


    /**
     * 设置视频存放的路径
     * @param videoPath
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * 获取屏幕截图存放的路径
     * @return
     */
    public String getScreenPath() {
        return screenPath;
    }

    /**
     * 设置屏幕截图存放路径
     * @param screenPath
     */
    public void setScreenPath(String screenPath) {
        this.screenPath = screenPath;
    }

    /**
     * 获取GIF图片存放路径
     * @return
     */
    public String getGifPicPath() {
        return gifPicPath;
    }

    /**
     * 设置Gif 图片存放路径
     * @param gifPicPath
     */
    public void setGifPicPath(String gifPicPath) {
        this.gifPicPath = gifPicPath;
    }

    /**
     * 获取报警图片存放路径
     * @return
     */
    public String getAlarmPath() {
        return alarmPath;
    }

    /**
     * 设置报警图片存放路径
     * @param alarmPath
     */
    public void setAlarmPath(String alarmPath) {
        this.alarmPath = alarmPath;
    }

    /**
     * 获取云回放的缓存的存储路径
     * @return
     */
    public String getCachePath() {
        return cachePath;
    }

    /**
     * 设置云回放的缓存的存储路径
     * @param cachePath
     */
    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    /**
     * 获取下载的云录像的ts文件的缓存文件夹
     * @param m3u8Obj
     * @return
     */
    public String getCloudTsCacheFolderPath(AliyunM3u8Obj m3u8Obj){
        // Example: cachePath "/c", device id "d1" and timestamp 1600 give "/c/d1/1600" on Android,
        // where File.separator is "/".
        return this.getCachePath()+ File.separator+m3u8Obj.getViewDeviceJson().getDevice_id()+File.separator+m3u8Obj.getTimestamp();
    }

    /**
     * 获取下载的云录像的ts文件的缓存路径
     * @param m3u8Obj
     * @param index
     * @return
     */
    public String getCloudTsCacheFilePath(AliyunM3u8Obj m3u8Obj,int index){
        // Continuing that example, index 3 gives "/c/d1/1600/Cloud_temp_3.ts", so each segment of
        // one recording gets its own numbered file inside that recording's folder.
        return this.getCloudTsCacheFolderPath(m3u8Obj)
                + File.separator
                +"Cloud_temp_" + index
                + ".ts";
    }

    /**
     * 获取下载的云录像m3u8的文件的缓存路径
     * @return
     */
    public String getCloudM3u8CacheFilePath(){
        // Returns the same fixed name directly under the cache folder on every call, so each new
        // playlist written there replaces the previous one.
        return this.getCachePath()
                + File.separator
                + "cloud_replay_temp.m3u8";
    }

    /**
     * 获取云录像的ts文件路径
     * @param aliyunM3u8Obj
     * @return
     */
    public String getCloudVideoFilePath(AliyunM3u8Obj aliyunM3u8Obj){
        // The timestamp is multiplied by 1000 to get milliseconds before formatting. The pattern
        // ends in an underscore, so the device id follows it directly, giving
        // videoPath/CLOUD_VID_<date>_<time>_<deviceId>.ts.
        String fileDate=DateUtil.mills2StringUTC(aliyunM3u8Obj.getTimestamp()*1000L,"yyyy-MM-dd_HH-mm-ss_");
        return getVideoPath()+File.separator+"CLOUD_VID_"+fileDate + aliyunM3u8Obj.getViewDeviceJson().getDevice_id()+ ".ts";
    }


    /**
     * 判断app是否第一次运行
     * @return
     */
    public boolean isFirstStarted() {
        // Reads the string written by setFirstStarted. When it is absent or empty, the field keeps
        // its last value, which is true by default; any text other than "true" (in any case)
        // parses to false.
        String startStr= (String) SharedPrefUtil.getInstance().get("isFirstStarted");

        if(!ValidatorUtil.isEmpty(startStr)){
           this.firstStarted=Boolean.valueOf(startStr);
        }
        return firstStarted;
    }


    /**
     * 设置app是否第一次运行
     * @param firstStarted
     */
    public void setFirstStarted(boolean firstStarted) {
        this.firstStarted = firstStarted;
        // Stored as a string rather than a boolean because isFirstStarted reads it back as a
        // String.
        SharedPrefUtil.getInstance().put("isFirstStarted",String.valueOf(firstStarted));
    }

    /**
     * 判断app是否已经登录账户
     * @return
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * 设置app已经登录账户
     * @param started
     */
    public void setStarted(boolean started) {
        // Kept only in memory, so a new process starts with false.
        this.started = started;
    }

    public BeanCustomer getCustomer() {
        return customer;
    }

    /**
     * A null customer is ignored. Otherwise the customer is saved and load() re-reads every cached
     * value from preferences, including the token and user.
     */
    public void update(BeanCustomer customer){
        if (customer!=null){
            this.customer=customer;
            SharedPrefUtil.getInstance().put(CUSTOMER_CACHE,customer);
            load();
        }
    }

    /**
     * All three values are written before load(), so the fields and the MemoryCache token come
     * back from storage together.
     */
    public void update(String token,UserJson user,BeanCustomer customer){
        SharedPrefUtil.getInstance().put(USER_CACHE,user);
        SharedPrefUtil.getInstance().put(CUSTOMER_CACHE,customer);
        SharedPrefUtil.getInstance().put(TOKEN_CACHE,token);
        load();
    }

    public UserJson getUser() {
        return this.user;
    }

    public void updateGestureLock(GestureLockBean gestureLockBean){
        SharedPrefUtil.getInstance().put(SP_KEY_GESTURE_LOCK,gestureLockBean);
        // Reads the value back from preferences, so the field holds exactly what storage returns
        // rather than the argument object.
        this.gestureLockBean= (GestureLockBean) SharedPrefUtil.getInstance().get(SP_KEY_GESTURE_LOCK);
    }

    public GestureLockBean getGestureLock() {
        return this.gestureLockBean;
    }


    public void setHasFingerprint(boolean hasFingerprint) {
        SharedPrefUtil.getInstance().put(SP_KEY_FINGERPRINT,hasFingerprint);
        // Re-read from storage like the gesture lock, so the field matches what load() would later
        // produce.
        this.isHasFingerprint= (Boolean) SharedPrefUtil.getInstance().get(SP_KEY_FINGERPRINT);
    }

    public boolean isHasFingerprint() {
        return isHasFingerprint!=null && isHasFingerprint;
    }

    public boolean isHasGesture() {
        // A gesture lock counts as set only when a bean exists and its gesture password is
        // non-empty; the hasGesture field is not consulted.
        return gestureLockBean!=null && !ValidatorUtil.isEmpty(gestureLockBean.getGesture_pwd());
    }


    public boolean isLoginVerify() {
        return loginVerify;
    }


    public void setLoginVerify(boolean loginVerify) {
        // Memory only, like started, so it resets whenever the process restarts.
        this.loginVerify = loginVerify;
    }

}
