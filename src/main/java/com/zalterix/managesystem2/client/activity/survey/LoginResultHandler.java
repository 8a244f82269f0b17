/*
 * Receives the reply to the auto-login SOAP call started in SurveyCenterActivity.onResume. It
 * stores the returned token on success and then always loads the survey list.
 */
package com.zalterix.managesystem2.client.activity.survey;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.List;

final class LoginResultHandler extends Handler {
	final SurveyCenterActivity activity;

	LoginResultHandler(SurveyCenterActivity inActivity) {
		this.activity = inActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The dialog is removed first, whatever the message, so the progress indicator from
		// onResume never stays up.
		activity.removeDialog(0);
		List<String> rows;
		switch (msg.what) {
		// Only what == 1 carries a "result" string list. Any other value skips straight to loading
		// the list with whatever token is already cached.
		case 1: 
			rows = msg.getData().getStringArrayList("result");
			Log.i("result","finish:" + (String)rows.get(0));

			// On "OK", row 1 becomes the service token that every later request sends as
			// "serviceToken".
			if (rows.get(0).toString().equals("OK")){
				AppHelper.cachedString = (String)rows.get(1);
			}
		}
		
		// Runs after both success and failure, so the list query follows every login attempt.
		activity.loadSurveyList();
	}
}
