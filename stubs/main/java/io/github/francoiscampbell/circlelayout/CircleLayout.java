/*
 * Stand-in for the third-party io.github.francoiscampbell:circlelayout widget, which no registry
 * reachable here serves. Written from this app's callers only (findViewById, addView,
 * removeAllViews): a ViewGroup that places its children evenly on a circle.
 */
package io.github.francoiscampbell.circlelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its visible children out evenly on a circle, the first at the top and the rest clockwise.
 * Each child keeps its own (wrap_content) size and is centred on its point of the circle.
 */
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context) {
        super(context);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        int largest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                count++;
                largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
            }
        }
        if (count == 0) {
            return;
        }
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.max(0, (Math.min(width, height) - largest) / 2f);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            double angle = -Math.PI / 2 + 2 * Math.PI * index / count;
            int x = Math.round(cx + (float) (radius * Math.cos(angle)) - child.getMeasuredWidth() / 2f);
            int y = Math.round(cy + (float) (radius * Math.sin(angle)) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            index++;
        }
    }
}
