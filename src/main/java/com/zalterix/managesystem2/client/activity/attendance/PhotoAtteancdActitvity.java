/*
 * Lets the user attach a photo, preview it and upload it to an attendance service as a Base64 JPEG
 * marked as on-duty or off-duty. The capture button starts the camera with request code 2 and has
 * it write to a fixed temp file in the app image directory. onActivityResult decodes either that
 * file or a media-store image (request code 1) at half size for the preview and stores its path in
 * photoPath. The upload button asks for confirmation, then posts a message to a Handler that
 * builds the SOAP parameters, scales and encodes the photo, and sends the call asynchronously.
 * onDestroy deletes the temp file.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.AppStorageDirs;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoAtteancdActitvity extends BaseActivity{
	
	private ImageView photoView;
	private RadioButton onDutyRadio;
	private RadioButton offDutyRadio;
	/**
	 * Service reply minus its first element, filled by onResult.
	 */
	private List results;
	/**
	 * Path of the image to upload; null until an activity result supplies one, and upload is
	 * refused while it is empty.
	 */
	private String photoPath;
	/**
	 * Upload parameters, rebuilt from scratch on every confirmed upload.
	 */
	private HashMap params;
	
    /**
     * Scales the image with decodeScaledBitmap, compresses it as JPEG at quality 90, and encodes
     * the bytes with Base64.DEFAULT, which wraps the output into lines.
     */
    public static String encodePhotoToBase64(String photoPath, final Context ctx) {
    	Bitmap bm = decodeScaledBitmap(photoPath, ctx);
    	
    	// Convert to byte array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] byteArrayImg = baos.toByteArray();

		// Encode Base64
		String encodedImage = Base64.encodeToString(byteArrayImg, Base64.DEFAULT);

		return encodedImage; 
    }
    
    /**
     * First reads only the image bounds, then picks one factor for both axes so the whole image
     * fits inside the target box with its aspect ratio kept. For example, a 1200x900 photo against
     * a 300x300 target gives width 0.25 and height 0.333, and the smaller 0.25 yields 300x225.
     * Images already inside the box use 1.0, so they are never enlarged.
     */
    private static Bitmap decodeScaledBitmap(String photoPath, final Context ctx) {
    	// Get the dimensions of the bitmap
    	BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
    	bmpFactoryOptions.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(photoPath, bmpFactoryOptions);

    	// Decide the target width and height
    	int targetW = 300; 
    	int targetH = 300;
    	// Target sizes come from string resources; if either value does not parse, both sizes end
    	// up at 300.
    	try {
    		targetW = Integer.parseInt(ctx.getString(R.string.attendance_photo_width));
    		targetH = Integer.parseInt(ctx.getString(R.string.attendance_photo_heght));
    	} catch(Exception ex) {
    		targetW = 300;
    	}

    	// Determine how much to scale down the image
    	int photoW = bmpFactoryOptions.outWidth;
    	int photoH = bmpFactoryOptions.outHeight;
    	float scaleFactor;
    	if(photoW > targetW || photoH >targetH){
	    	float h_scaleFactor = (float)targetH/photoH;
	    	float w_scaleFactor = (float)targetW/photoW;
	    	scaleFactor = h_scaleFactor < w_scaleFactor ? h_scaleFactor : w_scaleFactor;
    	} else {
    		scaleFactor = 1.0f;
    	}
    	
    	// Compose the compressed bitmap according to the factor
    	bmpFactoryOptions.inJustDecodeBounds = false;

    	// Requests a collection before the full-size decode, which is the step most likely to run
    	// out of memory.
    	System.gc();
    	Bitmap bm = null;
    	try {
	    	bm = BitmapFactory.decodeFile(photoPath);
    	} catch(OutOfMemoryError errOut){
    		BitmapFactory.Options options =new BitmapFactory.Options();  
    		options.inSampleSize=2;
    		bm = BitmapFactory.decodeFile(photoPath, options);
    		photoW = bm.getWidth();
    		photoH = bm.getHeight();
    		if(photoW > targetW || photoH >targetH){
    	    	float h_scaleFactor = (float)targetH/photoH;
    	    	float w_scaleFactor = (float)targetW/photoW;
    	    	scaleFactor = h_scaleFactor < w_scaleFactor ? h_scaleFactor : w_scaleFactor;
        	} else {
        		scaleFactor = 1.0f;
        	}
    	}
    	Matrix matrix = new Matrix();
    	matrix.postScale(scaleFactor, scaleFactor);// scale is the scaling factor of width and height
    	// The matrix applies the factor while copying the bitmap, with filtering turned on.
    	return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
 
    
    /**
     * Only a result with code 1 and non-null data, or code 2 with RESULT_OK, changes the preview
     * and photoPath. The preview uses inSampleSize 2 to save memory, while the upload later
     * decodes from the stored path. Any exception shows a failure toast and leaves photoPath as it
     * was.
     */
    protected void onActivityResult(int request, int result, Intent data) {
    	Log.i("camera", "request:" + request + "result:" + result);
    	if(request == 1) {
    		// If getting photo from album.
    		if (data != null)  {
    			try {
    				Uri uri=data.getData();  
	                // Resolves the returned content URI to a file path through the media store
	                // DATA column.
	                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		  			String imgPath;
		  			try {
		  				cursor.moveToFirst();
		  				imgPath  = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		  			} finally {
		  				if (cursor != null) {
		  					cursor.close();
		  				}
		  			}
		  			BitmapFactory.Options options = new BitmapFactory.Options(); 
		 			options.inSampleSize = 2;
		  			Bitmap bm = BitmapFactory.decodeFile(imgPath, options);
					photoView.setImageBitmap(bm);
					photoPath = imgPath;
    			} catch(Exception ex) {
    				Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
    			}
    				
    		}
    	} else if(request == 2){
    		try {
	    		if(result == RESULT_OK){
    				// The camera was told to write to this temp file, so the intent data is not
    				// read for code 2.
    				File AddVoteFile =  new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
	    			
	    			if(AddVoteFile.exists()) {
	    				BitmapFactory.Options options = new BitmapFactory.Options(); 
	    				options.inSampleSize = 2;
	    				Bitmap bm = BitmapFactory.decodeFile(AddVoteFile.getAbsolutePath(), options);
	    				photoView.setImageBitmap(bm);
	    				photoPath = AddVoteFile.getAbsolutePath();
	    			}
	    		}
    		} catch(Exception ex) {
    			Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
    		}
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedState) {
    	super.onCreate(savedState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉默认标头项目栏
        setContentView(R.layout.attendance_photoattendance);// Here is to set this page layout
        
		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
        Button btnReturn = (Button) findViewById(R.id.btnreturn);
        tvTitle.setText(getString(R.string.i18_photoatendance));

        btnReturn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PhotoAtteancdActitvity.this.finish();
			}
		});
        
    	Button uploadBtn = (Button) findViewById(R.id.btn_upload);
    	Button photoBtn = (Button) findViewById(R.id.btn_capture);
    	photoView = (ImageView) findViewById(R.id.iv_pic);
    	onDutyRadio = (RadioButton) findViewById(R.id.shangban_radioButton);
    	offDutyRadio = (RadioButton) findViewById(R.id.xiaban_radioButton);
    	
    	photoBtn.setOnClickListener(new View.OnClickListener(){//create photo
	          public void onClick(View v) {
	            
	            // Capture is refused with a toast unless external storage is mounted.
	            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	              Toast.makeText(getApplicationContext(), getString(R.string.i18_temporarily_not_take_picture), Toast.LENGTH_LONG).show();
	              return;
	            }
	            Intent intentCapute = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            AppStorageDirs storeDirs = AppStorageDirs.getInstance();
	            File file = new File(storeDirs.getImageDir() + "yxttemp.jpg");
	            // EXTRA_OUTPUT points the camera at the temp file; the flag grants read access to
	            // that URI.
	            Uri uri = AppStorageDirs.toUri(PhotoAtteancdActitvity.this, file);
	            intentCapute.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intentCapute.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
	            intentCapute.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	            
	            // Request code 2 selects the camera branch in onActivityResult.
	            startActivityForResult(intentCapute, 2);
	          }
		});
    	
    	uploadBtn.setOnClickListener(new View.OnClickListener() {
			
    		public void onClick(View v) {
    			
    			// With no photo, it shows a notice and stops. show() does not block, so the button
    			// becomes clickable again straight away.
    			if(photoPath == null || photoPath == "") {
    				uploadBtn.setClickable(false);
        			AlertDialog.Builder builder;
        			builder = new AlertDialog.Builder(PhotoAtteancdActitvity.this);
        			builder.setMessage(getString(R.string.i18_plesse_select_photo))
        			.setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which){
        				
        			}
        			});
        			builder.create().show();
        			uploadBtn.setClickable(true);
    				return;
    				
    			} 
    			// The upload work runs on this Handler only after the confirm dialog's OK button
    			// sends message 0.
    			Handler h = new Handler()
		    	{
		    		public void handleMessage(Message msg) {
		    			super.handleMessage(msg);
		    			// Progress dialog 0 is closed either in the callback's onStart or when no
		    			// work type is chosen.
		    			showDialog(0);
		    			
		    			params = new HashMap();
		    			params.put("serviceToken", AppHelper.cachedString);
		    			String attendancetype = null;
		    			// On duty sends "1" and off duty sends "2"; if neither is checked, the
		    			// upload is abandoned.
		    			if(onDutyRadio.isChecked()) {
		    				attendancetype = "1";
		    			}		    			
		    			if(offDutyRadio.isChecked()) {
		    				attendancetype = "2";
		    			}
		    			if(attendancetype == null) {
		    				Toast.makeText(getApplicationContext(), getString(R.string.i18_please_select_worktype), Toast.LENGTH_LONG).show();
		    				
		    				removeDialog(0);
		    				uploadBtn.setClickable(true);
		    				return;
		    				
		    			}else {
		    				params.put("workType", attendancetype);
		    			}
		    			// The launching intent must carry a "targetid" extra.
		    			params.put("targetid", getIntent().getExtras().getString("targetid"));
		    			String filename = AppHelper.fileNameWithoutExtension(photoPath);
		    			// A camera shot is renamed to the current time in milliseconds, while a
		    			// picked image keeps its own base name; ".jpg" is added either way.
		    			if(filename.equals("yxttemp")) {
		    				filename = String.valueOf(System.currentTimeMillis());
		    			}
		    			params.put("filename", filename + ".jpg");
		    			// Scaling and encoding run here on the main thread, before the async call
		    			// starts.
		    			params.put("data", encodePhotoToBase64(photoPath, PhotoAtteancdActitvity.this));
		    			SoapClient.ResultCallback resultCallback = new SoapClient.ResultCallback() {
							
							public void onRetry() {
								uploadBtn.setClickable(true);
							}
							
							public void onStart() {
								removeDialog(0);
								uploadBtn.setClickable(true);
							}

							// Skips the first element of the reply and checks the next one: "OK"
							// in any case means success and closes the screen, and anything else
							// is shown as the error text. The reply must therefore have at least
							// two elements.
							public void onResult(List result) {
								results = new ArrayList();
				        		for (int i = 1; i < result.size(); i++){
				        			results.add(result.get(i));
				        		}
								
								if(((String)results.get(0)).toUpperCase().equals("OK")) {
									Toast.makeText(getApplicationContext(), getString(R.string.i18_photoatendance_success), Toast.LENGTH_LONG).show();
								    PhotoAtteancdActitvity.this.finish();
								}
								else {// upload result is not OK, show the returned message
									Toast.makeText(getApplicationContext(), ((String)results.get(0)), Toast.LENGTH_LONG).show();
								}
							}
						};
		    			
						
						// The handler returned by SoapClient delivers the service outcome to
						// resultCallback.
						Handler handler = SoapClient.createResultHandler(PhotoAtteancdActitvity.this, resultCallback, false);
		    			SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_employeeattendace), "AddPhotoAttendancePhoto", params, handler);
		    		}
		    	};
		    	
		    	
    			
    			AlertDialog.Builder builder;
    			builder = new AlertDialog.Builder(PhotoAtteancdActitvity.this);
    			builder.setMessage(getString(R.string.i18_confirm_upload))
    			.setNegativeButton(getString(R.string.i18_cancel), new DialogInterface.OnClickListener(){
    				public void onClick(DialogInterface dialog, int which){
    					
    				}
    			})
    			.setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which){
        				h.sendEmptyMessage(0);
        			}
        			});
        			builder.create().show();
        			
    	}
  		});
    	
    }

    /**
     * Returns the same progress dialog for every id; this screen only uses id 0.
     */
    protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
	/**
	 * Removes the camera temp file; errors while deleting are ignored.
	 */
	protected void onDestroy() {
		super.onDestroy();
        try {
        	AppStorageDirs storeDirs = AppStorageDirs.getInstance();
	      	File file = new File(storeDirs.getImageDir() + "yxttemp.jpg");
	      	if(file.exists()) {
	      		file.delete();
	      	}
        } catch(Exception e) {}
	}
}
