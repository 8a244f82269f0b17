package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that reports its horizontal scroll offset, e.g. to move a tab indicator along with the
 * pages.
 */
public class MyViewPager extends ViewPager {
	public interface OnPageScrollListener {
		/** scrollX is the pager's scroll offset in pixels: page width times the page position. */
		void onScroll(int scrollX);
	}

	public OnPageScrollListener onPageScrollListener;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onPageScrollListener != null)
			onPageScrollListener.onScroll(l);
	}
}
