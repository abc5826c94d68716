package com.callarix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs that picks a range between a fixed minimum and maximum. A touch drags
 * the thumb nearer to it, and each change is reported to the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int NO_THUMB = 0;
	private static final int MIN_THUMB = 1;
	private static final int MAX_THUMB = 2;

	private final T absoluteMinValue;
	private final double absoluteMin;
	private final double absoluteMax;

	// thumb positions, 0 at the left end and 1 at the right end
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	private int pressedThumb = NO_THUMB;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineHeight;

	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (20 * thumbRadius);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = (int) (3 * thumbRadius);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);

		// the whole track, then the chosen range over it
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
		paint.setColor(Color.rgb(0, 198, 215));
		canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

		drawThumb(canvas, minX, centerY, pressedThumb == MIN_THUMB);
		drawThumb(canvas, maxX, centerY, pressedThumb == MAX_THUMB);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setColor(pressed ? Color.rgb(0, 198, 215) : Color.rgb(0, 92, 132));
		canvas.drawCircle(x, y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = nearerThumb(event.getX());
			setPressed(true);
			// keeps a surrounding ScrollView from taking the drag
			getParent().requestDisallowInterceptTouchEvent(true);
			trackTouch(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event.getX());
			pressedThumb = NO_THUMB;
			setPressed(false);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = NO_THUMB;
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * When both thumbs are at the same place, a touch to its right takes the max thumb and a
	 * touch to its left the min thumb.
	 */
	private int nearerThumb(float x) {
		float minDistance = Math.abs(x - normalizedToScreen(normalizedMinValue));
		float maxDistance = Math.abs(x - normalizedToScreen(normalizedMaxValue));
		if (minDistance < maxDistance) {
			return MIN_THUMB;
		} else if (maxDistance < minDistance) {
			return MAX_THUMB;
		}
		return x >= normalizedToScreen(normalizedMaxValue) ? MAX_THUMB : MIN_THUMB;
	}

	/**
	 * Moves the pressed thumb under x; a thumb never passes the other one.
	 */
	private void trackTouch(float x) {
		double value = screenToNormalized(x);
		if (pressedThumb == MIN_THUMB) {
			normalizedMinValue = Math.min(value, normalizedMaxValue);
		} else if (pressedThumb == MAX_THUMB) {
			normalizedMaxValue = Math.max(value, normalizedMinValue);
		} else {
			return;
		}
		invalidate();
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMinValue), normalizedToValue(normalizedMaxValue));
		}
	}

	private float normalizedToScreen(double normalized) {
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float x) {
		return Math.min(1d, Math.max(0d, (x - thumbRadius) / (getWidth() - 2 * thumbRadius)));
	}

	/**
	 * The value at a thumb position, in the type of the bounds given to the constructor (Integer,
	 * Long, Float or Double; whole types are rounded).
	 */
	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		} else if (absoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(value));
		} else if (absoluteMinValue instanceof Float) {
			return (T) Float.valueOf((float) value);
		}
		return (T) Double.valueOf(value);
	}
}
