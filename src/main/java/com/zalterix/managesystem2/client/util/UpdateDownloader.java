/*
 * Downloads an APK on a background thread while a cancellable dialog shows byte progress, then
 * opens the package installer on the saved file. The static cancelled flag is shared between the
 * dialog's cancel listener and the download loop. Relative paths are prefixed with the saved
 * serviceUrl setting. URL and I/O errors dismiss the dialog and show a toast.
 */
package com.zalterix.managesystem2.client.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 描述：下载更新
 * 
 */
public final class UpdateDownloader {

	private static boolean cancelled;

	/**
	 * 下载apk
	 * 
	 * @param path
	 */
	public static void downloadApk(final Context context, final String path) {
		// The flag is static, so without this reset a previously cancelled download would stop
		// this one at once.
		cancelled = false;
		final ProgressDialog pd = new ProgressDialog(context); // 进度条对话框
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(context.getString(R.string.i18_download_update_now));
		pd.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
			}
		});
		pd.setCancelable(true);
		pd.show();
		final String message = context.getString(R.string.i18_network_error_try_later);
		// One toast is created on the calling thread and reused by the worker, with its text
		// changed before it is shown.
		final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		new Thread() {
			@Override
			public void run() {
				try {
					Log.i("result", "path:" + path);
					String downPath = path;
					// Any path not starting with http (https included), e.g. "/files/a.apk", is
					// appended to the service URL with no separator added.
					if(!path.toLowerCase().startsWith("http")) { // 相对路径则拼接服务地址
						String baseServiceUrl = AppHelper.getSettings(context).getString("serviceUrl", "");
						Log.i("result", "serviceUrl:" + baseServiceUrl);
						if (baseServiceUrl == "") {
							pd.dismiss();
							toast.setText(context.getString(R.string.i18_system_error_restart_app));
							toast.setDuration(Toast.LENGTH_LONG);
							toast.show();
							return;
						}

						downPath = baseServiceUrl + path;
					}
					URL url = new URL(downPath);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					Log.i("result", "url,linked");
					// getContentLength gives -1 when the server sends no length, and that value
					// becomes the bar's maximum.
					int total = con.getContentLength();
					Log.i("result", "total:" + total);
					pd.setMax(total);
					InputStream is = con.getInputStream();
					Log.i("result", "getstream");
					// The text is switched before any file is written, so an IOException from here
					// on shows the storage message instead of the network one.
					toast.setText(context.getString(R.string.i18_not_save_file_please_check_sdcard_work_well));
					File file = null;
					String chmod = null;
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// getFile keeps the URL's path and query, so "/files/a.apk" is saved as
						// files/a.apk under the chosen root; mkdirs below creates the folders.
						file = new File(Environment.getExternalStorageDirectory(), url.getFile());
					} else {
						file = new File(context.getFilesDir(), url.getFile()); // 无外部存储时保存到应用私有目录
						chmod = "chmod 644 " + file.getPath();
						Log.i("test", chmod);
					}
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len = 0;
					int count = 0;
					Log.i("result", "downstart");
					// Checking the flag before each read lets a cancel stop the transfer within
					// one 1024-byte buffer; count is the running byte total shown by the bar.
					while (!cancelled && (len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						count += len;
						pd.setProgress(count);
					}
					fos.close();
					bis.close();
					is.close();
					// After three seconds, a cancelled file is deleted, otherwise it goes to the
					// installer. An interrupt here skips both and leaves the dialog open.
					sleep(3000);
					if (cancelled) {
						file.delete();
						pd.dismiss();
					} else {
						if (chmod != null) {
							// Only set for internal storage; mode 644 lets other processes read
							// the file.
							Runtime.getRuntime().exec(chmod); //修改文件权限可以被系统服务访问
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// 通过内容URI授予安装程序读取权限
						Uri uri = AppStorageDirs.getInstance().toUri(context, file);
						// The read grant lets the installer open the file through the content URI
						// from AppStorageDirs.toUri.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						context.startActivity(intent);
						pd.dismiss();
					}
				} catch (MalformedURLException e) {
					Log.i("result", "downerror2");
					pd.dismiss();
					toast.show();
					e.printStackTrace();
				} catch (IOException e) {
					Log.i("result", "downerror3");
					pd.dismiss();
					toast.show();
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
