package arz.comone.ui.config;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks of the SSID pop-up list. Rows keep the order of the list given to
 * setDataSource, so a clicked position indexes that same list.
 */
public class ConfigSSIDListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ScanResult> dataList = new ArrayList<>();

    public ConfigSSIDListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows with the scan results; null leaves the list empty.
     */
    public void setDataSource(List<ScanResult> scanResults) {
        dataList.clear();
        if (scanResults != null) {
            dataList.addAll(scanResults);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.config_input_wifi_ssid_list_item, parent, false);
            holder = new ViewHolder();
            holder.ssidTV = (TextView) convertView.findViewById(R.id.config_ssid_list_item_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ssidTV.setText(dataList.get(position).SSID);
        return convertView;
    }

    private static class ViewHolder {
        TextView ssidTV;
    }
}
