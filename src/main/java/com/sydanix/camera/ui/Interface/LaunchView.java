package com.sydanix.camera.ui.Interface;

import com.sydanix.camera.ui.adapter.CameraSlotAdapter;

public interface LaunchView {
    void startPopupWindow();

    void refreshLinkStatus(String msg);

    void fragmentPopStackOfAll();

    void setBackBtnVisibility(boolean flag);

    void setLaunchSettingFrameVisibility(int visibility);

    void setLaunchLayoutVisibility(int visibility);

    void setListViewAdapter(CameraSlotAdapter camSlotListAdapter);
}
