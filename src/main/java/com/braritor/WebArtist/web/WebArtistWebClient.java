/*
 * Handles link clicks inside the app's WebView. It fills location placeholders with the current
 * position, hands map and phone links to other apps, and turns links using the sct: scheme into a
 * message dialog. After each page load it dismisses the loading dialog, shows the view and keeps
 * it focusable on touch.
 */
package com.braritor.WebArtist.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braritor.WebArtist.PositionProvider;
import com.braritor.WebArtist.WebArtistSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebArtistWebClient extends WebViewClient {
	private WebArtistSettings settings;
	private static String sSTCProtocol = "sct:";
	/**
	 * The caller creates this loading dialog; it is dismissed after every finished page.
	 */
	private ProgressDialog pDialog;

	public WebArtistWebClient(ProgressDialog pDialog, WebArtistSettings settings) {
		this.settings = settings;
		this.pDialog = pDialog;
	}

	public void onPageFinished(WebView view, String url) {
		pDialog.dismiss();
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
		view.requestFocus(View.FOCUS_DOWN);

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN falls through into ACTION_UP, so both regain focus for the view, and
				// returning false lets the WebView still handle the touch itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		super.onPageFinished(view, url);

	}

	@Override
	public void onLoadResource(WebView view, String url) {

		super.onLoadResource(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String newUrl = url;
		boolean result = false;

		// Placeholders are replaced only when a position is known. Otherwise the URL stays
		// unchanged, and the WebView loads it as is unless a later branch claims it.
		if (url.contains("CoordsLatitude")) {
			Location curentLoc = PositionProvider.getInstance().getCurrent();
			if (curentLoc != null) {
				newUrl = newUrl.replace("CoordsLatitude",
						String.valueOf(curentLoc.getLatitude()));
				newUrl = newUrl.replace("CoordsLongitude",
						String.valueOf(curentLoc.getLongitude()));
				result = true;
			}
		}
		if (url.startsWith("map://")) {
			// The saddr placeholder pair only matches when no position was filled in above, so the
			// start address is dropped instead of being sent as literal placeholder text.
			newUrl = newUrl.replace("map://", "http://").replace(
					"saddr=CoordsLatitude,CoordsLongitude", "");
			((Activity) view.getContext()).startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse(newUrl)));
			result = true;
		} else if (url.startsWith("tel:")) {
			((Activity) view.getContext()).startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse(newUrl)));
			result = true;
		} else if (result) {
			view.loadUrl(newUrl);
		}

		if (url.startsWith(sSTCProtocol)) {
			String resultS = url.replace("//", "");
			resultS = resultS.substring(sSTCProtocol.length());
			final boolean goHome = !resultS.startsWith("ERROR");
			resultS = resultS.substring(resultS.indexOf(':') + 1);
			try {
				// Reads the characters back as ISO-8859-1 bytes and decodes those bytes as UTF-8.
				resultS = new String(resultS.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(view.getContext());
			adBuilder.setMessage(URLDecoder.decode(resultS));
			adBuilder.setCancelable(false);
			adBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(goHome){
						settings.getActivity().getTabHost().setCurrentTab(0);
					}
					dialog.dismiss();
					
				}
			});
			AlertDialog aDialog = adBuilder.create();
			aDialog.show();
			
			result = true;
		}

		return result;
	}
}
