package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Uploads a photo for an advertising material apply order. Extras: "itemname" (the order code and
 * the dealer name on two lines, shown as the notice) and, from the upload list,
 * "advertisesupplyorderid". Right after an apply is saved there is no id yet, so the order code
 * (the first line of itemname) is sent as well and the id goes out empty.
 */
public class AdvApplyUploadPicActivity extends BaseActivity {
	private ImageView previewImage;
	Spinner typeSpinner;
	private String photoPath;
	private String orderId;
	private String orderCode;
	private HashMap uploadParams;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the gallery pick, resolved to a file path through the "_data" column.
		if (requestCode == 1) {
			if (data != null) {
				try {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					cursor.moveToFirst();
					String filePath = cursor.getString(cursor.getColumnIndex("_data"));
					// The preview is decoded at half size; the upload decodes photoPath again.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
					previewImage.setImageBitmap(bmp);
					photoPath = filePath;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
				}
			}
		}
		// Request 2 is the camera, which wrote the temp file.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			try {
				File f = new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
				if (f.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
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
		tv.setText(getString(R.string.i18_advpic_apply_upload));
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
		typeSpinner = (Spinner) findViewById(R.id.spin_pictype);

		String itemName = getIntent().getStringExtra("itemname");
		noticeTv.setText(itemName);
		orderCode = itemName.split("\n")[0];
		orderId = getIntent().getStringExtra("advertisesupplyorderid");
		if (orderId == null) {
			orderId = "";
		}
		if (!AppHelper.getSettings(this).getString("allowalbum", "1").equals("1")) {
			photoBtn.setVisibility(View.GONE);
		}
		photoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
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
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
					Uri picUri = AppStorageDirs.getInstance().toUri(AdvApplyUploadPicActivity.this, f);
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
				AlertDialog dialog;
				if (photoPath == null || photoPath.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AdvApplyUploadPicActivity.this);
					builder.setMessage(getString(R.string.i18_plesse_select_photo))
							.setPositiveButton(getString(R.string.i18_ok), null);
					dialog = builder.create();
				} else {
					// The upload runs when the confirm dialog's OK sends message 0.
					final Handler messageHandler = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							showDialog(0);
							uploadParams = new HashMap();
							uploadParams.put("serviceToken", AppHelper.cachedString);
							uploadParams.put("advertisesupplyorderid", orderId);
							uploadParams.put("ordercode", orderCode);
							// phototype is the 1-based spinner position.
							uploadParams.put("phototype", (typeSpinner.getSelectedItemPosition() + 1) + "");
							String fileName = photoPath.substring(photoPath.lastIndexOf('/') + 1,
									photoPath.lastIndexOf('.'));
							// the camera temp file gets a unique name
							if (fileName.equals("yxttemp")) {
								fileName = String.valueOf(System.currentTimeMillis());
							}
							uploadParams.put("filename", fileName + ".jpg");
							uploadParams.put("data", AdvertisesupplyPicUploadActivity.encodeImageToBase64(
									photoPath, AdvApplyUploadPicActivity.this));

							SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
								@Override
								public void onStart() {
									removeDialog(0);
								}

								@Override
								public void onRetry() {
								}

								@Override
								public void onResult(List values) {
									// Value 0 is skipped; value 1 is the status: "OK" in any case
									// means success, other text is the message.
									String status = (String) values.get(1);
									Toast.makeText(getApplicationContext(),
											status.toUpperCase(Locale.US).equals("OK")
													? getString(R.string.i18_photo_upload_success) : status,
											Toast.LENGTH_LONG).show();
								}
							};
							Handler handler = SoapClient.createResultHandler(
									AdvApplyUploadPicActivity.this, callback, false);
							SoapClient.callSoapAsync(getApplicationContext(),
									getString(R.string.app_service_material),
									"UploadAdvertisePicture", uploadParams, handler);
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(AdvApplyUploadPicActivity.this);
					builder.setMessage(getString(R.string.i18_confirm_upload))
							.setNegativeButton(getString(R.string.i18_cancel), null)
							.setPositiveButton(getString(R.string.i18_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											messageHandler.sendEmptyMessage(0);
										}
									});
					dialog = builder.create();
				}
				dialog.show();
			}
		});

		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.i18_photo) + " 1");
		list.add(getString(R.string.i18_photo) + " 2");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			File f = new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
}
