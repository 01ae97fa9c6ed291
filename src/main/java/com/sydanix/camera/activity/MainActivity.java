/*
 * Drives a screen with a toolbar, bottom navigation and four text labels, and hands camera
 * launching and Wi-Fi tracking to a LaunchPresenter, which reports back through the LaunchView
 * methods. Taps on the link label, the navigation items and the album popup first write an action
 * id into the presenter's navigationAction field, and bottomWindow reads that field to choose
 * which popup layout to inflate. When Wi-Fi is not available, a bottom popup offers the Wi-Fi
 * settings while the window behind it dims, then brightens again on dismissal. Config setup runs
 * once permissions are granted, either directly in onCreate or in the permission result callback,
 * and back press asks for confirmation before finishing.
 */
package com.sydanix.camera.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.icatch.mobilecam.Log.AppLog;
import com.icatch.mobilecam.R;
import com.icatch.mobilecam.data.AppInfo.ConfigureInfo;
import com.icatch.mobilecam.data.SystemInfo.MWifiManager;
import com.icatch.mobilecam.ui.activity.LocalMultiPbActivity;
import com.icatch.mobilecam.ui.appdialog.AppDialog;
import com.icatch.mobilecam.utils.ClickUtils;
import com.icatch.mobilecam.utils.PermissionTools;
import com.sydanix.camera.Presenter.LaunchPresenter;
import com.sydanix.camera.ui.Interface.LaunchView;
import com.sydanix.camera.ui.adapter.CameraSlotAdapter;
import com.sydanix.camera.utils.AnimUtil;

import java.util.Objects;

public class MainActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, LaunchView {

