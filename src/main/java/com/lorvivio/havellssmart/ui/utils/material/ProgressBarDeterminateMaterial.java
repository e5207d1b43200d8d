package com.lorvivio.havellssmart.ui.utils.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that shows a known amount (setProgress, 0 to 100 by default).
 */
public class ProgressBarDeterminateMaterial extends ProgressBar {

    public ProgressBarDeterminateMaterial(Context context) {
        this(context, null);
    }

    public ProgressBarDeterminateMaterial(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
