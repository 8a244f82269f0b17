/*
 * Starts a consumer-info upload for one serial number: the user scans or types a serial and may
 * pick a voucher photo. OK then opens ConsumerInfoWebActivity with sn, dealercode, voucherinfo,
 * uploadedpic and hytype extras. When a photo was picked, OK first scales it, encodes it as Base64
 * JPEG and sends it to uploadRetailVoucherPicture; the returned name, URL-encoded, becomes
 * uploadedpic, and without a photo uploadedpic is empty. onCreate builds the contract-type spinner
 * from settings, then calls checkVoucherNeeded, whose reply shows or hides the voucher widgets.
 * onActivityResult serves both the scanner and the gallery pick, storing the chosen file in
 * picPath.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.method.NumberKeyListener;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ConsumerInfoUploadActivity extends BaseActivity {

	private Button okButton;
	private Button backButton;
	private EditText snEdit;
	private Button clearButton;
	private Button scanButton;
	private LinearLayout bottomLayout;
	private Spinner hyTypeSpinner;
	/**
	 * Picture name returned by the upload, URL-encoded; reset to "" on each OK press.
	 */
	private String uploadedPic;
	private EditText voucherEdit;
	private Button uploadVoucherButton;
	private ImageView voucherImage;
	/**
	 * File path of the picked voucher image; null until a pick decodes successfully.
	 */
	private String picPath;
	/**
	 * Codes paired by index with the spinner's display names; filled only when the contract-type
	 * spinner is in use.
	 */
	private String[] hyTypeCodes;
	/**
	 * Whether the contract-type spinner is used; read from setting "showcontractphone" and set
	 * false when the type list setting is empty.
	 */
	private boolean showContractPhone;
	
	/**
	 * Scales the image file through decodeScaledBitmap, compresses it as JPEG at quality 90 and
	 * returns the bytes as Base64 text; DEFAULT flags wrap the output with line breaks.
	 */
	public static String toBase64Image(String imageFileName,Context context) {
		Bitmap bitmap = decodeScaledBitmap(imageFileName,context);

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
		String result = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
		return result;
	}

	private void checkVoucherNeeded() {
		// Progress dialog 1 stays up until the callback's onStart removes it.
		showDialog(1);
		HashMap paramMap = new HashMap();
		paramMap.put("serviceToken", AppHelper.cachedString);
		paramMap.put("dealercode", getIntent()
				.getExtras().getString("dealercode"));
		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {

			@Override
			public void onResult(List result) {
				// Reply element 1 decides: "1" shows the voucher text field, image and upload
				// button, and any other value hides all three.
				if (((String) result.get(1)).equals("1"))
				{
					voucherEdit.setVisibility(View.VISIBLE);
					voucherImage.setVisibility(View.VISIBLE);
					uploadVoucherButton.setVisibility(View.VISIBLE);
				}
				else
				{
					voucherEdit.setVisibility(View.GONE);
					voucherImage.setVisibility(View.GONE);
					uploadVoucherButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void onStart() {
				removeDialog(1);
			}

			@Override
			public void onBack() {

			}

			@Override
			public void onRetry() {
				// Retry reissues the same request, showing dialog 1 again.
				checkVoucherNeeded();
			}
		};
		Handler resultHandler = SoapClient.createResultHandler(
				ConsumerInfoUploadActivity.this, callback, false);
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_salehandle),
				"IsNeedRetailVoucher", paramMap, resultHandler);

	}

	/**
	 * Decodes an image file and scales it uniformly to fit the width and height limits from the
	 * store_uploadpicture_width and store_uploadpicture_heght resources; an image already within
	 * both limits keeps its size.
	 */
	private static Bitmap decodeScaledBitmap(String imageFileName, Context context) {
		// Create a bitmap decoding options instance
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Set the inJustDecodeBounds to true
		options.inJustDecodeBounds = true;
		// Read only the bitmap bounds
		BitmapFactory.decodeFile(imageFileName, options);

		// 1280 applies when the resource values cannot be parsed.
		int desiredWidth = 1280;
		int desiredHeight = 1280;
		// Retrieve maximum desired dimension
		try{
			desiredWidth = Integer
				.parseInt(context.getString(R.string.store_uploadpicture_width));
			desiredHeight = Integer
				.parseInt(context.getString(R.string.store_uploadpicture_heght));
		}
		catch(Exception e)
		{
			desiredWidth = 1280;
		}
		// These come from the bounds-only pass above, which fills outWidth and outHeight without
		// allocating pixels.
		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;

		// Set sample ratio to 1
		float imgRatio = 1;

		/*
		 * If either the height or the width of the bitmap is larger than the
		 * desired width/height then we scale the bitmap by the smaller of the
		 * two ratios, so that it fits in both dimensions.
		 */
		if (actualHeight > desiredHeight || actualWidth > desiredWidth) {
			// Example: 4000 wide by 3000 high with 1280 limits gives 0.4267 for height and 0.32
			// for width; the smaller ratio, 0.32, wins, so the result is 1280 by 960 and fits both
			// limits.
			imgRatio = (float) desiredHeight / actualHeight;
			float widthRatio = (float) desiredWidth
					/ actualWidth;
			if (!(imgRatio < widthRatio)) {
				imgRatio = widthRatio;
			}
		}

		options.inJustDecodeBounds = false;

		// Decode the original bitmap in full size.
		Bitmap origBmp = BitmapFactory.decodeFile(imageFileName);

		// The full-size decode is scaled by this matrix with filtering; with ratio 1 the copy
		// keeps the original size.
		Matrix matrix = new Matrix();

		matrix.postScale(imgRatio, imgRatio);

		origBmp = Bitmap.createBitmap(origBmp, 0, 0, origBmp.getWidth(),
				origBmp.getHeight(), matrix, true);

		// Return the scaled bitmap
		return origBmp;
	}

	// onActivityResult方法，requestCode是请求码，resultCode是结果码， Intent是调用该方法前调用方想要传递的数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 0 is the scanner's reply. Other codes fall to the default branch, which acts
		// only on the gallery pick started with request code 1.
		switch (resultCode) {
		case 0:
			Log.i("test", "activityResult");
			if (data == null) {
				return;
			}
			List<String> scanbarcodeList = data.getExtras().getStringArrayList(
					"barcode");
			String scanresult = "";
			for (int i = 0; i < scanbarcodeList.size(); i++)
				scanresult = scanbarcodeList.get(0);
			if (scanresult.equals("")) {
				return;
			}
			snEdit.setText(scanresult);
			snEdit.setSelection(snEdit.length());
			break;
		default:
			if (requestCode == 1 && data != null) {
				try {

					Uri originalUri = data.getData(); // 获得图片的uri

					// The picked content URI is resolved to a file path through the media DATA
					// column; the cursor is closed in finally even if reading fails.
					Cursor cursor = getContentResolver().query(originalUri, null, null, null,
							null);
					String path;
					try {
						// 将光标移至开头 ，这个很重要，不小心很容易引起越界
						cursor.moveToFirst();

						// 最后根据索引值获取图片路径

						path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
					} finally {
						cursor.close();
					}
					BitmapFactory.Options option = new BitmapFactory.Options();
					// The preview is decoded at half width and height, a quarter of the pixels;
					// the upload re-reads the full file from picPath.
					option.inSampleSize = 2; 
					Bitmap photo = BitmapFactory.decodeFile(path,option);
					if (photo == null) {
						// An undecodable file is handled like any other failure: the catch shows
						// the photo-failure toast and picPath keeps its earlier value.
						throw new IllegalStateException();
					}

					voucherImage.setImageBitmap(photo);
					picPath = path;

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_consumerupload);
		okButton = (Button) findViewById(R.id.btn_ok);
		backButton = (Button) findViewById(R.id.btn_back);
		clearButton = (Button) findViewById(R.id.btn_clear);
		snEdit = (EditText) findViewById(R.id.et_sn);
		scanButton = (Button) findViewById(R.id.btn_scan);
		bottomLayout = (LinearLayout) findViewById(R.id.linearLayout_bottom);
		hyTypeSpinner = (Spinner) findViewById(R.id.spin_hytype);
		TextView hytypeTV = (TextView) findViewById(R.id.tv_hytype);
		voucherEdit = (EditText) findViewById(R.id.et_voucher);
		uploadVoucherButton = (Button) findViewById(R.id.btn_uploadVoucher);
		voucherImage = (ImageView) findViewById(R.id.iv_voucherPic);

		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(getString(R.string.i18_sales_serial_num_consumerinfo_upload));
		btnreturn.setVisibility(View.GONE);

		// A missing setting counts as "1", so the spinner is used by default.
		showContractPhone=AppHelper
				.getSettings(ConsumerInfoUploadActivity.this).getString("showcontractphone", "1").equals("1");

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (snEdit.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_serial_num_cannot_null),
							Toast.LENGTH_LONG).show();

					return;
				}
				okButton.setClickable(false);
				// Cleared on each press so a name from an earlier upload is not sent again.
				uploadedPic = "";
				// Without a picked photo nothing is uploaded: the web screen opens at once with
				// uploadedpic empty, and OK is re-enabled right away.
				if (picPath == null || picPath == "") {
					Intent intent = new Intent();
					intent.setClass(ConsumerInfoUploadActivity.this,
							ConsumerInfoWebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("sn", snEdit.getText().toString());
					bundle.putString("dealercode", getIntent().getExtras()
							.getString("dealercode"));
					bundle.putString("voucherinfo", voucherEdit.getText()
							.toString());
					bundle.putString("uploadedpic", uploadedPic);
					// hytype is the code at the spinner's selected position, or "" when the
					// spinner is not used.
					bundle.putString("hytype", showContractPhone ? ConsumerInfoUploadActivity.this.hyTypeCodes[hyTypeSpinner
							.getSelectedItemPosition()] : "");
					intent.putExtras(bundle);
					startActivity(intent);
					okButton.setClickable(true);
					return;
				}

				showDialog(1);
				// The upload name is the current time in milliseconds plus ".jpg".
				String filename = String.valueOf(System
						.currentTimeMillis()); // 取系统当前时间

				HashMap paramMap = new HashMap();
				paramMap.put("serviceToken", AppHelper.cachedString);
				paramMap.put("voucherpicfilename", filename + ".jpg");
				// Scaling and encoding run on the UI thread inside the click handler, before the
				// asynchronous call is queued.
				paramMap.put("voucherpic", toBase64Image(picPath,
						ConsumerInfoUploadActivity.this));
				SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {

					@Override
					public void onResult(List resultList) {
						try {
							// Reply element 1 is the stored picture name. It is URL-encoded here
							// because ConsumerInfoWebActivity appends it to its post body without
							// encoding it again. If encoding throws, uploadedPic stays "".
							uploadedPic = URLEncoder.encode((String) resultList.get(1),
									"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent();
						intent.setClass(ConsumerInfoUploadActivity.this,
								ConsumerInfoWebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("sn", snEdit.getText().toString());
						bundle.putString("dealercode", getIntent().getExtras()
								.getString("dealercode"));
						bundle.putString("voucherinfo", voucherEdit.getText()
								.toString());
						bundle.putString("uploadedpic", uploadedPic);
						bundle.putString("hytype", showContractPhone ? ConsumerInfoUploadActivity.this.hyTypeCodes[hyTypeSpinner
								.getSelectedItemPosition()] : "");
						intent.putExtras(bundle);
						startActivity(intent);
					}

					@Override
					public void onStart() {
						// Removes dialog 1 and re-enables OK.
						removeDialog(1);
						okButton.setClickable(true);

					}

					@Override
					public void onBack() {

					}

					@Override
					public void onRetry() {

					}
				};
				Handler resultHandler = SoapClient.createResultHandler(
						ConsumerInfoUploadActivity.this, callback, false);
				SoapClient
						.callSoapAsync(getApplicationContext(),
								getString(R.string.app_service_salehandle),
								"uploadRetailVoucherPicture", paramMap,
								resultHandler);

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				snEdit.setText("");
			}
		});

		// Key input is limited to ASCII letters and digits; 0x01 is InputType.TYPE_CLASS_TEXT.
		snEdit.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				return 0x01;
			}

			@Override
			protected char[] getAcceptedChars() {
				String allowedCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
				return allowedCharacters.toCharArray();
			}
		});
		snEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) { 
				if (!hasFocus) {
					snEdit.clearFocus();
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(snEdit.getApplicationWindowToken(), 0);
				}
			}
		});

		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConsumerInfoUploadActivity.this,
						ScanBarCodeActivity.class);
				// multiple=false asks the scanner for a single barcode.
				i.putExtra("multiple", false);
				startActivityForResult(i, 100);

			}

		});
		uploadVoucherButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				// Gallery pick; request code 1 sends the reply to the default branch of
				// onActivityResult.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);

			}

		});

		if (showContractPhone) {
			// The setting holds comma-separated name,code pairs, and the built-in default begins
			// with an entry whose code is empty.
			String hystring=AppHelper.getSettings(ConsumerInfoUploadActivity.this)
					.getString("hystring", "非合约,,移动,YD,联通,LT,电信,DX");
			if(hystring.equals(""))
				showContractPhone=false;
			else
			{
				// pairs of display name and code
				String[] splitResult = hystring.split(",", -1);
				// Limit -1 keeps empty fields, so an empty code keeps its slot, and halving drops
				// an unpaired last item. Example: "N,,M,X" gives names [N, M] and codes ["", X].
				String[] hyTypeNames = new String[splitResult.length / 2];
				hyTypeCodes = new String[splitResult.length / 2];
				for (int i = 0; i < hyTypeNames.length; i++) {
					hyTypeNames[i] = splitResult[i * 2];
					hyTypeCodes[i] = splitResult[i * 2 + 1];
				}
				ArrayAdapter typeAdapter = new ArrayAdapter(this,
						android.R.layout.simple_spinner_item, new ArrayList(
								Arrays.asList(hyTypeNames)));
				typeAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				hyTypeSpinner.setAdapter(typeAdapter);
			}
		}
		// Covers both a disabled setting and an empty type list.
		if (!showContractPhone) {
			hytypeTV.setVisibility(View.GONE);
			hyTypeSpinner.setVisibility(View.GONE);
		}
		// Runs last because its reply toggles voucher widgets that must already be looked up.
		checkVoucherNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

}
