/*
 * Lets an employee clock on or off from a form. Two radio groups set the work type and shift, the
 * camera saves a photo to a fixed file in the app image directory, and a location listener keeps
 * the latest coordinates and address. On submit, these values, the remark and the target id go
 * into a parameter map, together with the photo scaled, JPEG-compressed and Base64-encoded when a
 * photo is required, and are sent with SoapClient.callSoapAsync. A reply opens
 * AttendanceResultActivity and finishes the host activity. The location client runs only between
 * onStart and onStop.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.zalterix.managesystem2.client.DMSApplication;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.location.LocationManager2;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.AppStorageDirs;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment handles the submit button's clicks itself, while the capture button and the photo
 * preview get their own anonymous listeners in onActivityCreated.
 */
public final class AttendanceWorkFragment extends Fragment implements View.OnClickListener {
	private RadioGroup onDutyGroup;
	private RadioGroup shiftGroup;
	private RadioButton onDutyButton;
	private RadioButton offDutyButton;
	private RadioButton morningButton;
	private RadioButton noonButton;
	private RadioButton eveningButton;
	private RadioButton allDayButton;
	
	Button submitButton;	
	/**
	 * Filled in onResult with every reply element after the first, and only its first entry is
	 * shown to the user.
	 */
	List results;

	/**
	 * The shared listener sets "1" for the on-duty button and "2" for the off-duty button, and
	 * onActivityCreated resets this to "1".
	 */
	private String workType = "1";
	/**
	 * Holds the text of the checked shift button, and submit sets it to null unless banciVisible
	 * is "Y".
	 */
	private String workName;
	/**
	 * Written only by locationListener after a successful fix, so these values stay null until the
	 * first fix and are then sent as null.
	 */
	private String address=null;
	private String longitude;
	private String latitude;
	private String remark;
	/**
	 * Read from the fragment arguments, and only the value "Y" shows the banci views and keeps
	 * workName at submit.
	 */
	private String banciVisible;

	/**
	 * onCreateView overwrites this from AppHelper, so the default of true only holds before the
	 * view is created.
	 */
	private boolean photoRequired = true;
	private EditText remarkEdit;
	private HashMap params;
	private View banciLine;
	private LinearLayout banciLayout;
	private TextView banciText;
	private View imageLayout;
	private Button captureButton;
	private ImageView photoView;
	/**
	 * Set only after the camera result decodes the saved file, and while it is empty submit is
	 * refused (when a photo is required) and tapping the preview does nothing.
	 */
	String photoPath;
	private TextView addressText;
	
	private LocationManager2 locationClient;

