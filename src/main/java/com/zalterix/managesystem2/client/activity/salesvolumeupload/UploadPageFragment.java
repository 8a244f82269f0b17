/*
 * Collects one page's payment details and a voucher picture, then uploads them in two chained SOAP
 * calls. newInstance packs the page number, order id, notice text and both account lists into
 * arguments, and onCreateView reads them back before wiring the spinners, date picker and buttons.
 * An album pick or camera shot returns through onActivityResult, which sets picturePath, and
 * upload refuses to start until it is set. A success reply to uploadPaymentInfo starts
 * uploadPicture, and showProgress/hideProgress bracket each call.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.AppStorageDirs;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * One tab of DispatchBookingPaymentInfoUploadGXActivity: the order's payment info (receiving
 * account and number, date, amount) together with a voucher picture of this page's kind. Upload
 * sends the payment info (UploadPaymentInfo) and, once it is accepted, the picture
 * (UploadDOPaymentVoucherPicture with type = page number), the two calls the plain payment info and
 * voucher screens make one after the other.
 */
public class UploadPageFragment extends Fragment {
	/**
	 * Read from the arguments in onCreateView; cameraFile() depends on it, so neither is valid
	 * before that point.
	 */
	private int page;
	private String orderId;
	/** String[] {account name, "num1,num2"}; index 0 is the blank entry, as in accountNameList. */
	private ArrayList accountList;
	/**
	 * Parallel to accountList: position i in the account spinner is entry i in both lists.
	 */
	private ArrayList accountNameList;
	/**
	 * Numbers of the currently selected account. It is refilled in place on each selection, and
	 * uploadPaymentInfo reads it by the number spinner's position.
	 */
	private ArrayList accountNumbers = new ArrayList();

	private EditText payDateInput;
	private EditText payAmountInput;
	private Spinner receiveAccountSpinner;
	private Spinner receiveAccountNumSpinner;
	private ImageView previewImageView;
	private Button uploadButton;
	/**
	 * Set only once a path was found and the preview step threw nothing; while null, the upload
	 * button shows a prompt instead.
	 */
	private String picturePath;
	private Dialog progressDialog;

	/** page is 1-based and is sent as the picture type. */
	public static Fragment newInstance(int page, String orderId, String info, ArrayList accountList, ArrayList accountNameList) {
		UploadPageFragment fragment = new UploadPageFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		args.putString("orderid", orderId);
		args.putString("info", info);
		// Bundle arguments need Serializable values; ArrayList is, and so are its String and
		// String[] elements.
		args.putSerializable("accountList", accountList);
		args.putSerializable("accountNameList", accountNameList);
		fragment.setArguments(args);
		return fragment;
	}

