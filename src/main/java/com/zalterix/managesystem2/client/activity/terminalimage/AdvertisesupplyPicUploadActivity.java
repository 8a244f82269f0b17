/*
 * Lets the user attach a photo to an advertise-supply order list entry and upload it to the
 * material SOAP service. The photo comes either from the gallery (request code 1) or from the
 * camera writing to a fixed temp file (request code 2). onActivityResult shows a half-size preview
 * and records photoPath. Upload asks for confirmation first. It then builds the parameters (token,
 * the order id from putOrderParams, the photo type from the spinner, a file name and Base64 JPEG
 * data), calls uploadMethod asynchronously and shows the server's reply as a toast. onDestroy
 * deletes the camera temp file.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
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
import java.util.Locale;

public class AdvertisesupplyPicUploadActivity extends BaseActivity {
	private ImageView previewImage;
	Spinner typeSpinner;
	/**
	 * Path of the photo to upload; it stays null until a pick or capture succeeds, and the upload
	 * button will not proceed while it is null or empty.
	 */
	private String photoPath;
	private String orderListId;
	private HashMap uploadParams;
	private List uploadResult;
	/**
	 * Scales the image with decodeScaledBitmap, re-encodes it as JPEG at quality 90, then
	 * Base64-encodes it with the DEFAULT flags, which wrap the output every 76 characters.
	 */
	public static String encodeImageToBase64(String pathString, Context context) {// 长传压缩的图片
		Bitmap bitmap = decodeScaledBitmap(pathString, context);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);
	}
	
	
	private static Bitmap decodeScaledBitmap(String pathString, Context context) {// 压缩图片
	    BitmapFactory.Options opt = new BitmapFactory.Options();

	    // 设置此参数是仅仅读取图片的宽高到option中，不加载到内存
	    opt.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(pathString, opt);

	    // Upper bounds for the decoded image come from resources; both fall back to 1280 when
	    // either value is missing or is not an integer.
	    int width = 1280;
	    int height = 1280;
	    try {
			width = Integer.parseInt(context.getString(R.string.store_uploadpicture_width));
			height = Integer.parseInt(context.getString(R.string.store_uploadpicture_heght));
		} catch (Exception e) {
			width = 1280;
			height = 1280;
		}

	    int outHeight = opt.outHeight;
		int outWidth = opt.outWidth;
		float xScale = 1f, yScale = 1f, scale = 1f;

		// Only images larger than the bounds are scaled, and the smaller ratio wins so both sides
		// fit with the aspect ratio kept. For a 4000 x 3000 image with 1280 limits, xScale is 0.32
		// and yScale about 0.427, so scale is 0.32.
		if (outHeight > height || outWidth > width) {
			yScale = ((float) height) / outHeight;
			xScale = ((float) width) / outWidth;
			if (yScale < xScale) {
				scale = yScale;
			} else {
				scale = xScale;
			}
		}
	    opt.inJustDecodeBounds = false;
	    int sample = 1;
	    // Picks the largest power-of-two sample size that does not shrink past the target. With
	    // scale 0.32, sample 2 passes (0.64) and 4 fails (1.28), so the file decodes at 2000 x
	    // 1500 instead of full size.
	    while (scale * sample * 2 <= 1f) {
	        sample *= 2;
	    }
	    opt.inSampleSize = sample;
	    Bitmap resizeBmp = BitmapFactory.decodeFile(pathString, opt);
	    Matrix matrix = new Matrix();
	    // The matrix applies the remaining factor scale * sample, 0.64 in the example, turning
	    // 2000 x 1500 into 1280 x 960; the factor is 1 when no scaling was needed.
	    matrix.postScale(scale * sample, scale * sample);
	    resizeBmp = Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth(), resizeBmp.getHeight(),
	            matrix, true);

	    return resizeBmp;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("camera","request:"+requestCode+"result:"+resultCode);
		// Gallery pick: only the presence of returned data is checked, not resultCode.
		if (requestCode == 1) {
			if (data != null) {
				try {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					// Resolves the content URI to a file path through the "_data" column, because
					// the preview decode and the later upload both read a file path.
					Cursor cursor = cr.query(uri, null, null, null, null);
					String filePath;
					try {
						cursor.moveToFirst();
						filePath = cursor.getString(cursor
								.getColumnIndex("_data"));
					} finally {
						cursor.close();
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at half width and height for the preview only; the upload re-reads
					// the file at photoPath at its own scale.
					options.inSampleSize = 2;
					Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
					previewImage.setImageBitmap(bmp);
					photoPath = filePath;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
				}
			}
		}
		// Camera capture: the camera app writes to the fixed temp file passed as EXTRA_OUTPUT, so
		// the result intent's data is not read.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			try {
				File f = new File(AppStorageDirs.getInstance().getImageDir()
						+ "yxttemp.jpg");
				if (f.exists()) {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(),
							options);
					previewImage.setImageBitmap(bmp);
					photoPath = f.getAbsolutePath();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terminalimage_advertisingpicupload);
		TextView tv = (TextView) findViewById(R.id.tvtitle);
		Button btn = (Button) findViewById(R.id.btnreturn);
		tv.setText(getString(R.string.i18_self_made_advertise_install_photograph));
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView noticeTv = (TextView) findViewById(R.id.tv_notice);
		Button photoBtn = (Button) findViewById(R.id.btn_selectpic);
		Button cameraBtn = (Button) findViewById(R.id.btn_capture);
		Button uploadBtn = (Button) findViewById(R.id.btn_upload);
		previewImage = (ImageView) findViewById(R.id.iv_pic);
		typeSpinner = (Spinner)findViewById(R.id.spin_pictype);
		// Both extras must be present; getExtras() returns null for an intent without extras, and
		// it is dereferenced here without a check.
		noticeTv.setText(getIntent().getExtras().getString("notice"));
		orderListId = getIntent().getExtras().getString("advertisesupplyorderlistid");
		// The album button is hidden unless the stored "allowalbum" setting is "1"; an unset value
		// counts as "1".
		if (!AppHelper.getSettings(this).getString("allowalbum", "1").equals("1")) {
			photoBtn.setVisibility(View.GONE);
		}
		photoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			}
		});

		cameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_temporarily_not_take_picture),
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(AppStorageDirs.getInstance()
							.getImageDir() + "yxttemp.jpg");
					// The camera app gets the temp file through a URI from AppStorageDirs, and the
					// read-grant flag lets the receiving app access that URI.
					Uri picUri = AppStorageDirs
							.getInstance().toUri(
									AdvertisesupplyPicUploadActivity.this, f);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
					startActivityForResult(intent, 2);
				}
			}
		});

		uploadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = null;
				// Without a photo, only an information dialog is shown; its OK button does nothing
				// beyond closing it.
				if (photoPath == null || photoPath.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AdvertisesupplyPicUploadActivity.this);
					builder.setMessage(getString(R.string.i18_plesse_select_photo))
							.setPositiveButton(getString(R.string.i18_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {

										}
									});
					dialog = builder.create();
				} else {
					// The upload runs in handleMessage on the thread that created this Handler,
					// here the UI thread, once the confirmation's OK button posts message 0.
					final Handler messageHandler = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							showDialog(0);
							uploadParams = new HashMap();
							uploadParams.put("serviceToken",
									AppHelper.cachedString);
							
							putOrderParams(uploadParams);
							// Spinner position 0 or 1 becomes photo type "1" or "2".
							uploadParams.put("phototype", (typeSpinner.getSelectedItemPosition()+1)+"");
							// The name sent always ends in .jpg, matching the JPEG bytes put in
							// data.
							String fileName = AppHelper.fileNameWithoutExtension(photoPath);
							// the camera temp file gets a unique name
							if(fileName.equals("yxttemp")){
								fileName = String.valueOf(System.currentTimeMillis());
							}
							uploadParams.put("filename", fileName+".jpg");
							// Reads, scales and compresses the whole file synchronously before the
							// call starts.
							uploadParams.put("data", encodeImageToBase64(photoPath, AdvertisesupplyPicUploadActivity.this));

							SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {

								@Override
								public void onStart() {
									removeDialog(0);
								}

								// Left empty, so a failed upload is not repeated automatically.
								@Override
								public void onRetry() {
								}

								@Override
								public void onResult(List values) {
									uploadResult = new ArrayList();
									// Drops the first row, as the order list does; the first
									// remaining row is the status.
									for (int i = 1; i < values.size(); i++) {
										uploadResult.add(values.get(i));
									}
									
									// A status of "OK" in any letter case shows the success text;
									// any other status is shown as the message itself.
									Toast.makeText(getApplicationContext(), ((String) uploadResult.get(0))
											.toUpperCase(Locale.US).equals("OK") ? getString(R.string.i18_photo_upload_success) : (CharSequence) uploadResult.get(0),
											Toast.LENGTH_LONG).show();

								}
							};

							Handler handler = SoapClient.createResultHandler(
									AdvertisesupplyPicUploadActivity.this, callback, false);
							SoapClient.callSoapAsync(
									getApplicationContext(),
									getString(R.string.app_service_material),
									uploadMethod(), uploadParams,
									handler);

						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							AdvertisesupplyPicUploadActivity.this);
					builder.setMessage(getString(R.string.i18_confirm_upload))
							.setNegativeButton(getString(R.string.i18_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
										}
									})
							.setPositiveButton(getString(R.string.i18_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											messageHandler.sendEmptyMessage(0);
										}
									});
					dialog = builder.create();
				}
				// Both branches assign dialog, so each tap shows exactly one of the two dialogs.
				dialog.show();
			}
		});
		
		// Only two types exist, and their order must match the phototype numbering: position plus
		// one.
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.i18_photo)+" 1");
		list.add(getString(R.string.i18_photo)+" 2");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
	}
	
	/** The order the photo belongs to, as the upload method takes it. */
	protected void putOrderParams(HashMap params) {
		params.put("advertisesupplyorderlistid", orderListId);
	}

	/**
	 * Name of the SOAP method the upload calls. Like putOrderParams, it is protected and
	 * non-final, so a subclass can reuse this flow with another method and other identifying
	 * parameters.
	 */
	protected String uploadMethod() {
		return "UploadAdvertisesupplyPicture";
	}

	/**
	 * Deletes the camera temp file when the activity is destroyed; any error is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			File f = new File(AppStorageDirs.getInstance().getImageDir()
					+ "yxttemp.jpg");
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Progress dialog for id 0, opened before the upload and closed by the callback's onStart.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

}
