/*
 * Shows a web page's JavaScript alert() as a native cancelable dialog, and keeps the script
 * waiting until the user answers.
 */
package com.braritor.WebArtist.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebArtistWebChromeClient extends WebChromeClient {
	@Override
	public boolean onJsAlert(WebView view, String url, String message,final JsResult result) {
		AlertDialog.Builder adialBuilder = new AlertDialog.Builder(view.getContext());
		adialBuilder.setCancelable(true);
		adialBuilder.setMessage(message);
		adialBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every way out of the dialog must call either confirm or cancel on the result,
				// because the page's script stays blocked until one of them is called.
				result.confirm();
				
			}
		});
		adialBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				result.cancel();
				
			}
		});
		adialBuilder.show();
		// Returning true tells the WebView that the alert is handled here, so it does not show a
		// dialog of its own.
		return true;
	}
}
