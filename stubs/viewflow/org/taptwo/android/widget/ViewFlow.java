/*
 * Stand-in for the ViewFlow widget of org.taptwo.android.widget, which no registry here serves.
 * Written from this app's callers alone: it holds all the adapter's views, shows one at a time at
 * its own full size, and a horizontal swipe moves to the next or the previous one.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private ViewSwitchListener mListener;
	private int mCurrent;
	private float mDownX;
	private final int mTouchSlop;

	public ViewFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener)
	{
		mListener = listener;
	}

	/**
	 * Builds every page of the adapter and shows the first.
	 */
	public void setAdapter(Adapter adapter)
	{
		removeAllViews();
		for(int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCurrent = -1;
		show(0);
	}

	private void show(int position)
	{
		if(position < 0 || position >= getChildCount() || position == mCurrent)
			return;
		mCurrent = position;
		for(int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
		if(mListener != null)
			mListener.onSwitched(getChildAt(position), position);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownX = ev.getX();
		// A horizontal move takes the gesture from the page's own views.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// A swipe to the left shows the next page, to the right the previous one.
		if(ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - mDownX) > mTouchSlop)
			show(ev.getX() < mDownX ? mCurrent + 1 : mCurrent - 1);
		return true;
	}
}
