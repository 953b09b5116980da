/*
 * Draws a track with two round thumbs that the user drags to choose a sub-range between a fixed
 * lowest and highest value. Both selected values are kept as fractions 0..1 of the span; normalize
 * and valueOf convert between fractions and values of type T, and screenToNormalized and
 * normalizedToScreen between fractions and pixels, leaving one thumb radius of margin at each end.
 * A touch-down picks a thumb, each move snaps it and keeps it from passing the other, and the
 * listener hears the new range on every move or only when the touch ends, as
 * setNotifyWhileDragging chooses.
 */
package com.soldador.learntomaster.gsajf.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two thumbs, choosing a range of values between an absolute minimum and maximum.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Kept only so valueOf can tell an Integer bar from any other type.
     */
    private final T absoluteMinValue;
    private final double absoluteMin;
    private final double absoluteMax;
    // Selected values, normalized to 0..1
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private boolean notifyWhileDragging = false;
    /**
     * Set on touch-down and used by every later move of the same gesture.
     */
    private boolean isDraggingMinThumb;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve density-independent pixels in pixels; it also sets the track's end margins and the
     * bar's height.
     */
    private final float thumbRadius;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        this.thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (thumbRadius * 3));
    }

    private T getSelectedMinValue() {
        return valueOf(normalizedMinValue);
    }

    private T getSelectedMaxValue() {
        return valueOf(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // Clamped between 0 and the max fraction, so the min never passes the max; on a 40..80
        // bar, 50 gives 0.25.
        normalizedMinValue = Math.max(0d, Math.min(normalizedMaxValue, normalize(value)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped between the min fraction and 1, so the max never falls below the min.
        normalizedMaxValue = Math.min(1d, Math.max(normalizedMinValue, normalize(value)));
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other views while the bar is disabled.
        if (!isEnabled()) {
            return false;
        }
        double touched = screenToNormalized(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is dragged; when both sit on one spot the distances tie, so a
                // touch left of them takes the min thumb and any other the max.
                isDraggingMinThumb = Math.abs(touched - normalizedMinValue) < Math.abs(touched - normalizedMaxValue)
                        || touched < normalizedMinValue;
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(touched);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(touched);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied first, so the single notification below carries the
                // final range.
                moveThumb(touched);
                if (!notifyWhileDragging) {
                    notifyListener();
                }
                return true;
            default:
                // Other actions are consumed so the gesture stays with this view.
                return true;
        }
    }

    /** The dragged thumb follows the touch, never past the other thumb. */
    private void moveThumb(double touched) {
        // Values snap to whole steps of the value type, such as whole notes for Integer
        double snapped = normalize(valueOf(touched));
        // On an Integer bar of 40..80, a touch at 0.51 becomes 60.4, rounds to 60 and snaps back
        // to 0.5.
        if (isDraggingMinThumb) {
            normalizedMinValue = Math.min(snapped, normalizedMaxValue);
        } else {
            normalizedMaxValue = Math.max(snapped, normalizedMinValue);
        }
        invalidate();
        if (notifyWhileDragging) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width given it asks for 20 thumb radii; otherwise it takes the offered width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (thumbRadius * 20) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (thumbRadius * 3);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // The wanted three radii are cut down if the parent allows less.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(0xFF9E9E9E);
        paint.setStrokeWidth(thumbRadius / 3);
        // Grey full track, then the blue selected part, then the orange thumbs, drawn in this
        // order so the thumbs lie on top.
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawLine(normalizedToScreen(normalizedMinValue), centerY, normalizedToScreen(normalizedMaxValue), centerY, paint);
        paint.setColor(0xFFFF8F00);
        canvas.drawCircle(normalizedToScreen(normalizedMinValue), centerY, thumbRadius, paint);
        canvas.drawCircle(normalizedToScreen(normalizedMaxValue), centerY, thumbRadius, paint);
    }

    private float normalizedToScreen(double normalized) {
        // With radius 12 and width 224, fraction 0.5 lands at 12 + 0.5 * 200 = 112.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float screenX) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout the width is zero, so this returns 0 rather than dividing by it.
        if (width <= 0) {
            return 0d;
        }
        // Touches in the end margins or outside the view clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (screenX - thumbRadius) / width));
    }

    private double normalize(T value) {
        // Equal ends would divide by zero, so every value maps to 0.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        // Integer bars round to the nearest whole value; any other T is returned as a Double.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }
}
