package com.lorvivio.havellssmart.ui.utils.material;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of a title, an optional message, a body view and a row of flat buttons at the bottom.
 */
public class DialogMaterial extends Dialog {

    private final FrameLayout mBody;
    private final LinearLayout mButtons;
    private ButtonFlatMaterial mButtonCancel;

    /**
     * A null title or message leaves that line out.
     */
    public DialogMaterial(Activity activity, String title, String message) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 3);
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, padding / 2);
            root.addView(titleView);
        }
        if (message != null) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setPadding(0, 0, 0, padding / 2);
            root.addView(messageView);
        }
        mBody = new FrameLayout(activity);
        root.addView(mBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mButtons = new LinearLayout(activity);
        mButtons.setGravity(Gravity.END);
        root.addView(mButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Replaces the body view, which sits between the message and the buttons.
     */
    public void setBodyView(View view) {
        mBody.removeAllViews();
        mBody.addView(view);
    }

    /**
     * Adds the cancel button to the button row; the listener decides whether the dialog closes.
     */
    public void addCancelButton(String label, View.OnClickListener listener) {
        mButtonCancel = new ButtonFlatMaterial(getContext());
        mButtonCancel.setText(label);
        mButtonCancel.setOnClickListener(listener);
        mButtons.addView(mButtonCancel);
    }

    /**
     * Null until addCancelButton is called.
     */
    public ButtonFlatMaterial getButtonCancel() {
        return mButtonCancel;
    }
}
