/*
 * Static helpers shared by the Android client. They cover dp conversion, progress dialogs, a login
 * popup that calls the user-management SOAP service, and access to the "system_setting" and
 * "system_msg_setting" preference files. They also cover privilege checks, URL host and port
 * parsing, MD5 hex digests, a local SQLite store, background service control, mock-location checks
 * and locale updates. The login popup and its callbacks share state through static fields
 * (loginParams, loginResult, loginPopup, progressDialog), so only the most recent login attempt's
 * state is held. Function privileges are parsed once from preferences into a cached map, so a
 * changed stored string is seen only after clearFuncPrivileges resets the cache.
 */
package com.zalterix.managesystem2.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.model.ServicetokenEntity;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class AppHelper {

    public static String gxUrl = "http://gx.app.example:8888";
    public static String gxBackupUrl = "http://gx.app.example:8888";
    /**
     * agentUrl is also the preference key that isAgentEnabled and isAgentRestricted read, so
     * changing this value changes which stored setting they consult.
     */
    public static String agentUrl = "http://agent.app.example:8888";

    /**
     * Preference key for whether attendance sign-in needs a photo. isAttendanceImageRequired
     * treats a missing entry as "1", meaning required.
     */
    public static String attendanceNeedImageFlag="ATTENDANCE_NEED_IMAGE_SP_FLAG";
    public static String emptyString = "";
    public static String cachedString = null;
    public static String packageName = "com.zalterix.managesystem2.client";

    /**
     * Held only in memory and null until setServiceUrl is called. It is not read back from
     * preferences here.
     */
    private static String serviceUrl;
    /**
     * Privilege codes are stored as keys with null values, and only key presence matters. Null
     * means not yet loaded; hasFuncPrivilege fills it on first use and clearFuncPrivileges sets it
     * back to null.
     */
    private static HashMap funcPrivileges;

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
     * example, density 2.0 and dp 10.3 give 20.6 + 0.5 = 21.1, which becomes 21.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The spinner can be cancelled with back, and cancelling calls callback.cancel() so a pending
     * SOAP call can be abandoned. A null callback is allowed, which is how
     * createDefaultProgressDialog uses it.
     */
    public static ProgressDialog createProgressDialog(Context context, final SoapClient.ResultCallback callback) {
    	Log.i("test", "pdcreat");
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.i18_please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (null != callback) {
                    callback.cancel();
                }
            }
        });
        return progressDialog;
    }

    public static String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Returns a map with userName, password, imei and version, and also stores it in the static
     * loginParams, replacing any map the popup built earlier.
     */
    public static HashMap buildLoginParams(Context context, String username, String password) {
        context.getSystemService(Context.TELEPHONY_SERVICE);
        loginParams = new HashMap();
        loginParams.put("userName", username);
        loginParams.put("password", password);

        loginParams.put("imei", DeviceIdentifier.getDeviceImei(context));
        try {
            // The version code is looked up for the fixed packageName constant. If that lookup
            // throws NameNotFoundException, the map is returned without a "version" entry.
            int versionCode = context.getPackageManager().getPackageInfo(packageName, 
                    PackageManager.GET_CONFIGURATIONS).versionCode;
            loginParams.put("version", String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return loginParams;
    }
    
    /**
     * Response list from the last Login call. Index 0 is the status code; index 1 is the token
     * JSON on "OK" or the server's message on "003"; index 11, when present, is the
     * password-expired flag.
     */
    private static List loginResult;
    
    private static PopupWindow loginPopup;
    
    private static HashMap loginParams;
    
    /**
     * Building the popup is deferred to a Handler on the calling thread's Looper, so the caller's
     * thread must have one. On success the caller's handler receives a message whose bundle holds
     * "servicetokenEntityJSON".
     */
    public static void showLoginPopup(final Context context,final Handler handler){   
    	Log.i("test", "pwhdcreat");
        Handler pHandler = new Handler(){
        	@Override
			public void handleMessage(Message msg) {
            	Log.i("test", "pwcreat");
                LayoutInflater layoutInflater = (LayoutInflater) context
	    	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupWindowView = layoutInflater.inflate(
    		        R.layout.login_popupwindow, null, false);
                Button login = (Button) popupWindowView.findViewById(R.id.btnlogin);
                Button exit = (Button) popupWindowView.findViewById(R.id.btnexit);
                final EditText userid = (EditText) popupWindowView.findViewById(R.id.userid);
                final EditText password = (EditText) popupWindowView.findViewById(R.id.password);

                // The last argument makes the popup focusable, which the two EditTexts need in
                // order to accept typing. The popup fills the parent in both directions.
                loginPopup = new PopupWindow(popupWindowView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);
                // The field is pre-filled with the saved "userid". When one exists, focus moves
                // straight to the password field.
                String userId = AppHelper.getSettings(context).getString("userid", "");
    	        userid.setText(userId);
    	        if(!userId.equals(""))password.requestFocus();
    	        // 失焦时隐藏输入键盘
    	        userid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            userid.clearFocus();
                            InputMethodManager imm = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(userid.getWindowToken(), 0);
                        }
                    }
                });
    	        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            password.clearFocus();
                            InputMethodManager imm = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                        }
                    }
                });
                // One builder serves every failure branch. A title set in the "003" branch
                // therefore stays on dialogs built from it later by the same popup.
                final AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(context);
                login.setOnClickListener(new Button.OnClickListener(){
    	            @Override
    	            public void onClick(View arg0){
    	                context.getSystemService(Context.TELEPHONY_SERVICE);
                        // Each click creates a new dialog in the static progressDialog field,
                        // which resultHandler dismisses whatever the outcome.
                        progressDialog = AppHelper.createDefaultProgressDialog(context);
                        progressDialog.show();

                        // 构建登录参数
                        loginParams = new HashMap();
                        loginParams.put("userName", userid.getText().toString());
                        loginParams.put("password", password.getText().toString());
                        loginParams.put("imei", DeviceIdentifier.getDeviceImei(context));
                        try {
                            int versionCode = context.getPackageManager().getPackageInfo(packageName, 
                                    PackageManager.GET_CONFIGURATIONS).versionCode;
                            loginParams.put("version", String.valueOf(versionCode));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        Log.i("result", "userName:"+userid.getText().toString());
                        Log.i("result", "start");
                        // Runs on the thread that created it. msg.what == 1 means a reply arrived
                        // with a "result" string list; any other value shows the network-error
                        // toast.
                        Handler resultHandler = new Handler(){
                            public void handleMessage(Message msg) {
                                progressDialog.dismiss();

                                if(msg.what == 1){
                                    loginResult = msg.getData().getStringArrayList("result");
                                    Log.i("result", "finish:"+loginResult.get(0));
                                    if(loginResult.get(0).toString().equals("OK")){
                                        // The password-expired flag at index 11 is checked only
                                        // when the list has more than 11 entries. A "1" there
                                        // shows the tip, finishes the hosting activity and calls
                                        // restartApp, which ends the process, so the popup is
                                        // never dismissed on this path.
                                        if (loginResult.size() > 11) {
                                            if (loginResult.get(11).equals("1")) {
                                                Toast.makeText(context, R.string.i18_pwd_outdate_reboot_tip, Toast.LENGTH_LONG).show();
                                                if (context instanceof Activity) {
                                                    // close logged in activity
                                                    ((Activity) context).finish();
                                                }
                                                // 关闭程序
                                                restartApp(context);
                                                return;
                                            }
                                        }

                                        // The token JSON at index 1 is forwarded before the popup
                                        // closes. With a null handler the popup still closes, but
                                        // nothing receives the token.
                                        if (handler != null) {
                                            Message message = handler.obtainMessage();
                                            Bundle data = new Bundle();
                                            data.putString("servicetokenEntityJSON",loginResult.get(1).toString());
                                            message.setData(data);
                                            handler.sendMessage(message);
                                        }

                                        AppHelper.loginPopup.dismiss();
                                        //处理失败的信息,显示消息
                                    }else if(loginResult.get(0).toString().equals("001")){
                                        builder.setMessage(context.getString(R.string.i18_incorrect_username_or_password))
                                                .setPositiveButton(context.getString(R.string.i18_back), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }else if(loginResult.get(0).toString().equals("003")){
                                        builder.setTitle(context.getString(R.string.i18_errorinfo)).setMessage(loginResult.get(1).toString())
                                                .setNegativeButton(context.getString(R.string.i18_back), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }else{
                                        builder.setMessage(context.getString(R.string.i18_system_error_retry))
                                                .setPositiveButton(context.getString(R.string.i18_back), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                }else{
                                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.i18_network_error_retry), Toast.LENGTH_SHORT).show();       
                                }                            
                            }
                        };
                        // This is an asynchronous call to the "Login" operation of the service
                        // named by the app_service_usermanage string. Its reply is delivered to
                        // resultHandler above.
                        SoapClient.callSoapAsync(context.getApplicationContext(), context.getString(R.string.app_service_usermanage), "Login", loginParams,resultHandler);
    	            }
    	        });
    	        // Exit does not log in: restartApp sends the user to the home screen and kills
    	        // this process.
    	        exit.setOnClickListener(new Button.OnClickListener(){
    	            @Override
    	            public void onClick(View arg0) {
    	                // 关闭程序
    		            restartApp(context);                             
    	            }
    	        });
    	        // The popup is centred on the screen with the system toast animation.
    	        loginPopup.setOutsideTouchable(true);
    	        loginPopup.setAnimationStyle(android.R.style.Animation_Toast);
    	        Log.i("test", "pwshow");
    	        loginPopup.showAtLocation(popupWindowView, Gravity.CENTER,0,0);
			}
        };
        pHandler.sendEmptyMessage(0);
    }

    /**
     * 将项目中所有文本框增加失焦时隐藏键盘事件
     *
     * @param context
     * @param parentGroup
     */
    public static void hideKeyboardOnFocusLoss(final Context context, ViewGroup parentGroup) {
        View childView;
        int nChildCount = parentGroup.getChildCount();
        for (int i = 0; i < nChildCount; i++) {
            childView = parentGroup.getChildAt(i);
            if (childView instanceof TextView) {
                childView.setFocusable(false);
                final View.OnFocusChangeListener originalListener = childView.getOnFocusChangeListener();
                childView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            v.clearFocus();
                            InputMethodManager imm = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        if (originalListener != null) {
                            originalListener.onFocusChange(v, hasFocus);
                        }
                    }
                });
            } else if (childView instanceof ViewGroup) {
                hideKeyboardOnFocusLoss(context, (ViewGroup) childView);
            }
        }
    }

    public static void setServiceUrl(String url) {
        // This log runs before the assignment, so it shows the previous value, which is null on
        // the first call.
        Log.i("result", "serviceUrlEntity:" + serviceUrl);
        serviceUrl = url;
    }

    /**
     * Returns true only when an active network exists and reports itself available. A missing
     * connectivity result counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isAvailable()) {
            Log.i("utility_hasNetwork", "connok");
            return true;
        }
        Log.i("utility_hasNetwork", "connfalse");
        return false;
    }

    /**
     * The "funcPriv" preference holds codes separated by 'm'. For example, "m101m205" splits into
     * "", "101" and "205"; the empty piece is skipped, leaving 101 and 205. An empty or missing
     * preference yields no privileges, so every check returns false.
     */
    public static boolean hasFuncPrivilege(Context context, String funcId) {
        if (funcPrivileges == null) {
            funcPrivileges = new HashMap();
            String funcs = context.getSharedPreferences("system_setting",
                    Context.MODE_MULTI_PROCESS).getString("funcPriv", "");
            String[] func = funcs.split("m");
            for (int i = 0; i < func.length; i++) {
                if (!func[i].equals("")) {
                    funcPrivileges.put(func[i], null);
                }
            }
        }
        // 判断利用功能代码是否拥有权限码
        funcId = funcId.replace("m", "");
        if (funcPrivileges.containsKey(funcId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both strings are lowercased with the default locale, and a null argument throws. An empty b
     * always matches, because every string contains "".
     */
    public static boolean containsIgnoreCase(String a, String b) {
        if (a.toLowerCase().contains(b.toLowerCase())) {
            return true;
        }

        return false;
    }
    
    // 创建默认的进度框
    private static ProgressDialog progressDialog;

    /**
     * The name after the last '/' without its extension: "/a/IMG_01.jpg" gives "IMG_01". A name
     * with no '.' is returned whole.
     */
    public static String fileNameWithoutExtension(String path) {
        int nameStart = path.lastIndexOf('/') + 1;
        int dotIndex = path.lastIndexOf('.');
        // The dot counts only if it lies inside the file name. For "/a.b/c", dotIndex 2 is less
        // than nameStart 5, so the whole name "c" is returned.
        return path.substring(nameStart, dotIndex >= nameStart ? dotIndex : path.length());
    }

    /** Whether the fix holds a position: a GPS, network or offline fix, not a failed one. */
    public static boolean isSuccessfulFix(BDLocation location) {
        if (location == null) {
            return false;
        }
        int locType = location.getLocType();
        return locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                || locType == BDLocation.TypeOffLineLocation;
    }

    /**
     * No cancel callback is attached, so cancelling only closes the dialog.
     */
    public static ProgressDialog createDefaultProgressDialog(Context context) {
        return createProgressDialog(context, null);
    }

    /**
     * 获取域名
     *
     * @param url
     * @return
     */
    public static String extractHost(String url) {
        // The code assumes a seven-character scheme prefix and always skips the first seven
        // characters. Input of seven characters or fewer returns null.
        if (url == null || url.length() <= "http://".length()) {
            return null;
        }

        int hostEnd = url.lastIndexOf(":");
        if (hostEnd < "http://".length()) {
            hostEnd = url.indexOf("/", "http://".length());
            if (hostEnd < 0) {
                hostEnd = url.length();
            }
        }
        return url.substring("http://".length(), hostEnd);
    }

    /**
     * The next hasFuncPrivilege call rebuilds the map from the current "funcPriv" preference.
     */
    public static void clearFuncPrivileges() {
        funcPrivileges = null;
    }

    /**
     * 获取端口号
     *
     * @param url
     * @return
     */
    public static int parsePort(String url) {
        try {
            if (url != null && url.lastIndexOf(":") >= 0) {
                int portStart = url.lastIndexOf(":") + 1;
                int portEnd = url.indexOf("/", portStart);
                return Integer.parseInt(url.substring(portStart, portEnd < 0 ? url.length() : portEnd));
            }
        } catch (Exception e) {

        }

        return -1;
    }

    /**
     * Below API 8 the package is restarted through ActivityManager. Otherwise the home screen is
     * brought up as a new task and this process is killed, so the app is not relaunched and the
     * next launch starts fresh.
     */
    public static void restartApp(Context context){
        if(Build.VERSION.SDK_INT < 8){
        	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        	am.restartPackage(context.getPackageName());
        	
        	return;
        }
        
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid()); 
    }

    /**
     * 返回一个SharedPreferences Editor
     *
     * @param context
     * @return
     */
    public static SharedPreferences.Editor getSettingsEditor(Context context) {
        // The caller must commit or apply the edits. Reads through getSettings see the same
        // "system_setting" file.
        return context.getSharedPreferences("system_setting", Context.MODE_MULTI_PROCESS).edit();
    }

    /**
     * 获取MD5加密后的字符串
     *
     * @param src
     * @return
     */
    public static final String md5Hex(String src) {
        // Returns uppercase hex, 32 characters for the 16-byte MD5 digest. The input bytes come
        // from the platform default charset, and any exception, including a null src, returns
        // null.
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] strTemp = src.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte widens to a sign-extended int, and the 0xf mask removes the extended
                // bits. For example, 0xA5 (-91) becomes 0xFFFFFFA5; shifting gives 0x0FFFFFFA, and
                // masking gives A, then 5 for the low nibble.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("system_setting", Context.MODE_MULTI_PROCESS);
    }
    
    /**
     * Characters above 255 become percent-escaped UTF-8 bytes: U+4E2D becomes E4 B8 AD, written as
     * "%E4%B8%AD". Characters 0 to 255, including spaces and reserved signs, are copied unchanged.
     */
    public static String urlEncodeNonAscii(String input){
    	StringBuffer sb = new StringBuffer();
    	for(int i = 0; i < input.length(); i++){
    		char c = input.charAt(i);
    		if(c < 0 || c > 255){
    			byte[] utf8bytes = new byte[0];
    			try {
					// If encoding throws, the empty array stays in place and the character is
					// dropped from the output.
					utf8bytes = Character.toString(c).getBytes("UTF-8");
				} catch (Exception e) {
					
				} 
    			for(int j = 0; j < utf8bytes.length; j++){
    				int n = utf8bytes[j];
    				
    				// Java bytes are signed, so adding 256 maps them to 0 to 255: -28 becomes 228,
    				// written "E4". The UTF-8 bytes of characters above 255 are all at least 0x80,
    				// so each escape has two hex digits.
    				if(n < 0){
    					n += 256;
    				}
    				
    				sb.append("%" + Integer.toHexString(n).toUpperCase());
    			}
    		}else{
    			sb.append(c);
    		}
    	}
    	
    	return sb.toString();
    }
    
    /**
     * 获取消息设置
     *
     * @param context
     * @return
     */
    public static SharedPreferences getMsgSettings(Context context) {
        // Message settings live in a separate preference file from "system_setting".
        return context.getSharedPreferences("system_msg_setting", Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences.Editor getMsgSettingsEditor(Context context) {
        return context.getSharedPreferences("system_msg_setting", Context.MODE_MULTI_PROCESS).edit();
    }
    
    /**
     * 打开历史消息列表
     * @return
     */
    public static SQLiteDatabase openHistoryDatabase(Context context) {
    	SQLiteDatabase historyDatabase;
    	try { 
    		// 先检测存储的目录是否存在
    		File file = context.getDatabasePath("data.db").getParentFile();
            if(!file.exists()){
                file.mkdirs();
            }
            
			historyDatabase = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("data.db"), null);
		
			// 处理历史消息表
			try {
				historyDatabase.execSQL("CREATE TABLE historymsg(_id integer primary key autoincrement,title text,message text,employeename text)");
			} catch (Exception e) {
				// If historymsg exists, it is probed for the employeename column. A failed probe
				// means an older table layout, so the table is dropped and recreated, losing its
				// rows.
				try{
					historyDatabase.rawQuery("select employeename from historymsg",new String[]{}).close();
				}catch(Exception e2){
					// 原有表为就版本的表，需要删除重建
					Log.i("test","delete old version table");
					
					historyDatabase.execSQL("drop table historymsg");
					historyDatabase.execSQL("CREATE TABLE historymsg(_id integer primary key autoincrement,title text,message text,employeename text)");
				}
				
				Log.i("test","table has created");
			}
			
			// 处理历史公告信息表
			try {
				historyDatabase.execSQL("CREATE TABLE historynotice(_id integer primary key autoincrement,noticeid text,title text,content text,needreceipt text)");
			} catch (Exception e) {
				Log.i("test","table has created");
			}
		} catch (Exception e) {
			Log.i("test","database open error");
			
			return null;
		}
		
		try {
            // The insert runs only when this CREATE succeeds, which happens only on the first
            // call. Later calls throw here and skip the insert, so the saved "serviceUrl" is
            // stored once under the default-config name, and only if it is non-empty.
            historyDatabase.execSQL("CREATE TABLE iptable(_id integer primary key autoincrement,name text,ipaddr text)");

            // 存储初始配置的IP
            String ipaddr = context.getSharedPreferences("system_setting",
                    Context.MODE_MULTI_PROCESS).getString("serviceUrl", "");
            if (ipaddr != null && !ipaddr.equals("")) {
                ContentValues values = new ContentValues();

                values.put("name", context.getString(R.string.i18_default_ip_config));
                values.put("ipaddr", ipaddr);

                historyDatabase.insert("iptable",null,values);
            }
            
			Log.i("test", "iptable created");
		} catch (Exception e) {
			
		}
		
		return historyDatabase;
    }

    public static void vibrate2(Context context){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms. The platform requires the VIBRATE permission for this.
        vibrator.vibrate(500);
    }

    /**
     * Parses the "lastToken" JSON as a ServicetokenEntity. Returns null if the token is missing,
     * the userid is blank, or parsing throws.
     */
    public static String getLastUserId(Context context) {
        try {
            String lastToken = context.getSharedPreferences("system_setting",
                    Context.MODE_MULTI_PROCESS).getString("lastToken", "");

            if (TextUtils.isEmpty(lastToken)) {
                return null;
            }

            Gson gson = new Gson();
            ServicetokenEntity servicetokenEntity = gson.fromJson(lastToken, ServicetokenEntity.class);
            if (servicetokenEntity != null && !TextUtils.isEmpty(servicetokenEntity.getUserid())) {
                return servicetokenEntity.getUserid();
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * 消息服务保活
     *
     * @param context
     */
    public static void ensureMessageService(Context context) {
        // 判断是否启动服务
        int messageServicePId = 0;
        // Get an instance of the Activity Manager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service so the MessageService entry is not cut
        // off. If it is not found, the pid stays 0.
        List<ActivityManager.RunningServiceInfo> pids = am.getRunningServices(Integer.MAX_VALUE);
        for(ActivityManager.RunningServiceInfo processInfo: pids){
            if("com.zalterix.managesystem2.client.service.MessageService".equals(processInfo.service.getClassName())){
                messageServicePId = processInfo.pid;
            }
        }

        // 没有启动则启动服务
        if (messageServicePId == 0) {
            Intent msgServiceIntent = new Intent(context, com.zalterix.managesystem2.client.service.MessageService.class);
            
            try { 
            	// A stop is issued before the start; any exception from the stop is ignored so
            	// that the start still runs.
            	context.stopService(msgServiceIntent);
            } catch (Exception e) {
			}
            context.startService(msgServiceIntent);
        }
    }

    /**
     * 退出系统：停止登录后启动的后台服务（提醒、消息、保活），调用者随后关闭页面
     *
     * @param activity
     */
    public static void exit(Activity activity) {
        activity.stopService(new Intent(activity, com.zalterix.managesystem2.client.service.NotificationService.class));
        activity.stopService(new Intent(activity, com.zalterix.managesystem2.client.service.MessageService.class));
        activity.stopService(new Intent(activity, com.zalterix.managesystem2.client.service.CoreService.class));
    }

    /**
     * 监测模拟位置
     *
     * @param context
     * @return
     */
    public static String detectMockLocation(Context context) {
        String isAllowMockLocation = "0";
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            int apkNum = 0;
            for (ApplicationInfo info : packages) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
                    // 获取到所有的权限
                    String[] permissions = packageInfo.requestedPermissions;
                    if (permissions == null) {
                        continue;
                    }
                    // 看是否其中有android.permission.ACCESS_MOCK_LOCATION权限
                    for (int i = 0; i < permissions.length; i++) {
                        // This app's own package is excluded, so only other apps raise apkNum.
                        // Packages that request no permissions are skipped by the null check
                        // above.
                        if (permissions[i].equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !info.packageName.equals(context.getPackageName())) {
                            apkNum++;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
            if (apkNum > 0) {
                isAllowMockLocation = "2";
            }

        }else {
            String setting = Settings.Secure.getString(context.getContentResolver(), "mock_location");
            // 系统允许
            if (!setting.equals("0")) {
                isAllowMockLocation = "1";
            }
        }
        
        return isAllowMockLocation;
    }
    
    public static void updateLocale(Context context) {
    	final Resources resources = context.getResources();
    	final Configuration configuration = resources.getConfiguration();
    	DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    	String languageCode = context.getSharedPreferences("system_setting",
            Context.MODE_MULTI_PROCESS).getString("language","");
    	
    	// An empty "language" preference falls back to the default locale. Otherwise only a
    	// language code is applied, without a country.
    	if(TextUtils.isEmpty(languageCode)){
    		configuration.locale = Locale.getDefault();
    	}else{
    		configuration.locale = new Locale(languageCode);
    	}
    	
    	resources.updateConfiguration(configuration, displayMetrics);
    	// The stored tag comes from the system default locale, not the locale applied above, as
    	// language-country such as "zh-CN". When the country is empty, the tag ends in "-".
    	String languageTag = Build.VERSION.SDK_INT >= 24?(LocaleList.getDefault().get(0).getLanguage()+"-"+LocaleList.getDefault().get(0).getCountry())
                :(Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry());
    	// commit writes synchronously, so the value is on disk before the method returns.
    	AppHelper.getSettingsEditor(context).putString("sys-language",languageTag).commit();
	}

    /**
     * The stored value "1" means enabled. A missing entry defaults to "0", which makes both this
     * check and isAgentRestricted false.
     */
    public static boolean isAgentEnabled(Context context) {
        return "1".equals(context.getSharedPreferences("system_setting",
                Context.MODE_MULTI_PROCESS).getString(agentUrl, "0"));
    }

    /**
     * "2" marks the restricted state. It and "1" are mutually exclusive because both read the same
     * key.
     */
    public static boolean isAgentRestricted(Context context) {
        return "2".equals(context.getSharedPreferences("system_setting",
                    Context.MODE_MULTI_PROCESS).getString(agentUrl, "0"));
    }

    /**
     * 分析当前的配置，是否考勤签到需要拍照
     * @param context
     * @return
     */
    public static boolean isAttendanceImageRequired(Context context) {
        return "1".equals(context.getSharedPreferences("system_setting",
                Context.MODE_MULTI_PROCESS).getString(attendanceNeedImageFlag, "1"));
    }
}
