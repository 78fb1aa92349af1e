/*
 * Feeds a grid of album photos and videos that groups cells under sticky date headers.
 * setDataSource copies the given items and first stamps each with a header id that all items of
 * the same date share. getHeaderId and getHeaderView then read that id and date, and getView binds
 * each cell: it picks the normal or fisheye image view, and shows video, cloud and face-detect
 * marks according to the item's type. In edit mode each cell shows a checkbox whose changes add
 * the item to selectAlbums or remove it from that list. selectAll and unSelectALL also change the
 * list, and after each change the new count goes out through NumChangeCallback; leaving edit mode
 * clears the selection.
 */
package arz.comone.ui.album;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.beans.AlbumJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.utils.Llog;
import arz.comone.utils.ValidatorUtil;
import arz.comone.widget.CheckBoxPro;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * <b>Summary:</b><br>
 * <br>
 * 相册视图适配器
 */

public class AlbumGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Items in display order, each already carrying the header id set by generateHeaderId;
     * getHeaderId and getHeaderView read it by position, so the list must only be filled through
     * setDataSource.
     */
    private List<AlbumJson> albumJsonList = new ArrayList<>();

    /**
     * 记录选中的项
     */
    private List<AlbumJson> selectAlbums = new ArrayList<>();

    private LayoutInflater mInflater;

    private Context context;

    /**
     * 是否在编辑状态中
     */
    private boolean isEdit = false;

    /**
     * Receives the selection size after selectAll, after unSelectALL and after each checkbox
     * toggle in edit mode; it is called without a null check, so the constructor argument must not
     * be null.
     */
    private NumChangeCallback numChangeCallback;

    /**
     * The inflater is built once from this context and reused for both item and header views; the
     * same context also drives Glide loads in getView.
     */
    public AlbumGridAdapter(Context context, NumChangeCallback numChangeCallback) {
        this.context = context;
        this.numChangeCallback = numChangeCallback;
        mInflater = LayoutInflater.from(this.context);
    }

    /**
     * The adapter keeps its own list instance and copies the caller's items into it, so later
     * changes to the caller's list are not seen; a null dataSource just leaves the grid empty.
     */
    public void setDataSource(List<AlbumJson> dataSource) {

        if (!ValidatorUtil.isEmpty(albumJsonList)) {
            albumJsonList.clear();
        }
        if (dataSource != null) {
            // generateHeaderId writes header ids into the caller's own AlbumJson objects, so those
            // objects are changed as a side effect.
            albumJsonList.addAll(generateHeaderId(dataSource));
        }
        notifyDataSetChanged();
    }


    /**
     * 根据日期值生成headerId，同一日期共用一个headerId，从1开始递增
     *
     * @param nonHeaderIdList headerId为初始值的列表
     * @return headerId刷新后的列表
     */
    private List<AlbumJson> generateHeaderId(List<AlbumJson> nonHeaderIdList) {
        // 初始化headId为1
        int mHeaderId = 1;
        //key 日期
        //value header ID
        Map<String, Integer> mHeaderIdMap = new HashMap<>();
        // Ids follow the order in which each date first appears; for dates A, B, A, C the items
        // get ids 1, 2, 1, 3, so a repeated date reuses its first id even with other dates
        // between. A null date is a valid HashMap key, so all null-dated items share one id.
        ListIterator<AlbumJson> it = nonHeaderIdList.listIterator();
        while (it.hasNext()) {
            AlbumJson albumJson = it.next();
            String ymd = albumJson.getAlbum_date();
            if (!mHeaderIdMap.containsKey(ymd)) {
                albumJson.setHeaderID(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId++;
                continue;
            } else {
                albumJson.setHeaderID(mHeaderIdMap.get(ymd));
            }
        }

        // The same list is returned, with every element's header id overwritten in place.
        return nonHeaderIdList;
    }

    /**
     * 获取选中的条目个数
     *
     * @return 选中的条目个数
     */
    private int getSelNum() {
        // The size of selectAlbums, which in edit mode is updated on every checkbox change.
        return selectAlbums.size();
    }

    /**
     * 全选
     */
    public void selectAll() {

        selectAlbums.clear();
        // Holds references to the same objects as albumJsonList; getView then checks each cell
        // with contains, which matches through AlbumJson.equals.
        selectAlbums.addAll(albumJsonList);

        this.notifyDataSetChanged();
        numChangeCallback.onNumChanged(getSelNum());
    }

    /**
     * 全部取消选中
     */
    public void unSelectALL() {

        selectAlbums.clear();

        this.notifyDataSetChanged();
        numChangeCallback.onNumChanged(getSelNum());
    }


    /**
     * Returns the live selection list, not a copy, so the caller sees later toggles, and anything
     * it changes alters the checked state getView draws.
     */
    public List<AlbumJson> getSelList() {
        return selectAlbums;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Turning edit mode off clears the selection, refreshes the grid and reports 0. Turning it on
     * does not refresh by itself, so checkboxes appear only when cells are next bound.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        if (!isEdit) {
            unSelectALL();
        }
    }

    @Override
    public int getCount() {
        return albumJsonList.size();
    }

    @Override
    public AlbumJson getItem(int position) {
        return albumJsonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only until the next setDataSource.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder albumViewHolder;
        // A new cell is inflated and its child views looked up once, then kept in the tag;
        // recycled cells reuse that holder.
        if (convertView == null) {
            albumViewHolder = new AlbumViewHolder();
            convertView = mInflater.inflate(R.layout.media_list_item, null);
            albumViewHolder.albumCreateTimeTV = (TextView) convertView.findViewById(R.id.album_item_grid_create_time_tv);
            albumViewHolder.albumSelectCheckB = (CheckBoxPro) convertView.findViewById(R.id.album_item_grid_check_box);
            albumViewHolder.albumDetectFaceNameTV = (TextView) convertView.findViewById(R.id.album_item_grid_face_detect_name_tv);
            albumViewHolder.albumDetectFaceIconIV = (ImageView) convertView.findViewById(R.id.album_item_grid_face_detect_icon_iv);
            albumViewHolder.albumDetectFaceLLayout = convertView.findViewById(R.id.album_item_grid_face_detect_info_l_layout);
            albumViewHolder.albumInfoImageV = (ImageView) convertView.findViewById(R.id.album_item_grid_content_iv);
            albumViewHolder.albumContentFishIV = (ImageView) convertView.findViewById(R.id.album_item_grid_fish_iv);
            albumViewHolder.albumTypeVideoImageV = convertView.findViewById(R.id.album_item_grid_type_video_iv);
            albumViewHolder.albumFishPlayIcon = convertView.findViewById(R.id.album_item_grid_video_fish_icon_iv);
            albumViewHolder.albumFishRLayout = convertView.findViewById(R.id.album_item_grid_fish_r_layout);
            albumViewHolder.albumIsCloudIcon = convertView.findViewById(R.id.album_item_grid_is_cloud_iv);
            convertView.setTag(albumViewHolder);
        } else {
            albumViewHolder = (AlbumViewHolder) convertView.getTag();
        }

        final AlbumJson albumJson = albumJsonList.get(position);

        if (albumJson == null) {
            convertView = null;
        } else {
            int albumType = albumJson.getType();
            final boolean isFishDevice = !TextUtils.isEmpty(albumJson.getDeviceFishID());
            boolean isCloudVideo = albumJson.isCloudVideo();

            if (isCloudVideo) {
                albumViewHolder.albumIsCloudIcon.setVisibility(View.VISIBLE);
            } else {
                albumViewHolder.albumIsCloudIcon.setVisibility(View.GONE);
            }

            // Recycled cells may still hold a Glide request from another item, so the request on
            // the image view that will not receive this load is cancelled. The placeholder is then
            // set directly: fisheye cells use the fisheye background under the visible frame,
            // other cells the no-picture image.
            if (isFishDevice) {
                albumViewHolder.albumFishRLayout.setVisibility(View.VISIBLE);
                Glide.clear(albumViewHolder.albumInfoImageV);
                albumViewHolder.albumInfoImageV.setImageResource(R.drawable.camera_list_fish_device_bg_upper);
            } else {
                albumViewHolder.albumFishRLayout.setVisibility(View.GONE);
                Glide.clear(albumViewHolder.albumContentFishIV);
                albumViewHolder.albumInfoImageV.setImageResource(R.drawable.camera_list_no_pic_normal);
            }

            // The thumbnail goes into the fisheye view for fisheye devices and into the main image
            // view otherwise. RESULT keeps the decoded, resized bitmap in the disk cache, and the
            // memory cache stays on.
            Glide.with(context)
                    .load(albumJson.getPicPath()).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
                    .into(isFishDevice ? albumViewHolder.albumContentFishIV : albumViewHolder.albumInfoImageV);

            // Plain, cloud and alarm videos all show a play mark, as the fisheye overlay icon or
            // the normal one; every other type hides both.
            if (AlbumTypeEnum.VIDEO.getIntValue() == albumType || AlbumTypeEnum.CLOUD_VIDEO.getIntValue() == albumType || AlbumTypeEnum.ALARM_VIDEO_TYPE.getIntValue() == albumType) {
                if (isFishDevice) {
                    albumViewHolder.albumFishPlayIcon.setVisibility(View.VISIBLE);
                    albumViewHolder.albumTypeVideoImageV.setVisibility(View.GONE);
                } else {
                    albumViewHolder.albumTypeVideoImageV.setVisibility(View.VISIBLE);
                    albumViewHolder.albumFishPlayIcon.setVisibility(View.GONE);
                }
            } else {
                albumViewHolder.albumTypeVideoImageV.setVisibility(View.GONE);
                albumViewHolder.albumFishPlayIcon.setVisibility(View.GONE);
            }

            if (AlbumTypeEnum.FACE_DETECT_PIC.getIntValue() == albumType) {
                albumViewHolder.albumDetectFaceLLayout.setVisibility(View.VISIBLE);
                String detectInfo = albumJson.getDetect_info();
                if (!TextUtils.isEmpty(detectInfo)) {
                    // A detect text equal to "some person" marks a stranger and shows the stranger
                    // icon with its localized label. Any other non-empty text is shown as the name
                    // next to the family icon.
                    if (detectInfo.equals("some person")) {
                        albumViewHolder.albumDetectFaceIconIV.setImageResource(R.drawable.album_filter_type_item_stranger_check);
                        albumViewHolder.albumDetectFaceNameTV.setText(R.string.media_file_type_face_stranger);
                    } else {
                        albumViewHolder.albumDetectFaceIconIV.setImageResource(R.drawable.icon_album_filter_family_picture_check);
                        albumViewHolder.albumDetectFaceNameTV.setText(detectInfo);
                    }
                } else {
                    // With no detect text the icon and name are blanked, so a recycled cell keeps
                    // nothing from an earlier face item.
                    albumViewHolder.albumDetectFaceIconIV.setImageDrawable(null);
                    albumViewHolder.albumDetectFaceNameTV.setText("");
                }

            } else {
                albumViewHolder.albumDetectFaceLLayout.setVisibility(View.GONE);
            }

            albumViewHolder.albumCreateTimeTV.setText(albumJson.getAlbum_time());

            // The listener is replaced on every bind because cells are recycled; it captures this
            // position's item, so each toggle updates the right entry in selectAlbums.
            albumViewHolder.albumSelectCheckB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 编辑状态下，点击可改变checkBox的被选中状态
                    if (isEdit) {
                        // Toggles made outside edit mode are ignored, so the selection can only
                        // grow or shrink while editing.
                        if (isChecked) {
                            selectAlbums.add(albumJson);
                        } else {
                            selectAlbums.remove(albumJson);
                        }
                        numChangeCallback.onNumChanged(selectAlbums.size());
                        Llog.debug("已经选择了 " + getSelNum()+" 个.");
                    }
                }
            });

            if (isEdit) {
                albumViewHolder.albumSelectCheckB.setVisibility(View.VISIBLE);
                // The checked state is rebuilt from selectAlbums membership on each bind, so
                // selection survives scrolling and recycling.
                albumViewHolder.albumSelectCheckB.setCheckNoEvent(selectAlbums.contains(albumJson));
                Llog.info("selMap : position: " + position + " , value: " + selectAlbums.contains(albumJson));
            } else {
                albumViewHolder.albumSelectCheckB.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // The grid groups cells by this value, which generateHeaderId set, so all items of one
        // date report the same id.
        return albumJsonList.get(i).getHeaderID();
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderViewHolder headerViewHolder;
        if (view == null) {
            headerViewHolder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.media_list_item_header, viewGroup, false);
            headerViewHolder.headerTV = (TextView) view.findViewById(R.id.album_grid_item_header_tv);
            view.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) view.getTag();
        }
        // The header shows the date of the item at that position, the same date from which its
        // header id was derived.
        headerViewHolder.headerTV.setText(albumJsonList.get(i).getAlbum_date());
        return view;
    }


    /**
     * Caches one cell's child views between binds; the fields are filled once when the cell is
     * inflated.
     */
    public class AlbumViewHolder {

        TextView albumCreateTimeTV;
        CheckBoxPro albumSelectCheckB;
        TextView albumDetectFaceNameTV;
        ImageView albumContentFishIV;
        ImageView albumDetectFaceIconIV;
        View albumDetectFaceLLayout;
        View albumTypeVideoImageV;
        View albumFishPlayIcon;
        ImageView albumInfoImageV;
        View albumFishRLayout;
        View albumIsCloudIcon;
    }

    public class HeaderViewHolder {
        public TextView headerTV;
    }

    /**
     * Implemented by the caller to show the current number of selected items.
     */
    public interface NumChangeCallback {
        public void onNumChanged(Integer num);
    }

}
