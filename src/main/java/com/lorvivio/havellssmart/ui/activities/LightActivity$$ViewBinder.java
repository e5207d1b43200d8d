/*
 * Binds the light screen's views to the fields of a LightActivity and wires eight of them to its
 * single onClick handler. bind looks up every view, casts it into the matching field and attaches
 * a debouncing click listener where a method is bound. It then returns an InnerUnbinder that
 * remembers those clickable views. Calling unbind on it detaches the listeners and nulls every
 * bound field. After that the unbinder refuses a second call.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class LightActivity$$ViewBinder<T extends LightActivity> implements ViewBinder<T> {
  /**
   * Each findRequiredView call fails if the id is missing from the layout, and its description
   * string names the field and method for that error. The view is cast to the field's type before
   * the assignment.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.txt_morning, "field 'mMorning' and method 'onClick'");
    target.mMorning = finder.castView(view, R.id.txt_morning, "field 'mMorning'");
    // Kept in the unbinder so that unbind can still reach the view to clear its listener after the
    // target field has been nulled.
    unbinder.viewMorning = view;
    // Every clickable view forwards to the same target.onClick, which tells them apart by view id.
    // The debouncing listener ignores further clicks on debounced views until its posted re-enable
    // has run on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_evening, "field 'mEvening' and method 'onClick'");
    target.mEvening = finder.castView(view, R.id.txt_evening, "field 'mEvening'");
    unbinder.viewEvening = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.theme_capture, "field 'mThemeCapture' and method 'onClick'");
    target.mThemeCapture = finder.castView(view, R.id.theme_capture, "field 'mThemeCapture'");
    unbinder.viewThemeCapture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_night, "field 'mNight' and method 'onClick'");
    target.mNight = finder.castView(view, R.id.txt_night, "field 'mNight'");
    unbinder.viewNight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_random, "field 'mRandom' and method 'onClick'");
    target.mRandom = finder.castView(view, R.id.txt_random, "field 'mRandom'");
    unbinder.viewRandom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_multi_color, "field 'mMultiColor' and method 'onClick'");
    target.mMultiColor = finder.castView(view, R.id.txt_multi_color, "field 'mMultiColor'");
    unbinder.viewMultiColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_candle, "field 'mCandle' and method 'onClick'");
    target.mCandle = finder.castView(view, R.id.txt_candle, "field 'mCandle'");
    unbinder.viewCandle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_hearbeat, "field 'mHeartBeat' and method 'onClick'");
    target.mHeartBeat = finder.castView(view, R.id.txt_hearbeat, "field 'mHeartBeat'");
    unbinder.viewHeartBeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The switch, seek bar and root layout get no listener here, so the unbinder keeps no
    // reference to them and only nulls their fields.
    target.mLightSwitch = finder.castView(view = finder.findRequiredView(source, R.id.light_switch, "field 'mLightSwitch'"), R.id.light_switch, "field 'mLightSwitch'");
    target.mIntensity = finder.castView(view = finder.findRequiredView(source, R.id.intensity, "field 'mIntensity'"), R.id.intensity, "field 'mIntensity'");
    target.mActivityLight = finder.castView(view = finder.findRequiredView(source, R.id.activity_light, "field 'mActivityLight'"), R.id.activity_light, "field 'mActivityLight'");
    return unbinder;
  }

  /**
   * Overridable, so a subclass binder can return an unbinder that clears more bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind, plus each view that had a click listener attached in bind.
   */
  protected static class InnerUnbinder<T extends LightActivity> implements Unbinder {
    private T target;

    View viewMorning;

    View viewEvening;

    View viewThemeCapture;

    View viewNight;

    View viewRandom;

    View viewMultiColor;

    View viewCandle;

    View viewHeartBeat;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The target is set to null after the first call, so a second call throws instead of running
     * the clearing again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Detaching the listeners stops these views from calling back into the activity once the
     * bindings are cleared.
     */
    protected void unbind(T target) {
      viewMorning.setOnClickListener(null);
      target.mMorning = null;
      viewEvening.setOnClickListener(null);
      target.mEvening = null;
      viewThemeCapture.setOnClickListener(null);
      target.mThemeCapture = null;
      viewNight.setOnClickListener(null);
      target.mNight = null;
      viewRandom.setOnClickListener(null);
      target.mRandom = null;
      viewMultiColor.setOnClickListener(null);
      target.mMultiColor = null;
      viewCandle.setOnClickListener(null);
      target.mCandle = null;
      viewHeartBeat.setOnClickListener(null);
      target.mHeartBeat = null;
      target.mLightSwitch = null;
      target.mIntensity = null;
      target.mActivityLight = null;
    }
  }
}
