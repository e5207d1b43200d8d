/*
 * Connects the AddEditAreaActivity's views to its fields and click handlers, and undoes that
 * later. bind looks up each required view in the source through the Finder and casts it into the
 * matching target field. For the four clickable views it also keeps the View on the returned
 * InnerUnbinder and attaches a debouncing listener that forwards clicks to the activity's onClick
 * methods. The unbinder holds the target until unbind is called, which removes those listeners and
 * nulls the fields; a second unbind call throws IllegalStateException.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class AddEditAreaActivity$$ViewBinder<T extends com.lorvivio.havellssmart.ui.activities.AddEditAreaActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be stored on it as
    // soon as it is bound, because unbind later needs those exact views to detach their listeners.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.camera_layout, "field 'cameraLayout' and method 'onClick'");
    target.cameraLayout = finder.castView(view, R.id.camera_layout, "field 'cameraLayout'");
    unbinder.cameraLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etAreaName = finder.castView((View)finder.findRequiredView(source, R.id.et_area_name, "field 'etAreaName'"), R.id.et_area_name, "field 'etAreaName'");
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = finder.castView(view, R.id.btn_save, "field 'btnSave'");
    unbinder.btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivAreaPhoto = finder.castView((View)finder.findRequiredView(source, R.id.iv_area_photo, "field 'ivAreaPhoto'"), R.id.iv_area_photo, "field 'ivAreaPhoto'");
    // txt_list_view is tied to two handlers, so its listener below calls onClick(View) first and
    // then the no-argument onClick on every debounced click.
    view = finder.findRequiredView(source, R.id.txt_list_view, "field 'txtListView', method 'onClick', and method 'onClick'");
    target.txtListView = finder.castView(view, R.id.txt_list_view, "field 'txtListView'");
    unbinder.txtListViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.imageButton, "field 'imageButton' and method 'onClick'");
    target.imageButton = finder.castView(view, R.id.imageButton, "field 'imageButton'");
    unbinder.imageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * This is the hook that supplies the unbinder, and a subclass binder can override it to return
   * its own InnerUnbinder subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.lorvivio.havellssmart.ui.activities.AddEditAreaActivity> implements Unbinder {
    private T target;

    View cameraLayoutView;

    View btnSaveView;

    View txtListViewView;

    View imageButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target also serves as the bound flag: it becomes null after the first unbind, so a
      // repeated call fails at once instead of touching views that are already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * The listeners are detached from the stored views before the fields are cleared; etAreaName
     * and ivAreaPhoto only had fields bound, so they have no listener to remove.
     */
    protected void unbind(T target) {
      cameraLayoutView.setOnClickListener(null);
      target.cameraLayout = null;
      target.etAreaName = null;
      btnSaveView.setOnClickListener(null);
      target.btnSave = null;
      target.ivAreaPhoto = null;
      txtListViewView.setOnClickListener(null);
      target.txtListView = null;
      imageButtonView.setOnClickListener(null);
      target.imageButton = null;
    }
  }
}
