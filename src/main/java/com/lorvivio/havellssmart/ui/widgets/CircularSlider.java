package com.lorvivio.havellssmart.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round dial with a thumb on a ring. Angles are in radians, counter-clockwise from the right with
 * y pointing up, so 1.57 puts the thumb at the top; angles beyond 2*PI wrap. A drag moves the thumb
 * freely and, on release, snaps it to the nearest of the nine speed positions and reports that one.
 */
public class CircularSlider extends View {

    /** Thumb angle of each position 0..8, as the fan screens set them. */
    private static final double[] POSITION_ANGLES = {1.57, 7.2, 6.5, 5.8, 5.1, 4.4, 3.7, 3.0, 2.3};

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private double mAngle = POSITION_ANGLES[0];
    private double mAngleBeforeDrag;
    private OnSliderMovedListener mListener;

    public interface OnSliderMovedListener {
        /** Called while the thumb is dragged, with its current angle. */
        void onSliderMoved(double angle);

        /** Called when a drag ends, with the position 0..8 the thumb snapped to. */
        void onSelectedPosition(int pos);
    }

    public CircularSlider(Context context) {
        this(context, null);
    }

    public CircularSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        mRingPaint.setColor(0x80FFFFFF);
        mThumbPaint.setColor(Color.WHITE);
        mThumbBorderPaint.setStyle(Paint.Style.STROKE);
        mThumbBorderPaint.setStrokeWidth(2 * density);
        mThumbBorderPaint.setColor(Color.DKGRAY);
    }

    public void setAngle(double angle) {
        mAngle = angle;
        invalidate();
    }

    public void setOnSliderMovedListener(OnSliderMovedListener listener) {
        mListener = listener;
    }

    private float radius() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width, height) / 2f - mThumbRadius - mThumbBorderPaint.getStrokeWidth();
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        if (r <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        canvas.drawCircle(cx, cy, r, mRingPaint);
        float tx = (float) (cx + r * Math.cos(mAngle));
        float ty = (float) (cy - r * Math.sin(mAngle));
        canvas.drawCircle(tx, ty, mThumbRadius, mThumbPaint);
        canvas.drawCircle(tx, ty, mThumbRadius, mThumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double angle = Math.atan2(centerY() - event.getY(), event.getX() - centerX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mAngleBeforeDrag = mAngle;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // falls through: the thumb jumps to the touched point
            case MotionEvent.ACTION_MOVE:
                setAngle(angle);
                if (mListener != null) {
                    mListener.onSliderMoved(angle);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int pos = nearestPosition(angle);
                setAngle(POSITION_ANGLES[pos]);
                if (mListener != null) {
                    mListener.onSelectedPosition(pos);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setAngle(mAngleBeforeDrag);
                return true;
            default:
                return true;
        }
    }

    private static int nearestPosition(double angle) {
        int nearest = 0;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < POSITION_ANGLES.length; i++) {
            double distance = Math.abs(Math.IEEEremainder(angle - POSITION_ANGLES[i], 2 * Math.PI));
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        return nearest;
    }
}
