/*
 * Returns a device identifier cached both in a static field and in the app settings under
 * "record_imei", so later calls and later launches reuse the first value stored. On Android 9 and
 * below it reads the telephony device ID. Newer releases take the value of b() below. Whenever the
 * source yields nothing, a random UUID is stored instead.
 */
package com.zalterix.managesystem2.client.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.UUID;

public final class DeviceIdentifier {

	private static String imei = "";
	
	/**
	 * 获取设备的imei<br>
	 * 主要逻辑：<br>
	 *   1、若已缓存，则返回;<br>
	 *   2、若配置中已保存，则返回;<br>
	 *   3、Android 9及以下通过TelephonyManager获取imei;<br>
	 *   4、否则通过厂商接口获取，若为空，则通过UUID来随机生成; <br>
	 *   5、保存并返回imei.<br>
	 * @param context
	 * @return
	 */
    public static String getDeviceImei(Context context) {
		
        if(!TextUtils.isEmpty(imei)) {
            return imei;
        }
        
        imei = AppHelper.getSettings(context).getString("record_imei", "");
        if(!TextUtils.isEmpty(imei)) {
            return imei;
        }
                
        // Android 9 is API 28. APIs 27 and 28 use getImei(0), 23 to 26 use getDeviceId(0), and
        // below 23 getDeviceId() is called without a runtime permission check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    imei = telephonyManager.getImei(0);
                } else {
                    // Nothing is cached or saved before this throw, so a call made after the
                    // permission is granted tries again.
                    throw new IllegalStateException("Unable to get device IMEI due to lack of permission READ_PHONE_STATE");
                }
            } else if (Build.VERSION.SDK_INT>=23) {// 6.0及以上需要动态申请权限
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    imei = telephonyManager.getDeviceId(0);
                } else {
                    throw new IllegalStateException("Unable to get device IMEI due to lack of permission READ_PHONE_STATE");
                }
            } else {
                imei = telephonyManager.getDeviceId();
            }
            // A null or empty ID falls back to a random UUID, which is then saved and reused like
            // a real one.
            if(TextUtils.isEmpty(imei)){
                imei = UUID.randomUUID().toString();
            }
        } else {
            boolean identifierAvailable = false;
            if (com.vivo.a.b.a(context) != null) {
                identifierAvailable = com.vivo.a.b.a();
            }
            if (identifierAvailable) {
                // imei ends up null or empty when a(context) is null or a() is false; either way
                // it reaches the UUID fallback below.
                if (com.vivo.a.b.a(context) == null) {
                    imei = null;
                } else {
                    imei = com.vivo.a.b.b();
                }
            }else{
                imei = "";
            }
            if(TextUtils.isEmpty(imei)){
                imei = UUID.randomUUID().toString();
            }
        }
        
        // commit writes synchronously, so the saved value is in place before returning, and from
        // then on it wins over every source above.
        AppHelper.getSettingsEditor(context).putString("record_imei", imei).commit();
        
        return imei;
    }
    
}
