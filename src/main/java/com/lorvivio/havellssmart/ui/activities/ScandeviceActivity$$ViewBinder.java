/*
 * Binds the associate button of ScandeviceActivity to the view with id btn_associate, failing when
 * that view is missing, and returns an unbinder that later clears the field. createUnbinder can be
 * overridden to supply a subclass of InnerUnbinder.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class ScandeviceActivity$$ViewBinder<T extends ScandeviceActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.btnAssociate = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_associate, "field 'btnAssociate'"), R.id.btn_associate, "field 'btnAssociate'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends ScandeviceActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws, because target is set to null once the first one has run.
            if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
            this.unbind(this.target);
            this.target = null;
        }

        protected void unbind(T target) {
            target.btnAssociate = null;
        }
    }
}
