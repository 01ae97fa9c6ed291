package com.sydanix.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.icatch.mobilecam.Log.AppLog;
import com.icatch.mobilecam.R;
import com.icatch.mobilecam.ui.ExtendComponent.MyToast;
import com.lanlevan.szStitch.StitchUtils;
import com.sydanix.camera.widget.SettingLogoDialog;
import com.sydanix.camera.widget.StitchParamDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 设置：拼接参数和 Logo，两者都保存在 StitchUtils.SP。
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    private static final int REQUEST_PICK_LOGO = 1;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SettingLogoDialog.MSG_CUSTOMER_LOGO) {
                pickLogo();
            }
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_stitch_param).setOnClickListener(this);
        findViewById(R.id.txt_logo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.txt_stitch_param) {
            new StitchParamDialog(this, R.layout.dialog_stitch_param).show();
        } else if (id == R.id.txt_logo) {
            new SettingLogoDialog(this, R.layout.dialog_setting_logo, handler).show();
        }
    }

    // 系统图片选择器
    private void pickLogo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_LOGO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing.
        if (requestCode != REQUEST_PICK_LOGO || resultCode != RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        AppLog.i(TAG, "custom logo: " + uri);
        InputStream is;
        try {
            is = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            is = null;
        }
        // The CUSTOMER choice is stored only once StitchUtils finds customer.jpg in the cache.
        if (is != null && StitchUtils.copyFile(new File(getCacheDir(), StitchUtils.CUSTOMER_LOGO), is)) {
            SPUtils.getInstance(StitchUtils.SP).put(StitchUtils.KEY_LOGO,
                    StitchUtils.LogoType.CUSTOMER.ordinal());
            MyToast.show(this, R.string.logo_customer_set);
        } else {
            MyToast.show(this, R.string.logo_pick_failed);
        }
    }
}
