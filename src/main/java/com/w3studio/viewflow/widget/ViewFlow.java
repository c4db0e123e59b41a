/*
 * Hosts one child at a time, built from the adapter for the current position; adapter changes,
 * setSelection and swipes all end in showPage, which swaps the child, stores mCurrent and
 * refreshes the indicator. Touch handling records where a gesture starts, takes it from the page
 * once it turns sideways, and on release steps one page in the swipe's direction. Only
 * setSelection, and the swipes that go through it, call the listener.
 */
package com.w3studio.viewflow.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one view of its adapter at a time. A horizontal swipe moves to the neighbouring page;
 * every page change, setSelection included, is reported to the ViewSwitchListener and shown on
 * the flow indicator.
 */
public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mListener;
	private int mCurrent = 0;
	private float mDownX;
	private float mDownY;
	/**
	 * Pixels a finger must travel before a move counts as a swipe, scaled for the screen density.
	 */
	private final int mTouchSlop;

	/** A data change shows the adapter's view at the current page again, without a page change. */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// With 5 pages shrinking to 3 and mCurrent 4, page 2 is shown; with 0 pages min gives
			// -1 and max lifts it to 0.
			showPage(Math.max(0, Math.min(mCurrent, mAdapter.getCount() - 1)));
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		// Run at once so the first page appears without waiting for the adapter to report a
		// change.
		mObserver.onChanged();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		updateIndicator();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mListener = listener;
	}

	/** Shows the page at position (kept within the adapter's pages) and reports the switch. */
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		View view = showPage(Math.max(0, Math.min(position, mAdapter.getCount() - 1)));
		if (mListener != null) {
			mListener.onSwitched(view, mCurrent);
		}
	}

	private View showPage(int position) {
		mCurrent = position;
		// getView is given no convertView, so each visit to a page builds a new view.
		removeAllViews();
		View view = null;
		if (mAdapter.getCount() > 0) {
			view = mAdapter.getView(position, null, this);
			if (view != null) {
				addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		updateIndicator();
		return view;
	}

	private void updateIndicator() {
		if (mIndicator != null) {
			mIndicator.setPages(mAdapter == null ? 0 : mAdapter.getCount(), mCurrent);
		}
	}

	/** Takes the gesture from the page's own views once it moves sideways past the touch slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Returning false lets the down reach the page's own views, so taps still work until a
			// sideways move is seen.
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && isSideways(ev);
	}

	/** Whether the gesture has moved sideways past the touch slop, more than up or down. */
	private boolean isSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// Example: slop 8, down at (100, 50), now at (60, 55): dx 40 beats both 8 and 5, so the
		// gesture is sideways.
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	/** A swipe to the left shows the next page, a swipe to the right the previous one. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (isSideways(ev)) {
				// A finger moved left means forward, for example page 1 to 2; at either end the
				// step falls outside 0 to count - 1 and the swipe does nothing.
				int next = mCurrent + (ev.getX() < mDownX ? 1 : -1);
				if (next >= 0 && next < mAdapter.getCount()) {
					setSelection(next);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
