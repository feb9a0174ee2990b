/*
 * Connects a MultiIdphotoView to its close button, title text and photo container by looking each
 * up by id in a source view, and nulls those fields again on unbind. The one-argument constructor
 * uses the target itself as the source view.
 */
package com.telririx.first.idphoto.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.first.idphoto.R;

public class MultiIdphotoView_ViewBinding implements Unbinder {
  private MultiIdphotoView target;

  public MultiIdphotoView_ViewBinding(MultiIdphotoView target) {
    this(target, target);
  }

  public MultiIdphotoView_ViewBinding(MultiIdphotoView target, View source) {
    this.target = target;

    target.ibtnClose = Utils.findRequiredViewAsType(source, R.id.ibtnClose, "field 'ibtnClose'", ImageButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.llIdphotos = Utils.findRequiredViewAsType(source, R.id.llIdphotos, "field 'llIdphotos'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MultiIdphotoView target = this.target;
    // A second unbind call throws rather than silently passing, because target is nulled on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibtnClose = null;
    target.tvTitle = null;
    target.llIdphotos = null;
  }
}
