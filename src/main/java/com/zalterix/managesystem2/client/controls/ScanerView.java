/*
 * Draws a scan-window overlay: a mask colour outside frameRect, a 2 px frame around it, and a
 * horizontal line across its middle whose alpha steps through alphaSteps on each draw. Nothing is
 * drawn until setFrame supplies a rectangle. Each draw requests a redraw of the frame area 100 ms
 * later, which keeps the line pulsing.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalterix.managesystem2.client.R;

public class ScanerView extends View {
	/**
	 * One full fade up and down takes 8 draws, about 0.8 s at the 100 ms redraw interval.
	 */
	private static final int[] alphaSteps = new int[]{
		0,64,128,192,255,192,128,64
	};
	
	private Paint paint = new Paint();
	
	private Rect frameRect;
	
	private int alphaIndex = 0;
	
	/**
	 * Colours are read in field initializers, which run after the View constructor, so
	 * getResources is available.
	 */
	private int maskColor =	getResources().getColor(R.color.scanerview_mask);
		
	private int frameColor = getResources().getColor(R.color.scanerview_frame);
	
	private int lineColor = getResources().getColor(R.color.scanerview_line);
	
	public ScanerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setFrame(Rect frameRect){
		this.frameRect = frameRect;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(frameRect == null)return;
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		// The +1 offsets treat the frame's right and bottom as inclusive pixel edges.
		paint.setColor(maskColor);
		//top 
		canvas.drawRect(0,0,width,frameRect.top, paint);
		//left
		canvas.drawRect(0,frameRect.top, frameRect.left, 
				frameRect.bottom + 1, 
				paint);
		//right
		canvas.drawRect(frameRect.right + 1,frameRect.top,
				width,frameRect.bottom + 1,
				paint);
		//bottom
		canvas.drawRect(0,frameRect.bottom + 1,
				width,height, 
				paint);
		//画边框
		paint.setColor(this.frameColor);
		//top 2px
		canvas.drawRect(
				frameRect.left,
				frameRect.top ,
				frameRect.right + 1,
				frameRect.top + 2,
				paint);
		
		//left 2px;
		canvas.drawRect(
				frameRect.left,
				frameRect.top + 2,
				frameRect.left + 2,
				frameRect.bottom - 1,
				paint);
		//right 2px;
		canvas.drawRect(
				frameRect.right - 1,
				frameRect.top,
				frameRect.right + 1,
				frameRect.bottom - 1,
				paint);
		//bottom 2px;
		canvas.drawRect(
				frameRect.left,
				frameRect.bottom - 1,
				frameRect.right + 1,
				frameRect.bottom + 1,
				paint);
		
		//画扫描线
		paint.setColor(this.lineColor);
		paint.setAlpha(alphaSteps[alphaIndex]);
		// Wraps from 7 back to 0.
		alphaIndex = ++alphaIndex % alphaSteps.length;
		// A frame with top 100 and height 200 puts lineTop at 200, so the line covers y 199 to
		// 201.
		int lineTop = frameRect.height() / 2 + frameRect.top;
		canvas.drawRect(
				frameRect.left + 2,
				lineTop - 1,
				frameRect.right - 1,
				lineTop + 2,
				paint);
	
	    // Only the frame region is redrawn, since the mask does not change.
	    postInvalidateDelayed(
	    		100,
	    		frameRect.left,
	    		frameRect.top ,
	    		frameRect.right,
	    		frameRect.bottom);
	}
}
