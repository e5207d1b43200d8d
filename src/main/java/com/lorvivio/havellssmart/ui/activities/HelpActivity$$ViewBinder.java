/*
 * Connects a HelpActivity to its layout views and click events. bind looks up eight required text
 * views by resource id and casts each into the matching activity field. Four of them also get
 * debounced click listeners, and every one of those listeners forwards to the activity's single
 * onClick method. Those four views are kept in an InnerUnbinder, which bind returns. Calling
 * unbind on it once removes the listeners and nulls every bound field, and a second call throws.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lorvivio.havellssmart.R;

public class HelpActivity$$ViewBinder<T extends HelpActivity> implements ViewBinder<T> {

    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup so that each clickable view can be stored in
        // it as soon as it is found, which lets unbind reach those views later.
        InnerUnbinder unbinder = createUnbinder(target);
        target.txtCustomerSupport = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txt_customer_support, "field \'txtCustomerSupport\'"), R.id.txt_customer_support, "field \'txtCustomerSupport\'");
        // One lookup serves both the field and the click handler, so the description names both
        // uses and a missing view reports both in its failure message.
        View view = (View) finder.findRequiredView(source, R.id.txt_send_mail, "field \'txtSendMail\' and method \'onClick\'");
        target.txtSendMail = (TextView) finder.castView(view, R.id.txt_send_mail, "field \'txtSendMail\'");
        unbinder.sendMailView = view;
        // A debouncing listener drops further clicks until the main thread re-enables it, so a
        // quick double tap produces a single onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.txt_call, "field \'txtCall\' and method \'onClick\'");
        target.txtCall = (TextView) finder.castView(view, R.id.txt_call, "field \'txtCall\'");
        unbinder.callView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // This view is bound without a listener, so it is not tracked by the unbinder.
        target.txtSendFeedback = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txt_send_feedback, "field \'txtSendFeedback\'"), R.id.txt_send_feedback, "field \'txtSendFeedback\'");
        view = (View) finder.findRequiredView(source, R.id.txt_email_feedback, "field \'txtEmailFeedback\' and method \'onClick\'");
        target.txtEmailFeedback = (TextView) finder.castView(view, R.id.txt_email_feedback, "field \'txtEmailFeedback\'");
        unbinder.emailFeedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.txtFurtherDetails = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txt_further_details, "field \'txtFurtherDetails\'"), R.id.txt_further_details, "field \'txtFurtherDetails\'");
        view = (View) finder.findRequiredView(source, R.id.txt_website, "field \'txtWebsite\' and method \'onClick\'");
        target.txtWebsite = (TextView) finder.castView(view, R.id.txt_website, "field \'txtWebsite\'");
        unbinder.websiteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.txtAppVersion = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.txt_app_version, "field \'txtAppVersion\'"), R.id.txt_app_version, "field \'txtAppVersion\'");
        return unbinder;
    }

    /**
     * Provides an {@link Unbinder} instance.
     *
     * @param target the target object to unbind from instances of this.
     * @return the unbinder for class.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        // Subclasses of this binder can override this to return an InnerUnbinder subtype that
        // clears extra bindings.
        return new InnerUnbinder<T>(target);
    }

    /**
     * Keeps its own references to the four clickable views because unbind nulls the target's
     * fields and still needs to reach those views to remove their listeners.
     */
    protected static class InnerUnbinder<T extends HelpActivity> implements Unbinder {
        private T target;
        View callView;
        View emailFeedbackView;
        View sendMailView;
        View websiteView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The target reference doubles as the already-unbound flag. It is nulled after the
            // first unbind, so a repeat call fails here instead of touching fields that are
            // already cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Listeners are removed through the stored view references, not through the target's
         * fields, so the order of the nulling lines below does not matter.
         */
        protected void unbind(T target) {
            target.txtCustomerSupport = null;
            this.sendMailView.setOnClickListener(null);
            target.txtSendMail = null;
            this.callView.setOnClickListener(null);
            target.txtCall = null;
            target.txtSendFeedback = null;
            this.emailFeedbackView.setOnClickListener(null);
            target.txtEmailFeedback = null;
            target.txtFurtherDetails = null;
            this.websiteView.setOnClickListener(null);
            target.txtWebsite = null;
            target.txtAppVersion = null;
        }
    }
}
