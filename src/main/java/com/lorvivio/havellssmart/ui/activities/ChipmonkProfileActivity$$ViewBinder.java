/*
 * Binds the four profile-screen text views into the activity's fields and sends a click on any of
 * them to the activity's single onClick handler. bind looks up each view with findRequiredView,
 * which throws with the given description if the id is missing from the layout. It then casts the
 * view into the target field, keeps the raw view in the unbinder and attaches a debouncing
 * listener. InnerUnbinder later clears those listeners and fields, and it allows exactly one
 * unbind.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class ChipmonkProfileActivity$$ViewBinder<T extends ChipmonkProfileActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string is used only in the error message when the view cannot be found.
    view = finder.findRequiredView(source, R.id.tv_network_users, "field 'tvNetworkUsers' and method 'onClick'");
    target.tvNetworkUsers = finder.castView(view, R.id.tv_network_users, "field 'tvNetworkUsers'");
    unbinder.networkUsersView = view;
    // Butter Knife's debouncing listener drops a click that arrives before the previous one has
    // been handled, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_users, "field 'tvAddUsers' and method 'onClick'");
    target.tvAddUsers = finder.castView(view, R.id.tv_add_users, "field 'tvAddUsers'");
    unbinder.addUsersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_remove_account, "field 'tvRemoveAccount' and method 'onClick'");
    target.tvRemoveAccount = finder.castView(view, R.id.tv_remove_account, "field 'tvRemoveAccount'");
    unbinder.removeAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onClick'");
    target.tvLogout = finder.castView(view, R.id.tv_logout, "field 'tvLogout'");
    unbinder.logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Keeps its own references to the bound views, so it can clear their listeners after the
   * target's fields have been nulled.
   */
  protected static class InnerUnbinder<T extends ChipmonkProfileActivity> implements Unbinder {
    private T target;

    View networkUsersView;

    View addUsersView;

    View removeAccountView;

    View logoutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target afterwards is the guard: a second call finds null and throws instead of
     * touching the views again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * For each view it removes the click listener first, so the detached view no longer points
     * back at the activity, then nulls the field.
     */
    protected void unbind(T target) {
      networkUsersView.setOnClickListener(null);
      target.tvNetworkUsers = null;

      addUsersView.setOnClickListener(null);
      target.tvAddUsers = null;

      removeAccountView.setOnClickListener(null);
      target.tvRemoveAccount = null;

      logoutView.setOnClickListener(null);
      target.tvLogout = null;

    }
  }
}
