/*
 * An image view that pans with one finger and pinch-zooms with two by editing the image matrix,
 * then re-centres after every handled touch event. ACTION_DOWN copies the current image matrix
 * into baseMatrix and startMatrix. Each move rebuilds baseMatrix from startMatrix plus the drag
 * offset or pinch scale, and centerImage corrects that and applies it. A short tap is passed on as
 * a click, and setting a bitmap queues a centring pass.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
	Context context;
	
	private Matrix baseMatrix;
	
	private Matrix startMatrix = new Matrix();
	
	/**
	 * Gesture state: 0 none, 1 one-finger drag, 2 pinch.
	 */
	int mode = 0;
	
	PointF startPoint = new PointF();
	
	PointF midPoint = new PointF();
	
	float oldDist = 1f;
	
	public ScaleImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
    /**
     * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
     }

    private void centerImage(){
    	Matrix m = new Matrix();
    	if(baseMatrix == null){
    		baseMatrix = new Matrix();
    		baseMatrix.set(this.getImageMatrix());
    	}
    	m.set(baseMatrix);
    	if(this.getDrawable() == null){
    		return;
    	}
    	// Assumes the drawable is a BitmapDrawable; any other drawable type fails this cast.
    	Bitmap b = ((BitmapDrawable)this.getDrawable()).getBitmap();
        
        RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
        // r becomes the bitmap's bounds on screen under the current matrix.
        m.mapRect(r);
        
        float h = r.height();
        float w = r.width();
        
        float dy = 0;
        // An image shorter than the view is centred: view height 800, mapped height 600 and top 50
        // give dy = 100 - 50 = 50, so the top lands at 100. A taller image is instead shifted so
        // no gap shows above or below it.
        if(h < this.getHeight()){
        	dy = (this.getHeight() - h)/2 - r.top;
        }else if(r.top > 0){
        	dy = -r.top;
        }else if(r.bottom < this.getHeight()){
        	dy = this.getHeight() - r.bottom;
        }
        
        float dx = 0;
        if(w < this.getWidth()){
        	dx = (this.getWidth() - w)/2 - r.left;
        }else if(r.left > 0){
        	dx = -r.left;
        }else if(r.right < this.getWidth()){
        	dx = this.getWidth() - r.right;
        }
        
        // The correction is added to baseMatrix itself, so it carries into the next gesture.
        baseMatrix.postTranslate(dx, dy);
        this.setImageMatrix(baseMatrix);
        
    }
    
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
	       case MotionEvent.ACTION_DOWN:
	    	   if(baseMatrix == null){
	    		   baseMatrix = new Matrix();
	    	   }
	    	   baseMatrix.set(this.getImageMatrix());
	    	   startMatrix.set(baseMatrix);
	           startPoint.set(event.getX(), event.getY());
	           mode = 1;
	       	   break;
	       case MotionEvent.ACTION_POINTER_DOWN:
	          oldDist = spacing(event);
	          // Pointers closer than 10 px are ignored, which also keeps the later division by
	          // oldDist away from tiny values.
	          if (oldDist > 10f) {
	            Log.d("Infor","oldDist" + oldDist);
	             startMatrix.set(baseMatrix);
	             midPoint.set(
	            		 (event.getX(0) + event.getX(1)) / 2, 
	            		 (event.getY(0) + event.getY(1)) / 2);
	             mode = 2;
	          }
	          break;
	       case MotionEvent.ACTION_POINTER_UP:
	          mode = 0;
	          break;
	       case MotionEvent.ACTION_UP:
	    	   float dx = event.getX() - startPoint.x;
	    	   float dy = event.getY() - startPoint.y;
	    	   float distance = (float)Math.sqrt(dx * dx + dy * dy);
	    	   Log.d("Infor","up:" + distance);
	    	   // A release under 3 px from the down point counts as a tap, and the method returns
	    	   // before centerImage runs.
	    	   if(distance < 3){
	    		   //触发点击事件
	    		   super.performClick();
	    		   return true;
	    	   }
	    	   break;
	       case MotionEvent.ACTION_MOVE:
	          if (mode == 1) {
	             baseMatrix.set(startMatrix);
	             baseMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
	          } else if (mode == 2) {
	             float newDist = spacing(event);
	             if (newDist > 10f) {
		             baseMatrix.set(startMatrix);
	                 // Scale is relative to the pinch start: fingers 100 px apart moving to 150 px
	                 // give 1.5, applied about the starting midpoint to a copy of startMatrix.
	                 float scale = (newDist / oldDist);
	                 baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
	             }
	          }
	          break;
        }
    	centerImage();
        return true;
	}

	/* (non-Javadoc)
	 * @see android.widget.ImageView#setImageBitmap(android.graphics.Bitmap)
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Posted so centring runs later on the UI thread rather than inside this call.
		this.post(new Runnable() {
            @Override
            public void run() {
            	centerImage();
            }
        });
	}

	/* (non-Javadoc)
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	/* (non-Javadoc)
	 * @see android.widget.ImageView#setImageResource(int)
	 */
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}

	/* (non-Javadoc)
	 * @see android.widget.ImageView#setImageURI(android.net.Uri)
	 */
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
	}
}
