/*
 * Copies the activity's views into its fields and clears them again. bind looks up each of the
 * eleven ids in the given source, casts each view to its field's type and stores it on the target.
 * It then returns an unbinder that holds the target. Calling unbind on that unbinder sets every
 * bound field back to null and drops its own reference, so it works once; a second call throws.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class DebugFanControlActivity$$ViewBinder<T extends DebugFanControlActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made before any lookup and keeps the target until unbind is called.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails with the quoted field description if the id is not in the layout, and
    // castView fails the same way if the view is not of the field's type, so a missing view stops
    // binding before the later fields are set.
    target.btnSpeed0 = finder.castView(finder.findRequiredView(source, R.id.btn_speed0, "field 'btnSpeed0'"), R.id.btn_speed0, "field 'btnSpeed0'");
    target.btnSpeed1 = finder.castView(finder.findRequiredView(source, R.id.btn_speed1, "field 'btnSpeed1'"), R.id.btn_speed1, "field 'btnSpeed1'");
    target.btnSpeed2 = finder.castView(finder.findRequiredView(source, R.id.btn_speed2, "field 'btnSpeed2'"), R.id.btn_speed2, "field 'btnSpeed2'");
    target.btnSpeed3 = finder.castView(finder.findRequiredView(source, R.id.btn_speed3, "field 'btnSpeed3'"), R.id.btn_speed3, "field 'btnSpeed3'");
    target.btnSpeed4 = finder.castView(finder.findRequiredView(source, R.id.btn_speed4, "field 'btnSpeed4'"), R.id.btn_speed4, "field 'btnSpeed4'");
    target.btnSpeed5 = finder.castView(finder.findRequiredView(source, R.id.btn_speed5, "field 'btnSpeed5'"), R.id.btn_speed5, "field 'btnSpeed5'");
    target.btnSpeed6 = finder.castView(finder.findRequiredView(source, R.id.btn_speed6, "field 'btnSpeed6'"), R.id.btn_speed6, "field 'btnSpeed6'");
    target.btnSpeed7 = finder.castView(finder.findRequiredView(source, R.id.btn_speed7, "field 'btnSpeed7'"), R.id.btn_speed7, "field 'btnSpeed7'");
    target.btnSpeed8 = finder.castView(finder.findRequiredView(source, R.id.btn_speed8, "field 'btnSpeed8'"), R.id.btn_speed8, "field 'btnSpeed8'");
    target.fanSwitch = finder.castView(finder.findRequiredView(source, R.id.fan_switch, "field 'fanSwitch'"), R.id.fan_switch, "field 'fanSwitch'");
    target.switch1 = finder.castView(finder.findRequiredView(source, R.id.switch1, "field 'switch1'"), R.id.switch1, "field 'switch1'");
    return unbinder;
  }

  /**
   * Subclass binders can override this to return their own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DebugFanControlActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks that bindings were already cleared, so a second unbind throws instead
      // of running twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the same eleven fields that bind set, so the activity no longer holds its views.
     */
    protected void unbind(T target) {
      target.btnSpeed0 = null;
      target.btnSpeed1 = null;
      target.btnSpeed2 = null;
      target.btnSpeed3 = null;
      target.btnSpeed4 = null;
      target.btnSpeed5 = null;
      target.btnSpeed6 = null;
      target.btnSpeed7 = null;
      target.btnSpeed8 = null;
      target.fanSwitch = null;
      target.switch1 = null;
    }
  }
}
