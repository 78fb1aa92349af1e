/*
 * Supplies the rows of the album's type filter list, each standing for one integer media type code
 * and showing an icon, a label and a selection point. The caller sets the code list and the
 * selected code; getView marks the row whose code equals it, then picks icon and label by testing
 * the code against AlbumTypeEnum values in turn. Text colours reuse the device filter row
 * resources, so both filter lists look alike.
 */
package arz.comone.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.constant.AlbumTypeEnum;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumFilterTypeAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> typeIntList = new ArrayList<>();
    /**
     * Code of the selected row; the constructor replaces the initial 0, and a later setFilterType
     * shows only once the list is redrawn.
     */
    private int filterType = 0;

    public AlbumFilterTypeAdapter(Context context, int filterType) {
        this.context = context;
        this.filterType = filterType;
    }

    /**
     * Replaces the codes shown, one row per entry in list order; the adapter does not notify its
     * view itself.
     */
    public void setData(List<Integer> typeIntList) {
        this.typeIntList = typeIntList;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public int getCount() {
        return typeIntList.size();
    }

    @Override
    public Object getItem(int position) {
        return typeIntList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A row is inflated and its three views cached in the tag only when none is recycled; the
        // point and colour are reset on every call in both cases.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.media_index_filter_type_item, null);
            viewHolder = new ViewHolder();
            viewHolder.albumTypeSelPointIV = (ImageView)
                    convertView.findViewById(R.id.album_filter_type_item_sel_point_iv);
            viewHolder.albumTypeIcon = (ImageView)
                    convertView.findViewById(R.id.album_filter_type_item_icon_iv);
            viewHolder.albumTypeNameTV = (TextView)
                    convertView.findViewById(R.id.album_filter_type_item_type_name_tv);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The Integer entry is unboxed and compared by value, unlike the reference test in the
        // device adapter.
        int type = typeIntList.get(position);
        if (filterType == type) {
            viewHolder.albumTypeSelPointIV.setVisibility(View.VISIBLE);
            viewHolder.albumTypeNameTV.setTextColor(context.getResources()
                    .getColor(R.color.album_filter_device_item_select_txt));
        } else {
            viewHolder.albumTypeSelPointIV.setVisibility(View.INVISIBLE);
            viewHolder.albumTypeNameTV.setTextColor(context.getResources()
                    .getColor(R.color.album_filter_device_item_un_select_txt));
        }
        // The first matching enum value wins; e.g. a code equal to PIC.getIntValue() gets the
        // picture-check icon and the picture-shot label.
        if (AlbumTypeEnum.ALL.getIntValue() == type) {
            viewHolder.albumTypeIcon.setImageResource(R.drawable.album_filter_type_item_all);
            viewHolder.albumTypeNameTV.setText(R.string.media_file_filter_type_show_all);
        } else if (AlbumTypeEnum.ALARM_ALL_TYPE.getIntValue() == type) {
            viewHolder.albumTypeIcon.setImageResource(R.drawable.album_filter_type_item_all);
            viewHolder.albumTypeNameTV.setText(R.string.media_file_filter_type_show_all_alarm);
        } else if (AlbumTypeEnum.PIC.getIntValue() == type) {
            viewHolder.albumTypeIcon
                    .setImageResource(R.drawable.album_filter_type_item_picture_check);
            viewHolder.albumTypeNameTV.setText(R.string.media_file_type_pic_shot);
        } else if (AlbumTypeEnum.VIDEO.getIntValue() == type) {
            viewHolder.albumTypeIcon
                    .setImageResource(R.drawable.album_filter_type_item_record_video_check);
            viewHolder.albumTypeNameTV.setText(R.string.media_file_type_video_shot);
        } else if (AlbumTypeEnum.BRINNO.getIntValue() == type) {
            viewHolder.albumTypeIcon
                    .setImageResource(R.drawable.album_filter_type_item_brinno_check);
            viewHolder.albumTypeNameTV.setText(R.string.media_file_type_brinno);
        } else if (AlbumTypeEnum.VIDEO_MSG.getIntValue() == type) {
            viewHolder.albumTypeIcon
                    .setImageResource(R.drawable.album_filter_type_item_leave_msg_check);
            viewHolder.albumTypeNameTV.setText(R.string.media_file_type_video_msg);
        } else if (AlbumTypeEnum.WATCH_LOG.getIntValue() == type) {
            viewHolder.albumTypeIcon
                    .setImageResource(R.drawable.album_filter_type_item_watch_log_check);
            viewHolder.albumTypeNameTV.setText(R.string.media_file_type_watch_log);
        } else if (AlbumTypeEnum.FACE_DETECT_PIC.getIntValue() == type) {
            viewHolder.albumTypeIcon
                    .setImageResource(R.drawable.album_filter_type_item_stranger_check);
            viewHolder.albumTypeNameTV.setText(R.string.media_file_type_stranger_pic);
        } else if (AlbumTypeEnum.ALARM_PIC_TYPE.getIntValue() == type) {
            viewHolder.albumTypeIcon
                    .setImageResource(R.drawable.album_filter_type_item_alarm_pic_check);
            viewHolder.albumTypeNameTV.setText(R.string.media_type_alarm_pic);
        } else if (AlbumTypeEnum.ALARM_VIDEO_TYPE.getIntValue() == type) {
            viewHolder.albumTypeIcon
                    .setImageResource(R.drawable.album_filter_type_item_alarm_video_check);
            viewHolder.albumTypeNameTV.setText(R.string.media_file_type_alarm_video);
        }
        // A code matching no listed value sets neither icon nor label, so the row keeps what a
        // recycled row showed or the layout's defaults.
        return convertView;
    }

    /**
     * Holds a row's three views so a recycled row needs no further findViewById calls.
     */
    static class ViewHolder {
        public ImageView albumTypeSelPointIV;
        public TextView albumTypeNameTV;
        public ImageView albumTypeIcon;
    }
}
