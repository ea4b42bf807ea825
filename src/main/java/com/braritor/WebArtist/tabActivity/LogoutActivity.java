/*
 * A tab with no page of its own: restart hands the logout to the main activity held in the
 * settings. addTab registers it under the tag "logout" like the other tabs.
 */
package com.braritor.WebArtist.tabActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.braritor.WebArtist.R;
import com.braritor.WebArtist.WebArtistSettings;
import com.braritor.WebArtist.WebArtist_AndroidActivity;

public class LogoutActivity extends WebArtistTabActivity{
	
	@Override
	public void restart(){
		// The inherited settings field, filled in the base onCreate, supplies the main activity
		// that carries out the logout.
		WebArtist_AndroidActivity waActivity=settings.getActivity();
		waActivity.performLogout();
	}
	
	protected static void addTab(WebArtistSettings settings, TabHost tabHost){
		Context context=settings.getActivity();
		Resources res=context.getResources();
		Intent intent=new Intent().setClass(context, LogoutActivity.class);
        TabSpec spec = tabHost.newTabSpec("logout").setIndicator(createTabView(settings,res.getString(R.string.logout_tab), res.getDrawable(R.drawable.logout_tab)))
                .setContent(intent);
        tabHost.addTab(spec);
	}
	

}
