/*
 * Binds the txtNoDevices view of MyDevicesActivity for ButterKnife. bind finds the required view
 * by id, casts it into the field, and returns an unbinder that later sets the field back to null.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class MyDevicesActivity$$ViewBinder<T extends MyDevicesActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // The quoted field description is what ButterKnife puts in its error when the layout has no
    // view with this id.
    view = finder.findRequiredView(source, R.id.txt_no_devices, "field 'txtNoDevices'");
    target.txtNoDevices = finder.castView(view, R.id.txt_no_devices, "field 'txtNoDevices'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends MyDevicesActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is cleared after the first unbind, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.txtNoDevices = null;
    }
  }
}
