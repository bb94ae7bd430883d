/*
 * Supplies a list widget with one row per CloudDeviceInfo, showing its device name and serial
 * number. Each new row is inflated from support_phone_list once, and its two text views are cached
 * in a ViewHolder stored as the view's tag. A recycled view passed back by the widget reuses that
 * holder. notifyDate swaps the whole backing list and asks the widget to redraw.
 */
package com.draledor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draledor.entity.CloudDeviceInfo;
import com.dalsanex.buscard.R;

import java.util.List;

public class SupportPhoneAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, and must be non-null because getCount calls size() on it.
     */
    private List<CloudDeviceInfo> cloudDeviceInfos;

    public SupportPhoneAdapter(List<CloudDeviceInfo> cloudDeviceInfos) {
        this.cloudDeviceInfos = cloudDeviceInfos;
    }

    @Override
    public int getCount() {
        return cloudDeviceInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return cloudDeviceInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cloudDeviceInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent, the layout_ attributes on the layout's root are not applied,
            // because there is no parent to build layout parameters from.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_phone_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.cloudDeviceName.setText(cloudDeviceInfos.get(position).getCloudDeviceName());
        viewHolder.cloudDeviceSn.setText(cloudDeviceInfos.get(position).getCloudDeviceSn());
        return convertView;
    }

    public void notifyDate(List<CloudDeviceInfo> cloudDeviceInfos) {
        this.cloudDeviceInfos=cloudDeviceInfos;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView cloudDeviceName;
        private TextView cloudDeviceSn;

        public ViewHolder(View view) {
            cloudDeviceName = (TextView) view.findViewById(R.id.cloudDeviceName);
            cloudDeviceSn = (TextView) view.findViewById(R.id.cloudDeviceSn);
        }
    }
}
