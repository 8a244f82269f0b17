/*
 * Draws a bold, white-on-red, rounded label over another view. Given a target, init moves the
 * target into a new FrameLayout in the same slot of its parent and stacks the badge above it,
 * hidden until show is called. Without a target, the badge shows at once. show builds the
 * background on first use and sets frame layout params from badgePosition. hide makes it gone, and
 * isShown reports the flag that both of them keep.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null);
	}

	public BadgeView(Context context, View target) {
		this(context, null, android.R.attr.textViewStyle, target);
	}

	private BadgeView(Context context, AttributeSet attrs, int defStyle, View target) {
		super(context, attrs, defStyle);
		init(context, target);
	}
	
	private Context context;
	private View target;
	private int tabIndex;
	private int verticalMargin;
	private int horizontalMargin;
	private int badgeColor;
	private boolean visible;
	/**
	 * Parsed as ARGB: red with alpha byte CC, so part of the target shows through.
	 */
	private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");
	private int badgePosition;
	private ShapeDrawable backgroundDrawable;
	private static Animation fadeInAnimation;
	private static Animation fadeOutAnimation;

	private void init(Context context, View target) {
		this.context = context;
		this.target = target;
		tabIndex = 0;
		badgePosition = 2;
		// dpToPx scales by screen density; for example, 5 dp on a 2.0-density screen gives 10 px
		// for both margins.
		horizontalMargin = dpToPx(5);
		verticalMargin = horizontalMargin;
		badgeColor = BADGE_COLOR;
		setTypeface(Typeface.DEFAULT_BOLD);
		int paddingPixels = dpToPx(5);
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTextColor(Color.WHITE);
		
		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(200);
		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setDuration(200);
		
		visible = false;
		if (this.target != null) {
			// Wrap the target in a FrameLayout so the badge is drawn over it
			View targetView = this.target;
			// The target's own params are kept so that the container takes its place with the same
			// size rules.
			ViewGroup.LayoutParams targetParams = targetView.getLayoutParams();
			ViewParent parent = targetView.getParent();
			FrameLayout container = new FrameLayout(this.context);
			// For a TabWidget, the badge goes inside the tab view at tabIndex, which must be a
			// ViewGroup, instead of wrapping the whole widget.
			if (targetView instanceof TabWidget) {
				this.target = ((TabWidget) targetView).getChildTabViewAt(tabIndex);
				((ViewGroup) this.target).addView(container,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				setVisibility(View.GONE);
				container.addView(this);
				return;
			}
			// The target must already have a ViewGroup parent. Its index is read before removal so
			// the container lands in the same slot.
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(targetView);
			group.removeView(targetView);
			group.addView(container, index, targetParams);
			// Target first, badge second: FrameLayout draws later children on top, so the badge
			// covers the target.
			container.addView(targetView);
			setVisibility(View.GONE);
			container.addView(this);
			group.invalidate();
			return;
		}
		show();
	}

	/**
	 * Returns the flag set by show and hide, so the visibility of parent views is not considered.
	 */
	@Override
	public boolean isShown() {
		return visible;
	}

	/**
	 * Make the badge visible in the UI.
	 */
	public final void show() {
		 // A background that is already set is kept; otherwise the rounded shape is built once and
		 // reused.
		 if (getBackground() == null) {
			 if (backgroundDrawable == null) backgroundDrawable = createBackground();
			 setBackgroundDrawable(backgroundDrawable);
		 }
		 applyLayoutParams();
		 setVisibility(View.VISIBLE);
		 visible = true;
	}
	
	/**
	 * Make the badge non-visible in the UI.
	 */
	public final void hide() {
		setVisibility(View.GONE);
		visible = false;
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private ShapeDrawable createBackground() {
		int pixels = dpToPx(8);
		// RoundRectShape takes eight values, an x and a y radius for each corner; 8 dp at density
		// 2.0 gives 16 px each. There is no inner rectangle, so the shape is filled.
		float[] outerRadius = new float[] { pixels, pixels, pixels, pixels, pixels, pixels, pixels, pixels };
		RoundRectShape r = new RoundRectShape(outerRadius, null, null);
		ShapeDrawable bg = new ShapeDrawable(r);
		bg.getPaint().setColor(badgeColor);
		return bg;
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Positions 1 to 4 are corners with margins on the two touching edges, and 5 is centred
		// with no margins. Any other value keeps the default gravity and zero margins. For
		// example, 2 gives TOP|RIGHT with verticalMargin on top and horizontalMargin on the right.
		switch (badgePosition) {
		case 1:
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.setMargins(horizontalMargin, verticalMargin, 0, 0);
			break;
		case 2:
			layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			layoutParams.setMargins(0, verticalMargin, horizontalMargin, 0);
			break;
		case 3:
			layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			layoutParams.setMargins(horizontalMargin, 0, 0, verticalMargin);
			break;
		case 4:
			layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			layoutParams.setMargins(0, 0, horizontalMargin, verticalMargin);
			break;
		case 5:
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(0, 0, 0, 0);
			break;
		}
		setLayoutParams(layoutParams);
	}
}
