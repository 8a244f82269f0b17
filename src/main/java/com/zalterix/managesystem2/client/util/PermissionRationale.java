/*
 * Shows a non-cancellable dialog listing, one per line, the entries d_2.a returns for the
 * requested permissions. The dialog closes only through its two buttons: the positive one calls
 * executor.b() and the negative one calls executor.c().
 */
package com.zalterix.managesystem2.client.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zalterix.managesystem2.client.R;

import java.util.List;

/**
 * 描述：权限提示
 */
public final class PermissionRationale implements com.yanzhenjie.permission.f_2 {

	@Override
	public void a(Context context, Object vpermissions, final com.yanzhenjie.permission.g executor) {

		// The interface passes permissions as Object, so a value that is not a List throws
		// ClassCastException here.
		List permissions = (List) vpermissions;
		String content = context.getString(R.string.message_permission_rationale,
				TextUtils.join("\n", com.yanzhenjie.permission.d_2.a(context, permissions))) ;
		new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle(R.string.tips)
				.setMessage(content)
				.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executor.b();
					}
				})
				.setNegativeButton(R.string.i18_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executor.c();
					}
				})
				.show();
	}
}
