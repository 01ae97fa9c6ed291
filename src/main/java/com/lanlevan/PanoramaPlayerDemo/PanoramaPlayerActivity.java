/*
 * Hosts a panorama player on a surface view and chooses what to play from the launching intent's
 * "playTag", "path" and "isHwDecoder" extras, mostly by filling an XML scene template and handing
 * it to playByXml. Three list dialogs change the view mode, toggle gestures and features, and move
 * or delete a decor, while a timer refreshes a field-of-view label about thirty times a second.
 * Player callbacks drive the rest: config-loaded reads or computes calibration text and
 * weight-image paths for device ids above 4000, LOADING passes them to the player, LOADED restores
 * the view after a replay, and a network error replays local_panoplayerurl. Lifecycle methods
 * forward pause, resume and destroy to the view, the video plugin and the background music.
 */
package com.lanlevan.PanoramaPlayerDemo;

import android.Manifest;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lanlevan.PanoramaPlayerDemo.utils.DTListDialog;
import com.lanlevan.android_panoplayer.IPanoPlayerHotpotListener;
import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.getmaskandweight.FileReadandWrite;
import com.lanlevan.getmaskandweight.GetWeightAndMaskHelper;
import com.icatch.mobilecam.R;
import com.player.panoplayer.GLGesture;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPluginListener;
import com.player.panoplayer.enitity.EaseTypes;
import com.player.panoplayer.enitity.PanoData;
import com.player.panoplayer.enitity.PanoDeviceId;
import com.player.panoplayer.enitity.PanoNodeImage;
import com.player.panoplayer.enitity.PanoNodeView;
import com.player.panoplayer.enitity.PanoPlayerError;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPlayerOptionType;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoPluginError;
import com.player.panoplayer.enitity.PanoPluginStatus;
import com.player.panoplayer.enitity.PanoResourceType;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.Plugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.view.LayoutParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PanoramaPlayerActivity extends AppCompatActivity implements View.OnClickListener, IPanoPlayerHotpotListener, IPanoPlayerListener, IPanoPluginListener,GLGesture.ClickPanoViewListener {
    static {
        // The library is loaded once, when the class is initialized and before any instance
        // exists; if it cannot be found, UnsatisfiedLinkError is thrown and the activity cannot
        // start.
        System.loadLibrary("MaskAndWeight");
    }

    private static final String TAG = PanoramaPlayerActivity.class.getSimpleName();
    PanoPlayerImpl panoramaPlayer;
    PanoPlayerSurfaceView ppSurfaceView;
    /**
     * All three dialogs are built once in onCreate and shown from onClick: menuDialog holds the
     * feature switches, menuDialogMode the view modes, and menuDialogLiteDecor the decor actions.
     */
    DTListDialog menuDialog, menuDialogMode,menuDialogLiteDecor;
    /**
     * View mode saved by the replay button and restored when the replayed source reports LOADED.
     */
    PanoViewMode curViewMode = PanoViewMode.DEF;
    private TextView tvFov;
    /**
     * Set from the "isHwDecoder" extra, which defaults to true when absent, and sent to the player
     * as the hardware-decoder codec option.
     */
    private boolean mIsHwDecoder;

    /**
     * Both folder paths stay empty until onPanoPlayerConfigLoaded sees a device id above 4000.
     */
    String M1Path = "", F4PlusPath = "";
    /**
     * Calibration text handed to the player on LOADING; it stays empty unless
     * onPanoPlayerConfigLoaded reads it from a file or computes it.
     */
    String Calibration = "";
    /**
     * Four weight-image paths, all null until onPanoPlayerConfigLoaded replaces the array.
     */
    String[] weightPath = new String[4];

    boolean isAutoPlay = false;
    /**
     * This value is passed to setReverse on the next toggle and then flipped, so the first tap
     * sends true and the second sends false.
     */
    boolean isReverse = true;
    boolean isPointSelecting = false;
    /**
     * Tracks whether the background music toggle last started or paused the music; onResume sets
     * it back to true because it resumes all background music.
     */
    boolean isScenesBackMusic = true;
    /**
     * Created on the main thread along with the activity, so runnables posted from the timer
     * thread run where the TextView may be touched.
     */
    Handler handler = new Handler();

    /**
     * Gesture data saved for a replay; it stays an empty array until the replay button stores the
     * player's current values.
     */
    float curGestureData[] = new float[]{};
    private String fovText;
    /**
     * Set by the replay button and cleared on the next LOADED, which is the only place that
     * restores curViewMode and curGestureData.
     */
    boolean isReplay = false;
    private static final boolean IS_PLAY_BY_XML = true;
    private static final boolean IS_TEST_LITE_DECOR = false ;

    /**
     * Scene template with three format slots, filled in order: image type (%s), image url (%s) and
     * device id (%d). For example, a local picture fills in "sphere", the encoded path and -1. The
     * url sits inside single quotes, so callers that pass file paths run them through htmlEncode
     * first.
     */
    String PLAYER_CONFIG =    "<DetuVr>\n" +
            "   <settings init='pano1' initmode='default' enablevr='true' title=''/>\n" +
            "   <scenes>\n" +
            "       <scene name='pano1' title='' thumburl=''>\n" +
            "           <preview url='' />\n" +
            "           <image type='%s' url='%s' device='%d' isreplay_f4 = 'true'/>\n" +
            "           <view viewmode='default'  isptselect ='true' />\n" +
            "       </scene>\n" +
            "   </scenes>\n" +
            "</DetuVr>";

    /**
     * Source replayed by the replay button and by the network-error retry. The video helpers and
     * the xml-url tags in parsePlayRequest set it, while the picture helpers build their own
     * PanoPlayerUrl and leave this one as the empty object made in parsePlayRequest.
     */
    private PanoPlayerUrl local_panoplayerurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panoplayerdemo_player);
        hideActionBar();

        findViewById(R.id.btn_viewMode).setOnClickListener(this);
        findViewById(R.id.btn_chooseSwitch).setOnClickListener(this);
        findViewById(R.id.btn_replay).setOnClickListener(this);
        findViewById(R.id.btn_liteDecor).setOnClickListener(this);

        ppSurfaceView = findViewById(R.id.pp_surfaceView);
        ppSurfaceView.setOnClickPanoViewListener(this);

        tvFov = findViewById(R.id.tv_fov);
        tvFov.setTextColor(Color.rgb(255, 0, 0));
        // The player is taken from the surface view's renderer, so the view must be looked up
        // before any listener or dialog that uses panoramaPlayer is set up.
        panoramaPlayer = ppSurfaceView.getRender();
        panoramaPlayer.setPanoPlayerListener(this);
        panoramaPlayer.setPanoPluginListener(this);
        panoramaPlayer.setHotpotListener(this);

        initBtnSwitch();
        initBtnModeChoose();
        initLiteDecorDialog();
        // Starts the playback chosen by the intent extras; tags 1 to 3 with a missing or empty
        // path show a toast and play nothing.
        parsePlayRequest();

        // The timer first fires after 1000 ms and then about every 33 ms, calling ShowFov on the
        // timer's own background thread; the schedule call itself is made from a short-lived extra
        // thread.
        timer = new Timer();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // With schedule's fixed-delay timing, each run is timed from when the previous one
                // actually ran, so a slow run pushes later runs back instead of bunching them up.
                timer.schedule(task, 1000, 33);
            }
        }.start();

        // The gyroscope starts enabled; item 0 of the switch dialog flips it later.
        ppSurfaceView.setGyroEnable(true);

        // Asks for external storage write access with request code 0; onPanoPlayerConfigLoaded
        // creates folders and writes files under /mnt/sdcard.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
    private void hideActionBar() {
        // On Lollipop and later, content is laid out behind transparent status and navigation
        // bars; the action bar is hidden on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        getSupportActionBar().hide();
    }

    /**
     * Created in onCreate and cancelled in onDestroy; a java.util.Timer runs its tasks one after
     * another on a single background thread.
     */
    private Timer timer;
    /**
     * Runs on the timer thread; onDestroy cancels this task before it cancels the timer.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            ShowFov();
        }
    };

    /**
     * Reads the first value of the player's gesture data as the current zoom figure and builds the
     * label text from it; the TextView update is posted through handler because this method runs
     * on the timer thread.
     */
    private void ShowFov() {
        float fov = 0;
        if (panoramaPlayer != null){
            fov = panoramaPlayer.getCurrentGesturedata()[0];
        }
        // FLAT mode labels the value "scale" and other modes label it "fov"; in ORIGINAL mode
        // fovText is not reassigned, so the label keeps its last text.
        if(panoramaPlayer.getCurrentPanoViewMode()==PanoViewMode.FLAT){
            fovText="scale:" + fov;
        }else if(panoramaPlayer.getCurrentPanoViewMode()!=PanoViewMode.ORIGINAL){
            fovText="fov:" + fov;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                tvFov.setText(fovText);
            }
        });
    }


    /**
     * Step counter for the "move" item, starting at 1 and never reset.
     */
    int athIndex = 1;
    private void initLiteDecorDialog() {
        menuDialogLiteDecor = new DTListDialog(this);
        menuDialogLiteDecor.setTitle("liteDecor")
                .setItems(new String[]{"添加", "移动", "删除"}, new DTListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(DTListDialog dialog, View view, int position) {
                        // Positions follow the label array: position 1 moves and position 2
                        // deletes the decor named "smart".
                        switch (position) {
                            case 0:
                                break;
                            case 1:
                                LayoutParams layoutParams = new LayoutParams();
                                // ath is the counter times 15 and the counter is then incremented,
                                // so successive moves give 15, 30 and 45 degrees, always with atv
                                // 0.
                                layoutParams.ath = (athIndex++) * 15;
                                layoutParams.atv = 0;
                                panoramaPlayer.updateLiteDecorLayoutParamsSect("smart", layoutParams);
                                break;
                            case 2:
                                panoramaPlayer.deleteLiteDecor("smart");
                            default:
                                break;
                        }
                    }
                });
    }

    private void initBtnModeChoose() {
        menuDialogMode = new DTListDialog(this);
        menuDialogMode.setTitle("模式选择")
                .setItems(new String[]{"全景", "鱼眼","2：1展开","原始平面", "vr水平", "vr垂直", "小行星", "曲面", "3D"}, new DTListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(DTListDialog dialog, View view, int position) {
                        // Positions 0 to 8 follow the label array; an unknown position keeps DEF,
                        // so the view animates back to the default mode.
                        PanoViewMode willChangeViewMode = PanoViewMode.DEF;
                        switch (position) {
                            case 0: {
                                willChangeViewMode = PanoViewMode.DEF;
                            }
                            break;
                            case 1: {
                                willChangeViewMode = PanoViewMode.FISHEYE;
                            }
                            break;
                            case 2: {
                                willChangeViewMode = PanoViewMode.FLAT;
                            }
                            break;
                            case 3: {
                                willChangeViewMode = PanoViewMode.ORIGINAL;
                            }
                            break;
                            case 4: {
                                willChangeViewMode = PanoViewMode.VR_HORIZONTAL;
                            }
                            break;
                            case 5: {
                                willChangeViewMode = PanoViewMode.VR_VERTICAL;
                            }
                            break;
                            case 6: {
                                willChangeViewMode = PanoViewMode.LITTLEPLANET;
                            }
                            break;
                            case 7: {
                                willChangeViewMode = PanoViewMode.SPHERE;
                            }
                            break;
                            case 8: {
                                willChangeViewMode = PanoViewMode.SPACE3D;
                            }
                            break;
                            default:
                                break;
                        }

                        // The change is animated with a duration argument of 1f and a linear ease,
                        // and the dialog is closed after every pick.
                        panoramaPlayer.setAnimationViewMode(willChangeViewMode, 1f, EaseTypes.LinearEaseOuts);
                        menuDialogMode.dismiss();
                    }
                });
    }

    private void initBtnSwitch() {
        menuDialog = new DTListDialog(this);
        menuDialog.setTitle("开关选择")
                .setItems(new String[]{"陀螺仪开关","手势缩放开关","手势移动开关", "陀螺仪手势共存开关", "自动播放开关", "翻转开关", "背景音乐开关", "点选开关"}, new DTListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(DTListDialog dialog, View view, int position) {
                        // Items 0 to 3 each read the surface view's current flag and write back
                        // its inverse, so the view, not this activity, holds that state.
                        switch (position) {
                            case 0: {
                                 boolean enable = ppSurfaceView.getGyroEnable();
                                 ppSurfaceView.setGyroEnable(!enable);
                            }
                            break;
                            case 1: {
                                boolean zoomEnable = ppSurfaceView.getZoomEnable();
                                ppSurfaceView.setZoomEnable(!zoomEnable);
                            }
                            break;
                            case 2: {
                                boolean moveEnable = ppSurfaceView.getGestureEnable();
                                ppSurfaceView.setGestureEnable(!moveEnable);
                            }
                            break;
                            case 3: {
                                boolean shouldMove = ppSurfaceView.getGyroModeShouldMove();
                                ppSurfaceView.setGyroModeShouldMove(!shouldMove);
                            }
                            break;
                            case 4: {
                                // isAutoPlay is flipped before the call, so the first tap turns
                                // auto rotation on with a rate argument of -0.35 and sets a pause
                                // time of 1.
                                isAutoPlay = !isAutoPlay;
                                panoramaPlayer.setAutoRotate(isAutoPlay, -0.35f);
                                panoramaPlayer.setPauseTime(1f);
                            }
                            break;
                            case 5: {
                                panoramaPlayer.setReverse(isReverse);
                                isReverse = !isReverse;
                            }
                            break;
                            case 6: {
                                // Besides pausing or resuming the music, each branch also flips
                                // point selection, starting from the current scene's nodeView
                                // value as item 7 does.
                                if (isScenesBackMusic) {
                                    panoramaPlayer.pauseBackgroundMusic();
                                    isScenesBackMusic = !isScenesBackMusic;
                                    isPointSelecting = !panoramaPlayer.getCurrentPanoData().nodeView.isPointSelecting;
                                    panoramaPlayer.setPointSelecting(isPointSelecting);
                                } else {
                                    panoramaPlayer.startBackgroundMusic();
                                    isScenesBackMusic = !isScenesBackMusic;
                                    isPointSelecting = !panoramaPlayer.getCurrentPanoData().nodeView.isPointSelecting;
                                    panoramaPlayer.setPointSelecting(isPointSelecting);
                                }
                            }
                            break;
                            case 7:{
                                // Point selection is toggled from the value held in the current
                                // scene's nodeView, not from the isPointSelecting field.
                                isPointSelecting = !panoramaPlayer.getCurrentPanoData().nodeView.isPointSelecting;
                                panoramaPlayer.setPointSelecting(isPointSelecting);
                            }
                            default:
                                break;
                        }
                        // The dialog is dismissed for every position, including unknown ones.
                        menuDialog.dismiss();
                    }
                });
    }

    private void parsePlayRequest() {
        // A missing "playTag" extra gives 0, which matches no case, so nothing is played.
        int tag = getIntent().getIntExtra("playTag", 0);
        mIsHwDecoder = getIntent().getBooleanExtra("isHwDecoder", true);
        String path = getIntent().getStringExtra("path");

        Log.e(TAG, "parsePlayRequest, tag:" + tag + ", path:" + path);

        // The fresh PanoPlayerUrl is stored in local_panoplayerurl before branching; tags 3, 12 to
        // 14, 16, 24 and 25 fill this same object, so a replay or retry reuses their xml url.
        PanoPlayerUrl panoPlayUrl = local_panoplayerurl = new PanoPlayerUrl() ;
        switch (tag) {
            case 1: {
                // Tags 1 and 2 need a non-empty path; if it is missing, a toast is shown and the
                // method returns without playing.
                if (path == null || path.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_LONG).show();
                    return;
                }
                testPlayLocalPicture(path);
            }
            break;
            case 2: {
                if (path == null || path.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择视频", Toast.LENGTH_LONG).show();
                    return;
                }
                testPlayLocalVideo(path);
            }
            break;
            case 3: {
                if (path == null || path.equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入xml", Toast.LENGTH_LONG).show();
                    return;
                }
                // Tag 3 takes the path as an xml url and only checks that "xml" appears somewhere
                // in it, so a name ending in ".xml" passes, and so does any url that merely
                // contains those letters.
                if (!path.contains("xml")) {
                    Toast.makeText(getApplicationContext(), "输入有误，请重新输入", Toast.LENGTH_LONG).show();
                    return;
                }
                panoPlayUrl.setXmlUrl(path);
                panoramaPlayer.playByXml(panoPlayUrl);
            }
            break;
            // 远程图片xml
            case 10: {
                testPlayPicture2_1();
            }
            break;
            case 11: {
                testPlayPictureCube();
            }
            break;
            case 12: {
                panoPlayUrl.setXmlUrl("http://192.168.8.94:8092/picture/fisheyepic.xml");
                panoramaPlayer.playByXml(panoPlayUrl);
            }
            break;
            case 13: {
                panoPlayUrl.setXmlUrl("http://192.168.8.94:8092/picture/fish2eyepic.xml");
                panoramaPlayer.playByXml(panoPlayUrl);
            }
            break;
            case 14: {
                panoPlayUrl.setXmlUrl("http://192.168.8.94:8092/picture/1to1_3dpic.xml");
                panoramaPlayer.playByXml(panoPlayUrl);
            }
            break;
            case 15: {
                testPlaySpace3D();
            }
            break;
            case 16: {
                panoPlayUrl.setXmlUrl("http://192.168.8.106:8092/sphere.xml");
                panoramaPlayer.playByXml(panoPlayUrl);
            }
            break;
            // 远程视频xml
            case 20: {
                testPlayVideo2_1();
            }
            break;
            case 21: {
                testPlayF4OrF4Plus();
            }
            break;
            case 22:{
                testPlayF4OrF4PlusLive();
            }
            break;
            case 23: {
                testPlayM1();
            }
            break;
            case 24: {
                panoPlayUrl.setXmlUrl("http://192.168.8.94:8092/video/fisheyevideo.xml");
                panoramaPlayer.playByXml(panoPlayUrl);
            }
            break;
            case 25: {
                panoPlayUrl.setXmlUrl("http://192.168.8.94:8092/video/fish2eyevideo.xml");
                panoramaPlayer.playByXml(panoPlayUrl);
            }
            break;
        }
    }

    // 播放远程图片
    private void testPlayPicture2_1() {
        // Builds a sphere scene with device id 0 from a remote picture url and plays it without
        // options; local_panoplayerurl is left unchanged.
        String config = String.format(PLAYER_CONFIG, "sphere", "http://media.example/@/sample/panorama-1000x500.jpg", 0);
        PanoPlayerUrl panoPlayUrl = new PanoPlayerUrl() ;
        panoPlayUrl.setXmlContent(config);
        panoramaPlayer.playByXml(panoPlayUrl);
    }

    /**
     * Plays a remote xml with a null option list; the url object is local, so the replay button
     * and the retry do not reuse it.
     */
    private void testPlayPictureCube() {
        PanoPlayerUrl panoPlayUrl = new PanoPlayerUrl() ;
        panoPlayUrl.setXmlUrl("http://192.168.8.94:8092/panographics.xml");
        panoramaPlayer.playByXml(panoPlayUrl, null);
    }

    // 空间3D模式测试
    private void testPlaySpace3D() {
        // Unlike PLAYER_CONFIG, this template's slots are url (%s), device (%d) and biaoding (%s),
        // and it turns VR off and selects the space3D view mode with zScale 5.
        String config = "<DetuVr>\n" +
                "   <settings init='pano1' initmode='default' enablevr='false' title=''/>\n" +
                "   <scenes>\n" +
                "       <scene name='pano1' title='' thumburl=''>\n" +
                "           <preview url='' />\n" +
                "           <image type='obj3D' url='%s' device='%d' biaoding='%s'/>\n" +
                "           <view viewmode='space3D' isptselect ='true' zScale ='5'/>\n" +
                "       </scene>\n" +
                "   </scenes>\n" +
                "</DetuVr>";
        String texturePath = "/mnt/sdcard/space3D/detu_vision_texture.jpg";
        String objPath = "/mnt/sdcard/space3D/detu_vision_obj.obj";

        // The arguments follow that slot order, so the texture path becomes the image url, 0 the
        // device id, and the obj path the biaoding value.
        String xmlDoc = String.format(config, texturePath, 0, objPath);
        PanoPlayerUrl panoPlayUrl = new PanoPlayerUrl() ;
        panoPlayUrl.setXmlContent(xmlDoc);
        panoramaPlayer.playByXml(panoPlayUrl, null);
    }

    // 播放远程视频
    private void testPlayVideo2_1() {
        // The remote video scene is stored in local_panoplayerurl so the replay button and the
        // network retry can play it again.
        final String config = String.format(PLAYER_CONFIG, "video", "http://media.example/@/sample/video-2048x1024.m3u8", 0);
        local_panoplayerurl = new PanoPlayerUrl();
        local_panoplayerurl.setXmlContent(config);
        panoramaPlayer.playByXml(local_panoplayerurl, null);
    }

    // 播放单张图片
    private void testPlayLocalPicture(String picturePath) {
        // htmlEncode escapes characters such as &, < and ', so a file path that contains them
        // still forms a valid quoted url attribute; local files are given device id -1.
        String config = String.format(PLAYER_CONFIG, "sphere", TextUtils.htmlEncode(picturePath), -1);
        PanoPlayerUrl panoPlayUrl = new PanoPlayerUrl() ;
        panoPlayUrl.setXmlContent(config);
        panoramaPlayer.playByXml(panoPlayUrl, null);
    }

    // 播放本地视频
    private void testPlayLocalVideo(String videoPath) {
        // Uses the same template as the local picture but with type "video"; unlike pictures, the
        // scene is kept in local_panoplayerurl for replay and retry.
        String config = String.format(PLAYER_CONFIG, "video", TextUtils.htmlEncode(videoPath), -1);
        local_panoplayerurl = new PanoPlayerUrl();
        local_panoplayerurl.setXmlContent(config);
        panoramaPlayer.playByXml(local_panoplayerurl, null);
    }

    // 播放F4和4P
    private void testPlayF4OrF4Plus() {
        // Four stream urls are joined with '|' into one url attribute and paired with device id
        // 4001, which is above 4000, so config-loaded and LOADING supply calibration and weights
        // for this source.
        String config = String.format(PLAYER_CONFIG, "video", "http://192.168.8.94:8092/f4data/F4Plus000523_220101AA_00/f4p11.mp4|http://192.168.8.94:8092/f4data/F4Plus000523_220101AA_00/f4p12.mp4|http://192.168.8.94:8092/f4data/F4Plus000523_220101AA_00/f4p13.mp4|http://192.168.8.94:8092/f4data/F4Plus000523_220101AA_00/f4p14.mp4", 4001);
        PanoPlayerUrl panoPlayUrl = local_panoplayerurl = new PanoPlayerUrl() ;
        panoPlayUrl.setXmlContent(config);

        List<PanoPlayerOption> optionList = new ArrayList<>(1);
        // Only the decoder choice from the intent is passed as an option.
        optionList.add(new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_CODEC, "detu_hw_decoder", String.valueOf(mIsHwDecoder)));

        panoramaPlayer.playByXml(panoPlayUrl, optionList);
    }

    //demo live播放F4&F4plus
    private void testPlayF4OrF4PlusLive() {
        // Same four-url layout and device id as the recorded variant, but every source is a live
        // rtsp stream.
        String config = String.format(PLAYER_CONFIG, "video", "rtsp://192.168.155.101/live|rtsp://192.168.155.102/live|rtsp://192.168.155.103/live|rtsp://192.168.155.104/live", 4001);
        PanoPlayerUrl panoPlayUrl = local_panoplayerurl = new PanoPlayerUrl() ;
        panoPlayUrl.setXmlContent(config);

        List<PanoPlayerOption> optionList = new ArrayList<>(1);
        optionList.add(new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_CODEC, "detu_hw_decoder", String.valueOf(mIsHwDecoder)));
        optionList.add(new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp"));// rtsp live 走tcp连接（demo：流路径rtsp://IP/live）

        panoramaPlayer.playByXml(panoPlayUrl, optionList);
    }

    private void testPlayM1() {
        // A single rtmp url with device id 4003; onPanoPlayerConfigLoaded uses the M1Path folder
        // only if this id equals the M1 device-id constant, and the F4PlusPath folder otherwise.
        String config = String.format(PLAYER_CONFIG, "video", "rtmp://192.168.8.74:1935/0B603C_1/1", 4003);
        PanoPlayerUrl panoPlayUrl = local_panoplayerurl = new PanoPlayerUrl() ;
        panoPlayUrl.setXmlContent(config);

        List<PanoPlayerOption> optionList = new ArrayList<>(1);
        optionList.add(new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_CODEC, "detu_hw_decoder", String.valueOf(mIsHwDecoder)));

        panoramaPlayer.playByXml(panoPlayUrl, optionList);
    }

    /**
     * Convenience overload that plays in ORIGINAL view mode.
     */
    public void play(PanoResourceType resType, PanoDeviceId deviceId, String calibration, String urls[], List<PanoPlayerOption> optionList) {
        play(resType, deviceId, calibration, PanoViewMode.ORIGINAL, urls, optionList);
    }

    /**
     * Builds PanoData directly instead of going through xml: the image node gets the resource
     * type, device id, calibration and urls, and the view node gets the mode. A null option list
     * is replaced by a new one; otherwise the decoder option is added to the caller's own list, so
     * a list passed twice carries that option twice.
     */
    public void play(final PanoResourceType resType, final PanoDeviceId deviceId, final String calibration, PanoViewMode viewMode, final String urls[], List<PanoPlayerOption> panoPlayerOption) {

        PanoData panoData = new PanoData();

        PanoNodeImage nodeImage = new PanoNodeImage();
        nodeImage.panoResourceType = resType;
        nodeImage.panoDeviceId = deviceId;
        nodeImage.calibration = calibration;
        nodeImage.urls = urls;
        panoData.nodeImage = nodeImage;

        PanoNodeView nodeView = new PanoNodeView();
        nodeView.viewMode = viewMode;
        panoData.nodeView = nodeView;

        if (panoPlayerOption == null) {
            panoPlayerOption = new ArrayList<>(1);
        }
        panoPlayerOption.add(new PanoPlayerOption(PanoPlayerOptionType.OPT_CATEGORY_CODEC, "detu_hw_decoder", String.valueOf(mIsHwDecoder)));

        panoramaPlayer.play(panoData, panoPlayerOption);
    }

    @Override
    public void onClick(View v) {

        // Clicks are ignored until both the player and its view exist.
        if (panoramaPlayer == null) {
            return;
        }
        if (ppSurfaceView == null) {
            return;
        }
        if (R.id.btn_viewMode == v.getId()) {
            menuDialogMode.show();
        } else if (R.id.btn_chooseSwitch == v.getId()) {
            menuDialog.show();
        } else if (R.id.btn_replay == v.getId()) {
            // Replay works only while the current plugin is a VideoPlugin; the view mode and
            // gesture data are saved first so that LOADED can restore them on the new load.
            Plugin plugin = panoramaPlayer.getPlugin();
            if(plugin instanceof VideoPlugin){
                curViewMode = panoramaPlayer.getCurrentPanoViewMode();
                curGestureData = panoramaPlayer.getCurrentGesturedata();
                isReplay = true;
                ((VideoPlugin)plugin).refresh();
                // Replays the video last asked for, as the network retry does.
                panoramaPlayer.playByXml(local_panoplayerurl, null);
            }
        } else if (R.id.btn_liteDecor == v.getId()) {
            menuDialogLiteDecor.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ppSurfaceView != null) {
            ppSurfaceView.onDestroy();
        }

        // Cancelling the task stops further posts to the TextView after the activity is gone, and
        // cancelling the timer ends its thread.
        if(this.task != null){
            this.task.cancel();
        }
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view resumes first, then the video plugin, if there is one, is started again.
        ppSurfaceView.onResume();
        Plugin plugin = panoramaPlayer.getPlugin();
        if(plugin instanceof VideoPlugin){
            ((VideoPlugin)plugin).start();
        }

        // The flag is reset because all background music is resumed below, so the next tap on the
        // music toggle pauses it.
        isScenesBackMusic = true;
        panoramaPlayer.resumeAllBackgroundMusic();

        Log.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the view first, then the video plugin, if there is one, and then the hotspot
        // music and the background music.
        ppSurfaceView.onPause();

        Plugin plugin = panoramaPlayer.getPlugin();
        if(plugin instanceof VideoPlugin){
            ((VideoPlugin)plugin).pause();
        }
        panoramaPlayer.onGLSurfaceViewPause();

        panoramaPlayer.pauseAllHotMusic();
        panoramaPlayer.pauseAllBackgroundMusic();
        panoramaPlayer.onGLSurfaceViewPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onPanoPlayerStatusChanged(PanoPlayerStatus state, String message) {
        switch (state) {
            // 资源加载中
            case LOADING: {
                // For device ids above 4000, the player receives Calibration and weightPath as
                // they stand at this moment; if onPanoPlayerConfigLoaded has not filled them yet,
                // they are still an empty string and four nulls.
                if (panoramaPlayer.getCurrentPanoData().nodeImage.panoDeviceId.deviceId > 4000) {
                    panoramaPlayer.setCurrentImageDataCali(Calibration);
                    panoramaPlayer.setWeight(weightPath);//传值
                }
                Log.e(TAG, "onPanoPlayerStatusChanged: loading!");
            }
            break;
            // 资源加载完成
            case LOADED: {
                // Only a load started by the replay button restores the saved mode and gesture
                // data, and the flag is cleared first so later loads keep their own view.
                if(isReplay){
                    isReplay = false;
                    panoramaPlayer.setViewMode(curViewMode);
                    panoramaPlayer.setCurrentGestureData(curGestureData);
                }
                // Every completed load turns point selection off, whatever the menu toggles had
                // set before.
                panoramaPlayer.setPointSelecting(false);
                Log.e(TAG, "onPanoPlayerStatusChanged: loaded!");
            };
            break;
            // 资源加载异常
            case ERROR: {
                // The message is converted to an error code that is only logged; codes not listed
                // here produce no output.
                PanoPlayerError errCode = PanoPlayerError.parseByString(message);
                switch (errCode) {
                    case LACK_CALIBRATION:
                        Log.e(TAG, "onPanoPlayerError: lack calibration!");
                        break;
                    case PLAY_MANAGER_DATA_IS_EMPTY:
                        Log.e(TAG, "onPanoPlayerError: PLAY MANAGER DATA IS EMPTY");
                        break;
                    case SETTING_DATA_IS_EMPTY:
                        Log.e(TAG, "onPanoPlayerError: SETTING DATA IS EMPTY!");
                        break;
                    case PANORAMALIST_IS_EMPTY:
                        Log.e(TAG, "onPanoPlayerError: PANORAMALIST IS EMPTY!");
                        break;
                    case PLAY_URL_IS_EMPTY:
                        Log.e(TAG, "onPanoPlayerError: PLAY URL IS EMPTY!");
                        break;
                    case IMAGE_LOAD_ERROR:
                        Log.e(TAG, "onPanoPlayerError: IMAGE LOAD ERROR");
                        break;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onPanoPlayerConfigLoaded(int deviceid) {
        Log.e(TAG, "onPanoPlayerConfigLoaded: loading!");
        // Device ids of 4000 or below leave the paths, weights and calibration as they were.
        if (deviceid > 4000) {
            M1Path = "/mnt/sdcard/M1WeightPath";
            F4PlusPath = "/mnt/sdcard/F4PlusWeightPath";
            // Only the id equal to the M1 device-id constant uses M1Path; every other id above
            // 4000 uses F4PlusPath.
            if (deviceid == PanoDeviceId.PanoDeviceId_SPHERE_DETU_M1.deviceId) {
                File f = new File(M1Path);
                if (!f.exists()) {
                    // mkdir creates only the last level of the path, so /mnt/sdcard must already
                    // exist.
                    f.mkdir();
                }
                // Four weight images, wt0.jpg to wt3.jpg, are expected in the chosen folder, next
                // to biaoding.txt, which holds the calibration text.
                weightPath = new String[]{M1Path + "/wt0.jpg", M1Path + "/wt1.jpg", M1Path + "/wt2.jpg", M1Path + "/wt3.jpg"};
                String caliPath = M1Path + "/biaoding.txt";
                File fw[] = new File[weightPath.length];
                for (int i = 0; i < fw.length; i++) {
                    fw[i] = new File(weightPath[i]);
                }
                File fc = new File(caliPath);
                // Cached calibration is reused when wt0.jpg and biaoding.txt both exist; the other
                // three weight files are not checked, and below KitKat this branch leaves
                // Calibration as it was.
                if (fw[0].exists() && fc.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Calibration = FileReadandWrite.readtxt(fc);
                    }
                } else {
                    // Otherwise the helper is given the pat.pts path, a 1024 by 512 size and the
                    // weightPath array, and its returned text becomes Calibration and is saved to
                    // biaoding.txt, so the next load can take the cached branch.
                    Calibration = new GetWeightAndMaskHelper().GetWgetWeightAndMaskInfo(M1Path + "/pat.pts", new int[]{1024, 512}, weightPath);
                    FileReadandWrite.writetxt(caliPath, Calibration);
                }
            } else {
                File f = new File(F4PlusPath);
                if (!f.exists()) {
                    f.mkdir();
                }
                weightPath = new String[]{F4PlusPath + "/wt0.jpg", F4PlusPath + "/wt1.jpg", F4PlusPath + "/wt2.jpg", F4PlusPath + "/wt3.jpg"};
                String caliPath = F4PlusPath + "/biaoding.txt";
                File fw[] = new File[weightPath.length];
                for (int i = 0; i < fw.length; i++) {
                    fw[i] = new File(weightPath[i]);
                }
                File fc = new File(caliPath);
                // Same caching rule as the M1Path branch, applied to the F4PlusPath folder.
                if (fw[0].exists() && fc.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Calibration = FileReadandWrite.readtxt(fc);
                    }
                } else {
                    // This branch passes the helper a fixed argument string, unchanged, instead of
                    // a file path, with the same 1024 by 512 size and the weightPath array.
                    String patStringArgs = "A:_4000_3000_-3_-465_3915_3915_2_203.729_55_90_2_0_-0.346621_0.214988_44.621_14.0211_0_0_0_0_B:_4000_3000_16_-474_3919_3919_2_202.197_145.849_91.6581_-2.06139_0_-0.256364_0.110774_66.2789_6.20713_0_0_0_0_C:_4000_3000_5_-427_3864_3864_2_199.69_54.8259_-90.61_-179.144_0_-0.270679_0.142519_57.8891_6.8586_0_0_0_0_D:_4000_3000_15_-467_3942_3942_2_207.991_-33.6985_89.0577_-0.285306_0_-0.330378_0.183777_40.8338_-25.4735_0_0_0_0_&&";
                    Calibration = new GetWeightAndMaskHelper().GetWgetWeightAndMaskInfo(patStringArgs, new int[]{1024, 512}, weightPath);
                    FileReadandWrite.writetxt(caliPath, Calibration);
                }
            }
        }
        Log.e(TAG, "onPanoPlayerConfigLoaded: finish!");
    }

    @Override
    public void onPanoPluginStateChanged(PanoPluginStatus state, String arg) {
        switch (state) {
            // 播放准备过程
            case PREPARED:
                Log.e(TAG, "onPanoPluginStateChanged, PREPARED!");
                break;
            // 媒体资源正在播放
            case PLAYING:
                Log.e(TAG, "onPanoPluginStateChanged, PLAYING!");
                break;
            // 播放暂停
            case PAUSE:
                Log.e(TAG, "onPanoPluginStateChanged, Pause!");
                break;
            // 播放停止
            case STOP:
                Log.e(TAG, "onPanoPluginStateChanged, Stop!");
                break;
            // 播放完成
            case FINISH:
                Log.e(TAG, "onPanoPluginStateChanged, Finish!");
                // When playback finishes for a device id above 4000, the current plugin, if there
                // is one, is refreshed; other ids only log.
                if(panoramaPlayer.getCurrentPanoData().nodeImage.panoDeviceId.deviceId>4000){
                    Plugin plugin = panoramaPlayer.getPlugin();
                    if(plugin!=null){
                        plugin.refresh();
                    }
                }
                break;
            // codec切换软解
            case CODEC_SWITCH:
                Log.e(TAG, "onPanoPluginStateChanged, Switch Codec:" + arg);
                break;
            // 错误
            case ERROR:
                // Only NETWORK is acted on; any other plugin error code is parsed and ignored.
                PanoPluginError errCode = PanoPluginError.parseByString(arg);
                switch (errCode) {
                    case NETWORK:
                        Log.e(TAG, "*onPanoPluginStateChanged, Network Error!");
                        // Retries with local_panoplayerurl, the source last asked for: a video's
                        // own url, or the xml url that parsePlayRequest played.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                panoramaPlayer.playByXml(local_panoplayerurl, null);
                                Toast.makeText(PanoramaPlayerActivity.this,"网络问题111",Toast.LENGTH_SHORT).show();
                            }
                        });

                        /*
                        * 网络问题：直接播放onPanoPlayerStatusChanged，其中PanoPlayerStatus为Loading，可获取当前的播放格式PanoDeviceId，进行权重分别设置
                        */

                        break;
                }
                break;
        }
    }

    /**
     * Created on the main thread along with the activity; the network retry posts to it so the
     * replay and the toast run there, whatever thread reports the error.
     */
    private Handler uiHandler = new Handler();

    @Override
    public void onPanoPluginProgressChanged(long curPosInMilliSec, long totalBufferedDurationMilliSec, long totalDurationMilliSec) {
        // The percentage is computed in double and then truncated, so 30000 ms of 120000 ms logs
        // 25. A total of 0 gives Infinity or NaN, which the int cast turns into Integer.MAX_VALUE
        // or 0.
        Log.e(TAG, "onPanoPluginProgressChanged:" + (int) ((1.0 * curPosInMilliSec / totalDurationMilliSec) * 100));
    }

    @Override
    public void PanoPlayOnTapBeforeHotPot(Hotspot hotspot) {
        Log.e(TAG, "PanoPlay OnTap Before HotPot");
    }

    @Override
    public void PanoPlayOnTapAfterHotPot(Hotspot hotspot, String arg) {
        Log.e(TAG, "PanoPlay OnTap After HotPot");
    }

    @Override
    public void onClickPanoView(MotionEvent e) {
        // The returned point's coordinates are treated as radians and converted to degrees below.
        PointF p = panoramaPlayer.calDegByWinPoint(e.getX(),e.getY());
        double assignedAth = Math.toDegrees(p.x);
        // Values above 270 degrees are shifted down by 360 and then 90 is subtracted, which maps 0
        // to 360 into the range (-180, 180]; for example, 180 becomes 90, 300 becomes -150, and 45
        // becomes -45.
        assignedAth = assignedAth > 270 ? assignedAth -360 : assignedAth;
        assignedAth -= 90;
        // The vertical angle is 90 minus the second coordinate in degrees, so 0 gives 90 and 90
        // gives 0.
        double assignedAtv = 90 - Math.toDegrees(p.y);
        Log.i(TAG, "经纬度坐标点:" + assignedAth + "\t" + assignedAtv);

        Hotspot hotspot = new Hotspot() ;
        hotspot.ath = (float) assignedAth ;
        hotspot.atv = (float) assignedAtv ;
        hotspot.name = "" ;
        hotspot.style = "hello" ;
        hotspot.eventtype = "pop";
        hotspot.stylearg = "{\"text\":\"文字\"}";
    }
}
