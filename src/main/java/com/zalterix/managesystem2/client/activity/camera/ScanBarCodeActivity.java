/*
 * Runs a full-screen camera barcode scanner that collects distinct decoded strings and returns
 * them as the "barcode" list when the activity finishes. onStart passes the CAMERA permission to a
 * callback chain. One callback builds the camera manager, the click handlers and the beep sound,
 * then starts a 100 ms timer. The other callback shows a dialog that leads to the app's settings
 * page. The timer task maps the on-screen scan frame to preview coordinates and sends the first
 * autofocus request. After that, the preview callback rotates, crops and decodes frames, and
 * shares scannedCodes, the crop fields and the camera manager with the rest of the class.
 */
package com.zalterix.managesystem2.client.activity.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.permission.a_2;
import com.yanzhenjie.permission.b_2;
import com.yanzhenjie.permission.d_2;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.barcode.core.BarcodeDecoder;
import com.zalterix.managesystem2.client.barcode.core.BinaryBitmap;
import com.zalterix.managesystem2.client.barcode.core.CameraManager;
import com.zalterix.managesystem2.client.barcode.core.CroppedLuminanceSource;
import com.zalterix.managesystem2.client.barcode.core.DecodeResult;
import com.zalterix.managesystem2.client.barcode.core.ImageBinarizer;
import com.zalterix.managesystem2.client.controls.ScanerView;
import com.zalterix.managesystem2.client.util.PermissionRationale;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanBarCodeActivity extends BaseActivity {
    private ImageView imageView;
    private View centerView;
    SurfaceView surfaceView;
    ScanerView scanerView;
    private TextView scanResultView;
    private TextView scanResultTopView;

    CameraManager cameraManager;
    Timer timer;
    ScanTimerTask scanTask;
    /**
     * Raw list of decoded strings in scan order, with no duplicates. It is always created as an
     * ArrayList, which the cast in finish relies on.
     */
    List scannedCodes = new ArrayList();
    SoundPool soundPool;
    AudioManager audioManager;
    int beepSoundId;
    Button confirmButton;
    AlertDialog.Builder permissionDialog;

    /**
     * Read as the rotated, portrait frame size: width is the length of each output row and height
     * is the number of rows.
     */
    public int previewWidth, previewHeight;
    /**
     * The scan window in rotated-preview pixels, derived by the timer task from centerView's
     * on-screen bounds.
     */
    int cropLeft, cropTop, cropWidth, cropHeight;
    /**
     * Starts true but is replaced by the "multiple" intent extra, which defaults to false; when
     * false, the first decode ends the activity.
     */
    boolean multiple = true;
    boolean torchOn = false;


    /**
     * Always returns the scanned list under "barcode" with result code 0, the value of
     * RESULT_CANCELED, so callers must read the extra rather than the code. The list is empty if
     * the permission callback never ran.
     */
    @Override
    public void finish() {
        // 申明返回条码
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putStringArrayList("barcode", (ArrayList<String>) scannedCodes);
        i.putExtras(b);

        setResult(0, i);

        super.finish();
    }

    /**
     * Polls on the Timer's background thread until the camera is previewing, then starts focusing
     * and stops itself.
     */
    final class ScanTimerTask extends TimerTask {
        @Override
        public void run() {
            // The Timer thread can outlive the activity, so it cancels itself once the activity is
            // destroyed.
            if (isDestroyed()) {
                timer.cancel();
                return;
            }

            if (cameraManager.cameraFailed) {
                timer.cancel();

                // The timer thread has no Looper, and Toast needs one, so both run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ScanBarCodeActivity.this, getString(R.string.i18_camera_busy), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                return;
            }

            // A zero cropLeft marks the scan window as not yet computed, so these values are
            // recalculated on each tick until a nonzero left edge is stored.
            if (cropLeft == 0) {
                scanerView.setFrame(new Rect(centerView.getLeft(), centerView.getTop(), centerView.getRight(), centerView.getBottom()));

                // Screen coordinates are multiplied before dividing, so integer division loses
                // less; e.g. a left edge at 200 on a 1080-wide display with previewWidth 720 gives
                // 200*720/1080 = 133.
                cropLeft = centerView.getLeft() * previewWidth / getWindowManager().getDefaultDisplay().getWidth();
                cropTop = centerView.getTop() * previewHeight / getWindowManager().getDefaultDisplay().getHeight();

                cropWidth = (centerView.getRight() - centerView.getLeft()) * previewWidth / getWindowManager().getDefaultDisplay().getWidth();
                cropHeight = (centerView.getBottom() - centerView.getTop()) * previewHeight / getWindowManager().getDefaultDisplay().getHeight();
            }

            // Once the preview runs, one autofocus request starts the cycle and the timer is
            // cancelled; after that, focus requests come from the preview callback.
            if (cameraManager.previewing) {
                cameraManager.requestAutoFocus(false);

                timer.cancel();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView; any failure in this block shows a
        // toast and closes the activity.
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.scanbarcode);

            setTitle(getString(R.string.i18_barcode_scan));
            imageView = (ImageView) findViewById(R.id.ImageView01);
            centerView = findViewById(R.id.centerView);
            scanerView = (ScanerView) findViewById(R.id.scanerView);
            surfaceView = (SurfaceView) findViewById(R.id.sfvCamera);
            scanResultView = (TextView) findViewById(R.id.txtScanResult);
            scanResultTopView = (TextView) findViewById(R.id.txtScanResultTop);
            confirmButton = (Button) findViewById(R.id.btnOK);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.i18_not_startup_camera), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Released and nulled so that a later preview frame skips the beep instead of using a
        // released pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /**
     * Each frame is decoded; a new code is stored, the last three are shown, and then either a
     * refocus is scheduled or the activity finishes.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // 图像旋转90度
            byte[] rotatedData = new byte[data.length];
            // Rotates the luminance plane 90 degrees clockwise. The source has previewWidth rows
            // of previewHeight bytes, and the output has previewHeight rows of previewWidth bytes.
            // With previewWidth 3, source x 0, y 0 lands at 0*3+3-0-1 = 2, the end of the first
            // output row. Only previewWidth*previewHeight bytes are written; the rest of the copy
            // stays zero.
            for (int y = 0; y < previewWidth; y++)
                for (int x = 0; x < previewHeight; x++)
                    rotatedData[x * previewWidth + previewWidth - y - 1] = data[x + y * previewHeight];

            // 截取扫描区域进行条码扫描运算
            CroppedLuminanceSource src = new CroppedLuminanceSource(rotatedData, previewWidth, previewHeight, cropLeft, cropTop, cropWidth, cropHeight);

            // 预处理图像数据
            src.prepare();

            BinaryBitmap bitmap = new BinaryBitmap(new ImageBinarizer(src));    //转换为二进制位图
            BarcodeDecoder decoder = new BarcodeDecoder();  //初始化条码解码对象

            try {
                DecodeResult barcode = decoder.decode(bitmap);
                Log.d("ScanBar", barcode + "--------------");
                // The linear search keeps the list free of duplicates, but a repeated code still
                // updates the display, beeps and refocuses.
                boolean scaned = false;

                // 查找条码是否已经扫描过
                for (Object b : scannedCodes)
                    if (barcode.getText().equals((String) b)) {
                        scaned = true;
                        break;
                    }

                // 添加条码到List中
                if (!scaned) {
                    scannedCodes.add(barcode.getText());
                }

                // 显示最近扫描的3条条码
                String scanResult = getString(R.string.i18_latest_scaned) + "：\n";
                // Walks back from the newest entry and stops after three; with 5 codes, i takes 4,
                // 3 and 2, and at i = 1 the test 5 - 1 > 3 breaks.
                for (int i = scannedCodes.size() - 1; i >= 0; i--) {
                    // 超过了3条
                    if (scannedCodes.size() - i > 3)
                        break;

                    scanResult += (String) scannedCodes.get(i) + "\n";
                }

                // The count shown is the number of distinct codes, not the number of decodes.
                scanResultTopView.setText(MessageFormat.format(getString(R.string.i18_number_scaned) + "\n", scannedCodes.size()));
                scanResultView.setText(scanResult);

                // The toast and the beep happen only in normal ringer mode, and the beep plays at
                // 0.1 volume on both channels.
                if (soundPool != null) {
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        Toast.makeText(getApplicationContext(), getString(R.string.i18_scan_success), Toast.LENGTH_SHORT).show();
                        soundPool.play(beepSoundId, 0.1f, 0.1f, 0, 0, 1);
                    }
                }

                // In multiple mode, the next autofocus request waits 500 ms on a Handler bound to
                // the calling thread's Looper; in single mode, finish returns the list right after
                // the first decode.
                if (multiple) {
                    // 延时启动自动聚焦
                    final Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            cameraManager.requestAutoFocus(true);
                        }
                    };

                    handler.postDelayed(runnable, 500);
                } else {
                    finish();
                }
            } catch (Exception e) {
                // Any exception from decoding or from the display updates lands here and requests
                // autofocus again at once, without the 500 ms delay.
                Log.e("test", "previewCallbackcrash");
                cameraManager.requestAutoFocus(true);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every start, so this chain can rebuild the camera manager, sound pool
        // and timer more than once.
        String[] permissions = {Manifest.permission.CAMERA};

        b_2.a(this)
                .a()
                .a(permissions)
                .a(new PermissionRationale())
                .a(new a_2() {
                    @Override
                    public void a(Object permissions) {
                        try {
                            // The camera manager receives the surface holder and previewCallback,
                            // so decoded frames arrive in the callback above.
                            cameraManager = new CameraManager(surfaceView.getHolder(), previewCallback, ScanBarCodeActivity.this);

                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });

                            // 点击扫描仪控制前置灯
                            scanerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping the scanner overlay flips the torch flag and passes
                                    // the new value to the camera manager.
                                    torchOn = !torchOn;
                                    cameraManager.setTorch(torchOn);
                                }
                            });

                            // Clears the collected codes each time this callback runs, so codes
                            // from an earlier start are dropped.
                            scannedCodes = new ArrayList();
                            multiple = getIntent().getBooleanExtra("multiple", false);

                            Log.i("test", "multiple:" + (multiple ? "true" : "false"));

                            // 设置为使用可控音乐
                            setVolumeControlStream(AudioManager.STREAM_MUSIC);
                            // Releases any pool left from an earlier start before replacing it.
                            if (soundPool != null) {
                                soundPool.release();
                            }
                            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                            //将音频文件加载到内存中，返回音频文件的ID
                            beepSoundId = soundPool.load(getApplicationContext(), R.raw.beep, 0);
                            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            Log.i("test", "ringmode:" + audioManager.getRingerMode());

                            timer = new Timer();
                            scanTask = new ScanTimerTask();
                            // The first tick runs immediately, then the task repeats every 100 ms
                            // until ScanTimerTask cancels the timer.
                            timer.schedule(scanTask, 0, 100);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.i18_not_startup_camera), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                })
                .b(new a_2() {
                    @Override
                    public void a(Object permissions) {
                        // The callback argument is cast to a list of permission names; the dialog
                        // below appears only when b_2.a returns true for that list.
                        List<String> deniedPermissions = (List<String>) permissions;

                        if (b_2.a(ScanBarCodeActivity.this, deniedPermissions)) {
                            String message = getString(R.string.message_permission_always_failed, TextUtils.join("\n", d_2.a(ScanBarCodeActivity.this, deniedPermissions)));

                            // The builder is created once and reused, with only its message
                            // replaced on later calls; setCancelable(false) keeps the back key
                            // from dismissing the dialog.
                            if (permissionDialog == null) {
                                permissionDialog = new AlertDialog.Builder(ScanBarCodeActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                                        .setCancelable(false)
                                        .setTitle(R.string.tips)
                                        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens this app's system details page in a new
                                                // task.
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                Uri uri = Uri.fromParts("package", getPackageName(), null);

                                                intent.setData(uri);

                                                ScanBarCodeActivity.this.startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton(R.string.i18_cancel, new DialogInterface.OnClickListener() {
                                            // Does nothing beyond the dialog's default dismissal;
                                            // the activity stays open.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                            }

                            permissionDialog
                                    .setMessage(message)
                                    .show();
                        }
                    }
                })
                .d_();
    }
}
