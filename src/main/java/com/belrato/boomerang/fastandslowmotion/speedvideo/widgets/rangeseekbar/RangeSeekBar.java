/*
 * Draws a horizontal track with two circular thumbs and maps between integer values and x
 * positions inside the padding, inset by one thumb radius. A touch down picks the nearer thumb.
 * Each move or release then turns x into a value, clamps it between the range end and the other
 * thumb, redraws, and notifies the listener when the value changed. The setters clamp the same way
 * but never notify. Values are stored as int, and Number arguments are cut to whole numbers with
 * intValue.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.widgets.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting a range of whole values. The left thumb holds the selected
 * minimum, the right one the selected maximum; neither can be dragged past the other.
 */
public class RangeSeekBar extends View {
    private static final int COLOR_BAR = Color.parseColor("#BDBDBD");
    private static final int COLOR_SELECTED = Color.parseColor("#FF4081");
    private static final int COLOR_MIN_THUMB = Color.parseColor("#3F51B5");
    private static final int COLOR_MAX_THUMB = Color.parseColor("#FF9800");
    private static final int COLOR_DISABLED = Color.parseColor("#9E9E9E");

    /**
     * Which thumb a drag moves; THUMB_NONE between touches and while disabled.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbRadius;
    private float barHeight;

    /**
     * While min is below max, the setters and dragging keep absoluteMin <= selectedMin <=
     * selectedMax <= absoluteMax.
     */
    private int absoluteMinValue = 0;
    private int absoluteMaxValue = 100;
    private int selectedMinValue = 0;
    private int selectedMaxValue = 100;
    private int pressedThumb = THUMB_NONE;

    private OnRangeSeekBarChangeListener listener;

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue);
    }

    public RangeSeekBar(Context context) {
        super(context);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp: at density 3 the thumb radius is 36 px and the bar is 12 px tall.
        thumbRadius = 12 * density;
        barHeight = 4 * density;
        setFocusable(true);
    }

    /**
     * Sets the whole range and selects all of it.
     */
    public void setRangeValues(Number min, Number max) {
        // intValue drops the fraction, so 2.9 becomes 2.
        absoluteMinValue = min.intValue();
        absoluteMaxValue = max.intValue();
        selectedMinValue = absoluteMinValue;
        selectedMaxValue = absoluteMaxValue;
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMinValue;
    }

    public Number getSelectedMaxValue() {
        return selectedMaxValue;
    }

    /**
     * The value is kept inside the range and not above the selected maximum.
     */
    public void setSelectedMinValue(Number value) {
        selectedMinValue = clamp(value.intValue(), absoluteMinValue, selectedMaxValue);
        invalidate();
    }

    /**
     * The value is kept inside the range and not below the selected minimum.
     */
    public void setSelectedMaxValue(Number value) {
        selectedMaxValue = clamp(value.intValue(), selectedMinValue, absoluteMaxValue);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Drops the pressed thumb so it is drawn small again; touches are ignored until the
            // bar is enabled again.
            pressedThumb = THUMB_NONE;
        }
        invalidate();
    }

    private static int clamp(int value, int low, int high) {
        // Applies high first, then low, so if low exceeds high the result is low.
        return Math.max(low, Math.min(high, value));
    }

    private float left() {
        // Inset by one radius so a thumb at either end is drawn fully inside the padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(int value) {
        int span = absoluteMaxValue - absoluteMinValue;
        // With a zero or negative span, every value is placed at the left end instead of dividing
        // by it.
        if (span <= 0) {
            return left();
        }
        // Example: range 0..100 with left 36 and right 1044; value 50 maps to 36 + 1008 * 50 / 100
        // = 540.
        return left() + (right() - left()) * (value - absoluteMinValue) / span;
    }

    private int xToValue(float x) {
        float width = right() - left();
        if (width <= 0) {
            return absoluteMinValue;
        }
        // Touches beyond either end clamp to that end. In the example above, x = 540 gives ratio
        // 0.5 and value 50; values in between round to the nearest whole value.
        float ratio = Math.max(0f, Math.min(1f, (x - left()) / width));
        return absoluteMinValue + Math.round(ratio * (absoluteMaxValue - absoluteMinValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to 200 px when the parent sets no width limit.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Tall enough for a full thumb plus padding, e.g. 72 px plus padding at density 3, unless
        // the parent fixes or caps the height.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);
        boolean enabled = isEnabled();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_BAR);
        canvas.drawRect(left(), cy - barHeight / 2, right(), cy + barHeight / 2, paint);

        paint.setColor(enabled ? COLOR_SELECTED : COLOR_DISABLED);
        canvas.drawRect(minX, cy - barHeight / 2, maxX, cy + barHeight / 2, paint);

        paint.setColor(enabled ? COLOR_MIN_THUMB : COLOR_DISABLED);
        // The pressed thumb is drawn at full radius and the other at 80% of it.
        canvas.drawCircle(minX, cy, pressedThumb == THUMB_MIN ? thumbRadius : thumbRadius * 0.8f, paint);
        paint.setColor(enabled ? COLOR_MAX_THUMB : COLOR_DISABLED);
        canvas.drawCircle(maxX, cy, pressedThumb == THUMB_MAX ? thumbRadius : thumbRadius * 0.8f, paint);
    }

    /**
     * The thumb nearer to the touch is taken; when both sit on the same spot, a touch left of
     * them takes the minimum and one right of them the maximum.
     */
    private int thumbAt(float x) {
        float dMin = Math.abs(x - valueToX(selectedMinValue));
        float dMax = Math.abs(x - valueToX(selectedMaxValue));
        if (dMin < dMax) {
            return THUMB_MIN;
        } else if (dMax < dMin) {
            return THUMB_MAX;
        }
        // This also settles a touch exactly halfway between two separate thumbs: it lies right of
        // the minimum, so the maximum is taken.
        return x < valueToX(selectedMinValue) ? THUMB_MIN : THUMB_MAX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled lets the touches reach other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(event.getX());
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Moving at once lets a single tap jump the chosen thumb to the touch point.
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                // The final position is applied before the thumb is released; a cancel releases it
                // without moving.
                trackTouch(event.getX());
                pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the pressed thumb to the touch, never past the other thumb, and tells the listener
     * when the selection changed.
     */
    private void trackTouch(float x) {
        int value = xToValue(x);
        boolean changed = false;
        if (pressedThumb == THUMB_MIN) {
            // Example: with the maximum at 40, dragging the minimum to 55 leaves it at 40.
            value = clamp(value, absoluteMinValue, selectedMaxValue);
            // Compared before storing, so the listener fires only on real changes, not on every
            // move event.
            changed = value != selectedMinValue;
            selectedMinValue = value;
        } else if (pressedThumb == THUMB_MAX) {
            value = clamp(value, selectedMinValue, absoluteMaxValue);
            changed = value != selectedMaxValue;
            selectedMaxValue = value;
        }
        if (changed) {
            invalidate();
            if (listener != null) {
                listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
            }
        }
    }
}
