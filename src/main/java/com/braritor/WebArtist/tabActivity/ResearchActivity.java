/*
 * A search tab with its own layout: a text box over a web view. A search starts when Enter is
 * pressed or when the drawable at the right end of the box is tapped. The search URL-encodes the
 * text, loads the name-search page with the session id, hides the box and the soft keyboard, and
 * shows a wait dialog. restart puts the screen back to an empty search box with the web view
 * hidden.
 */
package com.braritor.WebArtist.tabActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.braritor.WebArtist.R;
import com.braritor.WebArtist.WebArtistSettings;
import com.braritor.WebArtist.web.WebArtistWebChromeClient;
import com.braritor.WebArtist.web.WebArtistWebClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResearchActivity extends WebArtistTabActivity{
	
	private RelativeLayout searchBox;
	private EditText searchText;
	/**
	 * This field hides the inherited pDialog. Code in this class, and the web client built in
	 * onCreate, use this one.
	 */
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState){
		// onCreateCustom runs Activity.onCreate and loads the settings, but skips the base layout
		// and web view setup, so this class can inflate research_layout instead.
		super.onCreateCustom(savedInstanceState);
		setContentView(R.layout.research_layout);
		searchText=(EditText) findViewById(R.id.searchText);
		// This assigns the inherited webView field, so the base onPause and onBackPressed act on
		// the research web view.
		webView = (WebView)findViewById(R.id.researchWebView);
		webView.setWebChromeClient(new WebArtistWebChromeClient());
		searchBox=(RelativeLayout) findViewById(R.id.searchBoxLayout);
		WebArtistSettings.setWebSettings(webView.getSettings());
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.wait_label));
		pDialog.setCancelable(false);
		webView.setWebViewClient(new WebArtistWebClient(pDialog,settings));

		// Makes the right-side icon of the text field behave as a search button.
		searchText.setOnTouchListener(new OnTouchListener() {
        	
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable (the order is left,
                    // top, right, bottom).
                    Rect bounds=searchText.getCompoundDrawables()[ 2 ].getBounds();
                    int x=(int) event.getX();
                    int y=(int) event.getY();
                    // Hit box example: with getRight 500, an icon 40 wide and right padding 10, an
                    // x from 460 to 490 starts a search, provided y lies between the top and
                    // bottom padding.
                    if(x>=(v.getRight()- bounds.width()) &&
                            x<=(v.getRight() - v.getPaddingRight()) &&
                            y>=v.getPaddingTop() && y<=(v.getHeight() -
                                    v.getPaddingBottom())) {
                            return search();

                    }
                   
                }
                // Returning false leaves other touches to the EditText, for example to place the
                // cursor.
                return false;
            }
        });
		searchText.setOnKeyListener(new OnKeyListener(){
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Reacting only to ACTION_DOWN keeps one Enter press, which sends both down and up
		        // events, from searching twice.
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
		        {
		       	 return search();
		        }
		        return false;
		    }

		});
	}
	
	/**
	 * Resets to the input state: the box shows, the results view is hidden and the old query is
	 * cleared.
	 */
	public void restart(){
		searchBox.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		searchText.setText("");
	}
	
	/**
	 * Returns true when the search was started, so the key or touch counts as consumed. It returns
	 * false only if the encoding throws, leaving the box visible.
	 */
	private boolean search(){
        try {
       	 	// Empty text is not rejected. It is encoded to an empty string and still searched.
       	 	String searchValue=URLEncoder.encode(searchText.getText().toString(), "UTF-8");
       	 	webView.loadUrl(String.format(settings.generateURLHeader()+WebArtistSettings.getSearchUrlForName(),settings.getSessionId(),searchValue));
       	 	searchBox.setVisibility(View.GONE);
       	  	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       	  	// Hides the soft keyboard tied to the search field's window once the query has been
       	  	// sent.
       	  	mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
       	 	pDialog.show();
       	 	return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return false;
	}

	protected static void addTab(WebArtistSettings settings, TabHost tabHost){
		Context context=settings.getActivity();
		Resources res=context.getResources();
		Intent intent = new Intent().setClass(context, ResearchActivity.class);
        TabSpec spec = tabHost.newTabSpec("resarch").setIndicator(createTabView(settings,res.getString(R.string.research_tab), res.getDrawable(R.drawable.search_tab)))
                .setContent(intent);
        tabHost.addTab(spec);
        
	}
}
