/*
 * Connects the favourites screen's list view and its empty-list message to their fields, and
 * clears both later. bind looks each view up by id in the source, casts it and stores it in the
 * target; the returned InnerUnbinder keeps the target until unbind nulls both fields and then
 * drops the target.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class ChipmonkFavoriteListActivity$$ViewBinder<T extends ChipmonkFavoriteListActivity> implements ViewBinder<T> {
  @Override
  @SuppressWarnings("RedundantCast")
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required lookup: when no view has this id, the description string names the field in the
    // resulting error.
    view = finder.findRequiredView(source, R.id.lv_favorite_list, "field 'lvFavoriteList'");
    target.lvFavoriteList = (ListView) finder.castView(view, R.id.lv_favorite_list, "field 'lvFavoriteList'");
    view = finder.findRequiredView(source, R.id.txt_no_favourite_devices, "field 'txtNoFavouriteDevices'");
    target.txtNoFavouriteDevices = (TextView) finder.castView(view, R.id.txt_no_favourite_devices, "field 'txtNoFavouriteDevices'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ChipmonkFavoriteListActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Clearing twice throws, since the first call sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.lvFavoriteList = null;
      target.txtNoFavouriteDevices = null;
    }
  }
}
