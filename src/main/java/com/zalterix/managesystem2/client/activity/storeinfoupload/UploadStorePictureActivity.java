/*
 * Lets the user pick a gallery image or take a camera photo, preview it, choose a picture type and
 * upload the image with the shown location text to the SOAP service. onCreate asks
 * GetStorePictureTypeNameList for the types that fill the spinner. onActivityResult records
 * picturePath for the chosen image. The upload button asks for confirmation and then sends a
 * Handler message, whose handler builds uploadParams, encodes the image as Base64 JPEG and calls
 * UploadStorePicture. A location listener, registered in onStart and removed in onStop, writes the
 * current position into gpsTextView, and that text is sent as PhotoAddress.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.zalterix.managesystem2.client.DMSApplication;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.location.LocationManager2;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.AppStorageDirs;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UploadStorePictureActivity extends BaseActivity {
	/**
	 * Server entries of the form "name;code", from response element 1 onward; the spinner shows
	 * each name in the same order, so a spinner position indexes this list directly.
	 */
	private List pictureTypes;
	/**
	 * Response elements after element 0; both SOAP callbacks replace this with a new list rather
	 * than clearing it.
	 */
	private java.util.List resultList;
	/**
	 * Request parameters, replaced by a new map for each SOAP call.
	 */
	private java.util.HashMap uploadParams;
	private ImageView previewImage;
	private TextView gpsTextView;
	private Button refreshGpsButton;

	/**
	 * Null until onActivityResult stores the path of a picked or captured image.
	 */
	private String picturePath; // 照片的绝对地址

	private LocationManager2 locationManager;
	/**
	 * Only onReceiveLocation does any work; the other two callbacks just delegate to the base
	 * class.
	 */
	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
		@Override
		public void onConnectHotSpotMessage(String paramString,
				int paramInt) {
			super.onConnectHotSpotMessage(paramString, paramInt);
		}

		@Override
		public void onLocDiagnosticMessage(int paramInt1, int paramInt2,
				String paramString) {
			super.onLocDiagnosticMessage(paramInt1, paramInt2, paramString);
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only a successful fix updates the text; otherwise the previous text is kept. Whatever
			// this view shows is sent later as PhotoAddress.
			if (location == null)
				return;
			if (AppHelper.isSuccessfulFix(location)) {

				String latitude = Double.toString(location.getLatitude());// 纬度
				String longitude = Double.toString(location.getLongitude());// 经度

				String address = location.getAddrStr();// 获取当前的地理详细信息

				// Builds three lines, each a localized label followed by latitude, longitude and
				// the address string.
				String brief = getString(R.string.i18_latitude_colon) + latitude
						+ "\n" + getString(R.string.i18_longitude_colon) + longitude + "\n"
						+ getString(R.string.i18_address_colon) + address;
				gpsTextView.setText(brief);
			}
		}

	};

	// 将源文件转换成base64编码格式的文件
	public static String encodeImageToBase64(String imagePath, Context context) {
		String string = null;

		// 获取scale后的bitmap
		Bitmap sourceBitmap = decodeScaledBitmap(imagePath, context);
		if (sourceBitmap == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		sourceBitmap.compress(CompressFormat.JPEG, 90, baos);
		byte[] bytes = baos.toByteArray();

		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	// 获取符合bitmap的scale
	private static Bitmap decodeScaledBitmap(String imagePath, Context context) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, opts);

		// 用于处理scale的锚点
		float anchor = 0.0f;
		int sizeW = 1280;
		int sizeH = 1280;

		// Limits come from string resources; a missing or non-numeric value falls back to 1280 for
		// both.
		try {
			sizeW = Integer.parseInt(context
					.getString(R.string.store_uploadpicture_width));
			sizeH = Integer.parseInt(context
					.getString(R.string.store_uploadpicture_heght));
		} catch (Exception e) {
			sizeW = 1280;
			sizeH = 1280;
		}

		int w = opts.outWidth;
		int h = opts.outHeight;

		// Scaling happens if either side is over its limit, and the smaller factor is taken so
		// both sides fit; images already inside the box keep factor 1.0.
		if (w > sizeW || h > sizeH) {
			float scaleW = sizeW / (float) w;
			float scaleH = sizeH / (float) h;

			if (scaleW < scaleH) {
				anchor = scaleW;
			} else {
				anchor = scaleH;
			}
		} else {
			anchor = 1.0f;
		}

		// 将opts的属性设置为false，用于实际操作计算
		opts.inJustDecodeBounds = false;

		Bitmap bitmap = null;
		// 清理内存
		System.gc();
		try {
			// This first decode passes no options, so it loads full resolution and the factor
			// computed from the original bounds still applies.
			bitmap = BitmapFactory.decodeFile(imagePath);
		} catch (OutOfMemoryError e) {
			//如果分辨率很高,降低采用率, 如果采用率为2,则图片大小为：20M / 2 / 2 = 5M
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
			if (bitmap == null) {
				return null;
			}
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			
			if (w > sizeW || h > sizeH) {
				float scaleW = sizeW / (float) w;
				float scaleH = sizeH / (float) h;

				if (scaleW < scaleH) {
					anchor = scaleW;
				} else {
					anchor = scaleH;
				}
			} else {
				anchor = 1.0f;
			}
		}
		
		if (bitmap == null) {
			return null;
		}

		// 定义进行计算的Matrix
		Matrix matrix = new Matrix();
		// Both axes use the same factor so the aspect ratio is kept; the final argument of
		// createBitmap turns on filtering while scaling.
		matrix.postScale(anchor, anchor);

		Bitmap backedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap
				.getWidth(), bitmap.getHeight(), matrix, true);

		return backedBitmap;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 获取LocationManager对象
		locationManager = ((DMSApplication) this.getApplication()).contextHelper;
		// 注册LocationListener
		locationManager.addListener(locationListener);
		locationManager.setOption(locationManager.getDefaultOption());
		locationManager.start();
	}

	/**
	 * 重新开始定位（刷新位置）
	 */
	public void restartLocation() {
		gpsTextView.setText("");
		if (locationManager.isRunning()) {
			locationManager.stop();
		}
		locationManager.restart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("camera", "request:" + requestCode + "result:" + resultCode);
		if (requestCode == 1) {
			if (data != null) {
				try {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					// The content URI is resolved to a file path through the DATA column because
					// decoding and uploading work on paths; a null cursor or missing column
					// throws, and the outer catch shows the failure toast.
					Cursor cursor = cr.query(uri, null, null, null, null);
					String imgNO;
					try {
						cursor.moveToFirst();
						imgNO = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA)); // 获取照片路径
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}

					Options options = new Options();
					// The preview is decoded at half width and height to save memory; the upload
					// decodes again from picturePath.
					options.inSampleSize = 2; // width，hight设为原来的二分之一

					Bitmap bitmap = BitmapFactory.decodeFile(imgNO, options);
					previewImage.setImageBitmap(bitmap);
					picturePath = imgNO;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_get_photo_fail),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == 2 && resultCode == this.RESULT_OK) {
			try {

				// The camera writes to this fixed file, the same one passed as EXTRA_OUTPUT at
				// launch; only its existence is checked.
				File file = new File(AppStorageDirs.getInstance()
						.getImageDir() + "yxttemp.jpg");
				if (file.exists()) {
					Options options = new Options();
					options.inSampleSize = 2; // width，hight设为原来的二分之一
					Bitmap bitmap = BitmapFactory.decodeFile(file
							.getAbsolutePath(), options);
					previewImage.setImageBitmap(bitmap);
					picturePath = file.getAbsolutePath();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.storeinfoupload_uploadpicture);

		TextView tvTitle = (TextView) this.findViewById(R.id.tvtitle);
		Button btnReturn = (Button) this.findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_store_photo_upload));
		btnReturn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		Button btnSelectPic = (Button) this.findViewById(R.id.btn_selectpic);
		Button btnCapture = (Button) this.findViewById(R.id.btn_capture);
		Button btnUpload = (Button) this.findViewById(R.id.btn_upload);
		previewImage = (ImageView) this.findViewById(R.id.iv_pic);
		gpsTextView = (TextView) this.findViewById(R.id.storegps_textview);
		refreshGpsButton = (Button) this.findViewById(R.id.refreshgps_button);
		final Spinner spinPictureType = (Spinner) this
				.findViewById(R.id.spin_pictype);

		refreshGpsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartLocation();
			}
		});

		// Without the "m65" function privilege the gallery button is hidden; the camera button is
		// always shown.
		if (!AppHelper.hasFuncPrivilege(this, "m65")) {
			btnSelectPic.setVisibility(View.GONE);
		}

		btnSelectPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoActivity = new Intent(Intent.ACTION_PICK);
				photoActivity.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(photoActivity, 1);
			}
		});

		btnCapture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.i18_temporarily_not_take_picture),
							Toast.LENGTH_LONG).show();
					return;
				}
				Intent photoActivity = new Intent(
						"android.media.action.IMAGE_CAPTURE");

				File file = new File(AppStorageDirs.getInstance()
						.getImageDir() + "yxttemp.jpg");
				Uri uri = AppStorageDirs.toUri(
						UploadStorePictureActivity.this, file);
				// EXTRA_OUTPUT makes the camera app write the full image to the file, and the flag
				// lets it read the granted URI.
				photoActivity.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				photoActivity.putExtra("orientation", 0);
				photoActivity.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(photoActivity, 2);
			}
		});

		btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// With no image chosen, only an informational dialog is shown and nothing is sent.
				if (picturePath == null || picturePath == "") {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							UploadStorePictureActivity.this);
					alertDialogBuilder.setMessage(
							getString(R.string.i18_plesse_select_photo))
							.setPositiveButton(getString(R.string.i18_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					// The handler is created on the main thread, so building parameters and Base64
					// encoding run on the UI thread when the confirm button sends message 0.
					@SuppressLint("HandlerLeak")
					final Handler uploadHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							// The progress dialog is removed on every early return below and by
							// the callback's onStart.
							showDialog(0);
							uploadParams = new HashMap();
							uploadParams.put("serviceToken",
									AppHelper.cachedString);
							uploadParams.put("dealerCode", getIntent()
									.getExtras().getString("dealercode"));
							int typePosition = spinPictureType.getSelectedItemPosition();
							// A negative position means nothing is selected, for example when the
							// type list is still empty, so the upload is dropped.
							if (typePosition < 0) {
								removeDialog(0);
								return;
							}
							// The part after ';' is the type code the server expects, e.g.
							// "Front;F" sends "F".
							String pictureType = ((String) pictureTypes.get(
									typePosition))
									.split(";")[1];
							uploadParams.put("type", pictureType);
							String fileName = AppHelper.fileNameWithoutExtension(picturePath);
							// The shared camera file name is replaced with the current millisecond
							// count, so successive camera uploads get distinct names; ".jpg" is
							// appended whatever name results.
							if (fileName.equals("yxttemp")) {
								String year = "" + System.currentTimeMillis();
								fileName = year;
							}
							uploadParams.put("filename", fileName + ".jpg");
							String data = encodeImageToBase64(picturePath,
									UploadStorePictureActivity.this);
							if (data == null) {
								removeDialog(0);
								Toast.makeText(getApplicationContext(),
										getString(R.string.i18_get_photo_fail),
										Toast.LENGTH_LONG).show();
								return;
							}
							uploadParams.put("data", data);
							// Whatever the location view shows is sent, which can be empty after a
							// refresh.
							String addr = gpsTextView.getText().toString()
									.trim();
							uploadParams.put("PhotoAddress", addr);

							SoapClient.ResultCallback uploadCallback = new SoapClient.ResultCallback() {

								@Override
								public void onStart() {
									removeDialog(0);
								}

								@Override
								public void onResult(List result) {
									resultList = new java.util.ArrayList();
									for (int i = 1; i < result.size(); i++) {
										resultList.add(result.get(i));
									}

									if (((String) resultList.get(0)).toUpperCase()
											.equals("OK")) {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.i18_photo_upload_success),
												Toast.LENGTH_LONG).show();
										finish();
									} else {
										Toast.makeText(
												getApplicationContext(),
												(CharSequence) (resultList
														.get(0)),
												Toast.LENGTH_LONG).show();
									}
								}

								@Override
								public void onRetry() {
								}
							};

							final Handler resultHandler = SoapClient
									.createResultHandler(
											UploadStorePictureActivity.this,
											uploadCallback, false);

							SoapClient
									.callSoapAsync(
											getApplicationContext(),
											getString(R.string.app_service_salehandle),
											"UploadStorePicture", uploadParams,
											resultHandler);
						}
					};

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							UploadStorePictureActivity.this);
					alertDialogBuilder
							.setMessage(
									getString(R.string.i18_confirm_upload))
							.setNegativeButton(getString(R.string.i18_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									})
							.setPositiveButton(getString(R.string.i18_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											uploadHandler.sendEmptyMessage(0);
										}
									});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		});

		// The initial load needs the launching intent to carry extras, since getExtras() is
		// dereferenced for "dealercode".
		showDialog(0);
		uploadParams = new HashMap();
		uploadParams.put("serviceToken", AppHelper.cachedString);
		uploadParams.put("dealerCode", this.getIntent().getExtras()
				.getString("dealercode"));

		Handler resultHandler = SoapClient.createResultHandler(
				UploadStorePictureActivity.this,
				new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onBack() {
						UploadStorePictureActivity.this.finish();
					}

					@Override
					public void onResult(List result) {
						resultList = new java.util.ArrayList();
						for (int i = 1; i < result.size(); i++) {
							resultList.add(result.get(i));
						}

						// pictureTypes keeps a reference to this list; the upload callback later
						// assigns a new list to resultList, so the types stay intact.
						pictureTypes = resultList;
						List<String> pictureTypeList = new ArrayList<String>();
						for (String pictureType : (List<String>) pictureTypes) {
							// Each entry is split on ';' and its first part is displayed; the
							// upload later needs a second part in the same entry.
							String[] tmpSplit = pictureType.split(";");
							pictureTypeList.add(tmpSplit[0]);
						}
						String[] arrayName = pictureTypeList
								.toArray(new String[pictureTypeList.size()]);
						ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
								UploadStorePictureActivity.this,
								android.R.layout.simple_spinner_item,
								new ArrayList<CharSequence>(Arrays
										.asList(arrayName)));
						// 设置下拉列表的风格
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// 将adapter 添加到spinner中
						spinPictureType.setAdapter(adapter);
					}
				}, false);

		SoapClient.callSoapAsync(this.getApplicationContext(), this
				.getString(R.string.app_service_salehandle),
				"GetStorePictureTypeNameList", uploadParams, resultHandler);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try{		
			//删除临时文件
			File file = new File(AppStorageDirs.getInstance()
					.getImageDir() + "yxttemp.jpg");
			if (file.exists()) {
				file.delete();
			}
		}catch(Exception ex){
			
		}
		
	}

	@Override
	protected void onStop() {
		// 停止定位并注销监听
		locationManager.removeListener(locationListener);
		locationManager.stop();
		super.onStop();
	}
}
