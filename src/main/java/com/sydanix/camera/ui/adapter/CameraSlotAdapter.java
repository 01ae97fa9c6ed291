package com.sydanix.camera.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.icatch.mobilecam.R;

import java.util.List;

public class CameraSlotAdapter extends BaseAdapter {
    private final List<String> camSlotList;

    public CameraSlotAdapter(List<String> camSlotList) {
        this.camSlotList = camSlotList;
    }

    @Override
    public int getCount() {
        return camSlotList.size();
    }

    @Override
    public Object getItem(int position) {
        return camSlotList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cam_slot, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_slot_name)).setText(camSlotList.get(position));
        return convertView;
    }
}
