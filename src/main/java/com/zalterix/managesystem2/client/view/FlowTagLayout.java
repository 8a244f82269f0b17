/*
 * Wrap layout for adapter views. setAdapter registers a DataSetObserver, so each change or
 * invalidation rebuilds every child from adapter.getView, each with a click listener that reports
 * its position to the ValueListener. onMeasure and onLayout walk the non-GONE children with the
 * same rule: add each to the current row, and start a new row when it would pass the inner width.
 * That way the measured size matches the placed rows. Children carry MarginLayoutParams, which the
 * margin sums in both passes depend on.
 */
package com.zalterix.managesystem2.client.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.zalterix.managesystem2.client.callback.ValueListener;

/**
 * Shows an adapter's views as tags laid out in rows, left to right, wrapping to a new row when
 * the next tag does not fit. The tags are rebuilt whenever the adapter reports a change. Tapping
 * a tag passes its position to the OnTagClickListener.
 */
public class FlowTagLayout extends ViewGroup {
    private ListAdapter adapter;
    private ValueListener onTagClickListener;
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadTags();
        }

        @Override
        public void onInvalidated() {
            reloadTags();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its later changes no longer rebuild this layout's
        // children.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reloadTags();
    }

    public void setOnTagClickListener(ValueListener listener) {
        this.onTagClickListener = listener;
    }

    /**
     * Removes every tag view now; the adapter's tags come back on its next change.
     */
    public void resetTags() {
        removeAllViews();
    }

    private void reloadTags() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passing null as convertView offers no view for reuse, so every rebuild asks the
            // adapter for each tag anew.
            View tag = adapter.getView(i, null, this);
            tag.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        // The position is captured per tag at build time. It stays right because
                        // any data change rebuilds all tags.
                        onTagClickListener.onChanged(position);
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Without a width limit everything goes on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Measures with the parent's full specs and zero used space, so a child's size ignores
            // the space taken by earlier tags in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 check puts a tag wider than the row on a row of its own, with no
            // empty row before it. Example: with maxLineWidth 300, tags of 120, 120 and 100 give
            // rows of 240 and 100, so usedWidth is 240.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        // An EXACTLY width is kept as given. Otherwise the widest row plus padding is used, capped
        // by an AT_MOST limit through resolveSize.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Inner right edge in this view's own coordinates, which is where children are laid out.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // An x past the left padding means the row already holds a tag, so an oversized tag
            // still starts on a row of its own, as in onMeasure.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The left and top margins offset the child inside a slot whose width and height count
            // both margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes addView convert them through
        // generateLayoutParams(LayoutParams), so the MarginLayoutParams casts in onMeasure and
        // onLayout hold.
        return p instanceof MarginLayoutParams;
    }
}
