/*
 * Binds a list in which each row sums up one album entry: the device name, either a time (for
 * BRINNO entries) or a formatted count, a thumbnail, and a type label and icon with the matching
 * play badge. setDataSource replaces the rows and refreshes the list. getView resets what a
 * recycled row might still show, then loads the thumbnail through Glide only when the entry is
 * marked received and has a non-empty path. Tapping the thumbnail opens LocalMediaPlayActivity for
 * BRINNO entries, opens AtyGridAlbumCommon2 for every other type except WATCH_LOG, and does
 * nothing for WATCH_LOG.
 */
package arz.comone.ui.album;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.beans.AlbumIndexBean;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.utils.Llog;
import arz.comone.utils.ValidatorUtil;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Summary:</b><br>
 * <br>
 * 相册列表
 */

public class AlbumIndexAdapter extends BaseAdapter {

    /**
     * Rows in display order; setDataSource only ever clears and refills this one instance.
     */
    private List<AlbumIndexBean> indexList = new ArrayList<>();

    private Context context;

    public AlbumIndexAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return indexList.size();
    }

    @Override
    public Object getItem(int position) {
        return indexList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // A row is inflated and its child views looked up only when no recycled view is
            // offered; the holder in the tag serves later binds.
            convertView = LayoutInflater.from(context).inflate(R.layout.media_index_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemDateLLayout = convertView.findViewById(R.id.item_album_date_l_layout);
            viewHolder.itemDateTextV = (TextView) convertView.findViewById(R.id.item_album_date_text_view);
            viewHolder.itemTimeTextV = (TextView) convertView.findViewById(R.id.item_album_index_time_tv);
            viewHolder.itemTypeTextV = (TextView) convertView.findViewById(R.id.item_album_type_textview);
            viewHolder.itemDevNameTextV = (TextView) convertView.findViewById(R.id.item_album_index_device_name_tv);
            viewHolder.itemTypeCountTextV = (TextView) convertView.findViewById(R.id.item_album_type_total_tv);
            viewHolder.itemTypeImageV = (ImageView) convertView.findViewById(R.id.item_album_type_imageview);
            viewHolder.itemContentImageV = (ImageView) convertView.findViewById(R.id.item_album_content_image_view);
            viewHolder.itemContentFishIV = (ImageView) convertView.findViewById(R.id.item_album_content_fish_iv);
            viewHolder.itemFishRLayout = convertView.findViewById(R.id.item_album_content_fish_r_layout);
            viewHolder.itemPlayBtnImageV = convertView.findViewById(R.id.item_album_type_play_video_icon_iv);
            viewHolder.itemFishPlayIcon = convertView.findViewById(R.id.item_album_type_play_video_fish_icon_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final AlbumIndexBean albumIndexBean = indexList.get(position);
        String indexPath = albumIndexBean.getAlbumIndexPath();
        final int indexType = albumIndexBean.getAlbumIndexType();
        boolean isReceived = albumIndexBean.isAlbumIndexIsReceived();
        String deviceName = albumIndexBean.getAlbumIndexDeviceName();

        albumIndexBean.getEventTimeMills();
        boolean isFishDevice = !TextUtils.isEmpty(albumIndexBean.getAlbumFishID());

        // Both image views may still carry a pending Glide load or an image from the entry shown
        // before, so both are cleared first. The fisheye view is emptied and the main view gets
        // the placeholder for this device kind.
        Glide.clear(viewHolder.itemContentImageV);
        Glide.clear(viewHolder.itemContentFishIV);
        viewHolder.itemContentFishIV.setImageDrawable(null);
        if (isFishDevice) {
            viewHolder.itemFishRLayout.setVisibility(View.VISIBLE);
            viewHolder.itemContentImageV.setImageResource(R.drawable.camera_list_fish_device_bg);
        } else {
            viewHolder.itemFishRLayout.setVisibility(View.GONE);
            viewHolder.itemContentImageV.setImageResource(R.drawable.camera_list_no_pic_normal);
        }
        viewHolder.itemDevNameTextV.setText(deviceName);
        // BRINNO rows show the entry's time and hide the count; every other type shows the count
        // and hides the time, so exactly one of the two views is visible.
        if(AlbumTypeEnum.BRINNO.getIntValue() == indexType){
            viewHolder.itemTimeTextV.setVisibility(View.VISIBLE);
            viewHolder.itemTimeTextV.setText(albumIndexBean.getAlbumIndexTime());
            viewHolder.itemTypeCountTextV.setVisibility(View.GONE);
        }else {
            viewHolder.itemTypeCountTextV.setVisibility(View.VISIBLE);
            // The count is passed as a String, so the resource's placeholder must take a string
            // (%s); a %d placeholder would make String.format throw
            // IllegalFormatConversionException.
            String s = String.format(context.getString(R.string.media_index_total_count), String.valueOf(albumIndexBean.getAlbumIndexCount()));
            viewHolder.itemTypeCountTextV.setText(s);
            viewHolder.itemTimeTextV.setVisibility(View.GONE);
        }

        // A received entry with an empty path keeps the placeholder set above. An entry not yet
        // received gets the tip image in the main view, while the fisheye frame, if any, stays
        // visible with its image emptied.
        if (isReceived) {
            if (!ValidatorUtil.isEmpty(indexPath)) {
                Glide.with(context)
                        .load(indexPath)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                        .into(isFishDevice ? viewHolder.itemContentFishIV : viewHolder.itemContentImageV);
            }


        } else {
            // 没有取回来的缩时拍
            Llog.debug("缩时拍还没取回来");
            viewHolder.itemContentImageV.setImageResource(R.drawable.bg_tip_have_not_receive_brinno);
        }

        // 类型不同，事件显示不同的图片
        if (indexType == AlbumTypeEnum.PIC.getIntValue()) {
            // Each known type sets its label, icon and badges together. A type matching none of
            // these branches leaves all three as the recycled row last showed them.
            viewHolder.itemTypeTextV.setText(R.string.media_file_type_pic_shot);
            viewHolder.itemTypeImageV.setImageResource(R.drawable.album_filter_type_item_picture_check);
            viewHolder.itemPlayBtnImageV.setVisibility(View.GONE);
            viewHolder.itemFishPlayIcon.setVisibility(View.GONE);
        } else if (indexType == AlbumTypeEnum.VIDEO.getIntValue()) {
            viewHolder.itemTypeTextV.setText(R.string.media_file_type_video_shot);
            viewHolder.itemTypeImageV.setImageResource(R.drawable.album_filter_type_item_record_video_check);
            // For plain video, fisheye devices show the overlay play icon inside the fisheye frame
            // and other devices the normal play button, never both.
            viewHolder.itemPlayBtnImageV.setVisibility(isFishDevice ? View.GONE : View.VISIBLE);
            viewHolder.itemFishPlayIcon.setVisibility(isFishDevice ? View.VISIBLE : View.GONE);
        } else if (indexType == AlbumTypeEnum.BRINNO.getIntValue()) {
            viewHolder.itemTypeTextV.setText(R.string.media_file_type_brinno);
            viewHolder.itemTypeImageV.setImageResource(R.drawable.album_filter_type_item_brinno_check);
            viewHolder.itemPlayBtnImageV.setVisibility(View.VISIBLE);
            viewHolder.itemFishPlayIcon.setVisibility(View.GONE);
        } else if (indexType == AlbumTypeEnum.FACE_DETECT_PIC.getIntValue()) {
            viewHolder.itemTypeTextV.setText(R.string.media_file_type_stranger_pic);
            viewHolder.itemPlayBtnImageV.setVisibility(View.GONE);
            viewHolder.itemFishPlayIcon.setVisibility(View.GONE);
            viewHolder.itemTypeImageV.setImageResource(R.drawable.album_filter_type_item_stranger_check);
        } else if (indexType == AlbumTypeEnum.WATCH_LOG.getIntValue()) {
            viewHolder.itemTypeTextV.setText(R.string.media_file_type_watch_log);
            viewHolder.itemTypeImageV.setImageResource(R.drawable.album_filter_type_item_watch_log_check);
            viewHolder.itemPlayBtnImageV.setVisibility(View.GONE);
            viewHolder.itemFishPlayIcon.setVisibility(View.GONE);
        } else if (indexType == AlbumTypeEnum.VIDEO_MSG.getIntValue()) {
            viewHolder.itemTypeTextV.setText(R.string.media_file_type_video_msg);
            viewHolder.itemTypeImageV.setImageResource(R.drawable.album_filter_type_item_leave_msg_check);
            viewHolder.itemPlayBtnImageV.setVisibility(View.VISIBLE);
            viewHolder.itemFishPlayIcon.setVisibility(View.GONE);
        } else if (indexType == AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue()) {
            viewHolder.itemTypeTextV.setText(R.string.media_type_alarm_pic);
            viewHolder.itemTypeImageV.setImageResource(R.drawable.album_filter_type_item_alarm_pic_check);
            viewHolder.itemPlayBtnImageV.setVisibility(View.GONE);
            viewHolder.itemFishPlayIcon.setVisibility(View.GONE);
        } else if (indexType == AlbumTypeEnum.ALARM_VIDEO_TYPE.getIntValue()) {
            viewHolder.itemTypeTextV.setText(R.string.media_file_type_alarm_video);
            viewHolder.itemTypeImageV.setImageResource(R.drawable.album_filter_type_item_alarm_video_check);
            viewHolder.itemPlayBtnImageV.setVisibility(isFishDevice ? View.GONE : View.VISIBLE);
            viewHolder.itemFishPlayIcon.setVisibility(isFishDevice ? View.VISIBLE : View.GONE);
        } else if (indexType == AlbumTypeEnum.CLOUD_VIDEO.getIntValue()) {
            viewHolder.itemTypeTextV.setText(R.string.media_file_type_cloud_video);
            viewHolder.itemPlayBtnImageV.setVisibility(View.VISIBLE);
            viewHolder.itemFishPlayIcon.setVisibility(View.GONE);
            viewHolder.itemTypeImageV.setImageResource(R.drawable.album_filter_type_item_alarm_video_check);
        }

        // The listener is set again on every bind so it captures this row's entry and type rather
        // than those of an earlier entry shown in the recycled view.
        viewHolder.itemContentImageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 缩时拍
                if (AlbumTypeEnum.BRINNO.getIntValue() == indexType) {
                    Llog.debug("媒体类型：" + indexType + " ;是否已取回：" + albumIndexBean.isAlbumIndexIsReceived());
                    LocalMediaPlayActivity.jump(context, albumIndexBean);
                } else if (AlbumTypeEnum.WATCH_LOG.getIntValue() != albumIndexBean.getAlbumIndexType()) {
                    AtyGridAlbumCommon2.jump(context, albumIndexBean);
                }
            }
        });


        return convertView;
    }

    public void setDataSource(List<AlbumIndexBean> dataSource) {

        // Clearing and refilling keeps the adapter's own list, so the caller's list is never held,
        // and later changes to it appear only after another setDataSource call.
        if (!ValidatorUtil.isEmpty(indexList)) {
            indexList.clear();
        }

        if (dataSource != null) {

            indexList.addAll(dataSource);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Caches one row's child views between binds so getView does not look them up again on
     * recycled rows.
     */
    class ViewHolder {
        private View itemDateLLayout;
        private TextView itemDateTextV;
        private TextView itemTimeTextV;
        private TextView itemTypeTextV;
        private TextView itemDevNameTextV;
        private TextView itemTypeCountTextV;
        private ImageView itemTypeImageV;
        private ImageView itemContentImageV;
        private ImageView itemContentFishIV;
        private View itemFishRLayout;
        private View itemPlayBtnImageV;
        private View itemFishPlayIcon;
    }
}
