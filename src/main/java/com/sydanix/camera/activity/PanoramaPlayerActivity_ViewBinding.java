/*
 * Binds ten fields of PanoramaPlayerActivity, among them a PanoPlayerSurfaceView, several Buttons
 * and ImageButtons, a LinearLayout and a TextView, to the views whose ids appear beside them. The
 * constructor fills every field in one pass from a single source view, and unbind reverses it by
 * nulling the same fields and the target.
 */
package com.sydanix.camera.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.icatch.mobilecam.R;

public class PanoramaPlayerActivity_ViewBinding implements Unbinder {
  private PanoramaPlayerActivity target;

  public PanoramaPlayerActivity_ViewBinding(PanoramaPlayerActivity target) {
    // Uses the window's decor view, so the activity's content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public PanoramaPlayerActivity_ViewBinding(PanoramaPlayerActivity target, View source) {
    this.target = target;

    target.btnReplay = Utils.findRequiredViewAsType(source, R.id.btn_replay, "field 'btnReplay'", Button.class);
    target.ppSurfaceView = Utils.findRequiredViewAsType(source, R.id.pp_surfaceView, "field 'ppSurfaceView'", PanoPlayerSurfaceView.class);
    // Field names and ids differ here and for back, which maps to local_pb_back, so a renamed
    // layout id must be changed in these lines.
    target.delete = Utils.findRequiredViewAsType(source, R.id.local_photo_pb_delete, "field 'delete'", ImageButton.class);
    target.localPbBottomLayout = Utils.findRequiredViewAsType(source, R.id.local_pb_bottom_layout, "field 'localPbBottomLayout'", LinearLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.local_pb_back, "field 'back'", ImageButton.class);
    target.txtRecord = Utils.findRequiredViewAsType(source, R.id.txt_record, "field 'txtRecord'", TextView.class);
    target.turnDown = Utils.findRequiredViewAsType(source, R.id.btn_turn_down, "field 'turnDown'", Button.class);
    target.turnUp = Utils.findRequiredViewAsType(source, R.id.btn_turn_up, "field 'turnUp'", Button.class);
    target.btnViewMode = Utils.findRequiredViewAsType(source, R.id.btn_viewMode, "field 'btnViewMode'", Button.class);
    target.btnChooseSwitch = Utils.findRequiredViewAsType(source, R.id.btn_chooseSwitch, "field 'btnChooseSwitch'", Button.class);
  }

  @Override
  public void unbind() {
    PanoramaPlayerActivity target = this.target;
    // Throws on a second call, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so code reached after unbinding must check
    // them before use.
    target.btnReplay = null;
    target.ppSurfaceView = null;
    target.delete = null;
    target.localPbBottomLayout = null;
    target.back = null;
    target.txtRecord = null;
    target.turnDown = null;
    target.turnUp = null;
    target.btnViewMode = null;
    target.btnChooseSwitch = null;
  }
}
