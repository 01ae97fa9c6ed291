/*
 * Shows a centered dialog for editing stitch output width and height plus three on/off options,
 * all kept in the shared preferences store that StitchUtils names. onCreate sizes the window to
 * five sixths of the screen width, then initView loads the saved values into the text boxes and
 * radio groups. Nothing is written until OK passes the resolution check. After that, all five
 * values are saved together and the dialog closes.
 */
package com.sydanix.camera.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.SPUtils;
import com.lanlevan.szStitch.StitchUtils;
import com.icatch.mobilecam.R;
import com.icatch.mobilecam.ui.appdialog.AppDialog;

public class StitchParamDialog extends AppCompatDialog implements View.OnClickListener {
    private SPUtils spUtils;
    private Context context;
    private int layoutResID;
    EditText etWidth;
    EditText etHeight;
    RadioGroup rgOpt;
    RadioGroup rgMulti;
    RadioGroup rgMutiluv;

    public StitchParamDialog(Context context, int layoutResID) {
        super(context, R.style.stitch_param_dialog);
        this.context = context;
        this.layoutResID = layoutResID;
        spUtils = SPUtils.getInstance(StitchUtils.SP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        setContentView(layoutResID);

        // The context must be an Activity, or this cast throws.
        Display d = ((Activity)(context)).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = d.getWidth() * 5 / 6; // 宽度设为屏幕的5/6
        dialogWindow.setAttributes(lp);
        // An outside touch closes the dialog and discards every edit, since values are written
        // only in onClick.
        this.setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        etWidth = findViewById(R.id.et_width);
        etHeight = findViewById(R.id.et_height);
        int dstwidth = spUtils.getInt(StitchUtils.KEY_WIDTH, StitchUtils.DEFAULT_WIDTH);
        int dstheight = spUtils.getInt(StitchUtils.KEY_HEIGHT, StitchUtils.DEFAULT_HEIGHT);
        etWidth.setText(dstwidth + "", TextView.BufferType.EDITABLE);
        etHeight.setText(dstheight + "", TextView.BufferType.EDITABLE);
        rgOpt = findViewById(R.id.rg_opt);
        // Each option is stored as 1 for on; any other saved value shows as off.
        int isopt = spUtils.getInt(StitchUtils.KEY_OPT, StitchUtils.DEFAULT_OPT);
        rgOpt.check(isopt == 1 ? R.id.rb_opt_on : R.id.rb_opt_off);

        rgMulti = findViewById(R.id.rg_multi);
        int isMulti = spUtils.getInt(StitchUtils.KEY_MULTI, StitchUtils.DEFAULT_MULTI);
        rgMulti.check(isMulti == 1 ? R.id.rb_multi_on : R.id.rb_multi_off);

        rgMutiluv = findViewById(R.id.rg_mutiluv);
        int mutiluv = spUtils.getInt(StitchUtils.KEY_MUTILUV, StitchUtils.DEFAULT_MUTILUV);
        rgMutiluv.check(mutiluv == 1 ? R.id.rb_mutiluv_on : R.id.rb_mutiluv_off);

        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.ok == v.getId()) {
            int width;
            int height;
            // If either field fails to parse, both become 0, so a valid width with a bad height is
            // still rejected.
            try {
                width = Integer.parseInt(etWidth.getEditableText().toString().trim());
                height = Integer.parseInt(etHeight.getEditableText().toString().trim());
            } catch (NumberFormatException e) {
                // non-numeric input falls into the invalid-resolution warning below
                width = 0;
                height = 0;
            }
            // Width must be at least 1, no more than RESOLUTION_MAX, and exactly twice the height.
            // For example, 4000x1920 fails because 1920*2 is 3840. On failure the dialog stays
            // open with the entered text.
            if (width < 1 || height < 1 || height * 2 != width || width > StitchUtils.RESOLUTION_MAX) {
                AppDialog.showDialogWarn(context, "分辨率设置不合理！建议设置常规分辨率，且比例为2:1，最大为8K分辨率。");
            } else {
                spUtils.put(StitchUtils.KEY_WIDTH, width);
                spUtils.put(StitchUtils.KEY_HEIGHT, height);
                // Each radio group is saved as 1 when its on button is checked, otherwise 0.
                spUtils.put(StitchUtils.KEY_OPT, R.id.rb_opt_on == rgOpt.getCheckedRadioButtonId() ? 1 : 0);
                spUtils.put(StitchUtils.KEY_MULTI, R.id.rb_multi_on == rgMulti.getCheckedRadioButtonId() ? 1 : 0);
                spUtils.put(StitchUtils.KEY_MUTILUV, R.id.rb_mutiluv_on == rgMutiluv.getCheckedRadioButtonId() ? 1 : 0);
                this.dismiss();
            }
        }
    }
}
