/*
 * Fills the launch activity's three view fields from the layout by id when it is constructed, and
 * sets them back to null on unbind. A failed required lookup is reported using the given field
 * name.
 */
package com.lanlevan.PanoramaPlayerDemo;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.icatch.mobilecam.R;

public class PPDemoLaunch_ViewBinding implements Unbinder {
  private PPDemoLaunch target;

  public PPDemoLaunch_ViewBinding(PPDemoLaunch target) {
    // Searches from the window's decor view, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public PPDemoLaunch_ViewBinding(PPDemoLaunch target, View source) {
    this.target = target;

    target.tvCodec = Utils.findRequiredViewAsType(source, R.id.tv_codec, "field 'tvCodec'", TextView.class);
    target.switch_decoder = Utils.findRequiredViewAsType(source, R.id.switch_decoder, "field 'switch_decoder'", Switch.class);
    target.et_xmlPath = Utils.findRequiredViewAsType(source, R.id.et_path, "field 'et_xmlPath'", EditText.class);
  }

  @Override
  public void unbind() {
    PPDemoLaunch target = this.target;
    // The target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCodec = null;
    target.switch_decoder = null;
    target.et_xmlPath = null;
  }
}
