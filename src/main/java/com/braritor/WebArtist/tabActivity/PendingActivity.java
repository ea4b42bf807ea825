package com.braritor.WebArtist.tabActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.braritor.WebArtist.R;
import com.braritor.WebArtist.WebArtistSettings;

/**
 * Inherits the order tab's setup but overrides restart to load the pending items page. Its static
 * addTab hides OrderActivity's, so PendingActivity.addTab registers a separate "pending" tab whose
 * intent starts this class.
 */
public class PendingActivity extends OrderActivity{
	
	public void restart(){
		// Uses the inherited settings field, set in the base onCreate, to build the URL with the
		// session id in its single %s.
		webView.loadUrl(String.format(settings.generateURLHeader()+"iphone.order.pending_items.sd/%s", settings.getSessionId()));
		pDialog.show();
	}
	
	protected static void addTab(WebArtistSettings settings, TabHost tabHost){
		Context context=settings.getActivity();
		Resources res=context.getResources();
		Intent intent=new Intent().setClass(context, PendingActivity.class);
        TabSpec spec = tabHost.newTabSpec("pending").setIndicator(createTabView(settings,res.getString(R.string.pending_tab), res.getDrawable(R.drawable.pending_tab)))
                .setContent(intent);
        tabHost.addTab(spec);
	}

}
