/*
 * Connects MainActivity's six bound view fields to views in a layout and later disconnects them.
 * Each view is found by id under the source view and cast to the field's type through
 * Utils.findRequiredViewAsType, and unbind clears every field and drops the target.
 */
package com.sydanix.camera.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.icatch.mobilecam.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set;
    // MainActivity binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigation'", BottomNavigationView.class);
    target.mTxtLink = Utils.findRequiredViewAsType(source, R.id.txt_link, "field 'mTxtLink'", TextView.class);
    target.mTxtMembership = Utils.findRequiredViewAsType(source, R.id.txt_membership, "field 'mTxtMembership'", TextView.class);
    target.mTxtFind = Utils.findRequiredViewAsType(source, R.id.txt_find, "field 'mTxtFind'", TextView.class);
    target.mTxtVersion = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'mTxtVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target null and throws, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mNavigation = null;
    target.mTxtLink = null;
    target.mTxtMembership = null;
    target.mTxtFind = null;
    target.mTxtVersion = null;
  }
}
