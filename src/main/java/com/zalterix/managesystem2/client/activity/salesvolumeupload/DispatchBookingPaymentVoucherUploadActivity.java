/*
 * Lets the user attach a photo, picked from the gallery or taken with the camera, to a dispatch
 * booking order and send it to the dealer SOAP service. onCreate reads the "info" and "orderid"
 * extras, wires the buttons, and calls loadPhotoList, which asks the service for the entries shown
 * in the spinner. onActivityResult stores the chosen file in picturePath and shows a reduced
 * preview. Upload first asks for confirmation, then a Handler message builds the request, scales
 * and Base64-encodes the image, and calls UploadDOPaymentVoucherPicture. On success it reloads the
 * spinner list. Camera shots always go to one fixed temp file, yxttemp.jpg in the app image
 * directory, which onDestroy deletes.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.HashMap;
import java.util.List;

public class DispatchBookingPaymentVoucherUploadActivity extends BaseActivity {
    /**
     * Shared by the list request and the upload request; each of them replaces it with a new map
     * before calling the service.
     */
    private HashMap requestParams;
    private ImageView previewImageView;
    /**
     * Stays null until a photo is picked or captured successfully; a failed pick leaves the
     * previous value in place.
     */
    private String picturePath;
    /**
     * Holds the service result without its first element; the list load and the upload result
     * handler both overwrite it.
     */
    private List photoList;
    Spinner pictureTypeSpinner;
    /**
     * Set to the same list object as photoList after a load, so the spinner adapter shows exactly
     * the loaded entries.
     */
    private List spinnerItems;
    /**
     * Comes from the "orderid" extra; sent as "dispatchbookingid" when loading the list and as
     * "orderid" when uploading.
     */
    private String orderId;

    /**
     * Scales the file through scaleBitmap, compresses it as JPEG at quality 90, and Base64-encodes
     * the bytes with flag 0 (Base64.DEFAULT, which inserts line breaks into long output).
     */
    public static String encodeImageToBase64(String strPhotoPath, Context ctx) {
        Bitmap mq = scaleBitmap(strPhotoPath, ctx);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mq.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] bytes = baos.toByteArray();
        String strImage = Base64.encodeToString(bytes, 0);
        return strImage;
    }

    private void loadPhotoList() {
        // Progress dialog id 0 is removed in onStart. onCreateDialog builds the same progress
        // dialog for every id.
        showDialog(0);
        requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
        requestParams.put("dispatchbookingid", this.orderId);

        Handler resultHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
            @Override
            public void onResult(List list) {
                photoList = new ArrayList();
                Log.d("", "----------" + list);

                // The loop starts at index 1, so the first element of the result is dropped; for
                // example, a result of [x, A, B] gives spinner entries [A, B].
                for (int i = 1; i < list.size(); i++) {
                    photoList.add(list.get(i));
                }

                spinnerItems = photoList;

                //创建一个数组适配器
                ArrayAdapter adapter = new ArrayAdapter(DispatchBookingPaymentVoucherUploadActivity.this,
                        android.R.layout.simple_spinner_item, spinnerItems);
                //设置下拉列表的风格
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                //将adapter 添加到spinner中
                pictureTypeSpinner.setAdapter(adapter);
            }

            @Override
            public void onStart() {
                // Closes the progress dialog opened at the start of loadPhotoList.
                removeDialog(0);
            }

            @Override
            public void onBack() {
                // The activity closes when the callback reports going back.
                finish();
            }
        }, false);


        // The service name comes from a string resource; the result arrives later through
        // resultHandler, so the spinner stays empty until then.
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer),
                "GetDOPhotoListForPaymentVoucher", requestParams, resultHandler);
    }

    /**
     * Decodes only the bounds first to read the original size, then fits it inside the width and
     * height limits from resources, which default to 1280 each.
     */
    private static Bitmap scaleBitmap(String strPhotoPath, Context mContext) {
        final String targetPath = strPhotoPath;
        //获取原图像的大小
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(targetPath, op);
        int width = 1280;
        int height = 1280;

        try {
            width = Integer.parseInt(mContext.getString(R.string.store_uploadpicture_width));
            height = Integer.parseInt(mContext.getString(R.string.store_uploadpicture_heght));
        } catch (Exception e) {
            width = 1280;
        }
        float ratio = 1.0f;
        int oriHeight = op.outHeight;
        int oriWidth = op.outWidth;
        // The smaller of the two ratios is used so both sides fit. For example, a 4000x3000 image
        // with 1280 limits gives 1280/3000 = 0.427 and 1280/4000 = 0.32, so 0.32 is chosen and the
        // result is 1280x960. Images already inside the limits keep ratio 1.0 and are never
        // enlarged.
        if (oriHeight > height || oriWidth > width) {
            float ratio1 = (float) height / oriHeight;
            float ratio2 = (float) width / oriWidth;
            if (ratio1 < ratio2)
                ratio = ratio1;
            else
                ratio = ratio2;
        }
        op.inJustDecodeBounds = false;
        // The file is decoded at full size here, and the matrix then scales it with filtering to
        // produce the final bitmap.
        Bitmap bitmap1 = BitmapFactory.decodeFile(targetPath);
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
    }

    @Override
    protected void onActivityResult(int request, int result,
                                    Intent data) {
        Log.i("camera", "request:" + request + "result:" + result);
        // Request 1 is the gallery pick. This branch does not check the result code; a null intent
        // leaves everything unchanged.
        if (request == 1) {
            if (data != null)
                try {
                    Uri photoUri = data.getData();

                    // Resolves the picked content URI to a file path through the MediaStore DATA
                    // column. The finally block closes the cursor even if reading fails.
                    Cursor cursor = getContentResolver().query(photoUri, null, null, null, null);
                    String targetPath;
                    try {
                        cursor.moveToFirst();
                        int colmnindex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        targetPath = cursor.getString(colmnindex);
                    } finally {
                        cursor.close();
                    }

                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // An inSampleSize of 2 halves each dimension (a quarter of the pixels) for the
                    // preview only; the upload reads the full file again from picturePath.
                    op.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(targetPath, op);

                    previewImageView.setImageBitmap(bitmap);
                    picturePath = targetPath;
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.i18_get_photo_fail),
                            Toast.LENGTH_LONG).show();
                }
        } else if (request == 2) {
            // Request 2 is the camera. It works only on RESULT_OK and only if the camera app
            // actually wrote the temp file given as EXTRA_OUTPUT.
            if (result == RESULT_OK) {
                try {
                    File cameraImagePath = new File(
                            AppStorageDirs.getInstance().getImageDir()
                                    + "yxttemp.jpg");
                    if (cameraImagePath.exists()) {
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(
                                cameraImagePath.getAbsolutePath(), op);
                        previewImageView.setImageBitmap(bitmap);

                        picturePath = cameraImagePath.getAbsolutePath();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.i18_get_photo_fail),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_picupload);

        TextView txttitle = (TextView) findViewById(R.id.tvtitle);
        Button btnreturn = (Button) findViewById(R.id.btnreturn);
        txttitle.setText(getString(R.string.i18_bookingorder_attachment));
        btnreturn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                finish();
            }
        });

        TextView tv_notice = (TextView) findViewById(R.id.tv_notice);
        final Button btnselect = (Button) findViewById(R.id.btn_selectpic);
        Button btncapture = (Button) findViewById(R.id.btn_capture);
        final Button btnupload = (Button) findViewById(R.id.btn_upload);
        previewImageView = (ImageView) findViewById(R.id.iv_pic);

        pictureTypeSpinner = (Spinner) findViewById(R.id.spin_pictype);

        // The launching intent must carry extras: "info" fills the notice text and "orderid"
        // identifies the order for both service calls.
        tv_notice.setText(getIntent().getExtras().getString("info"));
        orderId = getIntent().getExtras().getString("orderid");

        // 判断从相册选择图片的权限
        SharedPreferences uisettings = AppHelper.getSettings(this);
        // With no stored value, the setting defaults to "1" and the gallery button stays visible.
        // Any other value hides it.
        if (!uisettings.getString("allowalbum", "1").equals("1")) {
            btnselect.setVisibility(View.GONE);
        }

        btnselect.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 must match the gallery branch in onActivityResult.
                startActivityForResult(intent, 1);

            }

        });

        btncapture.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // 判断sdcard是否存在，不存在则提示
                String sdStatus = Environment.getExternalStorageState();
                // Capturing needs mounted external storage; otherwise a toast is shown and the
                // camera is not started.
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.i18_temporarily_not_take_picture),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // This path must match the one used in onActivityResult and onDestroy, since those
                // find the capture only by this name.
                File f = new File(
                        AppStorageDirs.getInstance().getImageDir()
                                + "yxttemp.jpg");
                AppStorageDirs.getInstance();
                // The file is turned into a URI that the camera app is allowed to read, and the
                // camera writes its full-size picture there.
                Uri uri = AppStorageDirs.toUri(DispatchBookingPaymentVoucherUploadActivity.this, f);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 2 must match the camera branch in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

        btnupload.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no photo chosen, only a reminder dialog is shown and no request is made.
                if (picturePath == null || picturePath == "") {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DispatchBookingPaymentVoucherUploadActivity.this);
                    builder.setMessage(getString(R.string.i18_plesse_select_photo)).setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                } else {
                    // Built here and triggered by the confirmation dialog's OK button;
                    // handleMessage runs on the looper of the thread that created it, which is the
                    // UI thread.
                    final Handler ybtnUpload = new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The button stays unclickable until onStart, which blocks a second
                            // upload while the call is in flight.
                            btnupload.setClickable(false);
                            showDialog(0);
                            requestParams = new HashMap();
                            requestParams.put("serviceToken", AppHelper.cachedString);
                            requestParams.put("orderid", orderId);
                            // The type is the spinner position plus one, so the first entry sends
                            // "1". With nothing selected, the position is -1 and "0" is sent.
                            requestParams.put("type", pictureTypeSpinner.getSelectedItemPosition() + 1 + "");
                            // The file name is the text between the last '/' and the last '.',
                            // e.g. "/sdcard/DCIM/IMG_01.jpg" gives "IMG_01". Without an extension
                            // after its last slash, the whole name after the slash is used.
                            String strFileName = AppHelper.fileNameWithoutExtension(picturePath);

                            // A camera capture always has the same temp name, so the current time
                            // in milliseconds replaces it to give each upload its own file name.
                            if (strFileName.equals("yxttemp")) {
                                strFileName = String.valueOf(System.currentTimeMillis());
                            }
                            requestParams.put("filename", strFileName + ".jpg");
                            // Scaling and encoding happen right here on the UI thread, before the
                            // asynchronous call starts.
                            requestParams.put("data", encodeImageToBase64(picturePath, DispatchBookingPaymentVoucherUploadActivity.this));

                            Handler resultHandler = SoapClient.createResultHandler(DispatchBookingPaymentVoucherUploadActivity.this, new SoapClient.ResultCallback() {
                                @Override
                                public void onStart() {
                                    // Closes the progress dialog and lets the upload button be
                                    // pressed again.
                                    removeDialog(0);
                                    btnupload.setClickable(true);

                                }

                                @Override
                                public void onResult(List list) {
                                    photoList = new ArrayList();
                                    // As in loadPhotoList, the first element is skipped, so the
                                    // status checked below is the second element of the raw
                                    // result.
                                    for (int i = 1; i < list.size(); i++) {
                                        photoList.add(list.get(i));
                                    }

                                    // Compared case-insensitively with "OK". On success the
                                    // spinner list is reloaded; otherwise that element is shown as
                                    // the error text.
                                    if (((String) photoList.get(0)).toUpperCase().equals("OK")) {
                                        Toast.makeText(getApplicationContext(),
                                                getString(R.string.i18_photo_upload_success),
                                                Toast.LENGTH_LONG).show();
                                        loadPhotoList();
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                (CharSequence) photoList.get(0),
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                            }, false);


                            SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer),
                                    "UploadDOPaymentVoucherPicture", requestParams, resultHandler);
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(DispatchBookingPaymentVoucherUploadActivity.this);
                    // The question shown depends on the selected entry: text longer than three
                    // characters picks one message, and a missing or shorter entry picks the
                    // other.
                    builder.setMessage(pictureTypeSpinner.getSelectedItem() != null && pictureTypeSpinner.getSelectedItem().toString().length() > 3 ? getString(R.string.i18_bookingorder_photoisupload) : getString(R.string.i18_advsupply_isupload_picture))
                            .setNegativeButton(getString(R.string.i18_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only OK starts the upload, by posting message 0 to the
                                    // handler; Cancel just closes the dialog.
                                    ybtnUpload.sendEmptyMessage(0);
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        // Fills the spinner when the activity is created; the upload flow reloads it again after
        // each successful upload.
        loadPhotoList();


    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id gets the same default progress dialog, so showDialog(0) and
        // removeDialog(0) manage one spinner dialog.
        return AppHelper.createDefaultProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes any leftover camera capture when the activity is destroyed. Errors are ignored,
        // so a failed delete does not affect closing the activity.
        try {
            File cameraImagePath = new File(
                    AppStorageDirs.getInstance().getImageDir()
                            + "yxttemp.jpg");
            if (cameraImagePath.exists()) {
                cameraImagePath.delete();
            }
        } catch (Exception e) {
        }
    }
}
