/*
 * Base for the web-backed tab screens. onCreate inflates a shared layout, builds a non-cancelable
 * wait dialog and wires the web view to the app's chrome client, web client and shared web
 * settings. A flag set by onTabChange and cleared in onResume decides whether onPause hides the
 * web view and drops its history. Back walks the web history, or else sends the root activity's
 * task to the background. createTabView builds each tab's indicator, and TabFactory maps a
 * configured tab name to the subclass whose addTab registers it.
 */
package com.braritor.WebArtist.tabActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.braritor.WebArtist.R;
import com.braritor.WebArtist.WebArtistSettings;
import com.braritor.WebArtist.web.WebArtistWebChromeClient;
import com.braritor.WebArtist.web.WebArtistWebClient;

public  abstract class WebArtistTabActivity extends Activity{
	
	protected WebView webView;
	protected ProgressDialog pDialog;
	protected WebArtistSettings settings;
	/**
	 * Set by onTabChange and reset on each resume, so it only affects the next pause after a tab
	 * switch.
	 */
	protected boolean tabChanged=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		settings=WebArtistSettings.getInstance();
		setContentView(R.layout.tab_layout);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.wait_label));
		pDialog.setCancelable(false);
		// The web client shares the dialog and settings with this activity, so both must exist
		// before setWebViewClient.
		webView = (WebView)findViewById(R.id.webView);
 	 	webView.setWebChromeClient(new WebArtistWebChromeClient());
 	 	WebArtistSettings.setWebSettings(webView.getSettings());
 	 	webView.setWebViewClient(new WebArtistWebClient(pDialog,settings));
	}
	
	protected void onResume(){
		// Cleared before super so a tab that becomes visible again starts with the flag unset.
		tabChanged=false;
		super.onResume();
	}
	
	public void onTabChange(){
	
		tabChanged=true;
	}
    
    protected void onPause(){
    	// Only when a tab switch was signalled does leaving hide the page and forget its back
    	// stack. An ordinary pause keeps both.
    	if(tabChanged){
    		webView.setVisibility(View.GONE);
    		webView.clearHistory();
    	}
    	super.onPause();
    }
	
	/**
	 * A lighter start-up for subclasses with their own layout: it still calls Activity.onCreate,
	 * as Android requires, and loads settings, but builds no dialog or web view.
	 */
	public void onCreateCustom(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        settings=WebArtistSettings.getInstance();
        Log.d("Test","Load Bundle test :"+savedInstanceState);
	}
	
    public void onBackPressed() {
        // Back first steps through the page history. With nothing left, moveTaskToBack(false) is
        // called on the root activity, because with false it only works on a task's root activity.
        if (webView.canGoBack()) {
        	Log.d("Test","Webview can go back");
        	webView.goBack();
        } else {
        	Log.d("Test","Forward back");
        	settings.getRootActivity().moveTaskToBack(false);
        }
    }
    
    protected  static final View createTabView(WebArtistSettings settings, final String text,Drawable imageDrawable) {
		Context ctx=settings.getActivity();
        
        RelativeLayout rLayout=new RelativeLayout(ctx);
        Resources res=ctx.getResources();
        // Every tab gets the same background drawable from settings.
        rLayout.setBackgroundDrawable(settings.getTabBg());
        
		ImageView iView=new ImageView(ctx);
		RelativeLayout.LayoutParams lparam=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// One millimetre converted to pixels, for example 10 px on a screen with 254 dots per inch
		// horizontally.
		lparam.topMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, res.getDisplayMetrics());
		// The fixed id lets the label below be anchored with the BELOW rule and looked up again by
		// id.
		iView.setId(100); 
		iView.setImageDrawable(imageDrawable);
		iView.setLayoutParams(lparam);
		rLayout.addView(iView);
		
		TextView tv = new TextView(ctx);
		tv.setId(101);
		RelativeLayout.LayoutParams lparam1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lparam1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lparam1.addRule(RelativeLayout.BELOW,iView.getId());
        tv.setText(text);
        tv.setSingleLine();
        tv.setTextColor(res.getColorStateList(R.drawable.tab_text_selector));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        tv.setLayoutParams(lparam1);
        rLayout.addView(tv);
        
        // With more than four configured tabs, the label shrinks from 15 to 12 dp and the
        // indicator gets a fixed width of 80 dp, for example 120 px at density 1.5, so more tabs
        // fit.
        if(settings.getTabList().length>4){
        	// This finds the same TextView as tv, through its id 101.
        	TextView tv1=(TextView)rLayout.findViewById(101);
        	tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        	int width =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, ctx.getResources().getDisplayMetrics());
        	LayoutParams lparam2=new RelativeLayout.LayoutParams(width, LayoutParams.FILL_PARENT);
        	rLayout.setLayoutParams(lparam2);
        }
        return rLayout;
    }
	
	protected void onRestoreInstanceState(Bundle s){
		super.onRestoreInstanceState(s);
		Log.d("Test","Restore Tab Activity");
	}
	
    /**
     * Each tab defines how it reloads or resets its content here.
     */
    public abstract void restart();
    
    @Override
    protected void onDestroy(){
    	Log.d("Test","Destroyed Tab");
    	super.onDestroy();
    }
    
    public static class TabFactory{
    	
    	/**
    	 * Compares the requested name with string resources and calls the matching tab's addTab. A
    	 * name that matches none adds no tab.
    	 */
    	public static void addTab(WebArtistSettings settings, TabHost tabHost,final String tab){
    		Context context=settings.getActivity();
        	Resources res=context.getResources();
        	if(tab.contentEquals(res.getString(R.string.research_tab_name))){
        		ResearchActivity.addTab(settings, tabHost);
        	}else if(tab.contentEquals(res.getString(R.string.barcode_tab_name))){
        		BarecodeActivity.addTab(settings, tabHost);
        	}else if(tab.contentEquals(res.getString(R.string.basket_tab_name))){
        		BasketActivity.addTab(settings, tabHost);
        	}else if(tab.contentEquals(res.getString(R.string.order_tab_name))){
        		OrderActivity.addTab(settings, tabHost);
        	}else if(tab.contentEquals(res.getString(R.string.promo_tab_name))){
        		PromoActivity.addTab(settings, tabHost);
        	}else if(tab.contentEquals(res.getString(R.string.stocklist_tab_name))){
        		StockList.addTab(settings, tabHost);
        	}else if(tab.contentEquals(res.getString(R.string.pending_tab_name))){
        		PendingActivity.addTab(settings, tabHost);
        	}else if(tab.contentEquals(res.getString(R.string.logout_tab_name))){
        		LogoutActivity.addTab(settings, tabHost);
        	}
    	}
    }

}
