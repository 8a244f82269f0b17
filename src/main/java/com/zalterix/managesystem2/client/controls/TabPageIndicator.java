package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page, titled with the adapter's getPageTitle. Tapping a
 * tab shows its page; the current tab's title takes the selected color and a line in the
 * indicator color under its text follows the pages as they scroll.
 */
public class TabPageIndicator extends HorizontalScrollView {
	public enum IndicatorMode {
		/** Tabs share the strip's width equally; the line is as wide as the tab's text. */
		MODE_WEIGHT_NOEXPAND_SAME
	}

	private LinearLayout tabsLayout;
	private ViewPager viewPager;
	private IndicatorMode indicatorMode = IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME;
	private int textColor = Color.DKGRAY;
	private int selectedColor = Color.BLACK;
	private Paint indicatorPaint = new Paint();
	private int indicatorHeight;
	/** Page at the left of the pager's view, and how far (0..1) it has scrolled towards the next. */
	private int scrollPosition = 0;
	private float scrollOffset = 0f;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		tabsLayout = new LinearLayout(context);
		tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(selectedColor);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Builds the tabs from the pager's adapter, which must be set first, and follows its pages from
	 * then on.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				scrollPosition = position;
				scrollOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabColors();
				View tab = tabsLayout.getChildAt(position);
				if (tab != null)
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
		scrollPosition = pager.getCurrentItem();
		scrollOffset = 0f;
		buildTabs();
	}

	public void setIndicatorMode(IndicatorMode mode) {
		indicatorMode = mode;
		buildTabs();
	}

	/** Title color of the current tab. */
	public void setSelectedColor(int color) {
		selectedColor = color;
		updateTabColors();
	}

	/** Color of the line under the current tab. */
	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	/** Title color of the other tabs. */
	public void setTextColor(int color) {
		textColor = color;
		updateTabColors();
	}

	private void buildTabs() {
		tabsLayout.removeAllViews();
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setPadding(padding, padding, padding, padding);
			final int page = i;
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
			LinearLayout.LayoutParams params;
			switch (indicatorMode) {
				case MODE_WEIGHT_NOEXPAND_SAME:
				default:
					params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
					break;
			}
			tabsLayout.addView(tab, params);
		}
		updateTabColors();
	}

	private void updateTabColors() {
		int current = viewPager == null ? -1 : viewPager.getCurrentItem();
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			((TextView) tabsLayout.getChildAt(i)).setTextColor(i == current ? selectedColor : textColor);
		}
		invalidate();
	}

	/** Left and right of the tab's text (the tab's own width is not used: "no expand"). */
	private float[] textBounds(TextView tab) {
		float textWidth = tab.getPaint().measureText(tab.getText().toString());
		float left = tab.getLeft() + (tab.getWidth() - textWidth) / 2f;
		return new float[] { left, left + textWidth };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (scrollPosition >= tabsLayout.getChildCount())
			return;
		float[] bounds = textBounds((TextView) tabsLayout.getChildAt(scrollPosition));
		if (scrollOffset > 0f && scrollPosition + 1 < tabsLayout.getChildCount()) {
			float[] next = textBounds((TextView) tabsLayout.getChildAt(scrollPosition + 1));
			bounds[0] += (next[0] - bounds[0]) * scrollOffset;
			bounds[1] += (next[1] - bounds[1]) * scrollOffset;
		}
		canvas.drawRect(bounds[0], getHeight() - indicatorHeight, bounds[1], getHeight(), indicatorPaint);
	}
}
