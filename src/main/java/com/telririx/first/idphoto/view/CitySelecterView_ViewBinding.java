/*
 * Fills the popup's five view fields by id from a source view and clears them again on unbind. The
 * one-argument constructor uses the popup itself as the source, so the ids must be in its own
 * layout. Each lookup fails with an error naming the field when the view is missing or has another
 * type.
 */
package com.telririx.first.idphoto.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.lib.view.costumPickView;
import com.telririx.first.idphoto.R;

public class CitySelecterView_ViewBinding implements Unbinder {
  private CitySelecterView target;

  public CitySelecterView_ViewBinding(CitySelecterView target) {
    this(target, target);
  }

  public CitySelecterView_ViewBinding(CitySelecterView target, View source) {
    this.target = target;
    target.llArea = Utils.findRequiredViewAsType(source, R.id.llArea, "field 'llArea'", LinearLayout.class);
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tvOk, "field 'tvOk'", TextView.class);
    target.npProvince = Utils.findRequiredViewAsType(source, R.id.npProvince, "field 'npProvince'", costumPickView.class);
    target.npCity = Utils.findRequiredViewAsType(source, R.id.npCity, "field 'npCity'", costumPickView.class);
    target.npArea = Utils.findRequiredViewAsType(source, R.id.npArea, "field 'npArea'", costumPickView.class);
  }

  @Override
  public void unbind() {
    CitySelecterView target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llArea = null;
    target.tvOk = null;
    target.npProvince = null;
    target.npCity = null;
    target.npArea = null;
  }
}
