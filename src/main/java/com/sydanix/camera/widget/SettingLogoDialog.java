/*
 * Shows a centered dialog for choosing a logo type and logo size, kept in the shared preferences
 * store that StitchUtils names. onCreate sizes the window, then initView loads the saved type and
 * size into the radio group and text box. Picking SYDANIX or NONE is saved at once, OK checks and
 * saves the size, and clicking the custom option closes the dialog and, when a handler was given,
 * notifies it.
 */
package com.sydanix.camera.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

public class SettingLogoDialog extends AppCompatDialog implements View.OnClickListener {
    // sent to the handler when the custom option is clicked
    public static final int MSG_CUSTOMER_LOGO = 456;
    private SPUtils spUtils;
    private Context context;
    private int layoutResID;
    RadioGroup rgLogo;
    EditText etSize;
    StitchUtils.LogoType type;
    private Handler handler;

    public SettingLogoDialog(Context context, int layoutResID) {
        super(context, R.style.stitch_param_dialog);
        this.context = context;
        this.layoutResID = layoutResID;
        spUtils = SPUtils.getInstance(StitchUtils.SP);
    }

    /**
     * The handler given here receives MSG_CUSTOMER_LOGO when the custom-logo option is clicked.
     * Without one, that click only closes the dialog.
     */
    public SettingLogoDialog(Context context, int layoutResID,Handler handler) {
        super(context, R.style.stitch_param_dialog);
        this.context = context;
        this.layoutResID = layoutResID;
        spUtils = SPUtils.getInstance(StitchUtils.SP);
        this.handler = handler;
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

        // For a 1080px-wide display this gives 900px.
        lp.width = d.getWidth() * 5 / 6; // 宽度设为屏幕的5/6
        dialogWindow.setAttributes(lp);
        // Closing by an outside touch saves no size, though a SYDANIX or NONE choice already made
        // stays saved.
        this.setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        rgLogo = findViewById(R.id.rg_logo);
        // The type is stored as its enum ordinal, so the saved int must be a valid index into
        // LogoType.values() and follows the order of the enum's constants.
        type = StitchUtils.LogoType.values()[spUtils.getInt(StitchUtils.KEY_LOGO, StitchUtils.DEFAULT_LOGO.ordinal())];
        switch (type) {
            case NONE:
                rgLogo.check(R.id.rb_none);
                break;
            case SYDANIX:
                rgLogo.check(R.id.rb_sydanix);
                break;
            case CUSTOMER:
                rgLogo.check(R.id.rb_customer);
                break;
        }
        etSize = findViewById(R.id.et_size);
        int height = spUtils.getInt(StitchUtils.KEY_LOGO_SIZE, StitchUtils.DEFAULT_LOGO_SIZE);
        etSize.setText(height + "", TextView.BufferType.EDITABLE);
        // SYDANIX and NONE are saved as soon as they are checked, even if OK is never pressed. The
        // custom option is never saved here.
        rgLogo.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (R.id.rb_customer == checkedId) {
            } else if (R.id.rb_sydanix == checkedId) {
                spUtils.put(StitchUtils.KEY_LOGO, StitchUtils.LogoType.SYDANIX.ordinal());
            } else if (R.id.rb_none == checkedId) {
                spUtils.put(StitchUtils.KEY_LOGO, StitchUtils.LogoType.NONE.ordinal());
            }
        });

        findViewById(R.id.ok).setOnClickListener(this);
        // The custom radio button shares this listener, so tapping it runs onClick, which closes
        // the dialog.
        findViewById(R.id.rb_customer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.ok == v.getId()) {
            int size;
            try {
                size = Integer.parseInt(etSize.getEditableText().toString().trim());
            } catch (NumberFormatException e) {
                // non-numeric input falls into the out-of-range warning below
                size = -1;
            }
            // Sizes 5 to 40 inclusive pass: 4 and 41 are rejected, 5 and 40 are saved. Returning
            // here leaves the dialog open so the value can be corrected.
            if (size > 40 || size < 5) {
                AppDialog.showDialogWarn(context, "尺寸超出范围，请设置5~40之间.");
                return;
            }
            // The size is saved before the logo choice, and the custom option writes no logo type
            // here.
            spUtils.put(StitchUtils.KEY_LOGO_SIZE, size);
            switch (rgLogo.getCheckedRadioButtonId()) {
                case R.id.rb_customer:
                    break;
                case R.id.rb_sydanix:
                    spUtils.put(StitchUtils.KEY_LOGO, StitchUtils.LogoType.SYDANIX.ordinal());
                    break;
                case R.id.rb_none:
                    spUtils.put(StitchUtils.KEY_LOGO, StitchUtils.LogoType.NONE.ordinal());
                    break;
            }
        } else if (R.id.rb_customer == v.getId() && handler != null) {
            handler.sendEmptyMessage(MSG_CUSTOMER_LOGO);
        }
        // Reached after a valid OK and after any click on the custom option, with or without a
        // handler.
        this.dismiss();
    }
}
