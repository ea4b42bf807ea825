/*
 * A tab that loads the order status page for the current session whenever restart runs, and shows
 * the non-cancelable wait dialog. addTab registers it under the tag "order". PendingActivity
 * builds on this class.
 */
package com.braritor.WebArtist.tabActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.braritor.WebArtist.R;
import com.braritor.WebArtist.WebArtistSettings;

public class OrderActivity extends WebArtistTabActivity{
	
	public void restart(){
		// The local variable shadows the inherited settings field and reads the singleton
		// directly.
		WebArtistSettings settings=WebArtistSettings.getInstance();
		webView.loadUrl(String.format(settings.generateURLHeader()+"iphone.order.status.sd/%s", settings.getSessionId()));
		pDialog.show();
	}
	
	protected static void addTab(WebArtistSettings settings, TabHost tabHost){
		Context context=settings.getActivity();
		Resources res=context.getResources();
		Intent intent=new Intent().setClass(context, OrderActivity.class);
        TabSpec spec = tabHost.newTabSpec("order").setIndicator(createTabView(settings,res.getString(R.string.order_tab), res.getDrawable(R.drawable.order_tab)))
                .setContent(intent);
        tabHost.addTab(spec);
	}

}