	/** Each page takes camera shots into its own temp file, so two pages never share one. */
	private File cameraFile() {
		// Page 2, for example, gives <image dir>yxttemp2.jpg. The yxttemp prefix is what
		// uploadPicture checks to tell a camera shot from an album file.
		return new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp" + page + ".jpg");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.salesvolumeupload_upload_page, container, false);
		// Arguments are expected to be set, so the fragment must be built through newInstance.
		Bundle args = getArguments();
		page = args.getInt("page");
		orderId = args.getString("orderid");
		accountList = (ArrayList) args.getSerializable("accountList");
		accountNameList = (ArrayList) args.getSerializable("accountNameList");

		((TextView) view.findViewById(R.id.tv_notice)).setText(args.getString("info"));
		payDateInput = (EditText) view.findViewById(R.id.et_paydate);
		payAmountInput = (EditText) view.findViewById(R.id.et_payamount);
		receiveAccountSpinner = (Spinner) view.findViewById(R.id.spin_receiveAccount);
		receiveAccountNumSpinner = (Spinner) view.findViewById(R.id.spin_receiveAccountNum);
		previewImageView = (ImageView) view.findViewById(R.id.iv_pic);
		Button selectButton = (Button) view.findViewById(R.id.btn_selectpic);
		Button captureButton = (Button) view.findViewById(R.id.btn_capture);
		uploadButton = (Button) view.findViewById(R.id.btn_upload);

		// Account names feed the first spinner; the chosen account's numbers feed the second.
		ArrayAdapter accountAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, accountNameList);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		receiveAccountSpinner.setAdapter(accountAdapter);
		receiveAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Splitting with limit -1 keeps empty items: "a,,b" gives three numbers and an
				// empty string gives one empty number, so the number spinner always has at least
				// one item.
				accountNumbers.clear();
				for (String number : ((String[]) accountList.get(position))[1].split(",", -1))
					accountNumbers.add(number);
				ArrayAdapter numberAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, accountNumbers);
				numberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// A fresh adapter per selection resets the number spinner to its first item.
				receiveAccountNumSpinner.setAdapter(numberAdapter);
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// The date is only picked, never typed; it is written "yyyy-M-d" like the plain screen.
		payDateInput.setFocusable(false);
		payDateInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months are 0-based, hence the +1; monthOfYear 2 and
						// dayOfMonth 5 are written as year-3-5.
						payDateInput.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// The album is offered only when the "allowalbum" setting is "1" (the default).
		if (!AppHelper.getSettings(getActivity()).getString("allowalbum", "1").equals("1"))
			selectButton.setVisibility(View.GONE);
		selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 1 tells onActivityResult this was an album pick.
				startActivityForResult(intent, 1);
			}
		});
		captureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getActivity(), getString(R.string.i18_temporarily_not_take_picture), Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, AppStorageDirs.toUri(getActivity(), cameraFile()));
				// Request code 2: the shot is written to cameraFile() through EXTRA_OUTPUT, not
				// returned in data.
				startActivityForResult(intent, 2);
			}
		});
		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a picture nothing is sent, not even the payment info.
				if (picturePath == null) {
					new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.i18_plesse_select_photo))
							.setPositiveButton(getString(R.string.i18_ok), null).show();
					return;
				}
				uploadPaymentInfo();
			}
		});
		return view;
	}

	/** Request 1 is the album pick, request 2 the camera shot into cameraFile(). */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			String path = null;
			// For an album pick only a non-null data is checked, not resultCode.
			if (requestCode == 1 && data != null) {
				Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
				try {
					// The first row's DATA column gives the file path. Any failure here, including
					// a null cursor, falls to the outer catch and shows the get-photo-failed
					// toast.
					cursor.moveToFirst();
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				} finally {
					cursor.close();
				}
			} else if (requestCode == 2 && resultCode == Activity.RESULT_OK && cameraFile().exists()) {
				path = cameraFile().getAbsolutePath();
			}
			if (path == null)
				return;
			// The preview is decoded at half size; the upload reads the file again from picturePath.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 halves each side, so a 4000x3000 photo decodes as 2000x1500, a
			// quarter of the pixels.
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			previewImageView.setImageBitmap(bitmap);
			// Assigned after the preview, so an exception on the way leaves the earlier choice in
			// place.
			picturePath = path;
		} catch (Exception e) {
			Toast.makeText(getActivity(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
		}
	}

	private void showProgress() {
		// Disabling the button keeps a second tap from starting a parallel upload while one is
		// running.
		uploadButton.setClickable(false);
		progressDialog = AppHelper.createDefaultProgressDialog(getActivity());
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
		uploadButton.setClickable(true);
	}

	/** Reply [1] "OK" (any case) goes on to the picture; anything else is shown. */
	private void uploadPaymentInfo() {
		showProgress();
		HashMap params = new HashMap();
		// AppHelper.cachedString is sent as the service token.
		params.put("serviceToken", AppHelper.cachedString);
		params.put("orderid", orderId);
		params.put("payDate", payDateInput.getText().toString());
		params.put("payAmount", payAmountInput.getText().toString());
		// The account name and number go by spinner position, matching how accountNameList and
		// accountNumbers fed the two adapters.
		params.put("recvAccount", accountNameList.get(receiveAccountSpinner.getSelectedItemPosition()));
		int numberPosition = receiveAccountNumSpinner.getSelectedItemPosition();
		// Position -1 means no number is selected, and an empty string is sent instead.
		params.put("recvAccountNum", numberPosition < 0 ? "" : accountNumbers.get(numberPosition));
		Handler handler = SoapClient.createResultHandler(getActivity(), new SoapClient.ResultCallback() {
			public void onStart() {
				// hideProgress re-enables the button here; uploadPicture then shows a progress
				// dialog of its own.
				hideProgress();
			}

			public void onResult(List result) {
				// Element 1 of the result holds the reply text; toUpperCase makes "ok" and "Ok"
				// count as well.
				if (((String) result.get(1)).toUpperCase().equals("OK")) {
					Toast.makeText(getActivity(), getString(R.string.i18_paymentinfo_upload_success), Toast.LENGTH_SHORT).show();
					// The picture is sent only after the payment info is accepted; a rejected info
					// never sends it.
					uploadPicture();
				} else {
					Toast.makeText(getActivity(), (String) result.get(1), Toast.LENGTH_LONG).show();
				}
			}
		}, false);
		SoapClient.callSoapAsync(getActivity().getApplicationContext(), getString(R.string.app_service_dealer),
				"UploadPaymentInfo", params, handler);
	}

	/** The file name is the picture's own name, or the time in milliseconds for a camera shot. */
	private void uploadPicture() {
		showProgress();
		String fileName = AppHelper.fileNameWithoutExtension(picturePath);
		// A camera file name such as yxttemp1 is replaced by the current milliseconds, so
		// different shots get different names. An album file keeps its own name.
		if (fileName.startsWith("yxttemp"))
			fileName = String.valueOf(System.currentTimeMillis());
		HashMap params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("orderid", orderId);
		// Page 3, for example, sends type "3".
		params.put("type", String.valueOf(page));
		params.put("filename", fileName + ".jpg");
		// The Base64 encoding comes from the voucher upload screen's static helper.
		params.put("data", DispatchBookingPaymentVoucherUploadActivity.encodeImageToBase64(picturePath, getActivity()));
		Handler handler = SoapClient.createResultHandler(getActivity(), new SoapClient.ResultCallback() {
			public void onStart() {
				hideProgress();
			}

			public void onResult(List result) {
				if (((String) result.get(1)).toUpperCase().equals("OK"))
					Toast.makeText(getActivity(), getString(R.string.i18_photo_upload_success), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity(), (String) result.get(1), Toast.LENGTH_LONG).show();
			}
		}, false);
		SoapClient.callSoapAsync(getActivity().getApplicationContext(), getString(R.string.app_service_dealer),
				"UploadDOPaymentVoucherPicture", params, handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The camera temp file is removed with the page, as the voucher screen does with its own.
		try {
			// Deleted only if present, and any error is swallowed so destroying the page never
			// fails on it.
			if (cameraFile().exists())
				cameraFile().delete();
		} catch (Exception e) {
		}
	}
}
