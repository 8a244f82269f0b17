/*
 * Requests runtime permissions through PermissionManager and runs a task once they are granted.
 * requestPermissions registers a callback with three paths. On completion the task runs. On a
 * result list it shows a rationale dialog whose button dismisses it and calls requestPermissions
 * again. On a retry list it shows a dialog whose button opens settings through
 * RetryPermissionListener, which runs the task only when hasPermissions reports all granted on
 * return. Both dialogs are non-cancelable and share the same window styling.
 */
package com.zalterix.managesystem2.client.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vivo.it.allpermissions.PermissionManager;
import com.vivo.it.allpermissions.SettingsLauncher;
import com.vivo.it.allpermissions.callback.ResultCallback;
import com.vivo.it.allpermissions.result.PermissionResult;
import com.zalterix.managesystem2.client.R;

/**
 * 动态权限申请辅助工具
 *
 */
public class PermissionHelper {
    private final static String TAG =  "l";

    private PermissionHelper() {
    }


    /**
     * 创建"请求权限"对话框
     */
    static Dialog createRationaleDialog(final Activity appCompatActivity, final PermissionResult[] rationalResults,
                                        final Runnable runnableWithRequest) {
        // Throws IllegalArgumentException for a null activity or a null or empty result list. Back
        // and outside touches cannot close the dialog, so its single button is the only way out.
        if (appCompatActivity == null || rationalResults == null || rationalResults.length == 0) {
            throw new IllegalArgumentException("params error");
        }

        final Dialog dialog = new Dialog(appCompatActivity);
        dialog.setCancelable(false);
        styleDialog(dialog);

        View layout = dialog.getLayoutInflater().inflate(R.layout.layout_permission_show_rational, null);
        TextView permissionDesc = (TextView) layout.findViewById(R.id.tv_desc);
        TextView continueOperate = (TextView) layout.findViewById(R.id.tv_operate);

        StringBuffer permissionDescResult = new StringBuffer();
        for (int i = 0; i < rationalResults.length; i++) {
            // The duplicate check is a substring test on the text built so far. A description that
            // appears inside an earlier one is therefore also skipped: "Camera" after "Camera and
            // photos" is dropped.
            if (permissionDescResult.indexOf(rationalResults[i].getDescription()) == -1) {// 去重
                permissionDescResult.append("" + rationalResults[i].getDescription() + "\n");
            }
        }
        // The kept descriptions, one per line, fill the placeholder of the
        // message_permission_rationale string.
        permissionDesc.setText(appCompatActivity.getString(R.string.message_permission_rationale, permissionDescResult.toString()));

        // 点击后执行发起运行时权限请求的Runnable
        continueOperate.setOnClickListener(new DismissAndRunListener(dialog, runnableWithRequest));
        dialog.setContentView(layout);

        return dialog;
    }

    /**
     * Makes the window background transparent and centers a window sized to 4/5 of the screen
     * width and 3/10 of its height, rounded. A 1080 by 2340 display gives 864 by 702 pixels.
     */
    private static void styleDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.gravity = Gravity.CENTER;
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        attrs.width = (int) (dm.widthPixels * 1.0f / 5 * 4 + 0.5f);
        attrs.height = (int) (dm.heightPixels * 1.0f / 10 * 3 + 0.5f);
        window.setAttributes(attrs);
    }

    /**
     * 请求权限
     *
     * @param action      拥有所有权限后运行的任务
     * @param permissions 权限名称，使用类似Manifest.permission.READ_CALENDAR
     */
    public static void requestPermissions(final Runnable action, final String... permissions) {
        // The activity is taken from PermissionManager at call time and captured by both dialogs.
        // Calling with no current activity throws IllegalStateException.
        final Activity activity = PermissionManager.getInstance().getCurrentActivity();
        if (activity == null) {
            // 非法流程,必须有一个active activity
            throw new IllegalStateException("failed to request permission because no activity is available.");
        }
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onComplete() {
                // 已断言：所有权限都已拥有
                action.run();
            }

            @Override
            public void onResult(PermissionResult[] permissionResults) {
                // Runnable依然用于执行权限请求
                Runnable retryRequest = new Runnable() {
                    @Override
                    public void run() {
                        // Retrying reuses the same action and permission list, so each pass
                        // through the rationale dialog starts a new request with a new callback.
                        requestPermissions(action, permissions);
                    }
                };
                createRationaleDialog(activity, permissionResults, retryRequest).show();
            }

            @Override
            public void onRetry(PermissionResult[] results) {
                // This runnable goes to RetryPermissionListener, which calls it only after a
                // settings return with every permission granted.
                Runnable finishAction = new Runnable() {
                    @Override
                    public void run() {
                        action.run();
                    }
                };
                createGoAppDetailDialog(activity, results, finishAction).show();
            }
        };

        PermissionManager.getInstance().requestPermissions(resultCallback, permissions);
    }

    /**
     * 检查权限状态
     *
     * @param permissions 权限名称，使用类似Manifest.permission.READ_CALENDAR
     * @return true-拥有所有访问权限
     */
    public static boolean hasPermissions(String... permissions) {
        // True only when filtering the checkPermissions results for denied entries leaves nothing.
        return SettingsLauncher.filterDenied(PermissionManager.getInstance().checkPermissions(permissions)).length == 0;
    }

    /**
     * Uses the same argument checks as the rationale dialog. The permission names of all results
     * are collected in order, duplicates included, so the settings listener rechecks exactly
     * those.
     */
    static Dialog createGoAppDetailDialog(final Activity appCompatActivity, final PermissionResult[] goSettingResults,
                                          final Runnable runnableWithRequest) {
        if (appCompatActivity == null || goSettingResults == null || goSettingResults.length == 0) {
            throw new IllegalArgumentException("params error");
        }
        final Dialog dialog = new Dialog(appCompatActivity);
        dialog.setCancelable(false);
        styleDialog(dialog);

        View layout = dialog.getLayoutInflater().inflate(R.layout.layout_permission_go_app_detail, null);
        TextView permissionDesc = (TextView) layout.findViewById(R.id.tv_desc);
        TextView goAppDetail = (TextView) layout.findViewById(R.id.tv_operate);

        String[] permissions = new String[goSettingResults.length];
        StringBuffer permissionDescResult = new StringBuffer();
        for (int i = 0; i < goSettingResults.length; i++) {
            permissions[i] = goSettingResults[i].getPermission();
            if (permissionDescResult.indexOf(goSettingResults[i].getDescription()) == -1) {// 去重
                permissionDescResult.append("" + goSettingResults[i].getDescription() + "\n");
            }
        }
        permissionDesc.setText(appCompatActivity.getString(R.string.message_permission_always_failed,
                permissionDescResult.toString()));


        // 点击后转到设置，返回时重新检查权限
        goAppDetail.setOnClickListener(new RetryPermissionListener(permissions, dialog, runnableWithRequest));
        dialog.setContentView(layout);

        return dialog;
    }


}
