/*
 * A ListView meant to sit inside a ScrollView. setAdapter stretches it to the full height of its
 * rows, and attachHeader puts a pull-to-refresh header above the ScrollView content and takes over
 * the ScrollView's touches. Dragging down at the top moves the header and sets state 0, then 1
 * once it is pulled far enough. Releasing in state 1 sets state 2 and runs RefreshTask, which
 * slides the header to margin 0 and calls onRefresh; finishRefresh then runs ResetTask to hide it
 * and return to state 3. A release elsewhere polls the scroll position and calls onLoadMore when
 * scrolling stops at the bottom.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;

public class CornerListView extends ListView
{
	public interface RefreshListener
	{
		public void onRefresh();
		public void onLoadMore();
	}

  private ViewGroup.MarginLayoutParams headerParams;
  private ProgressBar progressBar;
  private ImageView arrowView;
  private TextView descriptionView;
  private View headerView;
  private int hiddenMargin;
  private int touchSlop;
  private float touchStartY;
  private boolean atTop;
  /**
   * State 3 is the resting value: no updateHeader branch and no release branch acts on it.
   * lastState lets updateHeader skip unchanged states.
   */
  private int state = 3;
  private int lastState = state;
  /**
   * Set by attachHeader; each instance keeps its own listener.
   */
  private RefreshListener refreshListener;
  /**
   * True while the release-time poll is still tracking a moving scroll; new releases are ignored
   * meanwhile.
   */
  public boolean scrolling=false;
  
  private boolean busy=false;

  public CornerListView(Context context)
  {
    super(context);
  }

  public CornerListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public CornerListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  private void updateHeader()
  {
    // The header is redrawn only when the state changes, so the arrow flips once per transition
    // rather than on every move.
    if (lastState == state)
      return;
    if (state == 0)
    {
      descriptionView.setText(getResources().getString(R.string.i18_pull_to_refresh));
      arrowView.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
      rotateArrow();
    }
    else if (state == 1)
    {
      descriptionView.setText(getResources().getString(R.string.i18_release_to_refresh));
      arrowView.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
      rotateArrow();
    }
    else if (state == 2)
    {
      descriptionView.setText(getResources().getString(R.string.i18_refreshing));
      progressBar.setVisibility(View.VISIBLE);
      arrowView.clearAnimation();
      arrowView.setVisibility(View.GONE);
    }
  }

  private void rotateArrow()
  {
    float pivotX = arrowView.getWidth() / 2f;
    float pivotY = arrowView.getHeight() / 2f;
    float fromDegrees = 0f;
    float toDegrees = 0f;
    // State 0 turns the arrow from 180 to 360 degrees and state 1 from 0 to 180, about its centre;
    // fill-after keeps the final angle.
    if (state == 0)
    {
      fromDegrees = 180f;
      toDegrees = 360f;
    }
    else if (state == 1)
    {
      fromDegrees = 0f;
      toDegrees = 180f;
    }
    RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
    animation.setDuration(100);
    animation.setFillAfter(true);
    arrowView.startAnimation(animation);
  }

  public final void adjustHeight()
  {
  	ListAdapter adapter=getAdapter();
  	if(null == adapter)
  		return;
    // Assumes every row is as tall as row 0, which measure(0, 0) sizes naturally. The total is
    // count rows plus count + 1 dividers: 4 rows of 60 px with 1 px dividers give 240 + 5 = 245.
    // An empty adapter leaves just one divider.
    int totalHeight = 0;
    if(adapter.getCount() > 0)
    {
	    View listItem = adapter.getView(0, null, this);
	    listItem.measure(0, 0);
	    int height = listItem.getMeasuredHeight();
	    totalHeight = adapter.getCount()*height;
    }
    // Layout params must already exist, so the list needs a parent before an adapter is set.
    ViewGroup.LayoutParams params = getLayoutParams();
    params.height = totalHeight + (getDividerHeight() * (adapter.getCount() + 1));
    setLayoutParams(params);
  }

  public final void attachHeader(Context c, final ScrollView scrollView, RefreshListener listener)
  {
  	// The ScrollView's first child must be a LinearLayout; the header goes at its index 0.
  	refreshListener=listener;
    headerView = LayoutInflater.from(c).inflate(R.layout.pull_to_refresh_header, null);
    progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
    arrowView = (ImageView) headerView.findViewById(R.id.arrow);
    descriptionView = (TextView) headerView.findViewById(R.id.description);
    this.touchSlop = ViewConfiguration.get(c).getScaledTouchSlop();
    LinearLayout mainLayout = (LinearLayout)scrollView.getChildAt(0);
    mainLayout.addView(headerView, 0);
    ViewGroup.LayoutParams params = headerView.getLayoutParams();
    if (params == null)
    {
      params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
    int lpHeight = params.height;
    int childHeightSpec;
    if (lpHeight > 0)
    {
      childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
    }
    else
    {
      childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
    headerView.measure(childWidthSpec, childHeightSpec);
    // A top margin of minus the header height hides it just above view; for example, a 120 px
    // header rests at -120.
    hiddenMargin = -headerView.getMeasuredHeight();
    headerParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
    headerParams.topMargin = hiddenMargin;
    headerView.setLayoutParams(headerParams);
    headerView.invalidate();
    scrollView.setOnTouchListener(new View.OnTouchListener()
    {
    	private int lastScrollY = 0;
      Handler scrollHandler = new Handler()
      {
      	@Override
      	public void handleMessage(Message msg)
      	{
      		super.handleMessage(msg);
      		View view=(View)msg.obj;
      		if(lastScrollY == view.getScrollY())
      		{
      			CornerListView.this.scrolling = false;
      			View child = scrollView.getChildAt(0);
      			// The bottom is reached when scrollY plus the view height meets the content
      			// height, for example 1400 + 600 against 2000.
      			if(scrollView.getScrollY() + scrollView.getHeight() >= child.getMeasuredHeight())
	    			refreshListener.onLoadMore();
      		}
      		else
      		{
      			CornerListView.this.scrolling = true;
      			// Still moving, so poll again in 200 ms against the new position.
      			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0, view), 200);
      			lastScrollY = view.getScrollY();
      		}
      	}
      };
      public boolean onTouch(View view, MotionEvent event)
      {
        // The start Y is recorded only on the first event at the top, so a drag that scrolls up to
        // the top is measured from there.
        if(scrollView.getScrollY() <= 0)
        {
          if(!atTop)
          {
            touchStartY = event.getRawY();
          }
          atTop = true;
        }
        else
        {
          if(headerParams.topMargin != hiddenMargin)
          {
            headerParams.topMargin = hiddenMargin;
            headerView.setLayoutParams(headerParams);
          }
          atTop = false;
        }
        if(atTop)
        {
          switch(event.getAction())
          {
            case MotionEvent.ACTION_MOVE:
              // The header follows the finger at half speed. With hiddenMargin -120, a 300 px drag
              // gives a margin of 30; state is chosen from the margin before this update, so the
              // next move sets state 1.
              int touchY = (int) (event.getRawY() - touchStartY);
              // Moves shorter than the touch slop, including upward ones, return false so the
              // ScrollView scrolls normally.
              if ((touchY > 0 || headerParams.topMargin > hiddenMargin) && touchY >= touchSlop)
              {
                if (state != 2)
                {
                  if (headerParams.topMargin > 0)
                  {
                    state = 1;
                  }
                  else
                  {
                    state = 0;
                  }
                  headerParams.topMargin = (touchY / 2) + hiddenMargin;
                  headerView.setLayoutParams(headerParams);
                }
              }
              else
              {
                return false;
              }
              break;
            case MotionEvent.ACTION_DOWN:
              touchStartY = event.getRawY();
              break;
            // Up, cancel or any other action ends the drag. Past the threshold it starts a
            // refresh; short of it the header slides back.
            default:
              if(state == 1)
              {
                state = 2;
                new RefreshTask().execute();
              }
              else if(state == 0)
              {
                new ResetTask().execute();
              }
              break;
          }
          // Only the pulling states consume the event, so the ScrollView stays still while the
          // header is dragged.
          if(state == 0 || state == 1)
          {
            updateHeader();
            lastState = state;
            return true;
          }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
	    	{
	    		// Starts the load-more poll unless one is running or the adapter, which must be a
	    		// StringListAdapter, reports loading. The first check comes after 500 ms.
	    		view.performClick();
    			if(CornerListView.this.scrolling)
    				return false;
    			StringListAdapter adapter=(StringListAdapter)CornerListView.this.getAdapter();
    			if(adapter.loading)
    				return false;
    			CornerListView.this.scrolling = true;
    			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0, view), 500);
	    	}
        return false;
      }
    });
  }

  public final void finishRefresh()
  {
    // Acts only during a refresh; state 3 is set before the header slides away.
    if (state == 2)
    {
      state = 3;
      new ResetTask().execute();
    }
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
  	if(MotionEvent.ACTION_DOWN == event.getAction())
  		pointToPosition((int)event.getX(), (int)event.getY());
    return super.onInterceptTouchEvent(event);
  }

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		adjustHeight();
	}

  final class RefreshTask extends AsyncTask
  {

    protected Object doInBackground(Object[] params)
    {
      // Moves from the pulled margin toward 0 in 20 px steps, one every 10 ms; a start of 50
      // publishes 30 and 10, then the final 0.
      int topMargin = headerParams.topMargin;
      int detal = 0;
      while (true)
      {
        topMargin = topMargin - 20;
        if (topMargin <= 0)
          break;
        detal = topMargin;
        publishProgress(detal);
        try
        {
          Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
      // The last publish settles the header at 0, and updateHeader then shows the refreshing text.
      publishProgress(0);
      return null;
    }

    protected void onPostExecute(Object o)
    {
      // Runs on the UI thread once the header has settled; the header stays at 0 until
      // finishRefresh.
      if (refreshListener != null)
      {
        refreshListener.onRefresh();
      }
    }

    protected void onProgressUpdate(Object[] values)
    {
      // 0 marks the end of the slide; with state already 2, updateHeader shows the refreshing text
      // and spinner.
      if ((Integer) values[0] == 0)
        updateHeader();
      headerParams.topMargin = (Integer) values[0];
      headerView.setLayoutParams(headerParams);
    }
  }

  final class ResetTask extends AsyncTask
  {
    private Integer animateBack()
    {
      // Steps down 20 px every 10 ms. The step that passes hiddenMargin is not published but
      // returned: from 0 with -50 it publishes -20 and -40, then returns -50.
      int topMargin = headerParams.topMargin;
      int detal;
      while (true)
      {
        topMargin = topMargin - 20;
        if (topMargin <= hiddenMargin)
        {
        	detal = hiddenMargin;
          break;
        }
        detal = topMargin;
        publishProgress(detal);
        try
        {
          Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }

      return detal;
    }

    protected Object doInBackground(Object[] params)
    {
      return animateBack();
    }

    protected void onPostExecute(Object o)
    {
      // Lands exactly on hiddenMargin and restores the resting state.
      headerParams.topMargin = ((Integer)o);
      headerView.setLayoutParams(headerParams);
      state = 3;
    }

    protected void onProgressUpdate(Object[] values)
    {
      headerParams.topMargin = (Integer)values[0];
      headerView.setLayoutParams(headerParams);
    }
  }

}
