package com.braritor.WebArtist.web;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The client that posts the login form; it is made from the application context of its caller.
 */
public class WebArtistHttpClient extends DefaultHttpClient {

	public WebArtistHttpClient(Context context) {
		super();
	}
}
