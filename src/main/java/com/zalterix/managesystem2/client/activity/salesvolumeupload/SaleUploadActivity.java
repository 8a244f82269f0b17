/*
 * Lets a dealer report sales by typing or scanning serial numbers, optionally adding retail
 * voucher text and a picture, and sending them to a SOAP service. On creation it binds the views
 * and reads settings that decide whether a contract-type spinner and consumer fields appear. It
 * then asks the service whether a voucher is required, which shows or hides the voucher views.
 * Scanner and gallery results return through onActivityResult, which appends barcodes to the
 * serial field or keeps the picked image path. The OK button builds requestParams from these
 * fields and opens SaleUploadResultActivity with the service's reply.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: SaleUploadActivity 
 * @Description: 销量上报界面
 */
public class SaleUploadActivity extends BaseActivity {

	private EditText serialNumEdit;
	private Button scanButton;
	private Button okButton;
	private Button backButton;
	private Button clearButton;
	/**
	 * Rebuilt from scratch before each SOAP call by queryNeedVoucher and the OK handler, so it
	 * only ever holds the latest request.
	 */
	private HashMap requestParams;
	/**
	 * Filled by the OK result callback with every response item after index 0.
	 */
	private List resultList;

	private Button uploadVoucherButton;
	private EditText voucherEdit;
	private ImageView voucherPicView;
	/**
	 * Set only after a gallery pick succeeds; while null, empty strings are sent in place of the
	 * picture.
	 */
	private String voucherPicPath;

	/**
	 * Runs parallel to the spinner entries, so the spinner's selected position picks the code;
	 * filled only while showContractPhone stays true.
	 */
	private String[] hyCodes;
	private Spinner hyTypeSpinner;
	private EditText consumerNameEdit;
	private EditText consumerTelephoneEdit;
	/**
	 * Read from setting "showcontractphone" (default "1") and forced false when the "hystring"
	 * setting is empty; controls spinner visibility and the saleContent prefix.
	 */
	private boolean showContractPhone;

