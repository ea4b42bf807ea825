/*
 * A tab that loads the stock list page for the current session whenever restart runs, and shows
 * the wait dialog. The URL path comes from WebArtistSettings rather than a literal. addTab
 * registers it under the tag "stock_list".
 */
package com.braritor.WebArtist.tabActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.braritor.WebArtist.R;
import com.braritor.WebArtist.WebArtistSettings;

public class StockList extends WebArtistTabActivity{
	
	public void restart(){
		// The settings-supplied path must contain one %s, which receives the session id.
		webView.loadUrl(String.format(settings.generateURLHeader()+WebArtistSettings.getStockListUrl(), settings.getSessionId()));
		pDialog.show();
	}
	
	protected static void addTab(WebArtistSettings settings, TabHost tabHost){
		Context context=settings.getActivity();
		Resources res=context.getResources();
		Intent intent=new Intent().setClass(context, StockList.class);
        TabSpec spec = tabHost.newTabSpec("stock_list").setIndicator(createTabView(settings,res.getString(R.string.stock_list), res.getDrawable(R.drawable.stock_list_tab)))
                .setContent(intent);
        tabHost.addTab(spec);
	}
}
