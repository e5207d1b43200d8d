/*
 * Generated binding code that wires the activity's associate button from the layout and clears it
 * again; bind creates the unbinder first, then assigns the field.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class DebugScanDeviceActivity$$ViewBinder<T extends DebugScanDeviceActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails with the field description if the view is missing, and castView then
    // checks that it is a Button.
    target.btnAssociate = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_associate, "field 'btnAssociate'"), R.id.btn_associate, "field 'btnAssociate'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DebugScanDeviceActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind works only once, because target is nulled after the fields are cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.btnAssociate = null;
    }
  }
}
