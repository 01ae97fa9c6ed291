/*
 * Drives the main activity under Robolectric: startup, permission results, the link status and its
 * popups, URL shortcuts, the camera slot list, the bottom bar and the exit dialog. start builds
 * the activity and drops the permission intent. idle advances the main looper 400 ms, so delayed
 * work such as window dimming runs. wifi fakes an active, connected Wi-Fi network with the given
 * SSID. Popups and dialogs are read back as the latest one shown, started intents are popped one
 * at a time, and link reads the status text.
 */
package com.sydanix.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.icatch.mobilecam.R;
import com.icatch.mobilecam.ui.activity.LocalMultiPbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int OK = PackageManager.PERMISSION_GRANTED;
    private static final int NO = PackageManager.PERMISSION_DENIED;
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // drops the permission request's intent
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private void idle() {
        // 400 ms covers the delayed and animated work the tests wait on, such as the popup's
        // dimming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    // connects Wi-Fi to the camera's network
    private void wifi(String ssid) {
        // Both services are faked: the connectivity shadow reports Wi-Fi connected, and the Wi-Fi
        // shadow supplies the SSID that the status shows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
    }

    // ClickUtils ignores a second click on the bar within 500 ms
    private void nav(MainActivity activity, int id) throws InterruptedException {
        // Sleeping 510 ms clears that window with 10 ms to spare before the click.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        idle();
    }

    private PopupWindow popup() {
        // Returns the latest popup window shown in the app, so after a dismiss it still returns
        // the old one until a new one shows.
        return shadowOf(app).getLatestPopupWindow();
    }

    private String link(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_link)).getText().toString();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startShowsTitleVersionAndAsksPermissions() {
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.sydanix_title), activity.getSupportActionBar().getTitle());
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        assertTrue(link(activity).startsWith(activity.getString(R.string.link_not_connected)));
        // The permissions asked for at start come under request code 102.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/SYDANIX");
        // The media folder under external storage is made only once the permissions are granted.
        assertFalse(dir.exists());
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so this result grants
        // everything.
        int[] granted = new int[asked.length];
        activity.onRequestPermissionsResult(102, asked, granted);
        assertTrue(dir.isDirectory());
        assertNull(ShadowDialog.getLatestDialog());

        // Denying only the last permission is enough to show the denial dialog, and its positive
        // button finishes the activity.
        granted[asked.length - 1] = NO;
        activity.onRequestPermissionsResult(102, asked, granted);
        assertEquals(activity.getString(R.string.permission_is_denied_info), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionRules() {
        String[] asked = {"android.permission.ACCESS_FINE_LOCATION"};
        // Location permissions granted before start mean no request is made at start.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        MainActivity activity = start();
        // granted before: no request, the folder is made at once
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/SYDANIX").isDirectory());
        // Request code 103 covers one permission: granting shows nothing, and denying shows the
        // camera-permission message.
        activity.onRequestPermissionsResult(103, asked, new int[]{OK});
        assertNull(ShadowDialog.getLatestDialog());
        activity.onRequestPermissionsResult(103, asked, new int[]{NO});
        assertEquals(activity.getString(R.string.camera_permission_is_denied_info), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // empty arrays count as all granted
        activity.onRequestPermissionsResult(102, new String[0], new int[0]);
        // The latest dialog is still the one dismissed above, so a dialog that is not showing
        // means no new one was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linkWithoutWifiOpensConnectPopup() {
        MainActivity activity = start();
        // Without Wi-Fi, a click on the link status opens the connect popup and dims the window.
        activity.findViewById(R.id.txt_link).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // Dimming is animated, so the looper must advance before alpha reads 0.5.
        idle();
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0.01f);
        popup.getContentView().findViewById(R.id.connect).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
        popup.dismiss();
        idle();
        // Dismissing the popup animates alpha back to 1.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.01f);
        // a fresh animator each time: the next popup dims again
        activity.findViewById(R.id.txt_link).performClick();
        idle();
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0.01f);
    }

    @Test
    public void linkOnWifiConnectsOnceUntilWifiChanges() {
        wifi("CAM_A");
        MainActivity activity = start();
        activity.findViewById(R.id.txt_link).performClick();
        // On Wi-Fi, a link click marks the camera connected and puts its SSID in the status.
        assertTrue(link(activity).contains("已连接") && link(activity).contains("CAM_A"));
        wifi("CAM_B");
        activity.findViewById(R.id.txt_link).performClick();
        // Once linked, a later click neither switches to the new SSID nor opens a popup.
        assertTrue(link(activity).contains("CAM_A"));
        assertNull(popup());
        // A network-state broadcast resets the status to not connected, so the next click can link
        // again.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle();
        assertEquals(activity.getString(R.string.link_not_connected), link(activity));
    }

    @Test
    public void membershipFindAndHelpOpenUrls() {
        MainActivity activity = start();
        activity.findViewById(R.id.txt_membership).performClick();
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.vendor.example/passport/", intent.getDataString());
        activity.findViewById(R.id.txt_find).performClick();
        assertEquals("http://www.vendor.example/pictures", next().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menuHelp);
        assertEquals("http://www.vendor.example/service", next().getDataString());
    }

    @Test
    public void slotListShowsCamerasLinkedBefore() {
        MainActivity activity = start();
        // Each SSID is linked and then released by the broadcast, so both are recorded.
        for (String ssid : new String[]{"CAM_A", "CAM_B"}) {
            wifi(ssid);
            activity.findViewById(R.id.txt_link).performClick();
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            idle();
        }
        shadowOf(activity).clickMenuItem(R.id.menuSlotList);
        Intent intent = next();
        assertEquals(CamSlotListActivity.class.getName(), intent.getComponent().getClassName());
        CamSlotListActivity list = Robolectric.buildActivity(CamSlotListActivity.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.list_cam_slot);
        assertEquals(2, listView.getAdapter().getCount());
        // The rows keep link order: row 1 is the second SSID linked.
        assertEquals("CAM_B", ((TextView) listView.getAdapter().getView(1, null, listView)).getText().toString());
    }

    @Test
    public void albumPopupRemembersChoice() throws InterruptedException {
        MainActivity activity = start();
        nav(activity, R.id.navigation_album);
        PopupWindow popup = popup();
        RadioGroup group = popup.getContentView().findViewById(R.id.radioGroup);
        // The local album is checked by default, and open starts LocalMultiPbActivity at position
        // 0.
        assertEquals(R.id.btn_local_album, group.getCheckedRadioButtonId());
        popup.getContentView().findViewById(R.id.open).performClick();
        Intent intent = next();
        assertEquals(LocalMultiPbActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("CUR_POSITION", -1));
        // Checking remote before the dismiss must carry over to the next popup.
        group.findViewById(R.id.btn_remote_album).performClick();
        popup.dismiss();

        nav(activity, R.id.navigation_album);
        popup = popup();
        group = popup.getContentView().findViewById(R.id.radioGroup);
        assertEquals(R.id.btn_remote_album, group.getCheckedRadioButtonId());
        popup.getContentView().findViewById(R.id.open).performClick();
        // The remote album without Wi-Fi closes this popup and opens the connect popup instead.
        assertFalse(popup.isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.connect));
        popup().dismiss();

        wifi("CAM_R");
        nav(activity, R.id.navigation_album);
        // With Wi-Fi, opening the remote album first links the camera.
        popup().getContentView().findViewById(R.id.open).performClick();
        assertTrue(link(activity).contains("已连接"));
        // back to the default for the next start
        popup().getContentView().findViewById(R.id.btn_local_album).performClick();
    }

    @Test
    public void shotAndSettings() throws InterruptedException {
        MainActivity activity = start();
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        // With Wi-Fi disabled, the shot tab opens the connect popup. With Wi-Fi on and connected,
        // it links the camera.
        nav(activity, R.id.navigation_shot);
        assertNotNull(popup().getContentView().findViewById(R.id.connect));
        popup().dismiss();
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        wifi("CAM_S");
        nav(activity, R.id.navigation_shot);
        assertTrue(link(activity).contains("CAM_S"));
        nav(activity, R.id.navigation_settings);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void fastSecondClickOnBarIsIgnored() throws InterruptedException {
        MainActivity activity = start();
        nav(activity, R.id.navigation_settings);
        // An immediate second click after nav falls inside the 500 ms window, so only one activity
        // is started.
        activity.findViewById(R.id.navigation_settings).performClick();
        assertNotNull(next());
        assertNull(next());
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = start();
        // Back shows a confirm dialog: the negative button dismisses it and keeps the activity,
        // and the positive button finishes it.
        activity.onBackPressed();
        assertEquals("确定要退出吗?", dialogMessage());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshLinkStatusIgnoresEmptyMessage() {
        MainActivity activity = start();
        activity.refreshLinkStatus("x");
        // Empty and null messages leave the earlier text in place.
        activity.refreshLinkStatus("");
        activity.refreshLinkStatus(null);
        assertEquals("x", link(activity));
    }
}
