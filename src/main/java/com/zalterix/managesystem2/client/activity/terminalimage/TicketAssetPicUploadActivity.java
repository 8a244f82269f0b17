/*
 * Lets the user attach a photo to one ticket, either picked from the gallery or taken with the
 * camera, and upload it as a Base64 JPEG under a picture type chosen from a spinner. onCreate
 * wires the buttons and fires two SOAP requests: the picture type list via loadPictureTypes, and
 * the ticket's material detail for the table. onActivityResult shows a preview and records the
 * picture in picPath. The upload button asks for confirmation, then sends picPath's image with the
 * type code of the selected spinner row and reloads the types on success. The camera writes to one
 * fixed temporary file, which onDestroy deletes.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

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
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.AppStorageDirs;
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TicketAssetPicUploadActivity extends BaseActivity {
    private ImageView picView;
    Spinner typeSpinner;
    /**
     * Rebuilt by every type or upload response; it holds the response list without its element 0.
     */
    private List resultList;
    /**
     * Raw "label;code" entries, in the same order as the spinner rows, so a spinner position
     * indexes this list directly.
     */
    private List typeList;
    /**
     * Stays null until onActivityResult stores a gallery path or the camera temp file path; the
     * upload reads the image from here.
     */
    private String picPath;
    private String ticketId = "";
    /**
     * Replaced by each request before it is sent, so requests never share parameters.
     */
    private HashMap params;

    /**
     * Scales the file with decodeScaledBitmap, compresses it as JPEG at quality 90, and
     * Base64-encodes the bytes; with Base64.DEFAULT the output contains line breaks.
     */
    public static String encodeImageBase64(String path, Context context)
    {
        Bitmap bitmap = decodeScaledBitmap(path, context);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,90,baos);
        byte[] bytes = baos.toByteArray();

        String result = Base64.encodeToString(bytes, Base64.DEFAULT);
        return result;
    }

    /**
     * Shows progress dialog 0, which onStart removes, and fills the spinner from
     * GetTicketPictureTypeNameList; onBack closes the screen.
     */
    private void loadPictureTypes() {
        showDialog(0);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        params.put("materialticketID", ticketId);
        Handler handler = SoapClient.createResultHandler(TicketAssetPicUploadActivity.this, new SoapClient.ResultCallback() {
            public void onStart() {
                removeDialog(0);
            }

            @Override
            public void onBack() {
                finish();
            }

            public void onResult(List array) {
                resultList = new ArrayList();
                // Element 0 of the response is skipped; the rest are the type entries.
                for (int i = 1; i < array.size(); i++) {
                	resultList.add(array.get(i));
                }
                typeList = resultList;
                List pictypes = new ArrayList();
                for(String type: (List<String>)typeList)
                {
                    // The label is the text before the first ";"; an entry with no ";" shows
                    // whole.
                    String[] arrayTemp = type.split(";");
                    pictypes.add(arrayTemp[0]);
                }
                String[] arr = (String[])pictypes.toArray(new String[pictypes.size()]);
                ArrayAdapter adapter = new ArrayAdapter(TicketAssetPicUploadActivity.this,
                        android.R.layout.simple_spinner_item, new ArrayList(Arrays.asList(arr)));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter replaces the old rows, so after a reload the selection goes back
                // to the first type.
                typeSpinner.setAdapter(adapter);
            }

        }, false);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material),
                "GetTicketPictureTypeNameList", params, handler);
    }
    /**
     * Fits the image inside the configured bounds and keeps its aspect ratio; smaller images keep
     * their size, since the rate stays 1.
     */
    private static Bitmap decodeScaledBitmap(String pathName, Context context)
    {
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        // With inJustDecodeBounds, this pass only fills outWidth and outHeight and loads no
        // pixels.
        bfo.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, bfo);
        int maxHeight = 1280;
        int maxWidth = 1280;
        // If either resource fails to parse, both bounds end at 1280: width is reset here, and
        // height is still 1280 whenever its own parse did not finish.
        try
        {
            maxWidth = Integer.parseInt(context.getString(R.string.store_uploadpicture_width));
            maxHeight = Integer.parseInt(context.getString(R.string.store_uploadpicture_heght));
        }
        catch (Exception ex)
        {
            maxWidth = 1280;
        }

        int actualHeight = bfo.outHeight;
        int actualWidth = bfo.outWidth;
        float zoomRate = 1;
        // The smaller ratio wins, so both sides fit. Example: 2560 wide by 1920 high with 1280
        // bounds gives height ratio 0.667 and width ratio 0.5, so 0.5 yields 1280 by 960.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            zoomRate = (float) maxHeight / actualHeight;
            float zoomRate2 = (float)maxWidth / actualWidth;
            if (!(zoomRate < zoomRate2))
                zoomRate = zoomRate2;
        }
        bfo.inJustDecodeBounds = false;
        // Decodes at full resolution with default options, then the matrix scales it down.
        bitmap = BitmapFactory.decodeFile(pathName);

        Matrix matrix = new Matrix();
        matrix.postScale(zoomRate, zoomRate);
        // Passing true filters the pixels while scaling.
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
        return resizeBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i("camera","request:"+String.valueOf(requestCode)+"result:"+String.valueOf(resultCode));
        final String filename = "yxttemp.jpg";
        switch (requestCode)
        {
            case 1://select an existing picture;
            {
                // With no result intent, the method returns and leaves picPath and the preview
                // unchanged.
                if(intent == null)
                {
                    return;
                }
                Cursor cursor = null;
                try
                {
                    Uri uri = intent.getData();
                    // Turns the content URI into a file path through the DATA column; a null
                    // cursor or a missing column lands in the catch, which shows a toast.
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and half height, for the preview only; the upload
                    // decodes picPath again.
                    options.inSampleSize = 2;
                    Bitmap img = BitmapFactory.decodeFile(path, options);
                    picView.setImageBitmap(img);
                    // Set only after the preview is decoded, so a failed pick keeps the earlier
                    // picture.
                    picPath = path;
                }
                catch(Exception ex)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail),
                            Toast.LENGTH_LONG).show();
                }
                finally
                {
                    if(cursor != null)
                    {
                        cursor.close();
                    }
                }
                break;
            }
            case 2: // take a picture;
            {
                // resultCode is checked only here, and the camera writes into the file passed as
                // EXTRA_OUTPUT, so a missing file is silently ignored.
                if (resultCode == RESULT_OK) {
                    try
                    {
                        File file = new File(AppStorageDirs.getInstance().getImageDir()+filename);
                        if(file.exists())
                        {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            picView.setImageBitmap(img);
                            picPath = file.getAbsolutePath();
                        }
                    }
                    catch(Exception ex)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.i18_get_photo_fail),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            default:
            {
                loadPictureTypes();
                break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terminalimage_ticketpicassetupload);
        TextView tvtitle = (TextView)findViewById(R.id.tvtitle);
        Button btnreturn = (Button)findViewById(R.id.btnreturn);
        tvtitle.setText(getString(R.string.i18_asset_reach_store_photograph));
        btnreturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_notice = (TextView)findViewById(R.id.tv_notice);
        Button selectPicBtn = (Button)findViewById(R.id.btn_selectpic);
        Button takePicBtn = (Button)findViewById(R.id.btn_capture);
        Button uploadPicBtn = (Button)findViewById(R.id.btn_upload);
        Button setBarCombine = (Button)findViewById(R.id.btn_setbarcombine);
        picView = (ImageView)findViewById(R.id.iv_pic);
        typeSpinner = (Spinner)findViewById(R.id.spin_pictype);
        tv_notice.setText(this.getIntent().getExtras().getString("notice"));
        ticketId = this.getIntent().getExtras().getString("ticketID");
        SharedPreferences setting = AppHelper.getSettings(this);
        // The gallery button stays visible unless the "allowalbum" setting is anything other than
        // "1"; its default is "1".
        Boolean allowAlbum = setting.getString("allowalbum","1").equals("1");
        if(!allowAlbum)
        {
            selectPicBtn.setVisibility(View.GONE);
        }
        selectPicBtn.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 sends the result to the gallery case of onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        takePicBtn.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                // "mounted" is the value of Environment.MEDIA_MOUNTED; without external storage no
                // camera intent is sent.
                if(!Environment.getExternalStorageState().equals("mounted"))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.i18_temporarily_not_take_picture),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                final String filename = "yxttemp.jpg";
                // This temp name must match the one used in onActivityResult and onDestroy.
                File file = new File(AppStorageDirs.getInstance().getImageDir()+filename);
                Uri uri = AppStorageDirs.getInstance().toUri(TicketAssetPicUploadActivity.this, file);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.putExtra("orientation", 0);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cameraIntent, 2);
            }
        });

        setBarCombine.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketAssetPicUploadActivity.this, SetBarCombinationWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dealercode",TicketAssetPicUploadActivity.this.getIntent().getExtras().getString("dealercode"));
                intent.putExtras(bundle);
                // Request code 3 falls into the default branch on return, so the picture types
                // reload.
                startActivityForResult(intent,3);
            }
        });

        uploadPicBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen picture the user only gets a prompt, and nothing is sent.
                if(picPath != null && picPath != "") {
                    // Created in a click listener, this handler runs on the main thread, so
                    // scaling and encoding the image also run there.
                    final Handler sendHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            int typePos = typeSpinner.getSelectedItemPosition();
                            // No type list yet, or no selected row, ends the upload silently after
                            // confirmation.
                            if (typeList == null || typePos < 0 || typePos >= typeList.size()) {
                                return;
                            }
                            showDialog(0);
                            params = new HashMap();
                            params.put("serviceToken", AppHelper.cachedString);
                            params.put("materialticketID", ticketId);
                            // Sends the code after ";" of the selected entry, so each entry needs
                            // at least one ";".
                            params.put("type", ((String)typeList.get(typePos)).split(";")[1]);
                            String filename = AppHelper.fileNameWithoutExtension(picPath);
                            // the camera's temporary file is uploaded under a timestamp name
                            if(filename.equals("yxttemp")) {
                                filename = String.valueOf(System.currentTimeMillis());
                            }
                            // Always uses ".jpg", because the data is re-encoded as JPEG whatever
                            // the source format.
                            params.put("filename", filename + ".jpg");
                            params.put("data", encodeImageBase64(picPath,TicketAssetPicUploadActivity.this));
                            Handler resultHanlder = SoapClient.createResultHandler(TicketAssetPicUploadActivity.this,
                                    new SoapClient.ResultCallback() {
                                        @Override
                                        public void onStart() {
                                            removeDialog(0);
                                        }

                                        @Override
                                        public void onRetry() {

                                        }

                                        @Override
                                        public void onResult(List array) {
                                            resultList = new ArrayList();
                                            for (int i = 1; i < array.size(); i++) {
                                                resultList.add(array.get(i));
                                            }
                                            // The first element after index 0 is compared to "OK"
                                            // case-insensitively; any other value is shown to the
                                            // user as the error text.
                                            if (((String) resultList.get(0)).toUpperCase().equals("OK")) {
                                                Toast.makeText(getApplicationContext(),
                                                        getString(R.string.i18_photo_upload_success), Toast.LENGTH_LONG).show();
                                                // Reloads the types after a successful upload, which
                                                // also resets the spinner; picPath is kept, so the
                                                // same picture can be sent again under another type.
                                                loadPictureTypes();
                                                return;
                                            } else {
                                                Toast.makeText(getApplicationContext(), ((String) resultList.get(0)),
                                                        Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                    }, false);
                            SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material),
                                    "UploadTicketPicture", params, resultHanlder);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(TicketAssetPicUploadActivity.this);
                    builder.setMessage(getString(R.string.i18_confirm_upload))
                            .setNegativeButton(getString(R.string.i18_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Posting a message defers the upload until after the dialog's click
                            // handling returns.
                            sendHandler.sendEmptyMessage(0);
                        }

                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TicketAssetPicUploadActivity.this);
                    builder.setMessage(getString(R.string.i18_plesse_select_photo))
                            .setPositiveButton(getString(R.string.i18_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        // The type list and the material detail requests run at the same time, with progress
        // dialogs 0 and 1.
        loadPictureTypes();
        showDialog(1);
        params = new HashMap();
        params.put("serviceToken", AppHelper.cachedString);
        params.put("materialticketID", ticketId);
        Handler resultHanlder = SoapClient.createResultHandler(TicketAssetPicUploadActivity.this, new SoapClient.ResultCallback() {

            public void onStart() {
                removeDialog(1);
            }

            @Override
            public void onBack() {
                finish();
            }
            public void onResult(List array) {
                MyTableView mtv = (MyTableView) findViewById(R.id.table);
                List resultList = new ArrayList();
                for (int i = 1; i < array.size(); i++) {
                    resultList.add(array.get(i));
                }
                // The header string alternates labels and column widths: 45, 300 and 45.
                mtv.setHeaders(getString(R.string.i18_order_number)+",45," + getString(R.string.i18_title) + ",300,"+getString(R.string.i18_count)+",45");
                try {
                    // setRows can throw ServiceException, whose message is shown in a short toast.
                    mtv.setRows(resultList);
                } catch (ServiceException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }, false);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material), "GetAssetTicketMaterialDetail", params,
                resultHanlder);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Both dialog ids get the same default progress dialog.
        return AppHelper.createDefaultProgressDialog(this);
    }

    /**
     * Deletes the camera temp file; a picture taken but not uploaded is lost when the screen
     * closes, and delete errors are ignored.
     */
    protected void onDestroy(){
        super.onDestroy();
        try
        {
            final String filename = "yxttemp.jpg";
            File file = new File(AppStorageDirs.getInstance().getImageDir()+filename);
            if(file.exists())
            {
                file.delete();
            }

        }
        catch(Exception e)
        {

        }

    }

}
