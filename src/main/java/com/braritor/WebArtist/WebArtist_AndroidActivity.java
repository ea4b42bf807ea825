/*
 * Hosts the app's tabbed main screen and makes sure a session exists before the tabs are used.
 * onCreate loads the shared settings and picks a layout by tab count. It then fills the tabs and
 * wires tab touches and changes so the tab activities restart or are told of the switch, and
 * starts the position listener. The session id comes from the settings, from a saved instance
 * state, or from the login dialog. The dialog hands its inputs to a worker thread that posts them
 * to the login endpoint and parses the reply. Lifecycle callbacks stop and restart position
 * listening and save the session id.
 */
package com.braritor.WebArtist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.braritor.WebArtist.tabActivity.WebArtistTabActivity;
import com.braritor.WebArtist.web.WebArtistHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WebArtist_AndroidActivity extends TabActivity {
	
	/**
	 * Built anew by each presentLogin call; loginCallback, initLoginLayout and checkLogin read its
	 * views, so presentLogin must have run first.
	 */
	protected Dialog loginD;
	/**
	 * Wait indicator shown while the login request runs on the worker thread, dismissed once a
	 * reply or failure arrives.
	 */
	private ProgressDialog pDialog;
	/**
	 * Shared settings singleton; onCreate fetches it only when still null, so a value assigned
	 * earlier is kept.
	 */
	protected WebArtistSettings settings;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	//Settings
		if (settings == null) settings = WebArtistSettings.getInstance();
		Log.d("Test", "Load Bundle test :"+savedInstanceState);
		// Runs before the tab list, background, logo, app name and session id are read below.
		settings.initWithActivity(this);
		Log.d("Test", "Test string "+ (settings.getSessionId() != null));
		//Create the main Tabhost
        if (settings.getTabList().length > 4)
        	setContentView(R.layout.main_big);
        else
        	setContentView(R.layout.main_small);
        	
        // The layout was chosen above: more than four configured tabs use main_big, otherwise
        // main_small, so five tabs give main_big. The ids looked up here must exist in both.
        findViewById(R.id.mainLayout).setBackgroundDrawable(settings.getBackground());
        ((ImageView)findViewById(R.id.backgroundLogo)).setImageDrawable(settings.getLogo());
        ((TextView)findViewById(R.id.appNameLabel)).setText(settings.appName());
        final TabHost tabHost = getTabHost();
        // Tabs must be added before the loop below, which walks the tab widget's current tab
        // count.
        fillTabHost();
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++)
        {
        	// On finger lift, tapping the tab that is already current restarts its activity, while
        	// tapping another tells the current activity onTabChange. Returning false lets the
        	// TabHost still handle the touch and switch tabs.
        	tabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						WebArtistTabActivity current = (WebArtistTabActivity)getCurrentActivity();
						if (v.equals(getTabHost().getCurrentTabView()))
							current.restart();
						else 
							current.onTabChange();
					}
					
					return false;
				}
        	});
        }
        
        // On each actual change, the soft keyboard of the newly shown activity is hidden and that
        // activity is restarted.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Activity current = getCurrentActivity();
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (current.getCurrentFocus() != null)
					mgr.hideSoftInputFromWindow(current.getCurrentFocus().getWindowToken(), 0);
				((WebArtistTabActivity) current).restart();
			}
        });
        //Start location listener
     	PositionProvider locS = PositionProvider.getInstance();
     	// Starts listening only when not already running, so repeated creation does not register
     	// twice.
     	if (!locS.isListeneing())
     		locS.startListening(this);
     	//sessionID
		if (settings.getSessionId() == null)
		{
			// The key read here is the one written in onSaveInstanceState; without it the user
			// must log in.
			if (savedInstanceState != null && savedInstanceState.containsKey("sessionId"))
			{
				Log.d("Test", "Load Bundle");
				settings.setSessionId(savedInstanceState.getString("sessionId"));
			}
			else
			{
				Log.d("Test", "Load Bundle is null:"+savedInstanceState);
				presentLogin();
			}
		}
	 }
    
    /**
     * Runs only the base TabActivity setup, skipping settings, tabs, listeners and login.
     */
    public void onCreateWithoutInit(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    /**
     * Called on the worker thread started from presentLogin: hides the previous error, reads the
     * inputs and the save flag, and passes them to checkLogin, which does the network call.
     */
    protected void loginCallback(){
    	loginD.findViewById(R.id.errorText).setVisibility(View.GONE);
	 	String cNumber = ((EditText)loginD.findViewById(R.id.cnumText)).getText().toString();
	 	String uName = ((EditText)loginD.findViewById(R.id.unameText)).getText().toString();
	 	String psw = ((EditText)loginD.findViewById(R.id.pswText)).getText().toString();
	 	boolean saveLogin = ((CheckBox)loginD.findViewById(R.id.savePswBox)).isChecked();
	 	checkLogin(cNumber, uName, psw, saveLogin);
    }
    
    /**
     * A subclass may return another layout, but it must contain every view id read by
     * initLoginLayout and loginCallback.
     */
    protected int getLoginLayoutId(){
    	return R.layout.login_layout;
    }
    
    
    /**
     * Prefills the inputs from the values checkLogin stored, so the last customer number and user
     * name reappear.
     */
    protected void initLoginLayout(){
    	((EditText)loginD.findViewById(R.id.cnumText)).setText(settings.getCustomerNumber());
 	 	((EditText)loginD.findViewById(R.id.unameText)).setText(settings.getUsername());
 	 	((EditText)loginD.findViewById(R.id.pswText)).setText(settings.getPassword());
 	 	((CheckBox)loginD.findViewById(R.id.savePswBox)).setChecked(settings.isSavePassword());
    }
    
    protected void presentLogin()
    {
    	// Shared by the button and the Enter key, so both paths run loginCallback the same way on
    	// a new thread.
    	final Runnable myRun = new Runnable()
    	{

			@Override
			public void run() {
				loginCallback();
			}
    	};
    	pDialog = new ProgressDialog(WebArtist_AndroidActivity.this);
		pDialog.setMessage(getResources().getString(R.string.wait_label));
		// Not cancelable, so the indicator stays until the login attempt ends.
		pDialog.setCancelable(false);
    	loginD = new Dialog(this);
    	loginD.setContentView(getLoginLayoutId());
    	loginD.setTitle(R.string.login_title);
	 	loginD.setCancelable(true);
	 	// Cancelling the login dialog finishes the activity rather than leaving it open without a
	 	// session id.
	 	loginD.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				WebArtist_AndroidActivity.this.finish();
			}
	 	});
	 	Button button = (Button)loginD.findViewById(R.id.loginButton);
	 	initLoginLayout();
	 	// Dismissing the dialog and showing the indicator are posted to the UI thread, while the
	 	// request runs on its own thread, since Android forbids network access on the main thread.
	 	button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOnUiThread(new Runnable(){
				@Override
					public void run() {
						loginD.dismiss();
						pDialog.show();
					}
				});
				new Thread(myRun).start();
			}
		});
	 	((EditText)loginD.findViewById(R.id.pswText)).setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN of Enter counts, so one key press starts one login; returning
				// true consumes the key.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					runOnUiThread(new Runnable(){
						@Override
							public void run() {
								loginD.dismiss();
								pDialog.show();
							}
						});
						new Thread(myRun).start();
					return true;
				}
				return false;
			}
		});
		loginD.show();
    }
    
    
    /**
     * On resume is called if activity was closed but the user returned to
     * WebArtist.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("Test", "On Resume");
    	// With no current tab view on resume, the activity finishes.
    	if (this.getTabHost().getCurrentTabView() == null)
    	{
    		this.finish();
    	}
    }
    @Override
    protected void onStop() {
    	//This line stops the position listener while the activity is not visible.
    	PositionProvider.getInstance().stopListening();
    	super.onStop();
    }
    
    @Override
    protected void onRestart() {
    	//Our gps is stopped so we need to restart it
    	PositionProvider.getInstance().startListening(this);
    	super.onRestart();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retval;
		// The menu appears only when the legalURL resource is not empty; returning false
		// suppresses it.
		if (!getResources().getString(R.string.legalURL).equalsIgnoreCase(""))
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu, menu);
			retval = true;
		}
		else 
			retval = false;
		
		return retval;
	}
	
	/**
	 * Clears and persists the session id. It then either finishes when isVerband is set, or
	 * returns to the first tab and shows the login again.
	 */
	public void performLogout(){
		settings.setSessionId(null);
		settings.save();
		if (settings.isVerband()){
			finish();
		}else {
			// The current tab view is captured before switching to tab 0: if tab 0 was already
			// current, its activity restarts, otherwise it gets onTabChange.
			View v = getTabHost().getCurrentTabView();
			getTabHost().setCurrentTab(0);
			WebArtistTabActivity current = (WebArtistTabActivity)getCurrentActivity();
			// With more than four host children, the tab bar is scrolled back to its start.
			if (getTabHost().getChildCount() > 4){
				HorizontalScrollView hsvTabBar = (HorizontalScrollView)findViewById(R.id.HorizontalScrollView1);
				hsvTabBar.scrollTo(0, 0);
			}
			if (v.equals(getTabWidget().getChildTabViewAt(0)))
				current.restart();
			else 
				current.onTabChange();
			presentLogin();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The logout id is looked up by name; 0 means no such resource, and the logout branch is
		// skipped.
		int logoutID = getResources().getIdentifier("logout", "id", this.getPackageName());
		boolean retval = false;
		
		if (logoutID != 0)
			if (item.getItemId() == logoutID){
				settings.setSessionId(null);
				settings.save();
				if (settings.isVerband()){
					finish();
				} else {
					View v = getTabHost().getCurrentTabView();
					getTabHost().setCurrentTab(0);
					WebArtistTabActivity current = (WebArtistTabActivity)getCurrentActivity();
					if (v.equals(getTabWidget().getChildTabViewAt(0)))
						current.restart();
					else 
						current.onTabChange();
					presentLogin();
				}
			}
		// The legal item opens the settings URL in an external viewer; any other item goes to the
		// base class.
		if (item.getItemId() == R.id.legal) {
			String sLegalUrl = settings.getLegalUrl();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLegalUrl));
			startActivity(browserIntent);
			retval = true;
		}
		else {
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

    protected void fillTabHost(){
    	TabHost tabHost = getTabHost();
		//Add the configured tabs
		String[] tabList = settings.getTabList();
		for (String tab :tabList)
		{
			// One tab is added per configured entry, in list order.
			WebArtistTabActivity.TabFactory.addTab(settings, tabHost, tab);
		}
    }
    
    /**
     * A subclass may send other fields, but the returned list must accept add, since checkLogin
     * may append a language entry.
     */
    protected List<NameValuePair> getLoginEntity(String cNumber, String uname, String psw){
    	List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
 		nameValuePair.add(new BasicNameValuePair("KundenNr", cNumber));
 		nameValuePair.add(new BasicNameValuePair("Benutzer", uname));
 		nameValuePair.add(new BasicNameValuePair("Passwort", psw));
 		return nameValuePair;
    }
    
    /**
     * Runs on the worker thread. It posts the form and reads the whole reply as text, then either
     * stores the session and credentials or returns the error text to the login dialog.
     */
    private void checkLogin(String cNumber, String uname, String psw, boolean saveLogin)
    {

    	final AlertDialog.Builder errorDial = new AlertDialog.Builder(this);
    	errorDial.setTitle(R.string.networkErr);

    	// Cancelling the network error dialog reopens the login dialog for another attempt.
    	errorDial.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				loginD.show();
			}
    	});
    	DefaultHttpClient client = new WebArtistHttpClient(this.getApplicationContext());
    	// The generated header is followed by iphone.login.sd/mandant/betrieb, with the two %s
    	// filled in that order.
    	String url = String.format(settings.generateURLHeader() + "iphone.login.sd/%s/%s", settings.getMandant(), settings.getBetrieb());
    	HttpPost postRequest = new HttpPost(url);
    	//Create entity
    	List<NameValuePair> nameValuePair = getLoginEntity(cNumber, uname, psw);
    	//Check if we have only one language to save it directly during login
    	int langID = getResources().getIdentifier("languages", "array", this.getPackageName());
    	// getIdentifier yields 0 when no languages array exists. Only an array with exactly one
    	// entry adds a field; none or several add nothing.
    	if (langID != 0)
			{
		    	String[] languages = getResources().getStringArray(langID);
		    	if (languages.length == 1)
		    	{
		    		nameValuePair.add(new BasicNameValuePair("SprachKZ", languages[0]));
		    	}
			}
    	try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(postRequest);
			InputStream responseStream = response.getEntity().getContent();
			ByteArrayOutputStream responseData = new ByteArrayOutputStream();
			byte []responseBlob= new byte[2048];
			int len;
			// Reads in 2048-byte chunks until read returns -1, writing only len bytes each time;
			// 5000 bytes arrive as 2048, 2048 and 904.
			while ((len = responseStream.read(responseBlob)) != -1)
				responseData.write(responseBlob, 0, len);
			// ByteArrayOutputStream.toString decodes with the platform default charset.
			String value = responseData.toString();
			this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					pDialog.dismiss();
				}
			});
			// substring(4) drops the first four characters, so a reply of "OK: abc" yields the
			// session id "abc".
			if (value.startsWith("OK:"))
			{
				settings.setSessionId(value.substring(4));
				// The save flag is stored in both branches; user name and customer number are
				// always kept, and only the password depends on it.
				settings.setSavePassword(saveLogin);
				if (saveLogin)
				{
					settings.setUsername(uname);
					settings.setCustomerNumber(cNumber);
					settings.setPassword(psw);
				}
				else 
				{
					//Always store Username and customer number so they can be shown in the login dialog but password
					settings.setUsername(uname);
					settings.setCustomerNumber(cNumber);
					settings.setPassword("");
				}
				settings.save();
			}
			else
			{
				// Takes everything after the first colon, so "ERR:Denied" shows "Denied". A reply
				// without a colon is shown whole, because indexOf returns -1.
				final String errMsg = value.substring(value.indexOf(':')+1);
				this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						TextView errTxtView = ((TextView)loginD.findViewById(R.id.errorText));
						errTxtView.setText(errMsg);
						errTxtView.setVisibility(View.VISIBLE);
						loginD.show();
					}
				});
			}
		} catch (ClientProtocolException e) {
			// Both failure kinds dismiss the indicator and show the network error dialog, whose
			// cancel reopens the login.
			e.printStackTrace();
			pDialog.dismiss();
			this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					errorDial.show();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			pDialog.dismiss();
			this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					errorDial.show();
				}
			});
		}
    }
    
    @Override
    public void onBackPressed() {
    	//Keep the app running in the background instead of finishing it.
    	moveTaskToBack(false);
    }
    
    @Override
	protected void onDestroy() {
    	Log.d("Test", "Destroyed");
    	super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Written under the key onCreate checks, so a recreated activity reuses the session
    	// instead of asking for a login again.
    	outState.putString("sessionId", settings.getSessionId());
    	Log.d("Test", "Save sessionId");
    }
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);
    	Log.d("Test", "Restore Base Activity");
    }
}
