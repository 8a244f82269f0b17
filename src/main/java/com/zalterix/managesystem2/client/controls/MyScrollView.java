/*
 * A ScrollView that copies each of its scroll positions to an optional linked ScrollView, so the
 * two move together.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView
{
	private ScrollView linkedScrollView = null;

  public MyScrollView(Context context)
  {
    super(context);
  }

  public MyScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public MyScrollView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public final void setLinkedScrollView(ScrollView view)
  {
    linkedScrollView = view;
  }

  protected void onScrollChanged(int l, int t, int oldl, int oldt)
  {
    super.onScrollChanged(l, t, oldl, oldt);
    if (linkedScrollView != null)
    {
      // Moves the linked view to the same x and y, rather than by the same delta.
      linkedScrollView.scrollTo(l, t);
    }
  }
}
