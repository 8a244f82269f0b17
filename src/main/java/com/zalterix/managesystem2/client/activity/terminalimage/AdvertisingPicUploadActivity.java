/*
 * Lets the user pick a gallery picture or take one with the camera, previews it, and uploads it
 * with a picture type to the UploadAdvertisingPicture operation. onCreate shows the notice text
 * passed in, keeps the advertisingID, wires the buttons and fills the spinner with type names from
 * GetAdvPicTypeList. onActivityResult sets picPath, which the upload button checks and
 * uploadHandler reads. Confirming an upload posts to uploadHandler, which scales the file, encodes
 * it as Base64 JPEG and sends it. Camera shots go to one fixed temp file, which onDestroy deletes.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 自制物料上传图片活动
 */
public class AdvertisingPicUploadActivity extends BaseActivity {
	
	private String advertisingId;
	private  ImageView picImageView;
	/**
	 * Absolute path of the picked or captured picture. It stays null until onActivityResult
	 * succeeds and is read by both the upload button and uploadHandler.
	 */
	private String picPath;
	private HashMap params ;
	//字典列表
	private List typeList;
	Spinner pictureTypeSpinner;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.terminalimage_advertisingpicupload);
		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button returnBtn = (Button) findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_seft_made_material_photo_upload));
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView txtPictureNum = (TextView)this.findViewById(R.id.tv_notice);
		Button btnSelectPicture = (Button)this.findViewById(R.id.btn_selectpic);
		Button btnCapture = (Button)this.findViewById(R.id.btn_capture);
		Button btnUpload = (Button)this.findViewById(R.id.btn_upload);
		  picImageView = (ImageView)this.findViewById(R.id.iv_pic);
		  pictureTypeSpinner = (Spinner) this.findViewById(R.id.spin_pictype);
		txtPictureNum.setText(this.getIntent().getExtras().getString("notice"));
		advertisingId=getIntent().getExtras().getString("advertisingID");
		btnSelectPicture.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 1 is handled in onActivityResult, which looks up the picked image's
				// file path.
				startActivityForResult(intent, 1);
			}
		});
		
		btnCapture.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				String status = Environment.getExternalStorageState(); 
				// Capture needs mounted external storage; otherwise a toast is shown and no camera
				// is started.
				if(status.equals(Environment.MEDIA_MOUNTED)) {
							
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							File out = new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
							AppStorageDirs.getInstance();
							Uri uri = AppStorageDirs.toUri(AdvertisingPicUploadActivity.this, out);
					        getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							getImageByCamera.putExtra(MediaStore.Images.Media.ORIENTATION,0);
							// The camera writes the picture to the fixed temp file through this
							// URI, so onActivityResult for request code 2 reads that file rather
							// than the returned intent.
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,uri);
	
							startActivityForResult(getImageByCamera, 2);
				}
				else {
					Toast.makeText(AdvertisingPicUploadActivity.this.getApplicationContext(), getString(R.string.i18_temporarily_not_take_picture), Toast.LENGTH_LONG).show();
					return;
				}

			}
		});
		
		btnUpload.setOnClickListener(new Button.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				AlertDialog upDialog ;
				// The confirm dialog is offered only once a picture path has been set; otherwise
				// the user is asked to pick a photo first.
				if(picPath != null && picPath != "")
				{
				AlertDialog.Builder upBuilder=new AlertDialog.Builder(AdvertisingPicUploadActivity.this);
				upBuilder.setMessage(getString(R.string.i18_confirm_upload));
				upBuilder.setNegativeButton(getString(R.string.i18_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					
					}
				});
				upBuilder.setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Confirming posts an empty message to uploadHandler, which does the
						// encoding and starts the request.
						uploadHandler.sendEmptyMessage(0);
						
					}
				});
				upDialog=upBuilder.create();
				}
				else
				{
					AlertDialog.Builder upBuilder=new AlertDialog.Builder(AdvertisingPicUploadActivity.this);
					upBuilder.setMessage(getString(R.string.i18_plesse_select_photo));
					upBuilder.setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					upDialog=upBuilder.create();
				}
				upDialog.show();
				
			}
		});
		
		loadPictureTypes();
	}
	
	/**
	 * 执行上传异步流程Handler
	 */
	Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Dialog 0 stays up while the picture is encoded and sent, and the callback's onStart
			// removes it.
			showDialog(0);
			//调用WebService步骤
			params = new HashMap();
			params.put("serviceToken", AppHelper.cachedString);
			params.put("advertisingID", advertisingId);
			int type_id =pictureTypeSpinner.getSelectedItemPosition();
			// The type sent is the spinner position plus one, so the third entry (position 2) goes
			// as "3". With nothing selected the position is -1, and "0" is sent.
			params.put("type", (type_id+1)+"");
			String picName="";
			// This takes the file name without its extension, so "/dir/IMG_01.jpg" gives "IMG_01".
			// Without a '.' after its last '/', the whole name after the slash is used.
			String picName_pre = AppHelper.fileNameWithoutExtension(picPath);
			// A camera shot always carries the temp name, so it is renamed to the current time in
			// milliseconds. A picked file keeps its base name. ".jpg" is always appended because
			// the data is re-encoded as JPEG, so "IMG_01.png" is sent as "IMG_01.jpg".
			if(picName_pre.equals("yxttemp"))
			{
				picName=System.currentTimeMillis()+"";
			}
			else
			{
				picName=picName_pre;
			}
			params.put("filename", picName + ".jpg");
			//将位图转换为Base64编码的JPEG格式字符串，为传入做准备
			params.put("data", encodeBitmapToBase64(picPath,AdvertisingPicUploadActivity.this));

			SoapClient.ResultCallback resultCallback = new SoapClient.ResultCallback() {
				@Override
				public void onRetry() {
				}

				@Override
				public void onResult(List result) {
					typeList = new ArrayList();
					// Index 0 is skipped. The first later element is the status: it is compared to
					// "OK" without regard to case, and any other value is shown as the error text.
					for (int i = 1; i < result.size(); i++) {
						typeList.add(result.get(i));
					}
					if(typeList.get(0).toString().toUpperCase().equals("OK")){
						Toast.makeText(AdvertisingPicUploadActivity.this.getApplicationContext(), getString(R.string.i18_photo_upload_success), Toast.LENGTH_LONG).show();
						// After a successful upload the type list is fetched again, which replaces
						// the spinner's adapter and resets its selection.
						loadPictureTypes();
					}
					else{
						Toast.makeText(AdvertisingPicUploadActivity.this.getApplicationContext(), (String)typeList.get(0), Toast.LENGTH_LONG).show();
					}
					
				}

				@Override
				public void onStart() {
					removeDialog(0);
				}
			};
			
			Handler getResultHandler_pic = SoapClient.createResultHandler(AdvertisingPicUploadActivity.this, resultCallback, false);

			SoapClient.callSoapAsync(AdvertisingPicUploadActivity.this.getApplicationContext(), getString(R.string.app_service_material), "UploadAdvertisingPicture", params, getResultHandler_pic);		

			
		}
		
	};

	private void loadPictureTypes() {
		
		showDialog(0);
		//调用WebService步骤
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("advertisingID", advertisingId);

		SoapClient.ResultCallback resultCallback = new SoapClient.ResultCallback() {
			@Override
			public void onResult(List result) {
				typeList = new ArrayList();
			
				for (int i = 1; i < result.size(); i++) {
					typeList.add(result.get(i));
				}
				
				// Every element from index 1 on must be a String for toArray into a String array;
				// the adapter gets its own ArrayList copy.
				String[] itemName = (String[])typeList.toArray(new String[typeList.size()]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdvertisingPicUploadActivity.this,
						android.R.layout.simple_spinner_item, new ArrayList<String>(Arrays.asList(itemName)));
				  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		          pictureTypeSpinner.setAdapter(adapter);
				
			}

			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onBack() {
				// Only this type-list callback closes the screen on onBack; the upload callback
				// does not override onBack.
				finish();
			}
		};
		
		Handler getResultHandler_type = SoapClient.createResultHandler(this, resultCallback, false);

		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material), "GetAdvPicTypeList", params, getResultHandler_type);		
	
	}
	
	public static  String encodeBitmapToBase64(String picPath,Context context) {
		Bitmap bitmap = loadScaledBitmap(picPath, context);
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
    	byte[] bitmapBytes = stream.toByteArray();
    	// Base64.DEFAULT wraps the encoded text into lines of 76 characters.
    	return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
	}	
	
	private static Bitmap loadScaledBitmap(String pictureFilePath, Context context) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and allocates
		// no pixels.
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pictureFilePath, bitmapOptions);
		int maxWidth = 1280;
		int maxHeight = 1280;
		try {
			maxWidth = Integer.parseInt(context.getString(R.string.store_uploadpicture_width));
			maxHeight = Integer.parseInt(context.getString(R.string.store_uploadpicture_heght));
		} catch (Exception e) {
			// If either parse throws, both limits end up at 1280, because maxHeight was never
			// assigned and maxWidth is reset.
			maxWidth = 1280;
		}
		// Only scale if the source is big enough. This code is just trying to fit a image into a specified size 
		float scale = 1.0f;
		if (bitmapOptions.outHeight > maxHeight || bitmapOptions.outWidth > maxWidth) {
			// The smaller ratio makes both sides fit, and the image is never enlarged. For
			// example, 4000x3000 with 1280 limits gives min(0.427, 0.32) = 0.32, which is
			// 1280x960.
			scale = Math.min(((float)maxHeight / bitmapOptions.outHeight), ((float)maxWidth / bitmapOptions.outWidth));
		}
		
		bitmapOptions.inJustDecodeBounds = false;
		// The pixels are decoded at full size and only then scaled by the matrix with filtering.
		Bitmap source = BitmapFactory.decodeFile(pictureFilePath);
		
		Matrix matrix = new Matrix();
		 matrix.postScale(scale, scale);
		 Bitmap desBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		 return  desBitmap;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("camera","request:"+requestCode+"result:"+resultCode);
		// Request code 1 is the gallery pick. The content URI is resolved to a file path through
		// the MediaStore DATA column.
		if(requestCode==1 && data != null){
			
			try {
				Uri imageUri = data.getData();
				String pictureFilePath;
				
		 
				Cursor filePathCursor = this.getContentResolver().query(imageUri, null, null, null, null);				
				try {
					filePathCursor.moveToFirst();
					pictureFilePath = filePathCursor.getString(filePathCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				} finally {
					filePathCursor.close();
				}
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();				
				// The preview is decoded at half width and height, so 4000x3000 becomes 2000x1500.
				// The upload later re-reads the full file from picPath.
				bitmapOptions.inSampleSize = 2;				
				Bitmap sourceImage = BitmapFactory.decodeFile(pictureFilePath, bitmapOptions);				
				picImageView.setImageBitmap(sourceImage); // 显示照片				
				picPath = pictureFilePath; 
			
			}
			catch(Exception ex) {
				// On any failure this toast is shown and picPath keeps its earlier value.
				Toast.makeText(this.getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
			}
		}
		else if(requestCode==2)
		{
			// Request code 2 is the camera capture. It is taken only with RESULT_OK and an
			// existing temp file; otherwise the earlier picPath stays.
			if(resultCode == RESULT_OK)
			{
				try {
				File appOriPic;
				    appOriPic =  new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
				    if( appOriPic.exists()) {
						
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();	
						bitmapOptions.inSampleSize = 2;
						Bitmap sourceImage = BitmapFactory.decodeFile(appOriPic.getAbsolutePath(),bitmapOptions);
						picImageView.setImageBitmap(sourceImage); // 显示照片
						picPath = appOriPic.getAbsolutePath();
					}
				}
				catch (Exception ex) {		
					Toast.makeText(this.getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();	
					return;
				}
			}
		}
		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The temp capture file is removed when the screen is destroyed, and failures here are
			// ignored.
			File appOriPic =  new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
			if (appOriPic.exists()) {
				appOriPic.delete();
			}
		} catch (Exception ex) {
			return;
		}
	}
	
}
