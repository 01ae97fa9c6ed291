/*
 * Launch screen for the panorama player: each preset button picks a play tag and at once starts
 * PanoramaPlayerActivity with that tag, the stored path and the decoder switch state as extras.
 * The two local buttons open a picture or video picker instead. onActivityResult then turns the
 * chosen content into a file path and starts the player with the same three extras. The tag and
 * path are fields shared by onClick and onActivityResult, so a picker result uses the tag set by
 * the button that opened the picker. Storage permission is requested when the activity is created.
 */
package com.lanlevan.PanoramaPlayerDemo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.icatch.mobilecam.R;

public class PPDemoLaunch extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = PPDemoLaunch.class.getSimpleName();

    @BindView(R.id.tv_codec)
    TextView tvCodec;
    @BindView(R.id.switch_decoder)
    Switch switch_decoder;


    @BindView(R.id.et_path)
    EditText et_xmlPath;


    private static final int CODE_REQUEST_SCANNER = 100;
    private static final int CODE_REQUEST_LINK = 101;
    private static final int CODE_REQUEST_ALBUM_FILE = 102;  //请求相册
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 103;
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 104;

    /**
     * Sent as the "path" extra. It is only changed by the link button or by an album pick, so
     * other buttons send whatever value was last stored. The link button sends the typed path, or
     * the sample xml address when nothing is typed.
     */
    private String mStrXmlPath = "";
    /**
     * Sent as the "playTag" extra. onClick sets it to 10 to 16 for the picture buttons, 20 to 25
     * for the video buttons, 1 or 2 for the picture or video picker and 3 for the link button;
     * onActivityResult reads it again when a pick comes back.
     */
    private int mIntPlayTag = 0;
    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy, which clears the three
     * bound view fields.
     */
    private Unbinder unbinder;

    /**
     * Registers this activity as the click listener for every button that onClick handles, and
     * ties the codec label to the decoder switch. It uses the bound switch field, so it must run
     * after ButterKnife.bind.
     */
    private void initView() {
        findViewById(R.id.btn_picture_2_1).setOnClickListener(this);
        findViewById(R.id.btn_picture_cube).setOnClickListener(this);
        findViewById(R.id.btn_picture_fishEye).setOnClickListener(this);
        findViewById(R.id.btn_picture_fishEye2).setOnClickListener(this);
        findViewById(R.id.btn_picture_real3d).setOnClickListener(this);
        findViewById(R.id.btn_picture_space3d).setOnClickListener(this);
        findViewById(R.id.btn_picture_f4pic).setOnClickListener(this);

        // The label is only set inside this listener, so it keeps its layout text until the switch
        // is first toggled.
        switch_decoder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvCodec.setText(isChecked ? "硬解" : "软解");
            }
        });

        findViewById(R.id.btn_video_2_1).setOnClickListener(this);
        findViewById(R.id.btn_video_f4s).setOnClickListener(this);
        findViewById(R.id.btn_m1).setOnClickListener(this);
        findViewById(R.id.btn_video_f4sLive).setOnClickListener(this);
        findViewById(R.id.btn_video_fishEye).setOnClickListener(this);
        findViewById(R.id.btn_video_fishEye2).setOnClickListener(this);

        findViewById(R.id.btn_localPicture).setOnClickListener(this);
        findViewById(R.id.btn_localVideo).setOnClickListener(this);

        findViewById(R.id.btn_linkPlay).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets tvCodec, switch_decoder and et_xmlPath back to null; the binding throws if unbind
        // is called a second time.
        unbinder.unbind();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panoplayerdemo_launch);
        // Binding must happen before initView, which calls switch_decoder; without it that field
        // is still null.
        unbinder = ButterKnife.bind(this);
        initView();
        requestStoragePermission();
    }

    @Override
    public void onClick(View v) {
        // Preset buttons only set the tag here and then reach the launch below. For example,
        // btn_picture_cube sets the tag to 11 and starts the player with the current mStrXmlPath
        // and switch state.
        switch (v.getId()) {
            case R.id.btn_picture_2_1:
                mIntPlayTag = 10;
                break;
            case R.id.btn_picture_cube:
                mIntPlayTag = 11;
                break;
            case R.id.btn_picture_fishEye:
                mIntPlayTag = 12;
                break;
            case R.id.btn_picture_fishEye2:
                mIntPlayTag = 13;
                break;
            case R.id.btn_picture_real3d:
                mIntPlayTag = 14;
                break;
            case R.id.btn_picture_space3d:
                mIntPlayTag = 15;
                break;
            case R.id.btn_picture_f4pic:
                mIntPlayTag = 16;
                break;

            case R.id.btn_video_2_1:
                mIntPlayTag = 20;
                break;
            case R.id.btn_video_f4s:
                mIntPlayTag = 21;
                break;
            case R.id.btn_m1:
                mIntPlayTag = 23;
                break;
            case R.id.btn_video_f4sLive:
                mIntPlayTag = 22;
                break;
            case R.id.btn_video_fishEye:
                mIntPlayTag = 24;
                break;
            case R.id.btn_video_fishEye2:
                mIntPlayTag = 25;
                break;


            // The picker result comes back later through onActivityResult, and by then the tag set
            // on the next line, 2 here or 1 below, is already stored.
            case R.id.btn_localVideo:
                getPicFromAlbum(false);
                mIntPlayTag = 2;
                break;
            case R.id.btn_localPicture:
                getPicFromAlbum(true);
                mIntPlayTag = 1;
                break;

            case R.id.btn_linkPlay:
                mIntPlayTag = 3;
                mStrXmlPath = et_xmlPath.getText().toString();
                if (TextUtils.isEmpty(mStrXmlPath)) {
                    mStrXmlPath = "http://pano.example/ajax/pano/xml/412780";
                }
                break;
            default:
                break;
        }
        // The local buttons start nothing here; for them the player starts from onActivityResult
        // once a file is picked.
        if (v.getId() != R.id.btn_localVideo && v.getId() != R.id.btn_localPicture) {
            Intent mIntent = new Intent(this, PanoramaPlayerActivity.class);
            mIntent.putExtra("playTag", mIntPlayTag);
            mIntent.putExtra("path", mStrXmlPath);
            mIntent.putExtra("isHwDecoder", switch_decoder.isChecked());
            startActivity(mIntent);
        }

    }

    /**
     * Opens a picker for images when isChoosePic is true, otherwise for videos. From API 19 it
     * picks from the matching MediaStore collection; below that it asks for any content of the
     * MIME type. Both paths use CODE_REQUEST_ALBUM_FILE, so onActivityResult handles them the same
     * way.
     */
    private void getPicFromAlbum(boolean isChoosePic) {
        if (Build.VERSION.SDK_INT >= 19) { // api >= 19
            Uri collection = isChoosePic ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK, collection);
            intent.setDataAndType(collection, isChoosePic ? "image/*" : "video/*");
            startActivityForResult(intent, CODE_REQUEST_ALBUM_FILE);
        } else {
            Intent intent = new Intent();
            intent.setType(isChoosePic ? "image/*" : "video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, CODE_REQUEST_ALBUM_FILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks change nothing.
        if (requestCode == CODE_REQUEST_ALBUM_FILE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri fileUri = data.getData();
                // A URI with an authority is resolved through the content resolver to its DATA
                // column; a URI without one is used by its path.
                if (!TextUtils.isEmpty(fileUri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(fileUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    // An empty cursor, or one without the DATA column, is closed and counts as
                    // not found.
                    if (cursor != null && (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0)) {
                        cursor.close();
                        cursor = null;
                    }
                    if (cursor == null) {
                        Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_LONG).show();
                    } else {
                        // Only the first row is read. The player starts only when that row has
                        // the DATA column.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        mStrXmlPath = cursor.getString(columnIndex);
                        Log.e(TAG, "onActivityResult: " + mStrXmlPath);
                        cursor.close();

                        Intent mIntent = new Intent(this, PanoramaPlayerActivity.class);
                        mIntent.putExtra("playTag", mIntPlayTag);
                        mIntent.putExtra("path", mStrXmlPath);
                        mIntent.putExtra("isHwDecoder", switch_decoder.isChecked());
                        startActivity(mIntent);
                    }
                } else {
                    // A plain path is played as it is.
                    mStrXmlPath = fileUri.getPath();
                    startActivity(new Intent(this, PanoramaPlayerActivity.class).putExtra("playTag", mIntPlayTag)
                            .putExtra("path", mStrXmlPath).putExtra("isHwDecoder", switch_decoder.isChecked()));
                }
            }
        }
    }

    //---------------------动态获取权限--------------------
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST = 1;

    /**
     * Asks for write and read storage together, and only when write is not yet granted, so the
     * result holds two entries in the same order. A rationale toast comes first when the system
     * reports that one should be shown.
     */
    public void requestStoragePermission() {
        //进行权限检查
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //提示用户需要权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "需要有存储权限才能正常工作", Toast.LENGTH_SHORT).show();
            }
            //请求权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST);
        }
    }

    /**
     * Handles only the storage request code. Two granted entries show the success toast, any other
     * two-entry result shows the failure toast, and a result of another length reaches the final
     * else branch. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "存储权限获得", Toast.LENGTH_SHORT).show();
            } else if (grantResults.length == 2) {
                Toast.makeText(this, "存储权限获取失败", Toast.LENGTH_SHORT).show();
            } else if (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取摄像头权限成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "获得摄像头权限失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