	/**
	 * Added in onStart and removed in onStop, and it updates the fields and the address label only
	 * when AppHelper accepts the fix.
	 */
	private BDAbstractLocationListener  locationListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// A null or failed fix leaves the last known coordinates and address in place.
			if (location == null)
				return;
			if(!AppHelper.isSuccessfulFix(location)){
				return;
			}
			try {
				latitude = Double.toString(location.getLatitude());
				longitude = Double.toString(location.getLongitude());
				address=location.getAddrStr();
			} catch (Exception e) {
				// If reading the location throws, the fields assigned before the exception are
				// kept and the address label is not refreshed.
				Toast.makeText(AttendanceWorkFragment.this.getActivity(),getString(R.string.i18_location_fail_retry), Toast.LENGTH_SHORT).show();
				return;	
			}
			addressText.setText(address);

		}
	};
	
	/**
	 * Reads only the image bounds first, then takes limits from string resources, falling back to
	 * 1280 on any parse failure, and scales by the smaller ratio so that both sides fit. For
	 * example, a 4000x3000 photo with 1280 limits gives 1280/3000≈0.427 and 1280/4000=0.32, so the
	 * factor is 0.32 and the result is 1280x960. An image within both limits keeps a factor of 1.
	 */
	private static Bitmap loadScaledBitmap(String path, Context context) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap b = BitmapFactory.decodeFile(path, opts);
		int maxWidth;
		int maxHeight;
		try {
			String width = context
					.getString(R.string.store_uploadpicture_width);
			String heght = context
					.getString(R.string.store_uploadpicture_heght);

			maxWidth = Integer.parseInt(width);
			maxHeight = Integer.parseInt(heght);
		} catch (Exception e) {
			maxWidth = 1280;
			maxHeight = 1280;
		}

		float factor = 1;
		int oriHeight = opts.outHeight;
		int oriWidth = opts.outWidth;
		if (oriHeight > maxHeight || oriWidth > maxWidth) {

			float xfactor = (float) maxHeight / oriHeight;
			float yfactor = (float) maxWidth / oriWidth;

			factor = xfactor < yfactor ? xfactor : yfactor;
		}

		opts.inJustDecodeBounds = false;
		// This second decode passes no options, so the full-size image is loaded and the downscale
		// happens only through the Matrix below.
		b = BitmapFactory.decodeFile(path);

		Matrix matrix = new Matrix();
		matrix.postScale(factor, factor);
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,
				true);
		return b;

	}

	/**
	 * One listener serves both radio groups and tells them apart by comparing group identity, so a
	 * check in either group changes only its own field.
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group == onDutyGroup) {
				if (checkedId == onDutyButton.getId()) {
					workType = "1";
				} else if (checkedId == offDutyButton.getId()) {
					workType = "2";
				}
			}
			if (group == shiftGroup) {
				if (checkedId == morningButton.getId()) {
					workName = morningButton.getText().toString();
				} else if (checkedId == noonButton.getId()) {
					workName = noonButton.getText().toString();
				} else if (checkedId == eveningButton.getId()) {
					workName = eveningButton.getText().toString();
				} else if (checkedId == allDayButton.getId()) {
					workName = allDayButton.getText().toString();
				}
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The arguments must be present, because "banciVisible" is read here and "targetid" is
		// read again at submit.
		Bundle mBundle=getArguments();
		banciVisible =mBundle.getString("banciVisible");
		
		banciLayout = (LinearLayout) getView().findViewById(R.id.linear_banci);
		banciText = (TextView) getView().findViewById(R.id.tv_banci);
		onDutyGroup = (RadioGroup) getView().findViewById(
				R.id.rg_shangban_xiaban);
		shiftGroup = (RadioGroup) getView().findViewById(R.id.rg_banci);
		onDutyButton = (RadioButton) getView().findViewById(R.id.rb_shangban);
		offDutyButton = (RadioButton) getView().findViewById(R.id.rb_xiaban);
		morningButton = (RadioButton) getView().findViewById(R.id.rb_zaoban);
		noonButton = (RadioButton) getView().findViewById(R.id.rb_zhongban);
		eveningButton = (RadioButton) getView().findViewById(R.id.rb_wanban);
		allDayButton = (RadioButton) getView().findViewById(R.id.rb_tongban);
		submitButton = (Button) getView().findViewById(R.id.btnSureWork);
		submitButton.setOnClickListener(this);
		remarkEdit = (EditText) getView().findViewById(R.id.dt_beizhu_work);
		banciLine = (View)getView().findViewById(R.id.banciLine);

		imageLayout = getView().findViewById(R.id.ll_image);
		captureButton = (Button) getView().findViewById(R.id.btn_capture);		
		photoView = (ImageView) getView().findViewById(R.id.iv_pic);
		addressText = (TextView) getView().findViewById(R.id.tv_address);
		
		// onCreateView has already run by this point, so photoRequired holds the value from
		// AppHelper.
		if (photoRequired) {
	        imageLayout.setVisibility(View.VISIBLE);
		} else {
			imageLayout.setVisibility(View.GONE);
		}
		
		if("Y".equals(banciVisible)){
			banciLayout.setVisibility(View.VISIBLE);
			banciText.setVisibility(View.VISIBLE);
			banciLine.setVisibility(View.VISIBLE);
		}else{
			banciLayout.setVisibility(View.GONE);
			banciText.setVisibility(View.GONE);
			banciLine.setVisibility(View.GONE);
		}
		
		
		if (remarkEdit != null) {
			remarkEdit.setText("");
		}
		
		// The change listener is attached only further down, so these setChecked calls do not
		// reach it, and the defaults must be assigned to workType and workName by hand.
		if (onDutyButton != null) {
			onDutyButton.setChecked(true);
			workType = "1";
		}
		
		if (morningButton != null) {
			morningButton.setChecked(true);
			workName = this.getResources().getString(
					R.string.i18_morning_work);
		}
		
		// Both groups share checkedChangeListener, so later user changes update workType and
		// workName.
		onDutyGroup.setOnCheckedChangeListener(checkedChangeListener);
		shiftGroup.setOnCheckedChangeListener(checkedChangeListener);
		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// SD卡未挂载时无法拍照
				{
					Toast.makeText(AttendanceWorkFragment.this.getActivity(), getString(R.string.i18_temporarily_not_take_picture), Toast.LENGTH_LONG).show();
					return;
				}
				// The camera writes to a fixed file name through a URI from AppStorageDirs, so
				// each capture replaces the last one, and request code 2 is the one
				// onActivityResult matches.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				AppStorageDirs storageDir = AppStorageDirs.getInstance();
				String filePath =  storageDir.getImageDir() + "yxttemp_attendance.jpg";
				File imageFile = new File(filePath);
				Uri uri = AppStorageDirs.toUri(AttendanceWorkFragment.this.getActivity(), imageFile);
				intent.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 2);
			}
		});
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(photoPath)){
					return;
				}
				// Opens the same fixed file in an external viewer, and the read-permission flag
				// lets that app open the URI.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				AppStorageDirs storageDir = AppStorageDirs.getInstance();
				String filePath =  storageDir.getImageDir() + "yxttemp_attendance.jpg";
				File file = new File(filePath);
				Uri uri = AppStorageDirs.toUri(AttendanceWorkFragment.this.getActivity(), file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        intent.setDataAndType(uri, "image/*");
				startActivity(intent);
			}
		});

		// Only the network provider is checked, and the dialog just offers the location settings
		// without blocking the rest of the form.
		LocationManager locationManager = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        // 判断网络定位是否开启，如果没有则提示去设置中开启
        if (!locationManager
        		.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    		builder.setTitle(getString(R.string.i18_errorinfo));
    		builder.setMessage(R.string.i18_please_open_location);
    		builder.setNegativeButton(getString(R.string.i18_cancel),
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						// 取消按钮
    					}
    				});
    		builder.setPositiveButton(getString(R.string.i18_setting),
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						// 确定按钮
    						Intent intent = new Intent(
    								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    						startActivity(intent);
    					}
    				});
    		AlertDialog alertDialog = builder.create();
    		alertDialog.show();
        }	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("camera", "request:"+ requestCode + "result:"+resultCode);
		// Any other request code, or a cancelled capture, leaves the previous preview and
		// photoPath unchanged.
		if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
			try {
				String filePath =  AppStorageDirs.getInstance().getImageDir() + "/yxttemp_attendance.jpg";
				File file = new File(filePath);
				if(file.exists()){
					Bitmap bit;
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// A sample size of 2 halves each dimension for the on-screen preview only,
					// because the upload decodes photoPath again through loadScaledBitmap.
					opt.inSampleSize = 2;
					bit = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
					
					photoView.setImageBitmap(bit);
					photoPath=file.getAbsolutePath();
				}
			} catch(Exception ex) {
				// Any exception while decoding the captured file leaves photoPath unset, so
				// submission still demands a photo.
				Toast.makeText(getActivity(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			if(!"Y".equals(banciVisible)){
				workName = null;
			}
			remark = remarkEdit.getText().toString().trim();
			String longitudeV = longitude;
			String latitudeV =latitude;
			String addressV = address;
			String fileName = "";
			
			if(photoRequired) {
				if(TextUtils.isEmpty(photoPath)){
					Toast.makeText(this.getActivity(), R.string.i18_attendance_pic_is_null, Toast.LENGTH_SHORT).show();
					return;
				}
				// Takes the text between the last slash and the last dot, and the fixed capture
				// name is replaced by a millisecond timestamp, so the uploaded file name differs
				// between submissions.
				fileName =  photoPath.substring(photoPath.lastIndexOf('/')+1,
						                        photoPath.lastIndexOf('.'));
				if(fileName.equals("yxttemp_attendance")) {
					fileName = String.valueOf(System.currentTimeMillis());
				}
			}

			//记录位置日志
    		Log.e("test_ccb", "longitude:" + longitudeV + "_latitude:" + latitudeV);
			
			// Disables and greys the button and shows dialog 0 while the call runs, and the
			// callback's onStart and onRetry undo all three.
			submitButton.setClickable(false);
			getActivity().showDialog(0);
			submitButton.setBackgroundColor(getActivity().getResources().getColor(R.color.lightgraytwo));

			// A new map is built on every submit, and the location entries may be null if no fix
			// has arrived yet.
			params = new HashMap();
			params.put("serviceToken", AppHelper.cachedString);
			params.put("workType", workType);
			params.put("workName", workName);
			params.put("longitude", longitudeV);
			params.put("latitude", latitudeV);
			params.put("address", addressV);
			params.put("remark", remark);
			params.put("targetid", getArguments().getString("targetid"));
			
			if(photoRequired) {
				params.put("filename", fileName+".jpg");
				Bitmap bitmap = loadScaledBitmap(photoPath, this.getActivity());
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            // Compresses at JPEG quality 60, and Base64.DEFAULT wraps the encoded text with
	            // line breaks.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
	            params.put("data", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
			}
            
			Log.i("result", "serviceToken:[hidden]");
			Log.i("result", "start");
			// onStart and onRetry only restore the form state, and onResult moves on to the result
			// screen.
			SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
				@Override
				public void onStart() {
					getActivity().removeDialog(0);
					submitButton.setClickable(true);
					submitButton.setBackgroundColor(getActivity().getResources().getColor(R.color.blue));
				}	

				@Override
				public void onResult(List reply) {
					results = new ArrayList();
					// Index 0 of the reply is skipped, so the text shown is the reply's second
					// element, with each comma turned into a line break.
					for (int i = 1; i < reply.size(); i++) {
						results.add(reply.get(i));
					}
					String content = ((String) results.get(0)).replace(",",
							"\n");
					Intent intent = new Intent(
							AttendanceWorkFragment.this.getActivity(),
							AttendanceResultActivity.class);
					Bundle extras = new Bundle();
					extras.putString("resultString", content);
					intent.putExtras(extras);
					startActivity(intent);
					// Finishing the host activity after starting the result screen means Back does
					// not return to the filled-in form.
					getActivity().finish();
				}

				@Override
				public void onRetry() {
					getActivity().removeDialog(0);
					submitButton.setClickable(true);
					submitButton.setBackgroundColor(getActivity().getResources().getColor(R.color.blue));
				}
			};

			Handler _handler = SoapClient.createResultHandler(getActivity(), callback, false);

			// The service address comes from a string resource, and the method name and parameter
			// keys must match what that service expects.
			SoapClient.callSoapAsync(getActivity(),
					getString(R.string.app_service_employeeattendace),
					"AddOrUpdateAttendaceUpDownWorkInfo", params, _handler);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before onActivityCreated, which is why the photo layout's visibility can rely on
		// this flag there.
		photoRequired = AppHelper.isAttendanceImageRequired(getActivity());
		return inflater
				.inflate(R.layout.attendance_work_fragment, null);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// The location client is shared through the application object, so the listener and
		// options are set before start, and onStop detaches only this fragment's listener.
		locationClient = ((DMSApplication)getActivity().getApplication()).contextHelper;
		locationClient.addListener(locationListener);
		locationClient.setOption(locationClient.getDefaultOption());
		locationClient.start();
	}
	
    @Override
    public void onStop() {
        // The listener is removed before stopping, so updates no longer reach the fragment's views
        // once it is stopped.
        locationClient.removeListener(locationListener);
        locationClient.stop();
        super.onStop();
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	// Only passes the hint to the superclass.
	super.setUserVisibleHint(isVisibleToUser);
	}

}
