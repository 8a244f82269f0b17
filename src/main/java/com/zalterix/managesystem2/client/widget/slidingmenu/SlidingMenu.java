package com.zalterix.managesystem2.client.widget.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Side drawer over an activity's screen. attachToActivity moves the activity's content views into
 * this layout and puts the menu (setMenu) above them, hidden; the menu's views are then part of the
 * activity's view tree, so the activity finds them with findViewById. toggle shows or hides the
 * menu, and every close calls the OnMenuClosedListener.
 *
 * While the menu shows, the uncovered strip of content is dimmed by the fade degree (when fade is
 * enabled) and a tap on it closes the menu. The shadow drawable, when enabled, is drawn along the
 * menu's inner edge.
 */
public class SlidingMenu extends FrameLayout {
	public interface OnMenuClosedListener {
		void onMenuClosed();
	}

	/** Width in dp of the content strip left uncovered beside the open menu. */
	private static final int CONTENT_STRIP_DP = 48;
	/** Width in dp of the shadow along the menu's edge, and of the edge that takes opening swipes. */
	private static final int EDGE_DP = 16;

	/** 0 = menu on the left, 1 = on the right. */
	private int mode = 0;
	/**
	 * How touches on the content open the menu: 0 = a swipe starting at the menu's side edge, 1 = a
	 * swipe starting anywhere, 2 = not at all.
	 */
	private int touchModeAbove = 0;
	private boolean fadeEnabled = false;
	private boolean shadowEnabled = false;
	private int shadowResId = 0;
	private float fadeDegree = 0f;
	private boolean menuShowing = false;
	private OnMenuClosedListener menuClosedListener;

	private FrameLayout contentFrame;
	private View dimView;
	private LinearLayout menuFrame;
	private View shadowView;
	private FrameLayout menuHolder;

	private int touchSlop;
	private float downX;
	private boolean swipeTracking = false;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		contentFrame = new FrameLayout(context);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		dimView = new View(context);
		dimView.setBackgroundColor(Color.BLACK);
		dimView.setVisibility(View.GONE);
		dimView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (menuShowing)
					toggle();
			}
		});
		addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		menuFrame = new LinearLayout(context);
		menuFrame.setOrientation(LinearLayout.HORIZONTAL);
		menuFrame.setVisibility(View.GONE);
		// Taps inside the menu must not fall through to the content below.
		menuFrame.setClickable(true);
		shadowView = new View(context);
		menuHolder = new FrameLayout(context);
		menuHolder.setBackgroundColor(Color.WHITE);
		addView(menuFrame);
		arrangeMenu();
	}

	/** 1 puts the menu on the right, 0 on the left. */
	public void setMode(int mode) {
		this.mode = mode;
		arrangeMenu();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void enableFade() {
		fadeEnabled = true;
	}

	public void enableShadow() {
		shadowEnabled = true;
		arrangeMenu();
	}

	public void setShadowDrawable(int resId) {
		shadowResId = resId;
		shadowView.setBackgroundResource(resId);
		arrangeMenu();
	}

	/** How dark the content strip gets while the menu shows, from 0 (not at all) to 1 (black). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Inflates the menu's layout; it replaces any earlier menu. */
	public void setMenu(int layoutResId) {
		menuHolder.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuHolder, true);
	}

	/**
	 * Moves the activity's content views (setContentView must have run) into this layout and puts
	 * this layout in their place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			contentFrame.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Shows the menu if hidden, else hides it and calls the OnMenuClosedListener. */
	public void toggle() {
		if (menuShowing) {
			menuShowing = false;
			menuFrame.setVisibility(View.GONE);
			dimView.setVisibility(View.GONE);
			if (menuClosedListener != null)
				menuClosedListener.onMenuClosed();
		} else {
			menuShowing = true;
			dimView.setAlpha(fadeEnabled ? fadeDegree : 0f);
			dimView.setVisibility(View.VISIBLE);
			menuFrame.setVisibility(View.VISIBLE);
		}
	}

	public void setOnMenuClosedListener(OnMenuClosedListener listener) {
		this.menuClosedListener = listener;
	}

	/**
	 * Puts the menu frame on the mode's side, leaving a strip of content uncovered, with the
	 * shadow (if enabled and set) on the side facing the content.
	 */
	private void arrangeMenu() {
		float density = getResources().getDisplayMetrics().density;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mode == 1 ? Gravity.RIGHT : Gravity.LEFT);
		if (mode == 1)
			params.leftMargin = (int) (CONTENT_STRIP_DP * density);
		else
			params.rightMargin = (int) (CONTENT_STRIP_DP * density);
		menuFrame.setLayoutParams(params);

		menuFrame.removeAllViews();
		LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(
				(int) (EDGE_DP * density), LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		shadowView.setVisibility(shadowEnabled && shadowResId != 0 ? View.VISIBLE : View.GONE);
		if (mode == 1) {
			menuFrame.addView(shadowView, shadowParams);
			menuFrame.addView(menuHolder, menuParams);
		} else {
			menuFrame.addView(menuHolder, menuParams);
			menuFrame.addView(shadowView, shadowParams);
		}
	}

	/**
	 * While the menu is hidden, a horizontal swipe towards the content (starting at the menu's edge
	 * in touch mode 0, anywhere in mode 1) opens it. The swipe is taken from the children once it
	 * starts, and followed here when no child takes the touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return trackSwipe(event) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean opened = trackSwipe(event);
		return opened || swipeTracking || super.onTouchEvent(event);
	}

	/** Returns true when this event opened the menu. */
	private boolean trackSwipe(MotionEvent event) {
		if (menuShowing || touchModeAbove == 2)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				float edge = EDGE_DP * getResources().getDisplayMetrics().density;
				swipeTracking = touchModeAbove == 1
						|| (mode == 1 ? downX >= getWidth() - edge : downX <= edge);
				break;
			case MotionEvent.ACTION_MOVE:
				if (swipeTracking) {
					float dx = event.getX() - downX;
					if (mode == 1 ? -dx > touchSlop : dx > touchSlop) {
						swipeTracking = false;
						toggle();
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				swipeTracking = false;
				break;
		}
		return false;
	}
}
