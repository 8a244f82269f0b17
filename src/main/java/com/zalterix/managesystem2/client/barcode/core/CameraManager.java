/*
 * Drives the device camera from the lifecycle of a preview surface, through the SurfaceHolder
 * callback registered in the constructor. The camera is opened when the surface is created and
 * configured for preview size, format and a 90-degree orientation when the surface changes. It is
 * released when the surface is destroyed. Frames reach the caller's PreviewCallback only through
 * the autofocus callback, which installs a one-shot preview callback, so each further frame needs
 * another requestAutoFocus call. The camera field is shared by the UI thread, the focus thread and
 * the focus callback, which is why each of them checks it for null before use.
 */
package com.zalterix.managesystem2.client.barcode.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public final class CameraManager implements SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Becomes true after startPreview runs in surfaceChanged, and false again in surfaceDestroyed.
	 */
	public boolean previewing = false;
	/**
	 * Set when opening the camera throws anything other than the IOException handled inside
	 * surfaceCreated. Nothing in this class resets it.
	 */
	public boolean cameraFailed = false;
	private Camera.Parameters cameraParameters;
	private ScanBarCodeActivity activity= null;
	private Camera.PreviewCallback previewCallback;
	public CameraManager(SurfaceHolder  surfaceHolder,
			Camera.PreviewCallback previewCallback, ScanBarCodeActivity activity) {
		this.surfaceHolder = surfaceHolder;
		// Registering here lets the surface lifecycle open, configure and release the camera. The
		// push-buffer type lets the camera draw directly into the surface.
		this.surfaceHolder.addCallback(this);
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		 this.activity = activity;
		this.previewCallback = previewCallback;
	}
	 /**
	  * Splits a list such as "640x480,1280x720" on commas and skips entries with no 'x' or with
	  * non-numeric parts. It keeps the size whose width and height differences from the screen sum
	  * highest. For a 480x800 screen, 1280x720 scores 720 and beats 640x480 at -160. Ties keep the
	  * earlier entry, and the result is null unless some entry has positive dimensions.
	  */
	 private static Point findBestPreviewSize(CharSequence previewSizeValueString, Point screenResolution) {

		    String[] previewSizeValues = Pattern.compile(",").split(previewSizeValueString);
		    int bestX = 0;
		    int bestY = 0;
		    int diff = Integer.MIN_VALUE;
		    for (String previewSize : previewSizeValues) {
		      previewSize = previewSize.trim();
		      int dimPosition = previewSize.indexOf('x');
		      if (dimPosition < 0) {
		        Log.w("test", "Bad preview-size: " + previewSize);
		        continue;
		      }
		      int newX;
		      int newY;
		      try {
		        newX = Integer.parseInt(previewSize.substring(0, dimPosition));
		        newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
		      } catch (NumberFormatException nfe) {
		        Log.w("test", "Bad preview-size: " + previewSize);
		        continue;
		      }

		      int newDiff = newX- screenResolution.x + newY- screenResolution.y;
		      if (newDiff > diff) {
		        bestX = newX;
		        bestY = newY;
		        diff = newDiff;
		      }
		    }

		    if (bestX > 0 && bestY > 0) {
		      return new Point(bestX, bestY);
		    }
		    return null;
		  }
	/**
	 * Runs autofocus on a new thread, sleeping 600 ms first when isFirst is true. Exceptions from
	 * autoFocus are logged and swallowed, and the result arrives in autoFocusCallback.
	 */
	public void requestAutoFocus(final boolean isFirst) {
	    Log.e("test","ok");
		if (camera!= null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						if (isFirst)
							Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked again because surfaceDestroyed may release and clear the camera
					// while this thread sleeps.
					if (camera != null)
						try {
							camera.autoFocus(autoFocusCallback);
						} catch (Exception e) {
							Log.i("CameraAndSFHolderManager", "cameracrash");
						}
				}
			}).start();
	        Log.e("test", "getFocusMode"+camera.getParameters().getFocusMode());
		}
	}

	// 闪光灯设置
	public void setTorch(boolean newSetting) {
		// Switches the flash between torch and auto by reading, editing and writing back the whole
		// parameter set. It does nothing while no camera is open.
		if (camera!= null) {
			cameraParameters = camera.getParameters();
			if(newSetting)
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			else
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			camera.setParameters(cameraParameters);
		}
	}


	/**
	 * Acts only when surfaceCreated has opened a camera. Otherwise it just logs, and the preview
	 * never starts.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (this.camera != null) {
			cameraParameters = camera.getParameters();
			WindowManager manager = (WindowManager)activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			Point theScreenResolution = new Point(display.getWidth(), display.getHeight());
			Camera.Parameters parameters = cameraParameters;
			 String previewSizeValueString = parameters.get("preview-size-values");
		     
		     // Falls back to the single "preview-size-value" key when the list key is absent.
		     if (previewSizeValueString ==null) { 
		         previewSizeValueString = parameters.get("preview-size-value"); }
		     Point bestSize = null; 
		     if (previewSizeValueString != null) {     
		        Log.d("test", "preview-size-values parameter: " + previewSizeValueString); 
		        bestSize =findBestPreviewSize(previewSizeValueString, theScreenResolution); }
			Point cameraResolution = bestSize;
		    // Example of the fallback: a 482x802 screen gives a 480x800 preview size.
		    if (cameraResolution == null) {
		        // Ensure that the camera resolution is a multiple of 8, as the screen may not be.
		        cameraResolution = new Point(
		            (theScreenResolution.x >> 3) << 3,
		            (theScreenResolution.y >> 3) << 3);
		      }
			// Width and height are swapped when passed to the activity, in line with the preview
			// being turned 90 degrees to portrait.
			activity.previewHeight = cameraResolution.x;
			activity.previewWidth = cameraResolution.y;
			cameraParameters.setPreviewSize(cameraResolution.x,cameraResolution.y);		
			cameraParameters.setPictureFormat(PixelFormat.JPEG);
			// On SDK level 8 and above, setDisplayOrientation is found and called by reflection.
			// Lower levels get "orientation" and "rotation" parameters instead.
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				Method downPolymorphic;
				try {
					downPolymorphic = camera.getClass().getMethod(
							"setDisplayOrientation", new Class[] { int.class });
					if (downPolymorphic != null)
						downPolymorphic.invoke(camera, new Object[] { 90 });
				} catch (Exception ex) {
					// the camera keeps its default orientation if the call fails
				}
			}
			else
			{
				cameraParameters.set("orientation", "portrait");
				cameraParameters.set("rotation", 90 );
			}
			// The parameters are applied before startPreview, so the chosen preview size is in
			// effect when frames start.
			camera.setParameters(cameraParameters);
			camera.startPreview();
			requestAutoFocus(false);
			previewing = true;
		}
		Log.e("Camera", "surfaceChanged");
	}

	/**
	 * Opens the default camera and attaches it to this surface. If attaching throws IOException,
	 * the camera is released and left null, so surfaceChanged does nothing.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("Camera", "surfaceCreated");
		try {
			camera = Camera.open();
			try {
				camera.setPreviewDisplay(surfaceHolder);// 通过surfaceview显示取景画面

				Log.e("Camera", "surfaceCreated");

			} catch (IOException e) {

				camera.release();

				camera = null;

			}
		} catch (Exception e) {
			Log.e("test", "cameraError");
			cameraFailed = true;
			camera = null;
			return;
		}
	}
	// 自动聚焦回调方法
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		// Whether or not focus succeeded, cancels focus and asks for one preview frame for
		// previewCallback. It acts on the manager's current camera rather than the camera
		// argument.
		public void onAutoFocus(boolean success, Camera camera) {
			Log.e("test", "onAutoFocus:" + (success ? "true" : "false"));
			if (CameraManager.this.camera != null) {
				CameraManager.this.camera.cancelAutoFocus();
				CameraManager.this.camera
						.setOneShotPreviewCallback(previewCallback); // 设置回调
			}

		}
	};
	
	/**
	 * The frame callback is cleared and the preview stopped before release. The field is then
	 * nulled so focus threads and callbacks still pending skip the camera.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;

		}
		previewing = false;
		Log.e("Camera", "surfaceDestroyed");
	}
}
