/*
 * Robolectric tests that drive SettingsActivity's settings dialogs with real clicks and check what
 * ends up in the SPUtils store named by StitchUtils.SP. setUp clears that store before building
 * the activity, so every dialog opens on its defaults. The helpers open a dialog by clicking its
 * entry view and idle the main looper so posted work runs. They then fetch the newest dialog from
 * ShadowDialog, which means each click is expected to show exactly one new dialog. The tests cover
 * stitch-size validation, the logo choice and size, and copying a custom logo returned by an
 * ACTION_GET_CONTENT pick.
 */
package com.sydanix.camera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.icatch.mobilecam.R;
import com.lanlevan.szStitch.StitchUtils;
import com.sydanix.camera.widget.SettingLogoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private SPUtils sp;

    @Before
    public void setUp() {
        // The store is cleared before the activity is built because the dialogs read their
        // starting values from it; clear(true) commits synchronously, so no write from an earlier
        // test is still pending.
        sp = SPUtils.getInstance(StitchUtils.SP);
        sp.clear(true);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void idle() {
        // Work that clicks post to the main looper runs only when the looper is idled, so every
        // click is followed by this before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog open(int entry) {
        activity.findViewById(entry).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private static EditText edit(Dialog d, int id) {
        return d.findViewById(id);
    }

    private static boolean checked(Dialog d, int id) {
        return ((RadioButton) d.findViewById(id)).isChecked();
    }

    /** Clicks ok and returns the text of the warning shown over the dialog (it stays open). */
    private static String okWarns(Dialog d) {
        click(d, R.id.ok);
        Dialog warn = ShadowDialog.getLatestDialog();
        // A warning must be a new dialog; if ok did nothing, the latest dialog would still be d
        // and this would fail.
        assertNotSame(d, warn);
        assertTrue(d.isShowing());
        String text = ((TextView) warn.findViewById(android.R.id.message)).getText().toString();
        warn.dismiss();
        return text;
    }

    @Test
    public void stitchParamDialogSavesOnlyA2to1SizeUpTo8K() {
        Dialog d = open(R.id.txt_stitch_param);
        // With the store empty, the dialog shows 7680×3840 and all three options on.
        assertEquals("7680", edit(d, R.id.et_width).getText().toString());
        assertEquals("3840", edit(d, R.id.et_height).getText().toString());
        assertTrue(checked(d, R.id.rb_opt_on) && checked(d, R.id.rb_multi_on) && checked(d, R.id.rb_mutiluv_on));

        edit(d, R.id.et_width).setText("4096");
        edit(d, R.id.et_height).setText("2048");
        // Only the multi option is changed, so the later check of KEY_MULTI == 0 shows that the
        // radio state is saved together with the size.
        click(d, R.id.rb_multi_off);
        click(d, R.id.ok);
        assertFalse(d.isShowing());

        d = open(R.id.txt_stitch_param);
        assertEquals("4096", edit(d, R.id.et_width).getText().toString());
        assertEquals("2048", edit(d, R.id.et_height).getText().toString());
        assertTrue(checked(d, R.id.rb_opt_on) && checked(d, R.id.rb_multi_off) && checked(d, R.id.rb_mutiluv_on));

        // The rejected inputs are 4000×2100, which is not twice as wide as high; 8192×4096, which
        // is 2:1 but larger than the 7680×3840 default; and an empty width.
        String[][] bad = {{"4000", "2100"}, {"8192", "4096"}, {"", "2048"}};
        for (String[] wh : bad) {
            edit(d, R.id.et_width).setText(wh[0]);
            edit(d, R.id.et_height).setText(wh[1]);
            // Multi is turned back on each time, so any write on a rejected ok would change
            // KEY_MULTI from 0 and break the last assert.
            click(d, R.id.rb_multi_on);
            assertTrue(okWarns(d).startsWith("分辨率设置不合理"));
        }
        // The store still holds only the first, valid save.
        assertEquals(4096, sp.getInt(StitchUtils.KEY_WIDTH));
        assertEquals(2048, sp.getInt(StitchUtils.KEY_HEIGHT));
        assertEquals(0, sp.getInt(StitchUtils.KEY_MULTI));
    }

    @Test
    public void logoDialogSavesChoiceAndSizeAndCopiesPickedCustomLogo() throws Exception {
        Dialog d = open(R.id.txt_logo);
        assertTrue(checked(d, R.id.rb_sydanix));
        assertEquals("13", edit(d, R.id.et_size).getText().toString());
        // The radio buttons save the LogoType ordinal as soon as they are clicked, without ok.
        click(d, R.id.rb_none);
        assertEquals(StitchUtils.LogoType.NONE.ordinal(), sp.getInt(StitchUtils.KEY_LOGO));
        click(d, R.id.rb_sydanix);
        assertEquals(StitchUtils.LogoType.SYDANIX.ordinal(), sp.getInt(StitchUtils.KEY_LOGO));
        // 4 and 41 lie just outside the 5~40 range named in the warning.
        for (String size : new String[]{"4", "41"}) {
            edit(d, R.id.et_size).setText(size);
            assertTrue(okWarns(d).contains("5~40"));
        }
        // After the store was cleared in setUp, a rejected size never creates the key.
        assertFalse(sp.contains(StitchUtils.KEY_LOGO_SIZE));
        edit(d, R.id.et_size).setText("20");
        click(d, R.id.ok);
        assertFalse(d.isShowing());
        assertEquals(20, sp.getInt(StitchUtils.KEY_LOGO_SIZE));

        // custom: the picker opens; a cancelled pick changes nothing
        File customer = new File(activity.getCacheDir(), StitchUtils.CUSTOMER_LOGO);
        // Choosing custom on a freshly opened dialog starts the picker for a result.
        click(open(R.id.txt_logo), R.id.rb_customer);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A cancelled pick leaves no copy in the cache dir, and the logo type stays at the SYDANIX
        // saved above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(customer.exists());
        assertEquals(StitchUtils.LogoType.SYDANIX.ordinal(), sp.getInt(StitchUtils.KEY_LOGO));

        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        // The bytes are written to a real file and returned as a file Uri in the result data, and
        // the copy must then match them exactly.
        Files.write(picked.toPath(), image);
        click(open(R.id.txt_logo), R.id.rb_customer);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(image, Files.readAllBytes(customer.toPath()));
        // The type switches to CUSTOMER only after a pick has been delivered.
        assertEquals(StitchUtils.LogoType.CUSTOMER.ordinal(), sp.getInt(StitchUtils.KEY_LOGO));
    }

    @Test
    public void logoDialogWithoutHandlerClosesOnCustom() {
        // Built directly rather than through the activity, so no handler for the custom choice is
        // attached, and choosing custom just closes the dialog.
        Dialog d = new SettingLogoDialog(activity, R.layout.dialog_setting_logo);
        d.show();
        click(d, R.id.rb_customer);
        assertFalse(d.isShowing());
    }
}
