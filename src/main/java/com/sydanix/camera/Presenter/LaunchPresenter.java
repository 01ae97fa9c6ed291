/*
 * Launch-screen presenter: it watches Wi-Fi changes, links the camera on request by storing the
 * current SSID in a slot list kept as a JSON array in SharedPreferences, and hands that list to
 * the view's adapter. The receiver is kept in a field, so a second register does nothing and
 * unregister knows what to remove; the two calls must be paired. Callbacks use whichever view
 * setView last set.
 */
package com.sydanix.camera.Presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.icatch.mobilecam.Application.PanoramaApp;
import com.icatch.mobilecam.Log.AppLog;
import com.icatch.mobilecam.R;
import com.icatch.mobilecam.data.SystemInfo.MWifiManager;
import com.sydanix.camera.ui.Interface.LaunchView;
import com.sydanix.camera.ui.adapter.CameraSlotAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera is reached through its own access point, so linking it means taking the current
 * Wi-Fi network as the camera. Linked cameras are kept in the slot list.
 */
public class LaunchPresenter {
    private static final String TAG = "LaunchPresenter";
    private static final String SP_CAM_SLOT = "cam_slot";
    private static final String KEY_SLOTS = "slots";
    // MainActivity 用它决定弹窗布局
    public int navigationAction;
    private LaunchView launchView;
    /**
     * Taken from PanoramaApp once and used for the receiver, the strings and the preferences.
     */
    private final Context context;
    private BroadcastReceiver wifiReceiver;

    public LaunchPresenter(LaunchView launchView) {
        this.launchView = launchView;
        this.context = PanoramaApp.getInstance();
    }

    public void setView(LaunchView launchView) {
        this.launchView = launchView;
    }

    public void registerWifiReceiver() {
        if (wifiReceiver != null) {
            return;
        }
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 注册时收到的粘性广播只是当前状态，不算变化
                if (isInitialStickyBroadcast()) {
                    return;
                }
                AppLog.i(TAG, "wifi changed: " + intent.getAction());
                // Any real change, in either direction, marks the link as not connected; only
                // launchCameraForMain marks it connected again.
                launchView.refreshLinkStatus(context.getString(R.string.link_not_connected));
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered and later unregistered through the same context, as unregisterReceiver
        // requires.
        context.registerReceiver(wifiReceiver, filter);
    }

    public void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            context.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    public void launchCameraForMain() {
        if (!MWifiManager.isWifiConnected(context)) {
            // With no Wi-Fi, the popup is shown and nothing is stored.
            launchView.startPopupWindow();
            return;
        }
        String linkedSsid = MWifiManager.getSsid(context);
        AppLog.i(TAG, "link camera: " + linkedSsid);
        List<String> slots = readSlots();
        // An exact string match keeps the list free of repeats: with ["A"] stored, linking "B"
        // stores ["A", "B"], while linking "A" again stores nothing; either way the status shows
        // connected.
        if (!slots.contains(linkedSsid)) {
            slots.add(linkedSsid);
            // The whole list is rewritten as one JSON string; apply saves it without waiting.
            context.getSharedPreferences(SP_CAM_SLOT, Context.MODE_PRIVATE).edit()
                    .putString(KEY_SLOTS, new JSONArray(slots).toString()).apply();
        }
        launchView.refreshLinkStatus(context.getString(R.string.link_connected, linkedSsid));
    }

    public void initCamSlotList() {
        // Read fresh each time, so the adapter includes slots linked since the last call.
        launchView.setListViewAdapter(new CameraSlotAdapter(readSlots()));
    }

    private List<String> readSlots() {
        SharedPreferences sp = context.getSharedPreferences(SP_CAM_SLOT, Context.MODE_PRIVATE);
        List<String> slots = new ArrayList<>();
        try {
            // "[]" as the default gives an empty list on first run; text that won't parse is
            // logged and yields an empty list, and a bad element keeps the elements read before
            // it.
            JSONArray array = new JSONArray(sp.getString(KEY_SLOTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                slots.add(array.getString(i));
            }
        } catch (JSONException e) {
            AppLog.e(TAG, "bad slot list: " + e.getMessage());
        }
        return slots;
    }
}
