/*
 * Click handler for the settings dialog. It opens the app settings and, on return, rechecks the
 * stored permissions before dismissing the dialog and running the action.
 */
package com.zalterix.managesystem2.client.util;

import android.app.Dialog;
import android.view.View;

import com.vivo.it.allpermissions.PermissionManager;
import com.vivo.it.allpermissions.callback.SettingsCallback;

final class RetryPermissionListener implements View.OnClickListener {

    final String[] permissions;
    final Dialog dialog;
    final Runnable action;

    RetryPermissionListener(String[] permissions, Dialog dialog, Runnable action) {
        this.permissions = permissions;
        this.dialog = dialog;
        this.action = action;
    }

    /**
     * If any permission is still denied on return, the dialog stays open, so the user can tap
     * again to revisit settings.
     */
    @Override
    public void onClick(View v) {
        PermissionManager.getInstance().openSettings(new SettingsCallback() {
            @Override
            public void onSettingsReturn() {

                // 检查当前权限
                if (PermissionHelper.hasPermissions(permissions)) {
                    // 管理对话框状态
                    dialog.dismiss();
                    // 全部满足，执行后续action
                    action.run();
                }
            }
        });
    }
}