	/**
	 * Decodes the file scaled to the configured bounds, compresses it as JPEG at quality 90 and
	 * returns Base64 text with the DEFAULT flag, which wraps lines.
	 */
	public static String encodeImageToBase64(String bitmapPath, Context context) {
		Bitmap bitmap = decodeScaledBitmap(bitmapPath, context);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] byteImage = baos.toByteArray();
		String encodedImage = Base64.encodeToString(byteImage,
				Base64.DEFAULT);
		return encodedImage;
	}

	/**
	 * Shows progress dialog 1 and asks IsNeedRetailVoucher, using the token and the dealercode
	 * intent extra, whether a voucher must be attached.
	 */
	private void queryNeedVoucher() {
		showDialog(1);

		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		requestParams.put("dealercode", getIntent().getExtras().getString(
				"dealercode"));
		Handler resultHandler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {

					@Override
					public void onStart() {
						removeDialog(1);
					}

					@Override
					public void onResult(List soapObject) {
						// A response item at index 1 equal to "1" shows all three voucher views;
						// any other value hides them.
						if (((String) soapObject.get(1)).equals("1")) {
							voucherEdit.setVisibility(View.VISIBLE);
							voucherPicView.setVisibility(View.VISIBLE);
							uploadVoucherButton.setVisibility(View.VISIBLE);
						} else {
							voucherEdit.setVisibility(View.GONE);
							voucherPicView.setVisibility(View.GONE);
							uploadVoucherButton.setVisibility(View.GONE);
						}
					}

					@Override
					public void onRetry() {
						// Retrying calls the whole method again, so the dialog is shown again and
						// a fresh request is built.
						queryNeedVoucher();
					}

					@Override
					public void onBack() {
					}

				}, false);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_salehandle),
				"IsNeedRetailVoucher", requestParams, resultHandler);
	}

	/**
	 * First decode sets inJustDecodeBounds, so only the dimensions are read and no pixels are
	 * loaded.
	 */
	private static Bitmap decodeScaledBitmap(String path, Context context) {
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bfo);

		int reqWidth = 1280;
		int reqHeight = 1280;
		try {
			// Limits come from string resources; if either parse throws, width falls back to 1280,
			// and height keeps whatever value it had reached.
			reqWidth = Integer.parseInt(context
					.getString(R.string.store_uploadpicture_width));
			reqHeight = Integer.parseInt(context
					.getString(R.string.store_uploadpicture_heght));
		} catch (Exception e) {
			reqWidth = 1280;
		}

		int outHeight = bfo.outHeight;
		int outWidth = bfo.outWidth;

		// scale down uniformly so that the image fits into the requested size
		float scaleHeight = 1;
		float scaleWidth = 1;
		// Both axes take the smaller ratio, so the aspect ratio is kept. Example: 2560x1920 with
		// 1280 bounds gives 0.667 and 0.5, so 0.5 is used and the result is 1280x960. Images
		// already within bounds keep scale 1 and are never enlarged.
		if (outHeight > reqHeight || outWidth > reqWidth) {
			scaleHeight = (float) reqHeight / (float) outHeight;
			scaleWidth = (float) reqWidth / (float) outWidth;
			if (scaleHeight < scaleWidth) {
				scaleWidth = scaleHeight;
			} else {
				scaleHeight = scaleWidth;
			}
		}

		bfo.inJustDecodeBounds = false;
		// Full pixels are decoded here, then createBitmap applies the scale matrix with filtering
		// enabled.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
				.getHeight(), matrix, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Scanner results are recognised by resultCode 0 whatever the request code; the gallery
		// pick is handled by requestCode 1.
		if (resultCode == 0) {
			Log.i("test", "activityResult");
			if (data == null) {
				return;
			}
			Bundle extras = data.getExtras();
			List<String> result = extras.getStringArrayList("barcode");
			String barCode = "";
			// Each barcode is prefixed with a comma, so ["A1","B2"] becomes ",A1,B2".
			for (String barcode : result) {
				barCode += "," + barcode;
			}
			// An empty barcode list leaves the field untouched.
			if (barCode.equals("")) {
				return;
			}
			// The leading comma is dropped only when the field is empty; appending to "X9" gives
			// "X9,A1,B2".
			if (serialNumEdit.getText().toString().equals("")) {
				barCode = barCode.subSequence(1, barCode.length()).toString();
			}
			serialNumEdit.setText(serialNumEdit.getText().toString() + barCode);
			serialNumEdit.setSelection(serialNumEdit.length());
		} else if (requestCode == 1) {
			if (data == null) {
				return;
			}
			Cursor cursor = null;
			try {
				// The picked content URI is queried and its DATA column gives the file path that
				// is later uploaded.
				Uri selectedImage = data.getData();
				cursor = getContentResolver().query(selectedImage,
						null, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String imagePath = cursor.getString(columnIndex);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Sample size 2 halves each dimension for the preview only; the upload re-reads
				// the full file through decodeScaledBitmap.
				options.inSampleSize = 2;
				Bitmap b = BitmapFactory.decodeFile(imagePath, options);
				voucherPicView.setImageBitmap(b);
				voucherPicPath = imagePath;
			} catch (Exception e) {
				// Any failure while querying or decoding shows a toast and leaves voucherPicPath
				// as it was.
				Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_saleupload);
		okButton = (Button) findViewById(R.id.btn_ok);
		backButton = (Button) findViewById(R.id.btn_back);
		clearButton = (Button) findViewById(R.id.btn_clear);
		serialNumEdit = (EditText) findViewById(R.id.et_sn);
		scanButton = (Button) findViewById(R.id.btn_scan);
		hyTypeSpinner = (Spinner) findViewById(R.id.spin_hytype);
		TextView hyTypeLabel = (TextView) findViewById(R.id.tv_hytype);
		consumerNameEdit = (EditText) findViewById(R.id.et_consumer_name);
		consumerTelephoneEdit = (EditText) findViewById(R.id.et_consumer_telephone);
		this.voucherEdit = (EditText) findViewById(R.id.et_voucher);
		this.uploadVoucherButton = (Button) findViewById(R.id.btn_uploadVoucher);
		this.voucherPicView = (ImageView) findViewById(R.id.iv_voucherPic);

		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button returnButton = (Button) findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_sales_serial_num_upload));
		returnButton.setVisibility(View.GONE);

		SharedPreferences settings = AppHelper.getSettings(this);
		showContractPhone = settings.getString(
				"showcontractphone", "1").equals("1");

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty serial field stops submission before any request is built.
				if (serialNumEdit.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.i18_serial_num_cannot_null), Toast.LENGTH_LONG).show();
					return;
				}

				// OK stays unclickable until the callback's onStart re-enables it, which blocks
				// duplicate submissions while a request is pending.
				okButton.setClickable(false);

				showDialog(0);
				requestParams = new HashMap();
				requestParams.put("serviceToken", AppHelper.cachedString);
				requestParams.put("voucherinfo", voucherEdit.getText()
						.toString());
				if (voucherPicPath != null && voucherPicPath != "") {
					// The picture is named with the current time in milliseconds plus ".jpg".
					String filename = String.valueOf(System
							.currentTimeMillis());
					requestParams.put("voucherpicfilename", filename + ".jpg");
					requestParams.put("voucherpic", encodeImageToBase64(
							voucherPicPath, SaleUploadActivity.this));
				} else {
					requestParams.put("voucherpicfilename", "");
					requestParams.put("voucherpic", "");
				}

				if (showContractPhone) {
					// Format is code + "V" + dealercode + ":" + serials; code "c1", dealer "D01"
					// and serials "A1,B2" give "c1VD01:A1,B2". Without the spinner it becomes
					// "VD01:A1,B2".
					requestParams.put("saleContent", hyCodes[hyTypeSpinner
							.getSelectedItemPosition()]
							+ "V"
							+ getIntent().getExtras().getString("dealercode")
							+ ":" + serialNumEdit.getText());
					requestParams
							.put(
									"hyType",
									hyCodes[hyTypeSpinner
											.getSelectedItemPosition()]);
				} else {
					requestParams.put("saleContent", "V"
							+ getIntent().getExtras().getString("dealercode")
							+ ":" + serialNumEdit.getText());
				}

				// Consumer details are sent only when both fields are visible; otherwise both keys
				// carry empty strings.
				if (consumerNameEdit.getVisibility() == View.VISIBLE
						&& consumerTelephoneEdit.getVisibility() == View.VISIBLE) {
					requestParams.put("consumerName", consumerNameEdit
							.getText().toString());
					requestParams.put("consumerTelephone",
							consumerTelephoneEdit.getText().toString());
				} else {
					requestParams.put("consumerName", "");
					requestParams.put("consumerTelephone", "");
				}

				Log.i("result", "serviceToken: ***");
				Log.i("result", "start");
				SoapClient.ResultCallback resultCallback = new SoapClient.ResultCallback() {

					@Override
					public void onStart() {
						// Closes dialog 0 and restores the OK button that was disabled before
						// sending.
						removeDialog(0);
						okButton.setClickable(true);
					}

					@Override
					public void onResult(List soapObject) {
						// Response items from index 1 onward are kept, and the first of them is
						// shown with a line break after each comma, so "ok:A1,ok:B2" becomes two
						// lines.
						resultList = new ArrayList();
						for (int i = 1; i < soapObject.size(); i++) {
							resultList.add(soapObject.get(i));
						}
						String resultString = ((String) resultList.get(0))
								.replace(",", ",\n");
						Intent intent = new Intent(SaleUploadActivity.this,
								SaleUploadResultActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("resultString", resultString);
						intent.putExtras(bundle);
						startActivity(intent);
					}

					@Override
					public void onRetry() {
					}
				};
				Handler resultHandler = SoapClient.createResultHandler(
						SaleUploadActivity.this, resultCallback, false);

				if (showContractPhone
						&& !hyCodes[hyTypeSpinner.getSelectedItemPosition()]
								.equals("")) {
				}

				// Sends the assembled parameters to ReportSalesWithRetailVoucher on the sales
				// handling service.
				SoapClient
						.callSoapAsync(getApplicationContext(),
								getString(R.string.app_service_salehandle),
								"ReportSalesWithRetailVoucher", requestParams,
								resultHandler);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				serialNumEdit.setText("");
				consumerNameEdit.setText("");
				consumerTelephoneEdit.setText("");
			}

		});
		serialNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the soft keyboard for the serial field's window.
				if (!hasFocus) {
					serialNumEdit.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(serialNumEdit
							.getApplicationWindowToken(),
							0);

				}
			}
		});
		serialNumEdit.addTextChangedListener(new TextWatcher() {

			// keeps only letters, digits and commas; full-width commas become ','
			@Override
			public void afterTextChanged(Editable s) {
				String newString = new String();
				char[] chars = s.toString().toCharArray();
				boolean hasSpecialChars = false;
				for (char c : chars) {
					if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
							|| (c >= 'A' && c <= 'Z') || c == ',') {
						newString += c;
					} else if (c == '，') {
						newString += ',';
						hasSpecialChars = true;
					} else {
						hasSpecialChars = true;
					}
				}
				if (hasSpecialChars) {
					serialNumEdit.setText(newString);
					serialNumEdit.setSelection(serialNumEdit.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Logs every intermediate text value.
				Log.i("test", s.toString());
			}

		});
		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SaleUploadActivity.this,
						ScanBarCodeActivity.class);
				// Asks the scanner for multiple codes; the reply is read from the "barcode" list
				// in onActivityResult.
				intent.putExtra("multiple", true);
				startActivityForResult(intent, 100);
			}

		});
		uploadVoucherButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the image gallery with request code 1, which matches the picture branch of
				// onActivityResult.
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(i, 1);
			}
		});

		if (showContractPhone) {
			// Setting holds comma-separated name/code pairs; the default's first pair has an empty
			// code.
			String hyString = AppHelper.getSettings(this).getString("hystring",
					"非合约,,移动,YD,联通,LT,电信,DX");
			if (hyString.equals("")) {
				showContractPhone = false;
			} else {
				// the setting holds pairs of display name and code
				String[] codeAndName = hyString.split(",", -1);
				// Splitting with limit -1 keeps empty fields, so empty codes survive. An odd count
				// drops the last name. Example: "A,,B,b" gives names [A,B] and codes ["","b"].
				String[] hyNames = new String[codeAndName.length / 2];
				hyCodes = new String[codeAndName.length / 2];
				for (int i = 0; i < hyNames.length; i++) {
					hyNames[i] = codeAndName[i * 2];
					hyCodes[i] = codeAndName[i * 2 + 1];
				}
				ArrayAdapter<String> hyTypeAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						new ArrayList<String>(Arrays.asList(hyNames)));
				hyTypeAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				hyTypeSpinner.setAdapter(hyTypeAdapter);
			}
		}
		// Hides label and spinner whether the setting disabled them or the hystring was empty.
		if (!showContractPhone) {
			hyTypeLabel.setVisibility(View.GONE);
			hyTypeSpinner.setVisibility(View.GONE);
		}
		// Consumer name and telephone fields, and the English hint, apply only when
		// AppHelper.emptyString equals "India".
		if (AppHelper.emptyString.equals("India")) {
			consumerNameEdit.setVisibility(View.VISIBLE);
			consumerTelephoneEdit.setVisibility(View.VISIBLE);
			serialNumEdit.setHint("Please Input or scan IMEI number. For multiple IMEI’s use comma(,) after every IMEI.");
		} else {
			consumerNameEdit.setVisibility(View.GONE);
			consumerTelephoneEdit.setVisibility(View.GONE);
			serialNumEdit.setHint(R.string.i18_please_input_serial_num_split);
		}

		// Runs last because its callback changes the voucher views, which must already be bound.
		queryNeedVoucher();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
