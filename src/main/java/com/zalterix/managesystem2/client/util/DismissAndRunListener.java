/*
 * Click listener that closes its dialog and then runs the stored action. PermissionHelper's
 * rationale dialog uses it to start a fresh permission request.
 */
package com.zalterix.managesystem2.client.util;

import android.app.Dialog;
import android.view.View;

final class DismissAndRunListener implements View.OnClickListener {

    final Runnable action;
    final Dialog dialog;

    DismissAndRunListener(Dialog dialog, Runnable action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // 管理对话框的状态
        dialog.dismiss();
        // 执行后续任务
        action.run();
    }
}
