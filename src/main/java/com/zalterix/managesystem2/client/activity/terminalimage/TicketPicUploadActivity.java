/*
 * Lets a user attach a photo to a ticket, taken with the camera or picked from the gallery, and
 * upload it to a SOAP service as a scaled, Base64-encoded JPEG. onCreate reads the intent extras,
 * wires the buttons and then calls loadPictureTypes, which fills the type spinner from the
 * service. onActivityResult stores the chosen file in picturePath. The upload button asks for
 * confirmation, then posts to a Handler that builds the request from picturePath, the selected
 * type and the description. The fields requestParams, responseRows and pictureTypeList are shared
 * and overwritten by both service calls, and onDestroy removes the camera's temporary file.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.AppStorageDirs;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TicketPicUploadActivity extends BaseActivity {
	private EditText introduceEdit;
	private ImageView picImage;
	/**
	 * Rebuilt from scratch before each service call, so parameters never carry over from an
	 * earlier request.
	 */
	private HashMap requestParams;
	/**
	 * Holds the latest service response with its first row removed, and is replaced on every
	 * response.
	 */
	private List responseRows;
	/**
	 * Each entry is split on ";": part 0 is shown in the spinner and part 1 is sent as the upload
	 * "type".
	 */
	private List pictureTypeList;
	 Spinner pictureTypeSpinner ;
	/**
	 * Stays null until a gallery pick or a camera capture succeeds, and the upload button refuses
	 * to continue while it is null.
	 */
	private String picturePath;  //图片的本地路径
	private String ticketId;//单据ID
	private String activityType;//进入活动的类别
	
	
	
	
    
    //缩放图片并转为Base64字符串
    public static String encodeImageBase64(String fileNamePath, Context context) { 
		//缩放图片
		Bitmap baseBitmap = loadScaledBitmap(fileNamePath, context);
		
		// Re-encodes the scaled bitmap as JPEG at quality 90; Base64.DEFAULT wraps the output into
		// lines.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
		baseBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);  
        byte[] byteArrays = outputStream.toByteArray();  
        
        return Base64.encodeToString(byteArrays, Base64.DEFAULT);  
    }  
    
    /**
     * Shows progress dialog 0, which onCreateDialog builds; the callback's onStart removes it
     * again.
     */
    private void loadPictureTypes(){
    	showDialog(0);
    	
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		requestParams.put("materialticketID", ticketId);
		
		final Handler callHander = SoapClient.createResultHandler(this,
				new ResultCallback() {
					@Override
					public void onResult(List rows) {
						responseRows = new ArrayList();
						// Starts at index 1, so the first returned row is never treated as a
						// picture type.
						for(int idx = 1; idx < rows.size(); idx++){
							responseRows.add(rows.get(idx));
						}
						
						// Aliases responseRows; the upload callback later assigns a new list to
						// responseRows, so this type list is not overwritten.
						pictureTypeList =responseRows ;
						List<String> list= new ArrayList<String>(); 
						for (String item : (List<String>) pictureTypeList) { 
							// For example "Shelf;3" shows as "Shelf" in the spinner.
							list.add(item.split(";")[0]);

						} 
						
						String[] items = (String[])list.toArray(new String[list.size()]) ; 
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(TicketPicUploadActivity.this,  
				                android.R.layout.simple_spinner_item, new ArrayList<String>(
				                                Arrays.asList(items)));
				        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        // The spinner order matches pictureTypeList, which lets the upload map the
				        // selected position back to its entry.
				        pictureTypeSpinner.setAdapter(adapter);
					}

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onBack() {
						finish();
					}
				}, false);
		
		// 调用WebServices
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material),
				"GetTicketPictureTypeNameList", requestParams, callHander);
    	
    }
    
    private static Bitmap loadScaledBitmap(String baseFile,
			Context context) {
		
		// 从sd卡读取图片尺寸
		BitmapFactory.Options opts = new BitmapFactory.Options();  

		/* 设定inJustDecodeBounds为true，代表图像不占内存，但依旧可以获取到图像宽高等信息 */  
		opts.inJustDecodeBounds = true;  
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// decoded.
		BitmapFactory.decodeFile(baseFile, opts);  
		int WIDTH = 1280;  
		int HEIGHT = 1280;  
		try {
			// The limits come from string resources; if either parse fails, WIDTH is reset to
			// 1280, and HEIGHT keeps 1280 unless it was already parsed.
			WIDTH = Integer.parseInt(context.getString(R.string.store_uploadpicture_width));
			HEIGHT = Integer.parseInt(context.getString(R.string.store_uploadpicture_heght));
		} catch (Exception e) {
			WIDTH = 1280;
		}
		/* 等比例压缩，计算缩放值 */  
		float scale = 1.0F;  
		// Images inside both limits keep scale 1.0, so they are never enlarged.
		if(opts.outHeight > HEIGHT || opts.outWidth > WIDTH){  
		    float yScale = (float) HEIGHT / opts.outHeight;  
		    float xScale = (float) WIDTH / opts.outWidth;  
		    // The smaller ratio makes both sides fit; for 4000x3000 with 1280 limits, xScale is
		    // 0.32 and yScale is 0.4267, so 0.32 gives 1280x960.
		    scale = (yScale < xScale) ? yScale : xScale;  
		} 
		
		opts.inJustDecodeBounds = false;        
		// opts is not passed here, so the file is decoded at full resolution and the matrix then
		// shrinks it.
		Bitmap bitMap = BitmapFactory.decodeFile(baseFile); 
		
		Matrix matrix = new Matrix();  
        matrix.postScale(scale, scale); //长和宽放大缩小的比例  
        // The final true enables filtering while the bitmap is resized.
        bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true); 
		return bitMap;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("camera","request:" + requestCode + "result:" + resultCode);
		// Request code 1 is the gallery pick started by selectPicBtn; code 2 is the camera capture
		// started by takePicBtn.
		if (requestCode == 1) {
			// The gallery branch checks only that data is present and does not look at resultCode.
			if (data != null) {
				try {
					Uri originalUri = data.getData();
					// Resolves the content Uri to a file path through the DATA column; a null
					// cursor or a missing column throws and ends in the failure toast.
					Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
					String fileUrl;
					try {
						cursor.moveToFirst();
						fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					} finally {
						if (cursor != null) cursor.close();
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Sample size 2 halves each side for the on-screen preview only; the upload
					// re-reads the full file from picturePath.
					options.inSampleSize = 2;
					Bitmap bit = BitmapFactory.decodeFile(fileUrl, options);
					picImage.setImageBitmap(bit);
					picturePath = fileUrl;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
				}	
				
			}
		}else if(requestCode == 2)
		{
			// The camera writes to the temp file passed as EXTRA_OUTPUT, so the returned intent is
			// ignored and the file itself is checked.
			if (resultCode == RESULT_OK)
			{
				
				
				try {
					
					
					// This temp path must match the one used in takePicBtn, the upload naming
					// check and onDestroy.
					File imageFile = new File(AppStorageDirs.getInstance().getImageDir() +  "yxttemp.jpg");
		    		if (imageFile.exists()){
		    			BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						Bitmap bit = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
						picImage.setImageBitmap(bit);
						picturePath = imageFile.getAbsolutePath();
		            }
					
					
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
				}
				
			}
		}
	
		
	}
	

	
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras with a "type" string; otherwise the equals call below
		// throws.
		activityType = bundle.getString("type");
		
		setContentView(R.layout.terminalimage_ticketpicupload);
		TextView titleView = (TextView) findViewById(R.id.tvtitle);
		Button cancelBtn = (Button)findViewById(R.id.btnreturn); //返回按钮
		String titilStr  = getString(R.string.i18_image_check_photograph);
		// "randomcheck" and any type not matched below keep the check-photograph title.
		if(!activityType.equals("randomcheck"))
		{
			if(activityType.equals("agent"))   //整改
			{
				titilStr = getString(R.string.i18_image_rectify_photograph);
			}
			else if(activityType.equals("asset"))  //资产
			{
				titilStr = getString(R.string.i18_asset_reach_store_photograph);
			}
			else if(activityType.equals("picchange"))
			{
				titilStr = getString(R.string.i18_product_area_background_picture_modify_photograph);
			}
		}
			
		titleView.setText(titilStr);
		
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//UI控件初始化
		TextView noticeText = (TextView)findViewById(R.id.tv_notice);    //界面顶部文本
		Button selectPicBtn = (Button)findViewById(R.id.btn_selectpic);  //从相册选择按钮
		Button takePicBtn = (Button)findViewById(R.id.btn_capture);      //拍照按钮
		Button uploadBtn = (Button)findViewById(R.id.btn_upload);
		Button setBarBtn = (Button)findViewById(R.id.btn_setbarcombine); //设置条码组合按钮
		introduceEdit = (EditText)findViewById(R.id.et_introduce);       //图片描述编辑框
		picImage=(ImageView)findViewById(R.id.iv_pic);
		pictureTypeSpinner = (Spinner)findViewById(R.id.spin_pictype);
		
		//获取参数
		Bundle extras = this.getIntent().getExtras();
		String notice = this.getIntent().getExtras().getString("notice");
		noticeText.setText(notice);
		this.ticketId = extras.getString("ticketID");
		//获取配置
		boolean isAllowAlmumn = AppHelper.getSettings(this).getString("allowalbum", "1").equals("1");
		if(!isAllowAlmumn){
			selectPicBtn.setVisibility(View.GONE);
		}
		
		selectPicBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);			
			}
		});
		
		takePicBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				// Capture needs mounted external storage because the photo is written to the image
				// directory.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Toast.makeText(getApplicationContext(), getString(R.string.i18_temporarily_not_take_picture), Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File imageFile = new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");		    		
		    		Uri uri = AppStorageDirs.getInstance().toUri(TicketPicUploadActivity.this, imageFile);
		    		// The read grant and EXTRA_OUTPUT let the camera app reach the Uri returned by
		    		// toUri and write the full-size photo there.
		    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    		intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);				    		
					startActivityForResult(intent, 2);				
				}
			}
		});
		setBarBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TicketPicUploadActivity.this, SetBarCombinationWebActivity.class);
				Bundle bundle = new Bundle();
				// Passes this screen's own "dealercode" extra through to the barcode-combination
				// screen.
				bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		//点击提交按钮
		uploadBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(picturePath == null || picturePath == ""){
					AlertDialog.Builder builder = new AlertDialog.Builder(TicketPicUploadActivity.this);
					builder.setMessage(getString(R.string.i18_plesse_select_photo)).setPositiveButton(getString(R.string.i18_ok),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							return;
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					// Created on the UI thread, so the message sent by the dialog's OK button runs
					// the upload on the main looper after the dialog closes.
					final Handler uploadHandler  = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							int typePos = pictureTypeSpinner.getSelectedItemPosition();
							// Returns without a message if the types have not loaded or nothing is
							// selected.
							if (pictureTypeList == null || typePos < 0 || typePos >= pictureTypeList.size()) {
								return;
							}
							
							showDialog(0);
							
							requestParams = new HashMap();
							requestParams.put("serviceToken", AppHelper.cachedString);
							requestParams.put("materialticketID", ticketId);							
							// Sends part 1 of the selected "name;code" entry as the type.
							requestParams.put("type", ((String)pictureTypeList.get(typePos)).split(";")[1]);
							requestParams.put("introduce", introduceEdit.getText().toString()); 
							
							String fileName = AppHelper.fileNameWithoutExtension(picturePath);
							// Camera shots, which always use the fixed temp name, are renamed to
							// the current millisecond timestamp; gallery files keep their own base
							// name.
							if(fileName.equals("yxttemp"))  //如果照片不是从相册选取的，则命名成当前时间戳;
								fileName = String.valueOf(System.currentTimeMillis());
							requestParams.put("filename", fileName + ".jpg");
							// The image is scaled and encoded synchronously here, before the
							// asynchronous SOAP call is made.
							requestParams.put("data", encodeImageBase64(picturePath, TicketPicUploadActivity.this));
							
							ResultCallback callBack=new ResultCallback() {
								@Override
								public void onStart() {
									removeDialog(0);
								}
								@Override
								public void onRetry() {
								}

								@Override
								public void onResult(List rows) {
									responseRows = new ArrayList();
									// Drops the first row as in loadPictureTypes, so the status is
									// at index 0 of responseRows.
									for(int idx = 1; idx < rows.size(); idx++){
										responseRows.add(rows.get(idx));
									}
									
									// "OK" in any letter case counts as success; any other text is
									// shown to the user as the error.
									if(((String)responseRows.get(0)).toUpperCase().equals("OK")){
										Toast.makeText(getApplicationContext(), getString(R.string.i18_photo_upload_success), Toast.LENGTH_LONG).show();
										// Reloads the type list after a successful upload, which
										// refreshes the spinner.
										loadPictureTypes();						
									} else {
										Toast.makeText(getApplicationContext(), (CharSequence)responseRows.get(0), Toast.LENGTH_LONG).show();
									}
								}
							};	
							Handler callHander = SoapClient.createResultHandler(TicketPicUploadActivity.this, callBack, false);
							
							// 调用WebServices
							SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material),
									"UploadTicketPicture", requestParams, callHander);
						}
					};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(TicketPicUploadActivity.this);
					builder.setMessage(getString(R.string.i18_confirm_upload)).setNegativeButton(getString(R.string.i18_cancel) ,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							return;
						}
					}).setPositiveButton(getString(R.string.i18_ok),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							uploadHandler.sendEmptyMessage(0);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();	
				}
			}
		});
		
		
		
		//加载图片类型
		loadPictureTypes();
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same default progress dialog, and this screen only uses id 0.
		return AppHelper.createDefaultProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removes the camera temp file when the screen closes; any failure here is ignored.
			File imageFile = new File(AppStorageDirs.getInstance().getImageDir() +  "yxttemp.jpg");
    		if (imageFile.exists()) imageFile.delete();
	    } catch (Exception e) {
		}	
		
	}
	
}
