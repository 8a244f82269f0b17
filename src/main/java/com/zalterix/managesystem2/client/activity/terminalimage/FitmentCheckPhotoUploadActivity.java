/*
 * Lets the user attach check photos to one fitment order. onCreate reads the order id from the
 * launching intent, wires the pick, capture and upload buttons, and calls loadCheckPhotos, whose
 * SOAP reply fills the photo-type spinner. A gallery image, or a camera shot written to a fixed
 * temp file in the image directory, is previewed at half resolution and its path is kept in
 * picPath. Upload asks for confirmation, then sends the order id, the spinner position plus one as
 * the type, a file name, and the image scaled by decodeScaledBitmap and Base64-encoded. An OK
 * reply reloads the list, and onDestroy deletes the temp file.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.Activity;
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
import java.util.HashMap;
import java.util.List;

public class FitmentCheckPhotoUploadActivity extends BaseActivity {
    private ImageView picImageView;
    /**
     * Absolute path of the image to upload; null until a picture is picked or captured, and
     * replaced by each later successful pick or capture.
     */
    private String picPath;
    /**
     * Server reply with its first element dropped; both the list load and the upload callback
     * overwrite it with a new list.
     */
    private List resultList;
    /**
     * Refers to the list built by the latest loadCheckPhotos, which backs the spinner adapter; an
     * upload reply replacing resultList does not change it.
     */
    private List spinnerItems;
    /**
     * The selected position plus one is sent as the upload's type, so the entries must stay in the
     * order the server returns them.
     */
    Spinner picTypeSpinner;
    private String orderId;

    /**
     * Rebuilt as a fresh map before each SOAP call in this class, so one request's keys are not
     * carried into the next.
     */
    private HashMap requestParams;

    /**
     * Builds the upload payload: decodeScaledBitmap decodes and shrinks the image, it is
     * compressed to JPEG at quality 90 in memory, and the bytes are encoded with Base64.DEFAULT,
     * which wraps the output into lines. The work runs on the calling thread, which for uploads is
     * the main thread.
     */
    public static String encodeImageToBase64(String path, Context context) {
        Bitmap bitmap = decodeScaledBitmap(path, context);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        byte[] byteArray = outputStream.toByteArray();

        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Requests the check-photo list for orderId while progress dialog 0 is shown; the callback's
     * onStart removes that dialog. This runs from onCreate and again after each successful upload.
     */
    private void loadCheckPhotos() {
        showDialog(0);
        this.requestParams = new HashMap();
        this.requestParams.put("serviceToken", AppHelper.cachedString);
        this.requestParams.put("applyforfitmentorderid", this.orderId);

        Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
            @Override
            public void onStart() {
                FitmentCheckPhotoUploadActivity.this.removeDialog(0);
            }

            @Override
            public void onResult(List result) {
                FitmentCheckPhotoUploadActivity.this.resultList = new ArrayList();
                // Index 0 of the reply is skipped and the rest become spinner labels. For example,
                // a reply of [x, A, B] yields entries A and B at positions 0 and 1, which an
                // upload later sends as types 1 and 2.
                for (int i = 1; i < result.size(); i++) {
                    FitmentCheckPhotoUploadActivity.this.resultList.add(result.get(i));
                }
                FitmentCheckPhotoUploadActivity.this.spinnerItems = FitmentCheckPhotoUploadActivity.this.resultList;
                ArrayAdapter arrayAdapter = new ArrayAdapter((Context) FitmentCheckPhotoUploadActivity.this, android.R.layout.simple_spinner_item, FitmentCheckPhotoUploadActivity.this.spinnerItems);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                FitmentCheckPhotoUploadActivity.this.picTypeSpinner.setAdapter(arrayAdapter);
            }

            @Override
            public void onBack() {
                FitmentCheckPhotoUploadActivity.this.finish();
            }
        }, false);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material), "GetFitmetOrderCheckPhotoList", this.requestParams, handler);
    }


    /**
     * Decodes the file at path, scaled down to fit limits read from two string resources. A
     * bounds-only decode first reads the image size without loading pixels. The value from
     * store_uploadpicture_heght is compared with outHeight, and the value from
     * store_uploadpicture_width with outWidth. If either side is over, the smaller of the two
     * ratios is used, so the scale stays below 1 and the aspect ratio is kept. Example: with both
     * limits at 1280, a 1920-wide, 2560-tall image gives ratios 0.5 and about 0.667, so scale 0.5
     * and a result of 960 by 1280.
     */
    private static Bitmap decodeScaledBitmap(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = 1280;
        int height;
        // If either parse throws, both limits end up as 1280: the one compared with outHeight
        // keeps its initial value, and the catch sets the other.
        try {
            height = Integer.parseInt(context.getString(R.string.store_uploadpicture_width));
            width = Integer.parseInt(context.getString(R.string.store_uploadpicture_heght));
        } catch (Exception e) {
            // 如果转换失败，使用默认值
            height = 1280;
        }
        float scale = 1.0f;
        if (options.outHeight > width || options.outWidth > height) {
            float scaleHeight = width / (float) options.outHeight;
            scale = scaleHeight;
            float scaleWidth = height / (float) options.outWidth;
            if (!(scaleHeight < scaleWidth)) {
                scale = scaleWidth;
            }
        }
        options.inJustDecodeBounds = false;
        // The full-resolution image is decoded here and resized by the matrix; the final true
        // argument turns on filtering for a smoother downscale.
        Bitmap temp = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        Log.i("camera", "request:" + requestCode + "result:" + resultCode);
        // Request code 1 is the gallery pick started by btn_selectPic. The result code is not
        // checked, only that data came back.
        if (requestCode == 1) {
            if (imageReturnIntent != null) {
                Cursor cursor = null;
                try {
                    Uri selectedItem = imageReturnIntent.getData();
                    // The picked content URI is resolved to a file path through the media store's
                    // _data column. A failure here, such as a null cursor, ends in the failure
                    // toast, and picPath keeps its previous value because it is only assigned
                    // after the preview succeeds.
                    cursor = getContentResolver().query(selectedItem, null, null, null, null);
                    cursor.moveToFirst();
                    String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The half-size decode is only for the preview; the upload re-reads the full
                    // file from picPath.
                    opts.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
                    this.picImageView.setImageBitmap(bitmap);
                    this.picPath = filePath;
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail), Toast.LENGTH_LONG).show();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            try {
                File file = new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
                if (file.exists()) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 2; // 降采样为原来的1/2
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                    this.picImageView.setImageBitmap(bitmap); // 将图片显示到ImageView里
                    this.picPath = file.getAbsolutePath();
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
        setContentView(R.layout.salesvolumeupload_picupload);
        TextView backButton = (TextView) findViewById(R.id.tvtitle);
        Button returnButton = (Button) findViewById(R.id.btnreturn);
        backButton.setText(getString(R.string.i18_bookingorder_attachment));
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FitmentCheckPhotoUploadActivity.this.finish();
            }
        });
        TextView tv_notice = (TextView) findViewById(R.id.tv_notice);
        Button btn_selectPic = (Button) findViewById(R.id.btn_selectpic);
        Button btn_capture = (Button) findViewById(R.id.btn_capture);
        Button btn_upload = (Button) findViewById(R.id.btn_upload);
        this.picImageView = (ImageView) findViewById(R.id.iv_pic);
        this.picTypeSpinner = (Spinner) findViewById(R.id.spin_pictype);
        // The launching intent must carry extras: info, shown as the notice text, and orderid,
        // which every request here sends.
        tv_notice.setText(getIntent().getExtras().getString("info"));
        this.orderId = getIntent().getExtras().getString("orderid");
        // The album button is hidden unless the allowalbum setting is 1, which is also the value
        // assumed when the setting is unset.
        if (!AppHelper.getSettings(this).getString("allowalbum", "1").equals("1")) {
            btn_selectPic.setVisibility(View.GONE);
        }

        btn_selectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getImage = new Intent("android.intent.action.PICK");
                getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                FitmentCheckPhotoUploadActivity.this.startActivityForResult(getImage, 1);
            }
        });

        btn_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture only starts when external storage reports mounted; otherwise a toast is
                // shown and no camera intent is sent.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File imageFile = new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
                    AppStorageDirs.getInstance();
                    // The temp file is turned into a URI by AppStorageDirs.toUri. Flag 1, the read
                    // URI permission grant, lets the camera app access it, and the output extra
                    // makes the camera write the full image there instead of returning a
                    // thumbnail.
                    Uri uri = AppStorageDirs.toUri(FitmentCheckPhotoUploadActivity.this, imageFile);
                    intent.addFlags(1);
                    intent.putExtra("orientation", 0);
                    intent.putExtra("output", uri);
                    FitmentCheckPhotoUploadActivity.this.startActivityForResult(intent, 2);
                    return;
                }
                Toast.makeText(FitmentCheckPhotoUploadActivity.this.getApplicationContext(), FitmentCheckPhotoUploadActivity.this.getString(R.string.i18_temporarily_not_take_picture), Toast.LENGTH_LONG).show();
            }
        });

        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog;
                // With no path yet, only an information dialog appears; otherwise a confirmation
                // dialog is built whose OK button triggers the upload.
                if (FitmentCheckPhotoUploadActivity.this.picPath == null || FitmentCheckPhotoUploadActivity.this.picPath == "") {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FitmentCheckPhotoUploadActivity.this);
                    builder.setMessage(FitmentCheckPhotoUploadActivity.this.getString(R.string.i18_plesse_select_photo)).setPositiveButton(FitmentCheckPhotoUploadActivity.this.getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    dialog = builder.create();
                } else {
                    // Runs the upload once the user confirms
                    final Handler localHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The handler was created on the main thread, so this message runs
                            // there, and the JPEG and Base64 encoding below happen on the main
                            // thread while progress dialog 0 is shown.
                            FitmentCheckPhotoUploadActivity.this.showDialog(0);
                            FitmentCheckPhotoUploadActivity.this.requestParams = new HashMap();
                            FitmentCheckPhotoUploadActivity.this.requestParams.put("serviceToken", AppHelper.cachedString);
                            FitmentCheckPhotoUploadActivity.this.requestParams.put("orderid", FitmentCheckPhotoUploadActivity.this.orderId);
                            // The type is the spinner position plus one; for example, the first
                            // entry sends "1".
                            FitmentCheckPhotoUploadActivity.this.requestParams.put("type", (FitmentCheckPhotoUploadActivity.this.picTypeSpinner.getSelectedItemPosition() + 1) + "");
                            String fileName = AppHelper.fileNameWithoutExtension(FitmentCheckPhotoUploadActivity.this.picPath);
                            // The camera temp file's name is replaced by a millisecond timestamp
                            // so successive shots get distinct names, while gallery files keep
                            // their own base name. ".jpg" is always appended because the data is
                            // re-encoded as JPEG.
                            if (fileName.equals("yxttemp")) {
                                fileName = System.currentTimeMillis() + "";
                            }
                            FitmentCheckPhotoUploadActivity.this.requestParams.put("filename", fileName + ".jpg");
                            FitmentCheckPhotoUploadActivity.this.requestParams.put("data", FitmentCheckPhotoUploadActivity.encodeImageToBase64(FitmentCheckPhotoUploadActivity.this.picPath, FitmentCheckPhotoUploadActivity.this));
                            SoapClient.ResultCallback resultCallback = new SoapClient.ResultCallback() {
                                @Override
                                public void onRetry() {
                                }

                                @Override
                                public void onResult(List result) {
                                    FitmentCheckPhotoUploadActivity.this.resultList = new ArrayList();
                                    // As with the list reply, index 0 is dropped, so the status
                                    // read next is element 1 of the raw reply.
                                    for (int i = 1; i < result.size(); i++) {
                                        FitmentCheckPhotoUploadActivity.this.resultList.add(result.get(i));
                                    }
                                    String res = (String) FitmentCheckPhotoUploadActivity.this.resultList.get(0);
                                    // "OK" in any letter case counts as success: a toast appears
                                    // and the photo list is reloaded. Any other text is shown to
                                    // the user as is.
                                    if (res.toUpperCase().equals("OK")) {
                                        Toast.makeText(FitmentCheckPhotoUploadActivity.this.getApplicationContext(), FitmentCheckPhotoUploadActivity.this.getString(R.string.i18_photo_upload_success), Toast.LENGTH_LONG).show();
                                        FitmentCheckPhotoUploadActivity.this.loadCheckPhotos();
                                        return;
                                    }
                                    Toast.makeText(FitmentCheckPhotoUploadActivity.this.getApplicationContext(), res, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onStart() {
                                    FitmentCheckPhotoUploadActivity.this.removeDialog(0);
                                }
                            };
                            Handler handler = SoapClient.createResultHandler(FitmentCheckPhotoUploadActivity.this, resultCallback, false);
                            SoapClient.callSoapAsync(FitmentCheckPhotoUploadActivity.this.getApplicationContext(), FitmentCheckPhotoUploadActivity.this.getString(R.string.app_service_material), "UploadFitmetOrderCheckPicture", FitmentCheckPhotoUploadActivity.this.requestParams, handler);
                        }
                    };
                    AlertDialog.Builder message = new AlertDialog.Builder(FitmentCheckPhotoUploadActivity.this)
                            .setMessage(FitmentCheckPhotoUploadActivity.this.getString(R.string.i18_confirm_upload));
                    String string = FitmentCheckPhotoUploadActivity.this.getString(R.string.i18_cancel);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };

                    // The cancel listener does nothing, so dismissing sends no message and nothing
                    // is uploaded.
                    AlertDialog.Builder positiveButton = message.setNegativeButton(string, onClickListener);
                    String string2 = FitmentCheckPhotoUploadActivity.this.getString(R.string.i18_ok);
                    DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Queuing a message defers the upload to a later turn of the main
                            // loop, after this click callback returns.
                            localHandler.sendEmptyMessage(0);
                        }
                    };
                    positiveButton.setPositiveButton(string2, onClickListener2);
                    dialog = message.create();
                }
                dialog.show();
            }
        });
        loadCheckPhotos();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id maps to the shared progress dialog, so showDialog(0) and removeDialog(0)
        // bracket each SOAP call.
        return AppHelper.createDefaultProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes the camera temp file when the screen is destroyed; any error while checking
            // or deleting is ignored.
            File resizeFile = new File(AppStorageDirs.getInstance().getImageDir() + "yxttemp.jpg");
            if (resizeFile.exists()) {
                resizeFile.delete();
            }
        } catch (Exception e) {
        }
    }
}
