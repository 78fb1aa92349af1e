/*
 * Queues picture and video-segment downloads with the FileDownloader library and attaches to each
 * task an AlbumJson, as its tag, that describes the file. downloadFiles turns alarm records into
 * album entries: it looks up each device's fish id in the camera list cached for the logged-in
 * user and skips alarms whose picture is already on disk. downloadTsVideos builds one entry for
 * each segment URL of a cloud recording. Both methods queue their tasks first and then start the
 * whole queue serially with the given listener. Without a logged-in user, neither batch method
 * queues anything.
 */
package arz.comone.utils;

import android.text.TextUtils;

import arz.comone.beans.AlarmInfoRest;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.restful.RowsObjBean;
import arz.comone.restful.UUResponse;
import arz.comone.ui.cloud.aliyun.AliyunM3u8Obj;
import arz.comone.utils.cache.AppCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadManager {

    private static FileDownloadManager instance = null;

    /**
     * A lazy singleton built with double-checked locking.
     */
    public static FileDownloadManager getInstance() {
        if(instance == null) {
            synchronized (FileDownloadManager.class) {
                if(instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    private FileDownloadManager(){ }

    //单个文件下载
    public void downloadSingleFile(String dstUrl, String dstFilePath, MyFileDownloadListener downloadListener){
        // Starts one task right away, outside the serial queue that the batch methods use.
        FileDownloader.getImpl().create(dstUrl)
                .setPath(dstFilePath)
                .setListener(downloadListener).start();
    }

    /**
     * 批量下载报警文件到本地
     * @param alarmInfos 报警信息列表
     * @param downloadListener  文件下载监听回调
     */
    public void downloadFiles(List<AlarmInfoRest> alarmInfos, FileDownloadListener downloadListener){
        UserJson loginUser = AppCache.getInstance().getUser();
        if(null != loginUser) {
            String gsonStr = SharedPrefUtil.getCameraList(loginUser.getUser_id());
            // With no cached camera list, the method returns without queueing anything or calling
            // the listener.
            if (!TextUtils.isEmpty(gsonStr)) {
                UUResponse<RowsObjBean<ViewDeviceJson>> viewList = new Gson().fromJson(gsonStr, new TypeToken<UUResponse<RowsObjBean<ViewDeviceJson>>>(){}.getType());
                RowsObjBean<ViewDeviceJson> localDeviceList = viewList.getObj();
                List<ViewDeviceJson> deviceJsons = new ArrayList<>();
                // A response with no obj leaves the device list empty, so every alarm gets an
                // empty fish id.
                if(null != localDeviceList){
                    deviceJsons = localDeviceList.getRows();
                }

                for(AlarmInfoRest alarmInfo : alarmInfos) {
                    //3-1 要检查的文件路径
                    String picPath = AppCache.getInstance().getAlarmPath() + File.separator + "Alarm_PIC_" + alarmInfo.getAlarmDate() + ".jpg";
                    File file = new File(picPath);
                    //3-2、检查文件是否存在
                    if (file.exists()) {
                        Llog.debug("文件已存在:" + picPath);
                        continue; //文件存在，检查下一条
                    }
                    //3-2 , 报警信息加入到下载队列
                    Llog.debug("******* 文件不存在，开始组装信息，并加入下载队列: " + picPath+"; alarmDate:" + alarmInfo.getAlarmDate());
                    //[2] 准备参数
                    String user_id = alarmInfo.getUser_id();
                    String device_id = alarmInfo.getDevice_id();
                    // The alarm date is read as seconds since the epoch; a non-numeric string
                    // makes Long.valueOf throw.
                    long alarmMills = Long.valueOf(alarmInfo.getAlarmDate()) * 1000;
                    String imgUrl = alarmInfo.getImgUrl();
                    String deviceName = "";
                    if (null != alarmInfo.getDevice_type()) {
                        deviceName = alarmInfo.getDevice_type().getDevice_name();
                    }

                    String device_fish_id = "";
                    // The first device with a matching id wins, and no match leaves the fish id
                    // empty.
                    for (ViewDeviceJson deviceJson : deviceJsons) {
                        if (deviceJson.getDevice_id().equals(device_id)) {
                            device_fish_id = deviceJson.getDevice_fish_id();
                            break;
                        }
                    }

                    int alarmType = alarmInfo.getAlarmType();
                    String detectInfo = alarmInfo.getDetect_info();

                    //[3] 封装报警信息
                    AlbumJson alarmAlbum = new AlbumJson();
                    // The alarm's user id goes into the user-name field of the album entry.
                    alarmAlbum.setUser_name(user_id);
                    alarmAlbum.setDevice_id(device_id);
                    alarmAlbum.setDeviceFishID(device_fish_id);
                    alarmAlbum.setEventTimeMills(alarmMills);
                    //表格中需要把时区时间显示出来
                    alarmAlbum.setAlbum_date(DateUtil.mills2StringUTC(alarmMills, "yyyy-MM-dd"));
                    alarmAlbum.setAlbum_time(DateUtil.mills2StringUTC(alarmMills, "HH:mm:ss"));
                    alarmAlbum.setAlarmImgUrl(imgUrl);
                    alarmAlbum.setDevice_name(deviceName);
                    alarmAlbum.setPicPath(picPath);
                    alarmAlbum.setType(alarmType);
                    alarmAlbum.setDetect_info(detectInfo);
                    Llog.debug("组装好的报警信息：" + alarmAlbum.toString());

                    // The album entry goes with the task as its tag for the listener to read. A
                    // progress-callback count of 0 turns off progress callbacks, and
                    // asInQueueTask().enqueue() only registers the task, so nothing downloads yet.
                    FileDownloader.getImpl().create(alarmInfo.getImgUrl())
                            .setPath(picPath)
                            .setTag(alarmAlbum)
                            .setCallbackProgressTimes(0)
                            .setListener(downloadListener)
                            .asInQueueTask().enqueue();
                }

                // Starts every task queued with this listener, one after another because the flag
                // asks for serial order; the call runs even when every picture already existed and
                // nothing was queued.
                FileDownloader.getImpl().start(downloadListener, true);
            }
        }

    }



    //下载ts视频碎片
    public void downloadTsVideos(AliyunM3u8Obj aliyunM3u8Obj, FileDownloadListener downloadListener){
        UserJson loginUser = AppCache.getInstance().getUser();

        if(null != loginUser) {

            // AppCache gives the folder path for this recording, and the folder is created with
            // its parents when absent.
            String folderPath = AppCache.getInstance().getCloudTsCacheFolderPath(aliyunM3u8Obj);

            File folderFile = new File(folderPath);

            // An existing folder holds an earlier download, finished or not. The segments are
            // queued all the same: the downloader reuses each file that it completed and fetches
            // the missing ones, so every segment reports completed.
            if(folderFile.exists()){
                Llog.info("切片文件夹已存在，已下载的切片直接复用");
            }else {
                folderFile.mkdirs();
            }

            int index = 0;
            // index counts segments in URL order and is used both for the file path and as the
            // album id, so each completed task can be matched to its segment.
            for (String url: aliyunM3u8Obj.getTsUrls()) {

                String tsFilePath = AppCache.getInstance().getCloudTsCacheFilePath(aliyunM3u8Obj, index);

                // Unlike downloadFiles, the user field takes the logged-in user's name, and the
                // device fields come from the recording's device.
                String user_id = loginUser.getUser_name();
                String device_id = aliyunM3u8Obj.getViewDeviceJson().getDevice_id();
                // The timestamp is in seconds, and every segment shares the same event time and
                // the same date and time strings.
                long alarmMills = aliyunM3u8Obj.getTimestamp() * 1000L;
                String deviceName = aliyunM3u8Obj.getViewDeviceJson().getDevice_name();

                String device_fish_id = aliyunM3u8Obj.getViewDeviceJson().getDevice_fish_id();

                int alarmType = AlbumTypeEnum.VIDEO.getIntValue();

                //[3] 封装云视频信息
                AlbumJson cloudVideoAlbum  = new AlbumJson();
                cloudVideoAlbum.setAlbum_id(index);
                cloudVideoAlbum.setUser_name(user_id);
                cloudVideoAlbum.setDevice_id(device_id);
                // The cloud-video flag and the VIDEO type set the entry apart from alarm pictures,
                // and the picPath field holds the segment file.
                cloudVideoAlbum.setCloudVideo(true);
                cloudVideoAlbum.setDeviceFishID(device_fish_id);
                cloudVideoAlbum.setEventTimeMills(alarmMills);
                //表格中需要把时区时间显示出来
                cloudVideoAlbum.setAlbum_date(DateUtil.mills2StringUTC(alarmMills, "yyyy-MM-dd"));
                cloudVideoAlbum.setAlbum_time(DateUtil.mills2StringUTC(alarmMills, "HH:mm:ss"));
                cloudVideoAlbum.setDevice_name(deviceName);
                cloudVideoAlbum.setPicPath(tsFilePath);
                cloudVideoAlbum.setType(alarmType);

                FileDownloader.getImpl().create(url)
                        .setPath(tsFilePath)
                        .setTag(cloudVideoAlbum)
                        .setCallbackProgressTimes(0)
                        .setListener(downloadListener)
                        .asInQueueTask().enqueue();

                index++;

            }

            // Starts all queued segment tasks serially with this listener.
            FileDownloader.getImpl().start(downloadListener, true);

        }

    }



    /**
     * Gives every FileDownloadListener callback an empty body, so a caller of downloadSingleFile
     * overrides only the callbacks it needs.
     */
    public static class MyFileDownloadListener extends FileDownloadListener{
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }
        @Override
        protected void completed(BaseDownloadTask task) {

        }
        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {

        }
        @Override
        protected void warn(BaseDownloadTask task) {
        }
    }

}
