/*
 * Reports the outcome of a file download back to a ReplayCloudActivity. On success it saves the
 * album record and its index record through DDbUtils, ends the activity's busy state and shows a
 * success dialog. On failure it logs the task path, ends the busy state and shows a failure
 * dialog. Progress is only logged, and each callback first calls the superclass handler.
 */
package arz.comone.ui.cloud.aliyun;

import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.dao.DDbUtils;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.FileDownloadManager;
import arz.comone.utils.Llog;

import cn.fuego.uush.R;

import com.liulishuo.filedownloader.BaseDownloadTask;

class CloudVideoDownloadListener extends FileDownloadManager.MyFileDownloadListener {

    final ReplayCloudActivity activity;
    final AlbumJson cloudVideoAlbum;
    final AlbumIndexBean albumIndexVideo;

    CloudVideoDownloadListener(ReplayCloudActivity activity, AlbumJson json, AlbumIndexBean bean) {
        this.activity = activity;
        this.cloudVideoAlbum = json;
        this.albumIndexVideo = bean;
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        Llog.debug("下载文件失败，" + task.getPath());
        activity.busyFinish();
        new DialogUUCommon(activity).showFailConfirm(activity.getString(R.string.replay_cloud_tip_download_failed));
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        Llog.debug("下载文件进度：" + soFarBytes + "/" + totalBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        Llog.debug("下载文件成功：" + task.getFilename());

        // The album and its index entry are saved only in completed, so a failed download writes
        // nothing to the database through this listener.
        DDbUtils.saveOrUpdate(cloudVideoAlbum, albumIndexVideo);
        activity.busyFinish();
        new DialogUUCommon(activity).showSuccessConfirm(activity.getString(R.string.replay_cloud_tip_download_success));
    }
}
