package com.lorvivio.havellssmart.ui.utils.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A flat (borderless) text button, as used in the row of a DialogMaterial.
 */
public class ButtonFlatMaterial extends Button {

    public ButtonFlatMaterial(Context context) {
        this(context, null);
    }

    public ButtonFlatMaterial(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
