/*
 * Connects the picker screen's list view to its field and undoes that later. bind looks the view
 * up by id in the source, casts it to ListView and stores it in the target, then returns an
 * InnerUnbinder holding that target; calling unbind on it nulls the field.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class ChipmonkFavoriteAddActivity$$ViewBinder<T extends ChipmonkFavoriteAddActivity> implements ViewBinder<T> {
  @Override
  @SuppressWarnings("RedundantCast")
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.lv_non_favorite_list, "field 'lvNonFavoriteList'");
    target.lvNonFavoriteList = (ListView) finder.castView(view, R.id.lv_non_favorite_list, "field 'lvNonFavoriteList'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ChipmonkFavoriteAddActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws, so each binding can be cleared only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.lvNonFavoriteList = null;
    }
  }
}
