/*
 * Calls web methods on the configured server and turns the outcome into UI feedback.
 * callSoapInternal chooses the base URL and derives host and port from it. It then passes the
 * method name and the property map to the request objects, sends the call, and returns the
 * response items as strings, or null on failure. The async variants hand those inputs and a
 * Handler to a new DataLoadThread. createResultHandler builds a Handler that reads a "result" list
 * and, by its first item, calls the ResultCallback or shows a network, re-login, error or
 * system-error dialog.
 */
package com.zalterix.managesystem2.client.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 提供和服务器交互的相关方法
 */
public final class SoapClient {

	/**
	 * 获取通用处理Handler
	 * 
	 * @param context
	 *            环境上下文
	 * @param cb
	 *            回调方法
	 * @param showRetry
	 *            是否显示'retry'按钮
	 */
	@SuppressLint("HandlerLeak")
	public static Handler createResultHandler(final Context context,
			final ResultCallback cb, final boolean showRetry) {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread with a Looper, normally the UI thread where the dialogs appear.
		return new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				// A cancelled callback gets nothing, not even onStart. Otherwise onStart runs
				// before every branch below.
				if (cb.isCancelled()) // 操作被取消
					return;
                Log.i("aaaaa",(cb.isCancelled())?"111111":"000");
				AlertDialog.Builder bd = new AlertDialog.Builder(context);
				cb.onStart();
				Log.i("result", "msg:" + msg.what);
				// Any what other than 1 counts as a network failure. The dialog offers Back, which
				// calls onBack, and, if showRetry is set, Retry, which calls onRetry.
				if (msg.what != 1) {
					bd.setMessage(
							context.getString(R.string.i18_network_error_retry))
							.setNegativeButton(
									context.getString(R.string.i18_back),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											cb.onBack();
										}
									});

