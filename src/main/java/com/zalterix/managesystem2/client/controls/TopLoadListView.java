package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

/**
 * ListView that loads from the top: pulling down while the first row is at the top shows the
 * pull_to_refresh_header above the rows, and releasing it far enough calls
 * OnRefreshListener.onRefresh. The header then shows progress until onRefreshComplete.
 */
public class TopLoadListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Pull distance in dp that makes a release start a refresh. */
	private static final int PULL_THRESHOLD_DP = 60;

	private OnRefreshListener refreshListener;
	private View headerView;
	private ProgressBar progressBar;
	private ImageView arrowView;
	private TextView descriptionView;
	private boolean refreshing = false;
	/** Y of the touch that found the list at its top, or -1 when not pulling. */
	private float pullStartY = -1;
	private boolean pulledEnough = false;

	public TopLoadListView(Context context) {
		super(context);
		init(context);
	}

	public TopLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The header sits in a frame that stays in the list, so hiding it leaves a zero-height row.
		FrameLayout headerFrame = new FrameLayout(context);
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, headerFrame, false);
		progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
		arrowView = (ImageView) headerView.findViewById(R.id.arrow);
		descriptionView = (TextView) headerView.findViewById(R.id.description);
		headerView.setVisibility(View.GONE);
		headerFrame.addView(headerView);
		addHeaderView(headerFrame, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** Hides the header; the list can be pulled again. */
	public void onRefreshComplete() {
		refreshing = false;
		pullStartY = -1;
		headerView.setVisibility(View.GONE);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null && !refreshing) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					pullStartY = atTop() ? event.getY() : -1;
					pulledEnough = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (pullStartY < 0 && atTop())
						pullStartY = event.getY();
					if (pullStartY >= 0) {
						float distance = event.getY() - pullStartY;
						if (distance > 0) {
							pulledEnough = distance >= PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
							showHeader(pulledEnough ? R.string.i18_release_to_refresh : R.string.i18_pull_to_refresh, false);
						} else {
							headerView.setVisibility(View.GONE);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (event.getActionMasked() == MotionEvent.ACTION_UP && pullStartY >= 0 && pulledEnough) {
						refreshing = true;
						showHeader(R.string.i18_refreshing, true);
						refreshListener.onRefresh();
					} else {
						headerView.setVisibility(View.GONE);
					}
					pullStartY = -1;
					pulledEnough = false;
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void showHeader(int textResId, boolean busy) {
		descriptionView.setText(textResId);
		progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
		arrowView.setVisibility(busy ? View.GONE : View.VISIBLE);
		headerView.setVisibility(View.VISIBLE);
	}
}
