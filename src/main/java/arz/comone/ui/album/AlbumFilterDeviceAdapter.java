/*
 * Supplies the rows of the album's device filter list, one row per ViewDeviceJson showing its
 * device name. The caller sets the list and the chosen device; getView gives that row a visible
 * point and the selected text colour and draws the rest unselected.
 */
package arz.comone.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import arz.comone.beans.ViewDeviceJson;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumFilterDeviceAdapter extends BaseAdapter {
    private List<ViewDeviceJson> deviceList = new ArrayList<>();
    private Context context;

    public AlbumFilterDeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps in the list reference as given; the adapter does not notify its view, so the caller
     * must call notifyDataSetChanged to refresh.
     */
    public void setDeviceList(List<ViewDeviceJson> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Device shown as selected; with null, no row is selected.
     */
    private ViewDeviceJson filterDevice;

    public void setFilterDevice(ViewDeviceJson filterDevice) {
        this.filterDevice = filterDevice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A row is inflated and its views cached in the tag only when none is recycled; both
        // branches below reset the point and colour, so a reused row keeps nothing stale.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.media_index_filter_device_item, null);
            holder = new ViewHolder();
            holder.albumDevSelPointIV = (ImageView)
                    convertView.findViewById(R.id.album_filter_device_item_sel_point_iv);
            holder.albumDeviceNameTV = (TextView)
                    convertView.findViewById(R.id.album_filter_device_item_device_name_tv);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        ViewDeviceJson item = deviceList.get(position);
        // Reference comparison: a device equal in content but not the same instance as
        // filterDevice is drawn unselected.
        if (filterDevice == item) {
            holder.albumDevSelPointIV.setVisibility(View.VISIBLE);
            holder.albumDeviceNameTV.setTextColor(context.getResources()
                    .getColor(R.color.album_filter_device_item_select_txt));
        } else {
            holder.albumDevSelPointIV.setVisibility(View.INVISIBLE);
            holder.albumDeviceNameTV.setTextColor(context.getResources()
                    .getColor(R.color.album_filter_device_item_un_select_txt));
        }
        holder.albumDeviceNameTV.setText(item.getDevice_name());
        return convertView;
    }

    private class ViewHolder {
        ImageView albumDevSelPointIV;
        TextView albumDeviceNameTV;
    }
}
