/*
 * Fetches one page of items through SoapClient.callSoap on a background thread and posts the
 * outcome to the given Handler. A message with what 1 carries the list as a string ArrayList under
 * "result"; what 0 means the result was null or empty.
 */
package com.zalterix.managesystem2.client.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：下载后台数据的线程
 */
final class DataLoadThread extends Thread {
	private String key;
	private String type;
	private HashMap params;
	private int pageNo;
	private List items;
	private Handler handler;
	private Context context;

	public DataLoadThread(Handler handler, Context context, String key, String type, HashMap params, int pageNo) {
		this.handler = handler;
		this.context = context;
		this.key = key;
		this.type = type;
		this.params = params;
		this.pageNo = pageNo;
	}

	@Override
	public final void run() {
		// Any pageNo of zero or below is sent as -1, e.g. 0 becomes -1 while 3 stays 3.
		if (pageNo > 0) {
			items = SoapClient.callSoap(context, key, type, params, pageNo);
		} else {
			items = SoapClient.callSoap(context, key, type, params, -1);
		}
		android.os.Message msg = handler.obtainMessage();
		if (items != null && items.size() > 0) {
			msg.what = 1;
			Bundle bundle = new Bundle();
			// The cast throws ClassCastException unless callSoap returned an ArrayList.
			bundle.putStringArrayList("result", (ArrayList) items);
			msg.setData(bundle);
		} else {
			msg.what = 0;
		}
        handler.sendMessage(msg);
	}
}