    private static final String TAG = "MainActivity";
    private Unbinder unbinder;
    private Context mContext;
    /**
     * Does the camera launch and Wi-Fi receiver work; its public navigationAction field is written
     * here before each launch or popup, and bottomWindow reads it back.
     */
    private LaunchPresenter launchPresenter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.navigation)
    BottomNavigationView mNavigation;
    @BindView(R.id.txt_link)
    TextView mTxtLink;
    @BindView(R.id.txt_membership)
    TextView mTxtMembership;
    @BindView(R.id.txt_find)
    TextView mTxtFind;
    @BindView(R.id.txt_version)
    TextView mTxtVersion;

    /**
     * Kept so onResume can dismiss a popup left open and bottomWindow can skip showing a second
     * one.
     */
    private PopupWindow popupWindow;
    //This flag is used to control background transparency
    private float bgAlpha = 1f;
    /**
     * False means the next toggleBright run dims the window; each finished animation flips it, so
     * showing and dismissing alternate between dimming and restoring.
     */
    private boolean bright = false;
    //Custom animation tool
    private AnimUtil animUtil;
    /**
     * Static, so the last album choice outlives the popup and a recreated activity in the same
     * process; it starts on the local album.
     */
    private static int selectedAlbum = R.id.btn_local_album;


    public MainActivity() {
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private void initToolBar() {
        // Must run after ButterKnife.bind; a null toolbar fails here with this message instead of
        // later inside setSupportActionBar.
        Objects.requireNonNull(toolbar, "toolbar can not be null");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null because a toolbar was just set; showHomeAsUp returns
        // false here, so no up arrow unless a subclass overrides it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp());
        getSupportActionBar().setElevation(0);
        // View.setElevation exists only from API 21, so older devices keep only the action bar
        // setting.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(0);
        }
    }

    protected void initView() {
        // One AnimUtil is reused for every dim and brighten run of toggleBright.
        animUtil = new AnimUtil();
        mNavigation.setOnNavigationItemSelectedListener(this);
        mTxtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping does nothing while the label holds this connected text, which
                // refreshLinkStatus can set from the presenter.
                if(mTxtLink.getText().toString().contains("已连接")){
                    return;
                }
                // Set before the Wi-Fi check so that, if the popup opens, bottomWindow sees an
                // action other than navigation_album and picks the connect layout.
                launchPresenter.navigationAction = R.id.txt_link;
                if(!MWifiManager.isWifiConnected(mContext)){
                    startPopupWindow();
                    return;
                }
                launchPresenter.launchCameraForMain();
            }
        });
        mTxtMembership.setClickable(true);
        mTxtMembership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("http://www.vendor.example/passport/");
            }
        });
        mTxtFind.setClickable(true);
        mTxtFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("http://www.vendor.example/pictures");
            }
        });
        mTxtVersion.setText("v"+AppUtils.getAppVersionName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the views up in the window's
        // decor view.
        setContentView(getLayoutId());
        mContext = this;
        unbinder = ButterKnife.bind(this);
        initToolBar();
        initView();
        // Created after initView; the listeners installed there read launchPresenter only when
        // tapped, by which time it is set.
        launchPresenter = new LaunchPresenter(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Config init waits until every permission is granted. Otherwise the ALL_REQUEST_CODE
            // branch of onRequestPermissionsResult does it.
            if (!PermissionTools.checkAllSelfPermission(this)) {
                PermissionTools.requestAllPermissions(this);
            }else{
                ConfigureInfo.getInstance().initCfgInfo(getApplicationContext());
            }
        }else{
            // Below API 23 permissions are granted at install, so config init runs at once.
            ConfigureInfo.getInstance().initCfgInfo(getApplicationContext());
        }
        AppLog.i(TAG, "end onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.i(TAG, "onResume()");
        toolbar.setTitle(R.string.sydanix_title);
        toolbar.setVisibility(View.VISIBLE);
        // Closes a popup still open on return, for example after its connect button opened Wi-Fi
        // settings; dismissing fires the listener that restores brightness.
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        // Registration here pairs with unregisterWifiReceiver in onStop; setView and
        // initCamSlotList are repeated on every resume.
        launchPresenter.registerWifiReceiver();
        launchPresenter.setView(this);
        launchPresenter.initCamSlotList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        launchPresenter.unregisterWifiReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields, which is why refreshLinkStatus checks mTxtLink for null.
        unbinder.unbind();
    }

    protected int getLayoutId() {
        return R.layout.activity_main_sydanix;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to super, whose result is returned whether or not the item
        // was handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAfterTransition runs the exit transition and exists only from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;

            case R.id.menuHelp:
                openUrl("http://www.vendor.example/service");
                break;
            case R.id.menuSlotList:
                CamSlotListActivity.start(this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean showHomeAsUp() {
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Taps that come too soon after the last one are ignored, yet true is still returned, so
        // the item is still shown as selected.
        if(ClickUtils.isFastDoubleClick(mNavigation)){
            AppLog.e(TAG,"double click navigation");
            return true;
        }
        int action = item.getItemId();
        // Stored before the switch so bottomWindow and the presenter can tell which item started
        // the flow.
        launchPresenter.navigationAction = action;
        switch (action) {
            // Album always opens the album popup first with no Wi-Fi check; its remote choice does
            // its own check.
            case R.id.navigation_album:
                startPopupWindow();
                break;
            case R.id.navigation_shot:
                // This branch checks only that Wi-Fi is enabled, while the link label and the
                // remote album check for a connection.
                if(!NetworkUtils.getWifiEnabled()){
                    startPopupWindow();
                    break;
                }
                launchPresenter.launchCameraForMain();
                break;
            case R.id.navigation_settings:
                SettingsActivity.start(this);
                break;
        }
        return true;
    }

    @Override
    public void startPopupWindow() {
        bottomWindow(mNavigation);
        toggleBright();
    }

    private void toggleBright() {
        animUtil.setValueAnimator(0.5f,1f,350l);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // When dimming (bright false) the alpha is 1.5 minus progress, so progress 0.5
                // gives 1.0 and 1.0 gives 0.5; when brightening the alpha equals progress.
                bgAlpha = bright ? progress : (1.5f - progress);
                backgroundAlpha(bgAlpha);//modify the background transparency according to the animation progress
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                //Animation end callback update identifies changes
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    /**
     * Sets the transparency of the window behind the pop-up window
     */
    private void backgroundAlpha(float alpha) {

        // The attributes are read, changed and written back, since the new alpha takes effect only
        // through setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    /**
     * popupwindow show in the bottom
     */
    private void bottomWindow(View view) {
        // A popup already showing is left as it is, so a repeated tap does not stack a second one.
        if (popupWindow != null && popupWindow.isShowing()) return;

        int layoutId;
        // Only navigation_album gets the album layout; any other stored action, such as txt_link,
        // navigation_shot or btn_remote_album, gets the connect layout.
        if(R.id.navigation_album == launchPresenter.navigationAction){
            layoutId = R.layout.album_popup_layout;
        }else{
            layoutId = R.layout.connect_popup_layout;
        }

        // Both layouts need a LinearLayout root, or this cast throws ClassCastException.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                layoutId, null);

        //popupwindow
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //color of the window
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //animation used when the pop-up window shows and disappears
        popupWindow.setAnimationStyle(R.style.popup_window);

        // The y offset is the navigation view's screen top, negated; a view whose top is at 1800
        // gives -1800.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        //set the pop-up window in the display
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        //listener also use to control the transparency of the child window
        //Listen to pop-up window off event
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs the opposite half of the toggle, so the window brightens back after the
                // dimming that startPopupWindow began.
                toggleBright();
            }
        });

        // The saved choice is checked before the listener is attached, so restoring it is not
        // taken as a change.
        if(R.id.navigation_album == launchPresenter.navigationAction){
            ((RadioGroup)layout.findViewById(R.id.radioGroup)).check(selectedAlbum);
            ((RadioGroup)layout.findViewById(R.id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Any other id leaves selectedAlbum as it was.
                    switch (checkedId){
                        case R.id.btn_local_album:
                            selectedAlbum = R.id.btn_local_album;
                            break;
                        case R.id.btn_remote_album:
                            selectedAlbum = R.id.btn_remote_album;
                            break;
                    }
                }
            });
            layout.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (selectedAlbum){
                        case R.id.btn_local_album:
                            // Opens LocalMultiPbActivity at position 0; the popup stays open and
                            // onResume dismisses it when this activity comes back.
                            Intent albumIntent = new Intent();
                            AppLog.i(TAG,"click the local photo");
                            albumIntent.putExtra("CUR_POSITION",0);
                            albumIntent.setClass(mContext,LocalMultiPbActivity.class);
                            startActivity(albumIntent);
                            break;
                        case R.id.btn_remote_album:
                            // Dismissed first because bottomWindow skips showing while a popup is
                            // open, and the connect popup may be needed next.
                            popupWindow.dismiss();
                            // With btn_remote_album stored, the next bottomWindow call inflates
                            // the connect layout instead of the album one.
                            launchPresenter.navigationAction = selectedAlbum;
                            if(!MWifiManager.isWifiConnected(mContext)){
                                startPopupWindow();
                                return;
                            }
                            launchPresenter.launchCameraForMain();
                            break;
                    }
                }
            });
        }else{
            layout.findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every device on API 11 or later takes the Wi-Fi settings branch.
                    if (Build.VERSION.SDK_INT > 10) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        }
    }

    @Override
    public void refreshLinkStatus(String msg) {
        // Null or empty messages are ignored and the label keeps its text.
        if(!TextUtils.isEmpty(msg)){
            if(mTxtLink != null){
                mTxtLink.setText(msg);
            }
        }
    }

    /**
     * These LaunchView callbacks are left empty because this screen has nothing for them to
     * update.
     */
    @Override
    public void fragmentPopStackOfAll() {}

    @Override
    public void setBackBtnVisibility(boolean flag) {}

    @Override
    public void setLaunchSettingFrameVisibility(int visibility) {}

    @Override
    public void setLaunchLayoutVisibility(int visibility) {}

    @Override
    public void setListViewAdapter(CameraSlotAdapter camSlotListAdapter) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        // ALL_REQUEST_CODE covers the full permission set; any denial offers to quit. 103 only
        // warns about the camera. Empty arrays count as all granted, and grantResults is indexed by
        // permission position.
        if(requestCode == PermissionTools.ALL_REQUEST_CODE){
            AppLog.i(TAG,"ALL_REQUEST_CODE permissions.length = "+permissions.length);
            AppLog.i(TAG,"grantResults.length = "+grantResults.length);
            boolean isAllGrant = true;
            for (int i = 0; i < permissions.length; i++) {
                AppLog.i(TAG,"permissions:"+permissions[i]+" grantResults:"+grantResults[i]);
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    isAllGrant = false;
                    break;
                }
            }
            if(isAllGrant){
                ConfigureInfo.getInstance().initCfgInfo(getApplicationContext());
            }else{
                AppDialog.showDialogQuit(this, R.string.permission_is_denied_info);
            }
        }else if(requestCode == 103){
            boolean isAllGrant = true;
            for (int i = 0; i < permissions.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    isAllGrant = false;
                    break;
                }
            }
            if(!isAllGrant){
                AppDialog.showDialogWarn(this, R.string.camera_permission_is_denied_info);
            }
        }
    }

    /**
     * Hands the address to whichever app handles ACTION_VIEW for it.
     */
    private void openUrl(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // Back never closes the screen directly: cancel just closes the dialog, and only the
        // positive button calls finish.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);
        builder.setTitle("温馨提示");
        builder.setMessage("确定要退出吗?");

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            finish();
        });

        builder.show();

    }
}
