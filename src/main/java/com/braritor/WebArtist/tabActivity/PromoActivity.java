/*
 * A tab that loads the product promotion page for the current session whenever restart runs, with
 * the wait dialog shown during the load. addTab registers it under the tag "promo".
 */
package com.braritor.WebArtist.tabActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.braritor.WebArtist.R;
import com.braritor.WebArtist.WebArtistSettings;

public class PromoActivity extends WebArtistTabActivity{
	
	public void restart(){
		// The only placeholder in the path receives the session id.
		webView.loadUrl(String.format(settings.generateURLHeader()+"iphone.product.promotion.sd/%s", settings.getSessionId()));
		pDialog.show();
	}
	
	protected static void addTab(WebArtistSettings settings, TabHost tabHost){
		Context context=settings.getActivity();
		Resources res=context.getResources();
		Intent intent;
        TabSpec spec;
		intent = new Intent().setClass(context, PromoActivity.class);
        spec = tabHost.newTabSpec("promo").setIndicator(createTabView(settings,res.getString(R.string.promo_tab), res.getDrawable(R.drawable.promo_tab)))
                .setContent(intent);
        tabHost.addTab(spec);
	}

}
