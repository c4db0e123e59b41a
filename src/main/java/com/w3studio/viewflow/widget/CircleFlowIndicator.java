/*
 * Dots are sized from the view's height alone; ViewFlow pushes the page count and current index
 * through setPages, which triggers a redraw, and onDraw fills the current dot and strokes the
 * others.
 */
package com.w3studio.viewflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot for each page of a ViewFlow, centred in a row: the current page's dot filled,
 * the others as rings.
 */
public class CircleFlowIndicator extends View {

	private int mCount = 0;
	private int mCurrent = 0;
	private final Paint mActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActive.setStyle(Paint.Style.FILL);
		mActive.setColor(Color.WHITE);
		mInactive.setStyle(Paint.Style.STROKE);
		mInactive.setStrokeWidth(2);
		mInactive.setColor(Color.GRAY);
	}

	/** Called by ViewFlow when its pages or its current page change. */
	void setPages(int count, int current) {
		mCount = count;
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: width 100, height 10, three pages: radius 2.5, step 10, left (100 - 20) / 2 =
		// 40, centres at 40, 50 and 60. A count of 0 draws nothing.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float left = (getWidth() - step * (mCount - 1)) / 2f;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(left + i * step, getHeight() / 2f, radius, i == mCurrent ? mActive : mInactive);
		}
	}
}