					if (showRetry)
						bd.setPositiveButton(
								context.getString(R.string.i18_retry),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										cb.onRetry();
									}
								});

					if (AppHelper.getServiceUrl() == null) {
						String serviceUrl = AppHelper.getSettings(context)
								.getString("serviceUrl", "");
						if (serviceUrl != "")
							AppHelper.setServiceUrl(serviceUrl);
					}
					// The context must be an Activity. No dialog is shown while that activity is
					// finishing.
					if (!((Activity) context).isFinishing())
						bd.create().show();

					return;
				}
				// For what 1 the bundle must carry a "result" list whose first item is a status.
				// "OK" passes the whole list, status included, to onResult. "002" asks for a new
				// login, and "003" shows the second item as the error text. Anything else shows a
				// system error.
				List<String> mValues = msg.getData().getStringArrayList(
						"result");
				Log.i("result", "finish:" + mValues.get(0));
                if(mValues.get(0).toString().equals("OK")) {
                    cb.onResult(mValues);
                }
                else if(mValues.get(0).toString().equals("002")) {
					bd.setMessage(
							context.getString(R.string.i18_login_failure))
							.setPositiveButton(

									context.getString(R.string.i18_relogin),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											// Runs after the login popup reports back. The new
											// token JSON is cached in AppHelper.cachedString and
											// saved as "lastToken", which openDatabase also reads,
											// and then onRetry repeats the request.
											Handler handler = new Handler() {
												@Override
												public void handleMessage(
														Message msg) {
													super.handleMessage(msg);
													AppHelper.cachedString = msg
															.getData()
															.getString(
																	"servicetokenEntityJSON");

													AppHelper
															.getSettingsEditor(
																	context)
															.putString(
																	"lastToken",
																	AppHelper.cachedString)
															.commit();
													Log.i("result", "getnewtoken"
															+ AppHelper.cachedString);
													cb.onRetry();
												}
											};
											AppHelper.showLoginPopup(context,
													handler);
										}
									})
							.setNegativeButton(
									context.getString(R.string.i18_exit_system),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											AppHelper.restartApp(context);
										}
									});
					if (!((Activity) context).isFinishing())
						bd.create().show();

                }
                else if(mValues.get(0).toString().equals("003")) {
					bd.setTitle(context.getString(R.string.i18_errorinfo))
							.setMessage(mValues.get(1).toString())
							.setNegativeButton(
									context.getString(R.string.i18_back),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											cb.onBack();
										}
									});

					if (showRetry)
						bd.setPositiveButton(
								context.getString(R.string.i18_retry),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										cb.onRetry();
									}
								});

					if (!((Activity) context).isFinishing())
						bd.create().show();

                }

                else {
					bd.setMessage(
							context.getString(R.string.i18_system_error_retry))
							.setNegativeButton(
									context.getString(R.string.i18_back),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											cb.onBack();
										}
									});

					if (showRetry)
						bd.setPositiveButton(
								context.getString(R.string.i18_retry),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										cb.onRetry();
									}
								});

					if (!((Activity) context).isFinishing())
						bd.create().show();

				}

			}

		};
	}

	public static List callSoap(Context context, String serviceName,
			String webMethod, HashMap propertys, int timeOut) {
		return callSoapInternal(context, serviceName, webMethod, propertys,
				timeOut, false);
	}

	/**
	 * Synchronized on the class, so calls from several threads run one after another, each after a
	 * 100 ms pause whose interruption is ignored. Returns null when any step throws, when a Login
	 * method's URL is rejected, or when the response is null.
	 */
	public static synchronized List callSoapInternal(Context context,
			String serviceName, String webMethod, HashMap propertys,
			int timeOut, Boolean lastServiceUrl) {
		List result = new ArrayList();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}

		try {

			String serviceUrl;

			// The URL comes from the saved lastServiceUrl when asked for, else from the static
			// URL, else from the saved serviceUrl, which is then cached statically. An empty saved
			// value only shows a toast; the parsing below then throws, and the call returns null.
			if (lastServiceUrl) {// 如果明确要使用lastServiceUrl,则优先使用它
				serviceUrl = AppHelper.getSettings(context).getString("lastServiceUrl", "");
			} else if (AppHelper.getServiceUrl() == null) {
				serviceUrl = AppHelper.getSettings(context).getString("serviceUrl", "");
				Log.i("result", "serviceUrl:" + serviceUrl);
				if (serviceUrl == "")
					Toast.makeText(context,
							context.getString(R.string.i18_system_error_restart_app),
							Toast.LENGTH_LONG).show();
				else
					AppHelper.setServiceUrl(serviceUrl);
			} else {
				serviceUrl = AppHelper.getServiceUrl();
			}

			String SOAP_ACTION = "http://tempuri.org/" + webMethod;
			String url = serviceUrl + serviceName;

			int semicolon = serviceUrl.lastIndexOf(":");
			String hostname = serviceUrl.substring(8, semicolon);
			int portNum = Integer.parseInt(serviceUrl.substring(semicolon + 1,
					serviceUrl.length() - 1));

			org.a.a.h request = new org.a.a.h(
					"http://tempuri.org/", webMethod);

			if (propertys != null) {
				Set setProperty = propertys.entrySet();
				Iterator it = setProperty.iterator();
				while (it.hasNext()) {
					Map.Entry propertyPairs = (Map.Entry) it
							.next();
					request.b(propertyPairs.getKey()
							.toString(), propertyPairs.getValue());
				}
			}

			org.a.a.j envelope = new org.a.a.j();
			envelope.p = true;
			envelope.b = request;
			org.a.b.c client = null;

			// A timeOut of 0 or less falls back to 90000 ms. The async variants hand -1 or 60000
			// to DataLoadThread.
			if (timeOut > 0) {
				client = new org.a.b.c(hostname, portNum,
						serviceName, timeOut);
			} else {
				client = new org.a.b.c(hostname, portNum,
						serviceName, 90000);
			}

            // Only methods whose name contains "Login" pass through CustomTrustManager.isTrustedUrl. A rejected URL
            // shows a toast and returns null without sending.
            if (webMethod != null && webMethod.contains("Login")) {
                if (!CustomTrustManager.isTrustedUrl(url)) {
                    Toast.makeText(context, "SSL connect fail", Toast.LENGTH_SHORT).show();
                    return null;
                }
			}

			client.a(SOAP_ACTION, envelope);
			org.a.a.h ks = (org.a.a.h) envelope.a();

			if(ks == null) {
				return null;
			}
			// Null items are skipped, so the returned list can be shorter than the item count, and
			// later items shift down.
			int soapObjNums = ks.e_();

			for (int i = 0; i < soapObjNums; i++) {
				if (ks.a(i) != null) {
					Log.i("result", i + ":" + ks.a(i).toString());
					result.add(ks.a(i).toString());
				}
			}
			return result;
		} catch (IOException e) {
			// IO failures and other exceptions log their full stack trace before returning null.
			// Parse failures return null with only a short log line.
			Log.e("result", new StringBuilder("ksap:\r\n").append(Log.getStackTraceString(e)).toString());
			LogFile.flushLog();
			return null;

		} catch (XmlPullParserException e) {
			Log.i("result", "ee2");
			return null;

		} catch (Exception e) {
			Log.e("result", new StringBuilder("ksap2:\r\n").append(Log.getStackTraceString(e)).toString());
			LogFile.flushLog();
			Log.i("result", "ee3");
			return null;
		}
	}

	public static void callSoapAsync(Context context, String serviceName,
			String webMethod, HashMap propertys, Handler handler) {

		// Passes -1 as the timeout and returns at once after starting the thread.
		new DataLoadThread(handler, context, serviceName, webMethod, propertys,
				-1).start();
	}

	public static void callSoapAsyncWithTimeout(Context context,
			String serviceName, String webMethod, HashMap propertys,
			Handler handler) {
		new DataLoadThread(handler, context, serviceName, webMethod, propertys,
				60000).start();

	}

	/**
	 * A base class for callers to override; every hook does nothing by default. cancel sets a flag
	 * that createResultHandler checks when a message arrives, so any later result or error is
	 * dropped.
	 */
	public static class ResultCallback {

		private boolean cancelled = false;

		public void onStart() {
		};

		public void onResult(List result) {
		};
		public void onRetry() {

		};
		public void onBack() {

		};
		protected final void cancel() {
            Log.i("aaaaa","333333");
			cancelled = true;
		}

		protected final boolean isCancelled() {
			return cancelled;
		}
	}

}
