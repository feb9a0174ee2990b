/*
 * Fills SavePhotoAlert's four text views by looking each up by id in a source view, and nulls them
 * again on unbind. The one-argument constructor uses the popup itself as the source.
 */
package com.telririx.first.idphoto.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.first.idphoto.R;

public class SavePhotoAlert_ViewBinding implements Unbinder {
  private SavePhotoAlert target;

  public SavePhotoAlert_ViewBinding(SavePhotoAlert target) {
    this(target, target);
  }

  public SavePhotoAlert_ViewBinding(SavePhotoAlert target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view is not a TextView, and it
    // names the field in its message.
    target.tvSaveTitle = Utils.findRequiredViewAsType(source, R.id.tvSaveTitle, "field 'tvSaveTitle'", TextView.class);
    target.tvSavePhoto = Utils.findRequiredViewAsType(source, R.id.tvSavePhoto, "field 'tvSavePhoto'", TextView.class);
    target.tvSaveShare = Utils.findRequiredViewAsType(source, R.id.tvSaveShare, "field 'tvSaveShare'", TextView.class);
    target.tvSaveCancel = Utils.findRequiredViewAsType(source, R.id.tvSaveCancel, "field 'tvSaveCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    SavePhotoAlert target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind throw.
    this.target = null;

    target.tvSaveTitle = null;
    target.tvSavePhoto = null;
    target.tvSaveShare = null;
    target.tvSaveCancel = null;
  }
}
