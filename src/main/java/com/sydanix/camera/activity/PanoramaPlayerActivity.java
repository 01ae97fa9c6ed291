/*
 * Plays a local panoramic picture, a local video or an XML scene in a full-screen panorama player,
 * chosen by the intent's playTag and path extras. onCreate binds the views, routes the player's
 * status and plugin callbacks to this activity, starts playback and builds two list dialogs, one
 * for the view mode and one for feature switches. After each selection a message to handler
 * rebuilds that dialog, so its ●/○ markers match the new state. Screen recording is toggled
 * through a started service, reusing a capture grant kept on the application object or asking for
 * a new one. Taps on the panorama show or hide the overlay controls, and a delete action removes
 * the current local photo on a worker thread.
 */
package com.sydanix.camera.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanlevan.PanoramaPlayerDemo.utils.DTListDialog;
import com.lanlevan.PanoramaPlayerDemo.utils.SwipeEvent;
import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.getmaskandweight.FileReadandWrite;
import com.lanlevan.getmaskandweight.GetWeightAndMaskHelper;
import com.icatch.mobilecam.Application.PanoramaApp;
import com.icatch.mobilecam.Log.AppLog;
import com.icatch.mobilecam.R;
import com.icatch.mobilecam.data.GlobalApp.GlobalInfo;
import com.icatch.mobilecam.data.entity.LocalPbItemInfo;
import com.icatch.mobilecam.ui.ExtendComponent.MyProgressDialog;
import com.icatch.mobilecam.ui.ExtendComponent.MyToast;
import com.icatch.mobilecam.utils.ClickUtils;
import com.icatch.mobilecam.utils.MediaRefresh;
import com.sydanix.camera.service.RecordService;
import com.player.panoplayer.GLGesture;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPluginListener;
import com.player.panoplayer.enitity.EaseTypes;
import com.player.panoplayer.enitity.PanoDeviceId;
import com.player.panoplayer.enitity.PanoPlayerError;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoPluginError;
import com.player.panoplayer.enitity.PanoPluginStatus;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.Plugin;
import com.player.panoplayer.plugin.VideoPlugin;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PanoramaPlayerActivity extends AppCompatActivity implements View.OnClickListener, IPanoPlayerListener, IPanoPluginListener, GLGesture.ClickPanoViewListener {

    private static final String TAG = PanoramaPlayerActivity.class.getSimpleName();
    // 播放器url配置文件
    private static final String PLAYER_CONFIG =
            "<DetuVr>\n" +
                    "   <settings init='pano1' initmode='default' enablevr='true' title=''/>\n" +
                    "   <scenes>\n" +
                    "       <scene name='pano1' title='' thumburl=''>\n" +
                    "           <preview url='' />\n" +
                    "           <image type='%s' url='%s' device='%d' isreplay_f4 = 'true'/>\n" +
                    "           <view viewmode='default'  isptselect ='true' />\n" +
                    "       </scene>\n" +
                    "   </scenes>\n" +
                    "</DetuVr>";



    // 播放器
    PanoPlayerImpl panoramaPlayer;
    // 播放器视图
    @BindView(R.id.pp_surfaceView)
    PanoPlayerSurfaceView ppSurfaceView;

    /**
     * Set to this in initLayout. Dialogs, toasts and the swipe tasks use it, including the swipes
     * that run on worker threads.
     */
    private Context context;
    private Unbinder unbinder;
    /**
     * True while the overlay controls are hidden. hideControlView sets it, and on each tap-up
     * onClickPanoView reads it to choose show or hide and then flips it. It is a boxed Boolean
     * that starts non-null, so each use auto-unboxes it.
     */
    private Boolean isControlNeedInvisible = false;
    // 选择播放模式
    @BindView(R.id.btn_viewMode)
    Button btnViewMode;
    @BindView(R.id.btn_chooseSwitch)
    Button btnChooseSwitch;
    // 选择模式转换的列表项
    DTListDialog menuDialogMode, menuDialogFunc;
    /**
     * Snapshot taken by the replay tap. The view mode and gesture data are saved before the video
     * reloads, and the LOADED status handler restores them while isReplay is true, so a replay
     * keeps the user's view instead of the default.
     */
    float[] curGestureData = new float[0];
    boolean isReplay = false;
    PanoViewMode curViewMode = PanoViewMode.DEF;
    @BindView(R.id.btn_replay)
    Button btnReplay;

    @BindView(R.id.btn_turn_up)
    Button turnUp;
    @BindView(R.id.btn_turn_down)
    Button turnDown;
    /**
     * Static, so the recording state outlives this instance and is seen by any later instance of
     * the activity. Each toggle sends the new value to RecordService as the isRecording extra.
     */
    private static boolean isRecording;  //标记屏幕录制服务是否开启、关闭
    /**
     * Request code that onActivityResult matches to recognise the screen-capture prompt's answer.
     */
    private final int REQUEST_MEDIA_PROJECTION = 1;
    @BindView(R.id.txt_record) TextView txtRecord;//录制按钮

    /**
     * Screen-capture grant, copied from the application object in onCreate. record treats a
     * non-null intent with a nonzero code as already granted. RESULT_OK is -1, so it passes the
     * nonzero test.
     */
    private Intent mResultIntent = null;
    private int mResultCode = 0;
    private MediaProjectionManager mMpMgr;  //录屏权限

    @BindView(R.id.local_pb_bottom_layout)
    LinearLayout localPbBottomLayout;

    @BindView(R.id.local_photo_pb_delete) ImageButton delete;
    @BindView(R.id.local_pb_back) ImageButton back;
    /**
     * Single-thread executor made for each delete; it runs DeleteThread off the main thread.
     */
    private ExecutorService executorService;
    /**
     * Set by DeleteThread from the intent's curFilePosition extra and then used on the main thread
     * to remove the same entry from fileList.
     */
    private int curPhotoIdx;
    private List<LocalPbItemInfo> fileList;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * activity, which is the main thread. Message 10 rebuilds the feature dialog and message 20
     * rebuilds the mode dialog. The list callbacks send these after changing state, so the dialog
     * that opens next shows current markers. DeleteThread also posts its closing steps here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                initBtnFuncSwitch();
            } else if (msg.what == 20) {
                initBtnModeChoose();
            }
        }
    };
    private PanoPlayerUrl panoPlayerUrl;
    /**
     * Local mirrors of player switches that the feature dialog shows and toggles. isReverse starts
     * true, and onResume resets isScenesBackMusic to true.
     */
    boolean isAutoPlay = false;
    boolean isReverse = true;
    boolean isPointSelecting = false;
    boolean isScenesBackMusic = true;
    /**
     * Filled by onPanoPlayerConfigLoaded for device ids above 4000. The LOADING status handler
     * then passes Calibration and weightPath to the player. weightPath always has four entries,
     * one per weight image.
     */
    String M1Path = "";
    String F4PlusPath = "";
    String Calibration = "";
    String[] weightPath = new String[4];
    private static final boolean IS_TEST_LITE_DECOR = false;
    /**
     * Posts the network-error replay to the main thread from the plugin callback.
     */
    private Handler uiHandler = new Handler();

    static {
        // Runs once when the class is initialised, before onCreate. If the native library cannot
        // be found, an UnsatisfiedLinkError is thrown and the activity cannot start.
        System.loadLibrary("MaskAndWeight");
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Kept for record, which asks it for a capture intent when no grant is stored.
        mMpMgr = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Reads a grant left by an earlier session, so the system prompt appears only when none is
        // stored.
        mResultIntent = PanoramaApp.getInstance().getResultIntent();
        mResultCode = PanoramaApp.getInstance().getResultCode();
        // The order matters. initLayout binds the views that initPlayer uses, and initPlayer sets
        // panoramaPlayer, which both dialog builders read. Calling them in another order would
        // reach null fields.
        initLayout(); //加载layout布局
        initPlayer(); // 播放器初始化
        initBtnFuncSwitch(); // 功能开关初始化
        initBtnModeChoose(); // 模式选择列表初始化
        hideControlDelay();
    }

    //开始录制按钮
    private void record(){
        // Both values must be set before the stored grant is reused. Otherwise the system capture
        // prompt opens, and onActivityResult completes the toggle if the user agrees.
        if (mResultIntent != null && mResultCode != 0) {
            // 状态切换
            isRecording = !isRecording;
            //启动屏幕录制服务，传递结果录制状态
            Intent intent = new Intent(this, RecordService.class);
            intent.putExtra("isRecording", isRecording);
            startService(intent);
        }else{
            //请求用户开启录屏权限
            try {
                // Any exception while creating or launching the capture intent is caught and shown
                // as a toast, and the recording state is left unchanged.
                Intent captureIntent = mMpMgr.createScreenCaptureIntent();
                startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, "当前系统不支持录屏功能", Toast.LENGTH_SHORT).show();
            }

        }
    }

    //用户选择授权结束
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.d(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode="
                + resultCode);
        // Only the projection request is handled. A refused prompt leaves the grant unset and
        // isRecording unchanged, so the next press prompts again.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            //同意录屏权限申请
            if (resultCode == RESULT_OK) {
                mResultCode = resultCode;
                mResultIntent = data;
                // 保存 Result Code & Intent。
                PanoramaApp.getInstance().setResultCode(resultCode);
                PanoramaApp.getInstance().setResultIntent(data);
                PanoramaApp.getInstance().setMpMgr(mMpMgr);
                // 按钮状态切换
                isRecording = !isRecording;
                // 启动屏幕录制服务
                Intent intent = new Intent(this, RecordService.class);
                intent.putExtra("isRecording", isRecording);
                startService(intent);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //onStop结束录屏服务
        if(isRecording) {
            isRecording = !isRecording;
            Intent intent = new Intent(this, RecordService.class);
            intent.putExtra("isRecording", isRecording);
            startService(intent);
        }
    }

    /**
     * A one-shot timer hides the controls 3000 ms after creation, on the main thread.
     */
    private void hideControlDelay() {
        // The TimerTask runs on the timer's own thread, so the view change has to go through
        // runOnUiThread. The Timer is not cancelled if the activity finishes first.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> hideControlView());
            }
        }, 3000);
    }

    /**
     * Changes only the overlay, not the player, and null-checks each view. Setting the flag makes
     * the next tap on the panorama show the controls again.
     */
    private void hideControlView() {
        if(back != null) {
            back.setVisibility(View.INVISIBLE);
        }
        if (localPbBottomLayout != null) {
            localPbBottomLayout.setVisibility(View.INVISIBLE);
        }
        if(txtRecord != null) {
            txtRecord.setVisibility(View.INVISIBLE);
        }
        isControlNeedInvisible = true;
    }

    private void initLayout() {
        // setContentView must come before ButterKnife.bind, which looks up the annotated fields in
        // the inflated layout. It must also come before any player or button use.
        setContentView(R.layout.pano_player_layout);
        hideActionBar();
        context = this;
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the immersive full-screen flags each time the window regains focus, because
        // the system clears the hide-navigation flags after user interaction. The sticky immersive
        // flag lets the bars reappear briefly after an edge swipe and then hide again.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                            | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 布局稳定
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 全屏
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //全屏
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //沉浸式
        }

    }

    private void hideActionBar() {
        // From API 21 the layout is drawn under transparent system bars. getSupportActionBar
        // returns null when the theme has no action bar, so the hide call depends on the theme
        // supplying one.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        getSupportActionBar().hide();
    }

    // 初始化播放器
    private void initPlayer() {
        // The surface view reports taps to onClickPanoView. The gyroscope starts off, and the
        // feature dialog can turn it on.
        ppSurfaceView.setOnClickPanoViewListener(this);
        ppSurfaceView.setGyroEnable(false);
        // 获取播放器引用
        panoramaPlayer = ppSurfaceView.getRender();
        panoramaPlayer.setPanoPlayerListener(this);
        panoramaPlayer.setPanoPluginListener(this);
        // 播放内容
        parsePlayRequest();
        // 存储访问权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        // Turn up, turn down, replay and record go through onClick. Delete and back use their own
        // lambdas.
        turnUp.setOnClickListener(this);
        turnDown.setOnClickListener(this);
        btnReplay.setOnClickListener(this);
        delete.setOnClickListener(view -> showDeleteEnsureDialog());
        back.setOnClickListener(view -> finish());
        // For playTag 2, which is video, replay is shown and delete is hidden. DeleteThread
        // removes entries from the local photo list.
        if(2 == getIntent().getIntExtra("playTag", 1)) {
            btnReplay.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        }
        txtRecord.setOnClickListener(this);
    }

    private void showDeleteEnsureDialog() {
        if(ClickUtils.isFastDoubleClick(delete))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialog);
        // Not cancelable, so only a button closes it. The negative button carries the delete
        // action and the positive button cancels.
        builder.setCancelable(false);
        builder.setTitle(R.string.image_delete_des);
        builder.setNegativeButton(R.string.gallery_delete, (DialogInterface dialog,
                                                            int which) -> {
            // The progress dialog stays up until DeleteThread's main-thread post closes it after
            // finish.
            MyProgressDialog.showProgressDialog(context, R.string.dialog_deleting);
            // Each delete gets a new single-thread executor. shutdown after submit lets the queued
            // task finish and then ends the thread.
            executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new DeleteThread());
            executorService.shutdown();
        });
        builder.setPositiveButton(R.string.gallery_cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // No button acts until the player and surface view exist.
        if (panoramaPlayer == null || ppSurfaceView == null) {
            return;
        }
        if (R.id.btn_viewMode == v.getId()) {
            if (menuDialogMode != null) {
                menuDialogMode.show();
            }
        } else if (R.id.btn_chooseSwitch == v.getId()) {
            if (menuDialogFunc != null) {
                menuDialogFunc.show();
            }
        } else if (R.id.btn_turn_up == v.getId()) {
            if(ClickUtils.isFastDoubleClick(turnUp))
                return;
            MyToast.show(context, R.string.turn_up);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            // The turn up and turn down swipes differ only in the swapped 400 and 800 arguments.
            // Each tap runs on a fresh single-thread executor, off the main thread. Shutting it
            // down lets its thread end after the swipe.
            executorService.submit(() -> SwipeEvent.makeSwipe(context, 100, 400, 100, 800, 6));
            executorService.shutdown();

        } else if (R.id.btn_turn_down == v.getId()) {
            if(ClickUtils.isFastDoubleClick(turnDown))
                return;
            MyToast.show(context, R.string.turn_down);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(() -> SwipeEvent.makeSwipe(context, 100, 800, 100, 400, 6));
            executorService.shutdown();

        } else if (R.id.btn_replay == v.getId()) {
            if(ClickUtils.isFastDoubleClick(btnReplay))
                return;
            // Replay applies only to video. The current view mode and gesture data are saved,
            // isReplay tells the LOADED handler to restore them, refresh is called on the plugin,
            // and the same path from the intent is loaded again. For a picture the tap does
            // nothing.
            Plugin plugin = panoramaPlayer.getPlugin();
            if (plugin instanceof VideoPlugin) {
                curViewMode = panoramaPlayer.getCurrentPanoViewMode();
                curGestureData = panoramaPlayer.getCurrentGesturedata();
                isReplay = true;
                ((VideoPlugin) plugin).refresh();
                playLocalVideo(getIntent().getStringExtra("path"));
            }
        }else if(R.id.txt_record == v.getId()) {
            if(ClickUtils.isFastDoubleClick(txtRecord))
                return;
            // The overlay is hidden first, then record toggles recording or opens the capture
            // prompt.
            hideControlView();
            record();
        }
    }

    // 初始化模式选择列表
    private void initBtnModeChoose() {
        // Called again on every selection through message 20. The ●/○ markers are computed once,
        // from the player's current mode, when the items are built.
        btnViewMode.setOnClickListener(this);

        PanoViewMode currentPanoViewMode = panoramaPlayer.getCurrentPanoViewMode();
        menuDialogMode = new DTListDialog(this);
        menuDialogMode.setTitle("模式切换");

        // The item positions 0 to 8 must match the cases in the switch below. For example,
        // position 2 is 2:1 and maps to FLAT.
        String[] itemsMap = new String[9];
        // 全景
        itemsMap[0] = "全景　　　　 　 ";
        itemsMap[0] += (currentPanoViewMode == PanoViewMode.DEF ? "●" : "○");
        // 鱼眼
        itemsMap[1] = "鱼眼　　　　 　 ";
        itemsMap[1] += (currentPanoViewMode == PanoViewMode.FISHEYE ? "●" : "○");
        // 2:1展开
        itemsMap[2] = "２：１展开　 　 ";
        itemsMap[2] += (currentPanoViewMode == PanoViewMode.FLAT ? "●" : "○");
        // 原始平面
        itemsMap[3] = "原始平面　　 　 ";
        itemsMap[3] += (currentPanoViewMode == PanoViewMode.ORIGINAL ? "●" : "○");
        // VR水平
        itemsMap[4] = "ＶＲ水平　　 　 ";
        itemsMap[4] += (currentPanoViewMode == PanoViewMode.VR_HORIZONTAL ? "●" : "○");
        // VR垂直
        itemsMap[5] = "ＶＲ垂直　　　  ";
        itemsMap[5] += (currentPanoViewMode == PanoViewMode.VR_VERTICAL ? "●" : "○");
        // 小行星
        itemsMap[6] = "小行星　　　 　 ";
        itemsMap[6] += ((currentPanoViewMode == PanoViewMode.LITTLEPLANET) ? "●" : "○");
        // 曲面
        itemsMap[7] = "曲面　　　　 　 ";
        itemsMap[7] += (currentPanoViewMode == PanoViewMode.SPHERE ? "●" : "○");
        // ３Ｄ
        itemsMap[8] = "３Ｄ　　　　 　 ";
        itemsMap[8] += (currentPanoViewMode == PanoViewMode.SPACE3D ? "●" : "○");

        // For a position outside 0 to 8, nextPanoViewMode stays DEF and the button text is
        // unchanged.
        menuDialogMode.setItems(itemsMap, (dialog, view, position) -> {
            PanoViewMode nextPanoViewMode = PanoViewMode.DEF;
            switch (position) {
                case 0:
                    nextPanoViewMode = PanoViewMode.DEF;
                    btnViewMode.setText("全景");
                    break;
                case 1:
                    nextPanoViewMode = PanoViewMode.FISHEYE;
                    btnViewMode.setText("鱼眼");
                    break;
                case 2:
                    nextPanoViewMode = PanoViewMode.FLAT;
                    btnViewMode.setText("2:1展开");
                    break;
                case 3:
                    nextPanoViewMode = PanoViewMode.ORIGINAL;
                    btnViewMode.setText("原始平面");
                    break;
                case 4:
                    nextPanoViewMode = PanoViewMode.VR_HORIZONTAL;
                    btnViewMode.setText("VR水平");
                    break;
                case 5:
                    nextPanoViewMode = PanoViewMode.VR_VERTICAL;
                    btnViewMode.setText("VR垂直");
                    break;
                case 6:
                    nextPanoViewMode = PanoViewMode.LITTLEPLANET;
                    btnViewMode.setText("小行星");
                    break;
                case 7:
                    nextPanoViewMode = PanoViewMode.SPHERE;
                    btnViewMode.setText("曲面");
                    break;
                case 8:
                    nextPanoViewMode = PanoViewMode.SPACE3D;
                    btnViewMode.setText("3D");
                    break;
            }
            // The mode change is animated with a duration argument of 1 and linear easing.
            panoramaPlayer.setAnimationViewMode(nextPanoViewMode, 1f, EaseTypes.LinearEaseOuts);
            menuDialogMode.dismiss();
            // Posting 20 rebuilds the dialog after this callback returns, replacing menuDialogMode
            // with one whose markers come from the player's mode at that time.
            handler.sendEmptyMessage(20);
        });
    }

    // 初始化功能列表
    private void initBtnFuncSwitch() {
        // Each item is a label plus a marker taken from live state. A click flips that state and
        // rewrites only the tapped row, then message 10 rebuilds the whole dialog for its next
        // showing.
        btnChooseSwitch.setOnClickListener(this);

        menuDialogFunc = new DTListDialog(this);

        menuDialogFunc.setTitle("功能开关")
                .setItems(new String[]{

                        "陀螺仪　　　　 　" + (ppSurfaceView.getGyroEnable() ? "● 打开" : "○ 关闭"),
                        "手势缩放　　　 　" + (ppSurfaceView.getZoomEnable() ? "● 打开" : "○ 关闭"),
                        "手势移动　　　 　" + (ppSurfaceView.getGestureEnable() ? "● 打开" : "○ 关闭"),
                        "陀螺仪手势共存　 " + (ppSurfaceView.getGyroModeShouldMove() ? "● 打开" : "○ 关闭"),
                        "自动播放　　　　 " + (isAutoPlay ? "● 打开" : "○ 关闭"),
                        "翻转　　　　　　 " + (isReverse ? "● 打开" : "○ 关闭"),
                        "背景音乐　　　　 " + (isScenesBackMusic ? "● 打开" : "○ 关闭"),
                        "点选　　　　　　 " + (!isPointSelecting ? "○ 关闭" : "● 打开")
                }, (dialog, view, position) -> {
                    // The row view is cast to TextView, so the dialog must supply TextView rows.
                    TextView itemText = (TextView) view;
                    switch (position) {
                        case 0: {
                            boolean nextState = !ppSurfaceView.getGyroEnable();
                            ppSurfaceView.setGyroEnable(nextState);
                            itemText.setText("陀螺仪　　　　 　" + (nextState ? "● 打开" : "○ 关闭"));
                            break;
                        }
                        case 1: {
                            boolean nextState = !ppSurfaceView.getZoomEnable();
                            ppSurfaceView.setZoomEnable(nextState);
                            itemText.setText("手势缩放　　　 　" + (nextState ? "● 打开" : "○ 关闭"));
                            break;
                        }
                        case 2: {
                            boolean nextState = !ppSurfaceView.getGestureEnable();
                            ppSurfaceView.setGestureEnable(nextState);
                            itemText.setText("手势移动　　　 　" + (nextState ? "● 打开" : "○ 关闭"));
                            break;
                        }
                        case 3: {
                            boolean nextState = !ppSurfaceView.getGyroModeShouldMove();
                            ppSurfaceView.setGyroModeShouldMove(nextState);
                            itemText.setText("陀螺仪手势共存　 " + (nextState ? "● 打开" : "○ 关闭"));
                            break;
                        }
                        case 4: {
                            isAutoPlay = !isAutoPlay;
                            // Each toggle passes -0.35 to setAutoRotate and sets the pause time to
                            // 1.0, whether auto play is turned on or off.
                            panoramaPlayer.setAutoRotate(isAutoPlay, -0.35f);
                            panoramaPlayer.setPauseTime(1.0f);
                            itemText.setText("自动播放　　　　 " + (!isAutoPlay ? "○ 关闭" : "● 打开"));
                            break;
                        }
                        case 5: {
                            panoramaPlayer.setReverse(isReverse);
                            isReverse = !isReverse;
                            itemText.setText("翻转　　　　　　 " + (!isReverse ? "○ 关闭" : "● 打开"));
                            break;
                        }
                        case 6: {
                            // Music is paused or started according to the field, not the player,
                            // and the field is flipped afterwards.
                            if (isScenesBackMusic) {
                                panoramaPlayer.pauseBackgroundMusic();
                            } else {
                                panoramaPlayer.startBackgroundMusic();
                            }
                            isScenesBackMusic = !isScenesBackMusic;
                            itemText.setText("背景音乐　　　　 " + (isScenesBackMusic ? "● 打开" : "○ 关闭"));
                            break;
                        }
                        case 7: {
                            // Reads the flag from the player's current scene data rather than from
                            // the field, so the toggle follows the player even after the LOADED
                            // handler switched point selecting off.
                            isPointSelecting = !panoramaPlayer.getCurrentPanoData().nodeView.isPointSelecting;
                            panoramaPlayer.setPointSelecting(isPointSelecting);
                            itemText.setText("点选　　　　　　 " + (!isPointSelecting ? "○ 关闭" : "● 打开"));
                        }

                    }
                    // The rebuild is posted for every position the switch handles.
                    handler.sendEmptyMessage(10);
                });
    }

    /**
     * 播放内容
     */
    private void parsePlayRequest() {
        // 播放类型
        int tag = this.getIntent().getIntExtra("playTag", 1);
        // 播放地址
        String path = this.getIntent().getStringExtra("path");
        // playTag defaults to 1, a picture. Tags 1 and 2 need a non-empty path. Tag 3 needs a path
        // containing "xml" and plays it as an XML URL. Any other tag plays nothing and shows no
        // message.
        AppLog.e(TAG, "parsePlayRequest, tag:" + tag + ", path:" + path);
        switch (tag) {
            case 1:
                if (path == null || path.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_LONG).show();
                } else {
                    playLocalPicture(path);
                }
                break;
            case 2:
                if (path == null || path.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择视频", Toast.LENGTH_LONG).show();
                } else {
                    playLocalVideo(path);
                }
                break;
            case 3:
                // For tag 3 the panoPlayerUrl field holds the XML URL that the network-error
                // handler replays.
                panoPlayerUrl = new PanoPlayerUrl();
                if (path == null || path.equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入xml", Toast.LENGTH_LONG).show();
                } else {
                    // This is only a substring test, so both "a.xml" and "xmlfile" pass.
                    if (!path.contains("xml"))
                        Toast.makeText(getApplicationContext(), "输入有误，请重新输入", Toast.LENGTH_LONG).show();
                    else {
                        panoPlayerUrl.setXmlUrl(path);
                        panoramaPlayer.playByXml(panoPlayerUrl);
                    }
                }
                break;
        }
    }

    private void playLocalPicture(String path) {
        PanoPlayerUrl panoPlayerUrl = new PanoPlayerUrl();
        //本地图片以sphere类型播放
        String playConfig = String.format(PLAYER_CONFIG, "sphere", TextUtils.htmlEncode(path), -1);
        panoPlayerUrl.setXmlContent(playConfig);
        // Uses a local PanoPlayerUrl, so the field used by the network-error replay keeps its
        // earlier value.
        panoramaPlayer.playByXml(panoPlayerUrl, null);
    }

    private void playLocalVideo(String path) {

        String playConfig = String.format(PLAYER_CONFIG, "video", TextUtils.htmlEncode(path), -1);
        // This method and the XML branch of parsePlayRequest assign the panoPlayerUrl field, and
        // the NETWORK error handler replays that field.
        panoPlayerUrl = new PanoPlayerUrl();
        panoPlayerUrl.setXmlContent(playConfig);
        panoramaPlayer.playByXml(panoPlayerUrl, null);
    }

    @Override
    protected void onDestroy() {
        // The surface view is destroyed before unbind, because unbind sets the bound fields to
        // null.
        super.onDestroy();
        if (ppSurfaceView != null) {
            ppSurfaceView.onDestroy();
        }
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes rendering, restarts a video plugin and resumes background music. instanceof is
        // false for null, so nothing starts before playback creates a plugin. isScenesBackMusic is
        // forced to true so the feature dialog matches the resumed music.
        ppSurfaceView.onResume();
        Plugin plugin = panoramaPlayer.getPlugin();
        if (plugin instanceof VideoPlugin) {
            ((VideoPlugin) plugin).start();
        }
        isScenesBackMusic = true;
        panoramaPlayer.resumeAllBackgroundMusic();
        AppLog.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: rendering pauses, a video plugin pauses, and hotspot music and
        // background music pause.
        ppSurfaceView.onPause();
        Plugin plugin = panoramaPlayer.getPlugin();
        if (plugin instanceof VideoPlugin) {
            ((VideoPlugin) plugin).pause();
        }
        panoramaPlayer.onGLSurfaceViewPause();
        panoramaPlayer.pauseAllHotMusic();
        panoramaPlayer.pauseAllBackgroundMusic();
        panoramaPlayer.onGLSurfaceViewPause();
        AppLog.e(TAG, "onPause");
    }

    @Override
    public void onPanoPlayerStatusChanged(PanoPlayerStatus status, String extra) {
        switch (status) {
            case LOADING:
                // For device ids above 4000, the calibration text and four weight paths prepared
                // in onPanoPlayerConfigLoaded are handed to the player while the scene is loading.
                if (panoramaPlayer.getCurrentPanoData().nodeImage.panoDeviceId.deviceId > 4000) {
                    panoramaPlayer.setCurrentImageDataCali(Calibration);
                    panoramaPlayer.setWeight(weightPath);
                }
                AppLog.e(TAG, "onPanoPlayerStatusChanged: loading!");
                break;
            case LOADED:
                // Restores the view saved by the replay tap once, then clears isReplay so later
                // loads keep the defaults.
                if (isReplay) {
                    isReplay = false;
                    panoramaPlayer.setViewMode(curViewMode);
                    panoramaPlayer.setCurrentGestureData(curGestureData);
                }
                // Point selecting is switched off on every load while the isPointSelecting field
                // keeps its old value. Case 7 of the feature dialog reads the player's flag for
                // that reason.
                panoramaPlayer.setPointSelecting(false);
                AppLog.e(TAG, "onPanoPlayerStatusChanged: loaded!");
                break;
            case ERROR:
                // Errors are only logged. Error values not listed here pass through the switch
                // with no action.
                PanoPlayerError panoPlayerError = PanoPlayerError.parseByString(extra);
                switch (panoPlayerError) {
                    case LACK_CALIBRATION:
                        AppLog.e(TAG, "onPanoPlayerError: lack calibration!");
                        break;
                    case PLAY_MANAGER_DATA_IS_EMPTY:
                        AppLog.e(TAG, "onPanoPlayerError: PLAY MANAGER DATA IS EMPTY");
                        break;
                    case SETTING_DATA_IS_EMPTY:
                        AppLog.e(TAG, "onPanoPlayerError: SETTING DATA IS EMPTY!");
                        break;
                    case PANORAMALIST_IS_EMPTY:
                        AppLog.e(TAG, "onPanoPlayerError: PANORAMALIST IS EMPTY!");
                        break;
                    case PLAY_URL_IS_EMPTY:
                        AppLog.e(TAG, "onPanoPlayerError: PLAY URL IS EMPTY!");
                        break;
                    case IMAGE_LOAD_ERROR:
                        AppLog.e(TAG, "onPanoPlayerError: IMAGE LOAD ERROR");
                        break;
                }
                break;
        }
    }

    @Override
    public void onPanoPlayerConfigLoaded(int deviceId) {
        AppLog.e(TAG, "onPanoPlayerConfigLoaded: loading!");
        // Only device ids above 4000 need weights and calibration, and each device kind gets its
        // own directory. If wt0 and the calibration file already exist, the calibration text is
        // read back. Otherwise GetWeightAndMaskHelper receives the pattern input, the pair {1024,
        // 512} and the four weight paths, and the calibration text it returns is written to the
        // calibration file for later runs.
        if (deviceId > 4000) {
            M1Path = "/mnt/sdcard/M1WeightPath";
            F4PlusPath = "/mnt/sdcard/F4PlusWeightPath";
            if (deviceId == PanoDeviceId.PanoDeviceId_SPHERE_DETU_M1.deviceId) {
                File M1PathDir = new File(M1Path);
                if (!M1PathDir.exists()) {
                    // mkdir creates only the last path level, so the parent directory must already
                    // exist.
                    M1PathDir.mkdir();
                }
                weightPath = new String[]{M1Path + "/wt0.jpg", M1Path + "/wt1.jpg", M1Path + "/wt2.jpg", M1Path + "/wt3.jpg"};
                String caliPath = M1Path + "/biaoding.txt";
                File[] weightFile = new File[4];
                for (int i = 0; i < weightFile.length; i++) {
                    weightFile[i] = new File(weightPath[i]);
                }
                File caliFile = new File(caliPath);
                // Only the first weight image is checked. The cache counts as present when it and
                // the calibration file both exist.
                if (weightFile[0].exists() && caliFile.exists()) {
                    // Below API 19 the stored file is not read, and Calibration keeps its previous
                    // value.
                    if (Build.VERSION.SDK_INT >= 19) {
                        Calibration = FileReadandWrite.readtxt(caliFile);
                    }
                } else {
                    // The M1 branch reads its pattern input from a file in its own directory.
                    Calibration = new GetWeightAndMaskHelper().GetWgetWeightAndMaskInfo(M1Path + "/pat.pts",
                            new int[]{1024, 512}, weightPath);
                    FileReadandWrite.writetxt(caliPath, Calibration);
                }
            } else {
                File F4PlusPathDir = new File(F4PlusPath);
                if (!F4PlusPathDir.exists()) {
                    F4PlusPathDir.mkdir();
                }
                weightPath = new String[]{F4PlusPath + "/wt0.jpg", F4PlusPath + "/wt1.jpg", F4PlusPath + "/wt2.jpg", F4PlusPath + "/wt3.jpg"};
                String caliPath = F4PlusPath + "/biaoding.txt";
                File[] weightFile = new File[4];
                for (int i = 0; i < weightFile.length; i++) {
                    weightFile[i] = new File(weightPath[i]);
                }
                File caliFile = new File(caliPath);
                if (weightFile[0].exists() && caliFile.exists()) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        Calibration = FileReadandWrite.readtxt(caliFile);
                    }
                } else {
                    // Devices other than M1 pass their pattern input inline as one string instead
                    // of reading it from a file.
                    String patStringArgs = "A:_4000_3000_-3_-465_3915_3915_2_203.729_55_90_2_0_-0.346621_0.214988_44.621_14.0211_0_0_0_0_" +
                            "B:_4000_3000_16_-474_3919_3919_2_202.197_145.849_91.6581_-2.06139_0_-0.256364_0.110774_66.2789_6.20713_0_0_0_0_" +
                            "C:_4000_3000_5_-427_3864_3864_2_199.69_54.8259_-90.61_-179.144_0_-0.270679_0.142519_57.8891_6.8586_0_0_0_0_" +
                            "D:_4000_3000_15_-467_3942_3942_2_207.991_-33.6985_89.0577_-0.285306_0_-0.330378_0.183777_40.8338_-25.4735_0_0_0_0_&&";
                    Calibration = new GetWeightAndMaskHelper().GetWgetWeightAndMaskInfo(patStringArgs,
                            new int[]{1024, 512}, weightPath);
                    FileReadandWrite.writetxt(caliPath, Calibration);
                }
            }
        }
        AppLog.e(TAG, "onPanoPlayerConfigLoaded: finish!");
    }

    @Override
    public void onPanoPluginStateChanged(PanoPluginStatus status, String extra) {
        switch (status) {
            case PREPARED:
                AppLog.e(TAG, "onPanoPluginStateChanged, PREPARED!");
                break;
            case PLAYING:
                AppLog.e(TAG, "onPanoPluginStateChanged, PLAYING!");
                break;
            case PAUSE:
                AppLog.e(TAG, "onPanoPluginStateChanged, Pause!");
                break;
            case STOP:
                AppLog.e(TAG, "onPanoPluginStateChanged, Stop!");
                break;
            case FINISH:
                AppLog.e(TAG, "onPanoPluginStateChanged, Finish!");
                // For device ids above 4000, refresh is called on the plugin when playback
                // finishes. The null check covers a plugin that is already gone.
                if (panoramaPlayer.getCurrentPanoData().nodeImage.panoDeviceId.deviceId > 4000) {
                    Plugin plugin = panoramaPlayer.getPlugin();
                    if (plugin != null) {
                        plugin.refresh();
                    }
                }
                break;
            case CODEC_SWITCH:
                AppLog.e(TAG, "onPanoPluginStateChanged, Switch Codec:" + extra);
                break;
            case ERROR:
                PanoPluginError panoPluginError = PanoPluginError.parseByString(extra);
                switch (panoPluginError) {
                    case NETWORK:
                        AppLog.e(TAG, "*onPanoPluginStateChanged, Network Error!");
                        // A network error replays panoPlayerUrl, posted through uiHandler so the
                        // reload runs on the main thread after this callback returns. Other plugin
                        // errors are ignored.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                panoramaPlayer.playByXml(panoPlayerUrl, null);
                            }
                        });
                        break;
                }
        }
    }

    @Override
    public void onPanoPluginProgressChanged(long curPosInMilliSec, long totalBufferedDurationMilliSec, long totalDurationMilliSec) {
        // Logs the percentage played, for example 30000 of 120000 ms gives 25. With a zero total,
        // the double division gives infinity, which casts to Integer.MAX_VALUE, or NaN when the
        // position is also 0, which casts to 0.
        AppLog.e(TAG, "onPanoPluginProgressChanged:" + (int) (curPosInMilliSec * 1.0 / totalDurationMilliSec * 100));
    }

    @Override
    public void onClickPanoView(MotionEvent event) {
        // Converts the tapped window point to angles, for logging only. The x angle is wrapped and
        // shifted into roughly -180..180: 300° becomes -60 and then -150, and 90° becomes 0. The y
        // angle is measured down from 90, so π/2 radians gives atv = 0.
        PointF curDeg = panoramaPlayer.calDegByWinPoint(event.getX(), event.getY());
        double ath = Math.toDegrees(curDeg.x);
        if (ath > 270) {
            ath -= 360;
        }
        ath -= 90;
        double atv = 90 - Math.toDegrees(curDeg.y);
        AppLog.i(TAG, "position:" + ath + "\t" + atv);
        // Only ACTION_UP toggles, so one tap shows or hides the back button, the bottom bar and
        // the record text together.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (isControlNeedInvisible) {
                if (back != null)
                    back.setVisibility(View.VISIBLE);
                if (localPbBottomLayout != null) {
                    localPbBottomLayout.setVisibility(View.VISIBLE);
                }
                if(txtRecord != null) {
                    txtRecord.setVisibility(View.VISIBLE);
                }
            } else {
                if (back != null)
                    back.setVisibility(View.INVISIBLE);
                if (localPbBottomLayout != null) {
                    localPbBottomLayout.setVisibility(View.INVISIBLE);
                }
                if(txtRecord != null) {
                    txtRecord.setVisibility(View.INVISIBLE);
                }
            }
            isControlNeedInvisible = !isControlNeedInvisible;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed on key down, so the system volume does not change. Their action
        // happens on key up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Each volume key release toggles recording through record, the same path as the
                // record button but without the double-tap check.
                record();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Runs on the executor's thread. It reads the position from the intent extras, deletes that
     * photo's file if present and asks MediaRefresh to scan it. The list removal, finish and
     * closing the progress dialog are then posted through handler to the main thread.
     */
    private class DeleteThread implements Runnable {

        @Override
        public void run() {
            Bundle bundle = getIntent().getExtras();
            curPhotoIdx = bundle.getInt("curFilePosition");
            fileList = GlobalInfo.getInstance().getLocalPhotoList();
            // The position must be a valid index in the global local photo list. The entry is
            // removed only after the file step, so the index still points at the same item.
            LocalPbItemInfo image = fileList.get(curPhotoIdx);
            File file = image.file;
            if (file.exists()) {
                file.delete();
                MediaRefresh.notifySystemToScan(file);
            }
            handler.post(() -> {
                fileList.remove(curPhotoIdx);
                finish();
                MyProgressDialog.closeProgressDialog();
            });
        }
    }
}
