/*
 * Turns a list of device records into rows that show the device name, a status text with a
 * progress value, a snapshot image and action buttons. updateDeviceList replaces the backing list,
 * and the status update methods only trigger a redraw, because getView asks CameraManager for each
 * row's current status whenever the row is bound. getView reuses row views through the ViewHolder
 * and sets visibility and every click listener again on each bind, so a recycled row never keeps
 * the previous device's state. Owner-only actions (bulb, share, replay) check isMasterUser when
 * clicked and show a warning dialog otherwise.
 */
package arz.comone.ui.camera;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.CameraManager;
import arz.comone.p2pcry.DeviceStatusEnum;
import arz.comone.p2pcry.P2PCryConst;
import arz.comone.player.LivePlay2Activity;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.ui.cloud.CloudDeviceDetailAty;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.ui.rePlay.ReplaySDCardCryActivity;
import arz.comone.utils.Llog;
import arz.comone.utils.PhoneNetUtil;
import arz.comone.utils.StrUtil;
import arz.comone.utils.TipToast;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Activity activity = null;

    /**
     * Owned by the adapter: updateDeviceList copies the caller's elements into it, so later
     * changes to the caller's list do not show until the next update.
     */
    private List<ViewDeviceJson> deviceList = new ArrayList<>();

    private LayoutInflater mInflater;

    /**
     * Read by getView, where -1 selects the no-network text; at its default of 0 the status comes
     * from CameraManager.
     */
    private int phoneNetStatus;

    public DeviceListAdapter(Activity activity) {
        this.activity = activity;
        mInflater = LayoutInflater.from(this.activity);
    }

    /**
     * Clears the rows before copying, so a null or empty argument leaves the list empty; the
     * redraw is always requested.
     */
    public void updateDeviceList(List<ViewDeviceJson> deviceList) {
        this.deviceList.clear();
        if (deviceList != null && !deviceList.isEmpty()) {
            this.deviceList.addAll(deviceList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy; changes made through it show only after the next
     * notifyDataSetChanged.
     */
    public List<ViewDeviceJson> getDeviceList() {
        return deviceList;
    }

    public void updateDeviceUserCount(String deviceID, int curUserCount, int maxUserCount) {
    }

    /**
     * deviceID and connectStatus are not stored; the redraw alone is enough because getView reads
     * the status from CameraManager.
     */
    public void updateDeviceConnectStatus(String deviceID, int connectStatus) {
        notifyDataSetChanged();

    }

    /**
     * Works like updateDeviceConnectStatus: a full redraw with the arguments unused.
     */
    public void updateDeviceLoginStatus(String deviceID, int loginStatus) {
        notifyDataSetChanged();
    }

    private void updatePhoneNetStatus(int netStatus) {
        // The value comes from PhoneNetUtil.getNetType, not from the netStatus argument.
        phoneNetStatus = PhoneNetUtil.getNetType(activity);
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int i) {
        return deviceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable once updateDeviceList reorders the
        // rows.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder saves findViewById
        // calls for later binds.
        if (convertView == null) {
            //TODO xml 模板数据
            convertView = mInflater.inflate(R.layout.main_tab_page_device_list_item, null);
            holder = new ViewHolder();
            //相机名称
            holder.deviceNameTV = (TextView) convertView.findViewById(R.id.item_camera_name);
            //在线状态
            holder.cameraOnlineStatus = (TextView) convertView.findViewById(R.id.item_camera_status);
            //相机快照图
            holder.camNormalImgView = (ImageView) convertView.findViewById(R.id.item_camera_img_view_normal);
            holder.camFishImgView = (ImageView) convertView.findViewById(R.id.item_camera_img_view_fish);
            holder.fishBorderLayout = convertView.findViewById(R.id.item_camera_fish_preview_square_rlayout);
            holder.normalPlayBtn = convertView.findViewById(R.id.item_camera_play_btn_normal);
            //当前状态
            holder.statusProgress = (ProgressBar) convertView.findViewById(R.id.item_camera_status_progress);
            //TODO 自用工具
            holder.testDeviceIDTV = (TextView) convertView.findViewById(R.id.test_device_id_tv);
            holder.testTransferBtn = convertView.findViewById(R.id.test_item_camera_reconnect_transfer_btn);

            holder.cloudBtn = convertView.findViewById(R.id.item_camera_cloud_btn);
            holder.bulbBtn = convertView.findViewById(R.id.item_camera_bulb_btn);
            holder.shareBtn = convertView.findViewById(R.id.item_camera_share_btn);
            holder.settingBtn = convertView.findViewById(R.id.item_camera_setting_btn);
            holder.replayBtn = convertView.findViewById(R.id.item_camera_replay_btn);

            // Stores the holder in the view so the else branch can get it back when this row is
            // recycled.
            convertView.setTag(holder);
        } else {
            //TODO xml 模板数据
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the anonymous listeners below capture this row's record; they are replaced on
        // each bind, so a click always goes to the device now shown.
        final ViewDeviceJson viewDeviceJson = deviceList.get(position);

        //TODO 自用工具
        holder.testTransferBtn.setVisibility(View.GONE);
        //加载相机名称
        String cameraNam = StrUtil.noNullStr(viewDeviceJson.getDevice_name());
        // Shared devices get a suffix; for example "Door" becomes "Door (" + the shared-label
        // string + ")".
        if(!viewDeviceJson.isMasterUser()){
            cameraNam += " (" + activity.getString(R.string.device_list_type__from_share) +")";
        }
        holder.deviceNameTV.setText(cameraNam);

        if (viewDeviceJson.isMasterUser()) {
            holder.cloudBtn.setVisibility(View.VISIBLE);
            holder.cloudBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CloudDeviceDetailAty.jump(activity, viewDeviceJson);
                }
            });
        }else{
            // Must be set explicitly, because a recycled row may still show the button from an
            // owner device.
            holder.cloudBtn.setVisibility(View.GONE);
        }


        //修改设备在线状态
        if (-1 == phoneNetStatus) {
            //无网络
            holder.cameraOnlineStatus.setText(activity.getString(R.string.device_list_status_phone_no_network));
            // With no phone network the row shows the no-network text and zero progress, without
            // asking CameraManager.
            holder.statusProgress.setProgress(0);
        } else {
            // Maps the numeric status through DeviceStatusEnum to both the text resource and the
            // progress value, so the two always agree.
            int status = CameraManager.getDeviceStatus(viewDeviceJson);
            DeviceStatusEnum statusEnum = DeviceStatusEnum.getEnumByType(status);
            int userStrResId = statusEnum.getUserStrResID();
            holder.cameraOnlineStatus.setText(activity.getString(userStrResId));
            int statusProgress = statusEnum.getStatusProgress();
            holder.statusProgress.setProgress(statusProgress);
        }

        //是否鱼眼
        boolean isFishDevice = viewDeviceJson.isFishDevice();
        if (isFishDevice) {
            holder.fishBorderLayout.setVisibility(View.VISIBLE);
            holder.normalPlayBtn.setVisibility(View.GONE);

            // Cancels any Glide load still pending on the normal image view from an earlier bind,
            // so it cannot overwrite the fish background set next.
            Glide.clear(holder.camNormalImgView);
            holder.camNormalImgView.setImageDrawable(
                    activity.getResources().getDrawable(R.drawable.camera_list_fish_device_bg));
        } else {
            holder.fishBorderLayout.setVisibility(View.GONE);
            holder.normalPlayBtn.setVisibility(View.VISIBLE);
        }

        //是否有截图
        String imagePath = VideoRecordWithMp4.getDevicePicPath(viewDeviceJson.getDevice_id());
        // File.lastModified returns 0 for a missing file; the value changes whenever the snapshot
        // is rewritten, and the signature makes Glide reload instead of serving its cached image
        // for the same path.
        String lastModifiedTime = String.valueOf(new File(imagePath).lastModified());//文件最后修改时间
        Glide.with(AppComOne.getInstance()).load(imagePath).centerCrop().dontAnimate()
                .signature(new StringSignature(lastModifiedTime))
                .into(isFishDevice ? holder.camFishImgView : holder.camNormalImgView);

        holder.camNormalImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live playback opens only for online devices; otherwise a toast shows the offline
                // tip.
                if (CameraManager.isOnLine(viewDeviceJson)) {
                    LivePlay2Activity.jump(activity, viewDeviceJson);
                } else {
                    TipToast.show(activity, activity.getString(R.string.device_list_tip_status_offline));
                }
            }
        });

        //是否能开灯
        boolean isBulb = viewDeviceJson.isCanBulb();
        // Visibility follows isCanBulb, but the listener is set in either case.
        holder.bulbBtn.setVisibility(isBulb ? View.VISIBLE : View.GONE);
        holder.bulbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewDeviceJson.isMasterUser()) {
                    BulbControlAty.jump(activity, viewDeviceJson);
                } else {
                    showTipNotMaster();
                }
            }
        });

        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewDeviceJson.isMasterUser()) {
                    CameraShareActivity.jump(activity, viewDeviceJson);
                } else {
                    showTipNotMaster();
                }
            }
        });

        holder.settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings has no owner check, unlike the other actions.
                CameraSettingActivity.jump(activity, viewDeviceJson);
            }
        });

        holder.replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewDeviceJson.isMasterUser()) {
                    ReplaySDCardCryActivity.jump(activity, viewDeviceJson);
                } else {
                    // Non-owners get a failure dialog with the replay permission text, not the
                    // shared warning from showTipNotMaster.
                    new DialogUUCommon(activity).showFailConfirm(
                            activity.getString(R.string.replay_sdcard_tip_no_permission_see_replay));
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views; it is created once per inflated row and kept in the view's tag.
     */
    public final class ViewHolder {
        //相机名称
        TextView deviceNameTV;
        //在线状态
        TextView cameraOnlineStatus;
        //进度条
        ProgressBar statusProgress;
        //相机快照图
        ImageView camNormalImgView;
        ImageView camFishImgView;
        //正常设备按钮
        View normalPlayBtn;
        //鱼眼透视图边框
        View fishBorderLayout;

        //TODO 临时工具
        TextView testDeviceIDTV;
        View testTransferBtn;

        View cloudBtn;
        View bulbBtn;
        View shareBtn;
        View settingBtn;
        View replayBtn;

    }

    private void reconnectP2PDevice(ViewDeviceJson viewDeviceJson) {
        // Picks the next connection mode from the current one: as the log messages state, a
        // hole-punched link reconnects with timeout 0 (relay), and a relayed or unknown link
        // reconnects with the punch timeout.
        int connectStatus = CameraManager.getDeviceConnectStatus(viewDeviceJson);
        if (connectStatus == P2PCryConst.CAMERA_STATUS_PUNCH_SUCCESS) {
            Llog.info("目前是 穿透；   使用 转发 重新连接");
            CameraManager.reconnectP2PDevice(viewDeviceJson, 0);
        } else if (connectStatus == P2PCryConst.CAMERA_STATUS_TRANSMIT_SUCCESS) {
            Llog.info("目前是 转发；   使用 穿透 重新连接");
            CameraManager.reconnectP2PDevice(viewDeviceJson, P2PCryConst.TIME_OUT_PUNCH);
        } else {
            Llog.info("目前是 未知；   默认进行穿透");
            CameraManager.reconnectP2PDevice(viewDeviceJson, P2PCryConst.TIME_OUT_PUNCH);
        }
    }

    private void showTipNotMaster() {
        // Shared warning for owner-only actions, using the error-code message string and a warning
        // icon.
        new DialogUUCommon(activity)
                .show(R.drawable.dialog_icon_type_warnning,
                        activity.getString(R.string.error_code_msg_20008), null, false, null);
    }

}
