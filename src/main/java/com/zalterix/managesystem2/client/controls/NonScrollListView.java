/*
 * Makes a ListView take the full height of all its rows, so it can sit inside an outer scroll
 * container without scrolling on its own.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {
	/**
	 * 非滚动的List,让他自适应高度,嵌套在外层ScrollView中显示
	 */
	public NonScrollListView (Context context){
		super(context);
	}
	
	public NonScrollListView (Context context,AttributeSet set){
		super(context,set);
	}
	
	public NonScrollListView (Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}
	
    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
        // AT_MOST with a very large limit lets the list measure every row; shifting by 2 keeps the
        // value within the size bits a MeasureSpec can hold.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Storing the measured height in the layout params fixes the view at that height for its
        // parent.
        params.height = getMeasuredHeight();
    }	
}
