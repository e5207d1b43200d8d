/*
 * Binds the fan control activity's annotated fields to views from its layout and routes clicks on
 * the clickable views to the activity's single onClick handler. bind looks up each view by
 * resource id and casts it to the field's type. For a clickable view it also records the view in
 * an InnerUnbinder and attaches a listener that forwards to target.onClick. The returned unbinder
 * later removes those listeners and nulls every bound field, and it can be used only once. bind
 * can only find views once the layout has been inflated into the source.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

/**
 * T is the activity or one of its subclasses, so the bound fields and onClick resolve against that
 * type.
 */
public class ChipMonkFanControlActivity$$ViewBinder<T extends ChipMonkFanControlActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored in it as soon
    // as it is found.
    InnerUnbinder<T> viewBinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is not in the source, and the quoted text names the field
    // and method in that error; a view that is both a field and a click target is looked up only
    // once.
    view = finder.findRequiredView(source, R.id.btn_speed0, "field 'btnSpeed0' and method 'onClick'");
    // castView converts to the declared field type, a TextView here, and fails with the
    // description if the inflated view has a different class.
    target.btnSpeed0 = finder.castView(view, R.id.btn_speed0, "field 'btnSpeed0'");
    // The unbinder keeps its own reference so it can detach the listener later without reading the
    // target's field.
    viewBinder.btnSpeed0View = view;
    // Every clickable view gets the same kind of listener, which passes the clicked view to
    // target.onClick; the activity then tells the sources apart by view id. The debouncing base
    // class filters rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_speed1, "field 'btnSpeed1' and method 'onClick'");
    target.btnSpeed1 = finder.castView(view, R.id.btn_speed1, "field 'btnSpeed1'");
    viewBinder.btnSpeed1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_speed2, "field 'btnSpeed2' and method 'onClick'");
    target.btnSpeed2 = finder.castView(view, R.id.btn_speed2, "field 'btnSpeed2'");
    viewBinder.btnSpeed2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_speed3, "field 'btnSpeed3' and method 'onClick'");
    target.btnSpeed3 = finder.castView(view, R.id.btn_speed3, "field 'btnSpeed3'");
    viewBinder.btnSpeed3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_speed4, "field 'btnSpeed4' and method 'onClick'");
    target.btnSpeed4 = finder.castView(view, R.id.btn_speed4, "field 'btnSpeed4'");
    viewBinder.btnSpeed4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_speed5, "field 'btnSpeed5' and method 'onClick'");
    target.btnSpeed5 = finder.castView(view, R.id.btn_speed5, "field 'btnSpeed5'");
    viewBinder.btnSpeed5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_speed6, "field 'btnSpeed6' and method 'onClick'");
    target.btnSpeed6 = finder.castView(view, R.id.btn_speed6, "field 'btnSpeed6'");
    viewBinder.btnSpeed6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_speed7, "field 'btnSpeed7' and method 'onClick'");
    target.btnSpeed7 = finder.castView(view, R.id.btn_speed7, "field 'btnSpeed7'");
    viewBinder.btnSpeed7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_speed8, "field 'btnSpeed8' and method 'onClick'");
    target.btnSpeed8 = finder.castView(view, R.id.btn_speed8, "field 'btnSpeed8'");
    viewBinder.btnSpeed8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are found and cast in one statement and are not recorded in
    // the unbinder, because unbind only needs to null their fields.
    target.fanSwitch = finder.castView(finder.findRequiredView(source, R.id.fan_switch, "field 'fanSwitch'"), R.id.fan_switch, "field 'fanSwitch'");
    target.lightUnderSwitch = finder.castView(finder.findRequiredView(source, R.id.switch1, "field 'lightUnderSwitch'"), R.id.switch1, "field 'lightUnderSwitch'");
    target.textView2 = finder.castView(finder.findRequiredView(source, R.id.textView2, "field 'textView2'"), R.id.textView2, "field 'textView2'");
    target.textView3 = finder.castView(finder.findRequiredView(source, R.id.textView3, "field 'textView3'"), R.id.textView3, "field 'textView3'");
    target.textView4 = finder.castView(finder.findRequiredView(source, R.id.textView4, "field 'textView4'"), R.id.textView4, "field 'textView4'");
    view = finder.findRequiredView(source, R.id.btn_set_timer, "field 'btnSetTimer' and method 'onClick'");
    target.btnSetTimer = finder.castView(view, R.id.btn_set_timer, "field 'btnSetTimer'");
    viewBinder.btnSetTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.alertBluetoothId = finder.castView(finder.findRequiredView(source, R.id.alertBluetoothId, "field 'alertBluetoothId'"), R.id.alertBluetoothId, "field 'alertBluetoothId'");
    // The layout id relativeLayout is bound to the field timerLayout, so the activity's onClick
    // must match on R.id.relativeLayout to handle taps on it.
    view = finder.findRequiredView(source, R.id.relativeLayout, "field 'timerLayout' and method 'onClick'");
    target.timerLayout = finder.castView(view, R.id.relativeLayout, "field 'timerLayout'");
    viewBinder.timerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.btnCircleLayout = finder.castView(finder.findRequiredView(source, R.id.btnCircleLayout, "field 'btnCircleLayout'"), R.id.btnCircleLayout, "field 'btnCircleLayout'");
    view = finder.findRequiredView(source, R.id.fanLayout, "field 'fanLayout' and method 'onClick'");
    target.fanLayout = finder.castView(view, R.id.fanLayout, "field 'fanLayout'");
    viewBinder.fanLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lightUnderFanLayout, "field 'lightUnderFanLayout' and method 'onClick'");
    target.lightUnderFanLayout = finder.castView(view, R.id.lightUnderFanLayout, "field 'lightUnderFanLayout'");
    viewBinder.lightUnderFanLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivDisableFanController = finder.castView(finder.findRequiredView(source, R.id.iv_disable_fan_controller, "field 'ivDisableFanController'"), R.id.iv_disable_fan_controller, "field 'ivDisableFanController'");
    target.power_ack_text = finder.castView(finder.findRequiredView(source, R.id.power_ack, "field 'power_ack_text'"), R.id.power_ack, "field 'power_ack_text'");
    target.fan_light_ack_text = finder.castView(finder.findRequiredView(source, R.id.fan_light_ack, "field 'fan_light_ack_text'"), R.id.fan_light_ack, "field 'fan_light_ack_text'");
    // Only the returned unbinder can reverse this binding.
    return viewBinder;
  }

  /**
   * Subclasses of this binder can override this to return their own unbinder subclass that clears
   * extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and the clickable views bound to it so all of them can be released together.
   */
  protected static class InnerUnbinder<T extends ChipMonkFanControlActivity> implements Unbinder {
    /**
     * Set to null after the first unbind, which also marks this unbinder as used.
     */
    private T target;

    /**
     * These fields hold the same views assigned to the target's clickable fields and are set only
     * inside bind.
     */
    View btnSpeed0View;

    View btnSpeed1View;

    View btnSpeed2View;

    View btnSpeed3View;

    View btnSpeed4View;

    View btnSpeed5View;

    View btnSpeed6View;

    View btnSpeed7View;

    View btnSpeed8View;

    View btnSetTimerView;

    View timerLayoutView;

    View fanLayoutView;

    View lightUnderFanLayoutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of touching views that were already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Fields are cleared first, and only then is the target reference dropped.
      unbind(target);
      target = null;
    }

    /**
     * For each clickable view the listener is removed and then the matching field is nulled; views
     * without listeners only have their field nulled.
     */
    protected void unbind(T target) {
      // Removing the listener drops the anonymous class that refers to the target, so the view no
      // longer keeps the activity reachable.
      btnSpeed0View.setOnClickListener(null);
      target.btnSpeed0 = null;

      btnSpeed1View.setOnClickListener(null);
      target.btnSpeed1 = null;

      btnSpeed2View.setOnClickListener(null);
      target.btnSpeed2 = null;

      btnSpeed3View.setOnClickListener(null);
      target.btnSpeed3 = null;

      btnSpeed4View.setOnClickListener(null);
      target.btnSpeed4 = null;

      btnSpeed5View.setOnClickListener(null);
      target.btnSpeed5 = null;

      btnSpeed6View.setOnClickListener(null);
      target.btnSpeed6 = null;

      btnSpeed7View.setOnClickListener(null);
      target.btnSpeed7 = null;

      btnSpeed8View.setOnClickListener(null);
      target.btnSpeed8 = null;

      // These views never had a listener attached by bind, so nulling the field is enough.
      target.fanSwitch = null;
      target.lightUnderSwitch = null;
      target.textView2 = null;
      target.textView3 = null;
      target.textView4 = null;

      btnSetTimerView.setOnClickListener(null);
      target.btnSetTimer = null;

      target.alertBluetoothId = null;

      timerLayoutView.setOnClickListener(null);
      target.timerLayout = null;

      target.btnCircleLayout = null;

      fanLayoutView.setOnClickListener(null);
      target.fanLayout = null;

      lightUnderFanLayoutView.setOnClickListener(null);
      target.lightUnderFanLayout = null;

      target.ivDisableFanController = null;
      target.power_ack_text = null;
      target.fan_light_ack_text = null;
    }
  }
}
