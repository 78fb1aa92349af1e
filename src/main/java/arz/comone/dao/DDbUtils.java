/*
 * Wraps the app's shared xUtils database for device records, album media with per-device index
 * counts, distortion parameters and live status. Every method fetches the manager from the
 * application singleton on each call. Database errors are caught, then printed or logged, and
 * never rethrown, so callers learn of failure only through null or empty results. Distortion and
 * live-status rows are replaced by find, delete, then save, with no transaction around the steps.
 */
package arz.comone.dao;

import android.text.TextUtils;

import arz.comone.AppComOne;
import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.DeviceLiveStatus;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.utils.Llog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class DDbUtils {

    /**
     * On a DbException the empty list created first is returned instead of a query result.
     */
    public static List<ViewDeviceJson> getDeviceList() {
        List<ViewDeviceJson> deviceList = new ArrayList<>();
        try {
            deviceList = AppComOne.getInstance().getDbManager().selector(ViewDeviceJson.class).findAll();
        } catch (DbException e) {
            Llog.error("查询数据库异常： " + e);
        }
        return deviceList;
    }

    /**
     * Saves any entity; failures are only printed, so the caller cannot tell whether the row was
     * written.
     */
    public static void saveDevice(Object Object) {
        try {
            AppComOne.getInstance().getDbManager().save(Object);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every device row whose device_id column equals the given ID; no match deletes
     * nothing.
     */
    public static void deleteDeviceViaID(String resultDeviceID) {
        try {
            AppComOne.getInstance().getDbManager().delete(ViewDeviceJson.class, WhereBuilder.b("device_id", "=", resultDeviceID));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存相册
     * <p>
     * 要处理事件 ：
     * 1.如果 索引没建
     * -1.给 索引 建立 个数 为1
     * -2.存 媒体数据
     * 2.如果 索引建了
     * -1.给 索引 更新 个数 +1
     * -2.存 媒体数据
     */
    public synchronized static void saveOrUpdate(AlbumJson resultAlbumJson, AlbumIndexBean albumIndexBean) {
        // The media row is saved before the index is touched and stays saved even if the index
        // step then fails.
        saveObj(resultAlbumJson);

        // Starting from an empty list means a failed query falls into the create branch below,
        // adding a new index row.
        List<AlbumIndexBean> indexBeanList = new ArrayList<>();
        try {
            indexBeanList = AppComOne.getInstance().getDbManager().selector(AlbumIndexBean.class)
                    .where("albumIndexUserName", "=", albumIndexBean.getAlbumIndexUserName())
                    .and("albumIndexType", "=", albumIndexBean.getAlbumIndexType())
                    .and("albumIndexDeviceId", "=", albumIndexBean.getAlbumIndexDeviceId()).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            Llog.error("查询索引数据异常");
        }
        // One index row per user name, type and device: if none exists the count starts at 1,
        // otherwise the incoming bean takes the stored count plus one, e.g. a stored 4 becomes 5.
        if (indexBeanList == null || indexBeanList.size() == 0) {//索引数据 不存在，创建索引

            albumIndexBean.setAlbumIndexCount(1);
            Llog.info("2a. 索引数据 不存在，创建索引 ：" + albumIndexBean.toString());
            try {
                AppComOne.getInstance().getDbManager().save(albumIndexBean);
            } catch (DbException e) {
                e.printStackTrace();
                Llog.waring("2 创建 索引数据时异常 ： " + e);
            }
        } else {//索引数据 存在，更新个数
            // Only the first match is read; its fish ID narrows the update, so rows with another
            // fish ID keep their values.
            AlbumIndexBean tempBean = indexBeanList.get(0);
            albumIndexBean.setAlbumIndexCount(tempBean.getAlbumIndexCount() + 1);
            Llog.info("2b. 索引数据 存在，更新索引 ：" + albumIndexBean.toString());
            try {
                // Overwrites date, device name, count, received flag and path with the incoming
                // bean's values; the method is synchronized on the class so two saves cannot both
                // read the same count.
                AppComOne.getInstance().getDbManager().update(AlbumIndexBean.class,
                        WhereBuilder.b("albumIndexUserName", "=", albumIndexBean.getAlbumIndexUserName())
                                .and("albumIndexType", "=", albumIndexBean.getAlbumIndexType())
                                .and("albumFishID", "=", tempBean.getAlbumFishID())
                                .and("albumIndexDeviceId", "=", albumIndexBean.getAlbumIndexDeviceId()),
                        new KeyValue("albumIndexDate", albumIndexBean.getAlbumIndexDate()),
                        new KeyValue("albumIndexDeviceName", albumIndexBean.getAlbumIndexDeviceName()),
                        new KeyValue("albumIndexCount", albumIndexBean.getAlbumIndexCount()),
                        new KeyValue("albumIndexIsReceived", albumIndexBean.isAlbumIndexIsReceived()),
                        new KeyValue("albumIndexPath", albumIndexBean.getAlbumIndexPath()));
            } catch (DbException e) {
                e.printStackTrace();
                Llog.waring("2b.  更新 索引数据时异常 ： " + e);
            }
        }
    }

    /**
     * Adds countNum, which may be negative, and changes the bean itself too. Example: count 3 with
     * -1 leaves 2 and updates only albumIndexCount; count 3 with -3 reaches 0 and deletes the row.
     */
    public static void resetIndexCount(AlbumIndexBean indexBean, int countNum) {
        Llog.debug("更新数据库索引数量信息，indexBean：" + indexBean.toString());

        indexBean.setAlbumIndexCount(indexBean.getAlbumIndexCount() + countNum);
        try {
            if (indexBean.getAlbumIndexCount() <= 0) {
                AppComOne.getInstance().getDbManager().delete(indexBean);
            } else {
                AppComOne.getInstance().getDbManager().update(indexBean,new String[]{"albumIndexCount"});
            }
        } catch (DbException e) {
            e.printStackTrace();
            Llog.waring(" 更新媒体索引数量 异常 ： " + e);
        }
    }

    /**
     * Writes only the path and received-flag columns of the given bean, leaving its other stored
     * fields unchanged.
     */
    public static void updateBrinno(AlbumIndexBean brinnoIndexBean) {
        Llog.debug("更新缩时拍获取状态，brinnoIndexBean：" + brinnoIndexBean.toString());

        try {
            AppComOne.getInstance().getDbManager().update(brinnoIndexBean,new String[]{"albumIndexPath", "albumIndexIsReceived"});
        } catch (DbException e) {
            e.printStackTrace();
            Llog.waring("更新缩时拍状态信息 异常 ： " + e);
        }
    }

    public static void updateDeviceName(ViewDeviceJson viewDeviceJson) {
        Llog.debug("修改摄像机名字之后要更新数据库信息，deviceJson：" + viewDeviceJson.toString());

        AlbumJson albumJson = new AlbumJson();
        albumJson.setDevice_id(viewDeviceJson.getDevice_id());
        albumJson.setDevice_name(viewDeviceJson.getDevice_name());

        try {
            // Renames the device in index rows and media rows matched by device ID; both run in
            // one try, so if the index update throws, the media rows keep the old name.
            AppComOne.getInstance().getDbManager().update(AlbumIndexBean.class,
                    WhereBuilder.b("albumIndexDeviceId", "=", viewDeviceJson.getDevice_id()),
                    new KeyValue("albumIndexDeviceName", viewDeviceJson.getDevice_name()));

            AppComOne.getInstance().getDbManager().update(AlbumJson.class,
                    WhereBuilder.b("device_id", "=", viewDeviceJson.getDevice_id()),
                    new KeyValue("device_name", viewDeviceJson.getDevice_name()));
        } catch (DbException e) {
            e.printStackTrace();
            Llog.waring(" 更新媒体数据 摄像机名称 异常 ： " + e);
        }
    }

    /**
     * Same save-and-swallow as saveDevice, for any mapped entity.
     */
    public static void saveObj(Object resultAlbumJson) {
        try {
            AppComOne.getInstance().getDbManager().save(resultAlbumJson);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteObj(Object object) {
        try {
            AppComOne.getInstance().getDbManager().delete(object);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one distortion row per device: with a device ID it looks up by that ID and the
     * placeholder "no_fish_id", otherwise by "no_device_id" and the fish ID, then deletes any old
     * row before saving.
     */
    public static void saveDistortion(DistortionBean distortionBean) {
        DistortionBean oldDistortion;

        if (!TextUtils.isEmpty(distortionBean.getDevice_id())) {
            Llog.info("参数包含deviceID");
            oldDistortion = findDistortion(distortionBean.getDevice_id(), "no_fish_id");
        } else {
            Llog.info("参数 不包含deviceID");
            oldDistortion = findDistortion("no_device_id", distortionBean.getDevice_fish_id());
        }

        if (oldDistortion != null) {
            deleteObj(oldDistortion);
        }
        saveObj(distortionBean);
    }

    /**
     * Searches by the device's ID first and its fish ID second; the device must not be null.
     */
    public static DistortionBean findDistortion(ViewDeviceJson device) {
        return findDistortion(device.getDevice_id(), device.getDevice_fish_id());
    }

    /**
     * A row counts only if param_content is non-empty, so a device_id row with empty content falls
     * through to the fish ID query. Returns null when neither query yields content or a query
     * throws.
     */
    public static DistortionBean findDistortion(String deviceID, String deviceFishID) {
        DistortionBean oldDistortion = null;
        try {
            oldDistortion = AppComOne.getInstance().getDbManager().selector(DistortionBean.class).where("device_id", "=", deviceID).findFirst();
            Llog.i("查询结果：" + oldDistortion);

            if (oldDistortion != null && !TextUtils.isEmpty(oldDistortion.getParam_content())) {
                Llog.info("本地有畸变参数 对应 device_id");
                return oldDistortion;
            }

            oldDistortion = AppComOne.getInstance().getDbManager().selector(DistortionBean.class).where("device_fish_id", "=", deviceFishID).findFirst();
            Llog.d("查询结果：" + oldDistortion);

            if (oldDistortion != null && !TextUtils.isEmpty(oldDistortion.getParam_content())) {
                Llog.info("本地有畸变参数 对应 fish_id");
                return oldDistortion;
            }
        } catch (DbException e) {
            Llog.info("查询畸变数据异常： " + e);
        }
        return null;
    }

    /**
     * An existing row for the same device ID is deleted before the new one is saved, keeping one
     * row per device.
     */
    public static void saveDeviceLiveStatus(DeviceLiveStatus deviceLiveStatus) {
        DeviceLiveStatus oldDeviceLiveStatus = findDeviceLiveStatus(deviceLiveStatus.getDeviceId());

        if (oldDeviceLiveStatus != null) {
            deleteObj(oldDeviceLiveStatus);
        }

        saveObj(deviceLiveStatus);
    }

    /**
     * Returns the first row for the device ID, or null when there is none or the query throws.
     */
    public static DeviceLiveStatus findDeviceLiveStatus(String deviceId) {
        DeviceLiveStatus oldDeviceLiveStatus = null;
        try {
            oldDeviceLiveStatus = AppComOne.getInstance().getDbManager().selector(DeviceLiveStatus.class)
                    .where("device_id", "=", deviceId).findFirst();

        } catch (DbException e) {
            Llog.info("查询畸变数据异常： " + e);
        }
        return oldDeviceLiveStatus;
    }
}
