/*
 * Hands each WebView download to the system: it logs the URL and starts an ACTION_VIEW intent for
 * it. The user agent, disposition, MIME type and length are ignored.
 */
package com.zalterix.managesystem2.client.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

public final class ViewDownloadListener implements DownloadListener{
	Context context;
	
	private ViewDownloadListener() {
		
	}
	
	public ViewDownloadListener( Context context){
		this.context = context;
	}
	
	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Log.i("url", url);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}
}
