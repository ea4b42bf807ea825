/*
 * A tab that shows the shopping cart page for the current session each time restart runs. Back
 * presses first drop the web history, so back leaves the tab instead of stepping through pages.
 * addTab registers it under the tag "basket".
 */
package com.braritor.WebArtist.tabActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.braritor.WebArtist.R;
import com.braritor.WebArtist.WebArtistSettings;

public class BasketActivity extends WebArtistTabActivity{
	
	
	public void restart(){
		WebArtistSettings settings=WebArtistSettings.getInstance();
		// The session id is placed straight into the cart path's single %s.
		webView.loadUrl(String.format(settings.generateURLHeader()+"iphone.cart.pos.sd/%s", settings.getSessionId()));
		pDialog.show();
	}
	
	@Override
	public void onBackPressed(){
		// Clearing history first makes canGoBack false in the base onBackPressed, so back always
		// takes the branch that moves the root task to the background.
		webView.clearHistory();
		super.onBackPressed();
	}
	
	protected static void addTab(WebArtistSettings settings, TabHost tabHost){
		Context context=settings.getActivity();
		Resources res=context.getResources();
		Intent intent;
        TabSpec spec;
		intent = new Intent().setClass(context, BasketActivity.class);
        spec = tabHost.newTabSpec("basket").setIndicator(createTabView(settings,res.getString(R.string.basket_tab), res.getDrawable(R.drawable.basket_tab)))
                .setContent(intent);
        tabHost.addTab(spec);
	}
}
