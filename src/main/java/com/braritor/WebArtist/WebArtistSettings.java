/*
 * Holds the app-wide login and server settings in one lazily created instance. initWithActivity
 * must run before almost everything else: it loads the saved credentials from private shared
 * preferences, reads the server parts from string resources, and keeps the activity. The resource
 * getters, generateUserAgent and setWebSettings then depend on that activity. The static URL
 * getters fill coordinate placeholders from PositionProvider, and save writes the credentials
 * back.
 */
package com.braritor.WebArtist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

public class WebArtistSettings {
	
	/**
	 * Returned whenever no app version can be derived from the package info.
	 */
	public static final String sDefaultUserAgent  = "SCTAndroidUserAgent";
	public static final String sUserAgentTemplate = "Device=Android,OS=%s,AppVersion=%s";
	/**
	 * generateURLHeader fills these in the order protocol, domain, application ID.
	 */
	public static final String URLHeader = "%s://%s/cgi-bin/%s/";
	public static final String loginParams = "KundenNr=%s&Benutzer=%s&Passwort=%s";
	public static final String loginUrl = "iphone.login.sd/%s/%s";
	public static final String basketUrl = "iphone.cart.pos.sd/%s";
	public static final String orderUrl = "iphone.order.status.sd/%s";
	public static final String pendingURL = "iphone.order.pending_items.sd/%s";
	public static final String promoURL = "iphone.product.promotion.sd/%s";
	/**
	 * CoordsLatitude and CoordsLongitude are literal placeholders replaced by AddGPSToUrl, while
	 * %s stays for the caller to format.
	 */
	private static final String stockListURL = "iphone.stocklist.sd/%s/?lat=CoordsLatitude&long=CoordsLongitude";
	private static final String searchUrlForName = "iphone.product.search.sd/%s/?suchstring=%s&lat=CoordsLatitude&long=CoordsLongitude";
	private static final String searchUrlForBarcode = "iphone.barcode.search.sd/%s/?suchstring=%s&lat=CoordsLatitude&long=CoordsLongitude";
    private static final String PREF_NAME = "SCTSettings"; //$NON-NLS-1$
    
	/**
	 * Stays null until the first getInstance call.
	 */
	protected static WebArtistSettings instance = null;

	protected SharedPreferences preferences;
	
	public static WebArtistSettings getInstance()
	{
		if(instance == null)
		{
			Log.d("Test","Create Base Settings");
			instance = new WebArtistSettings();
		}
			
		return instance;
	}
	
	public static String generateUserAgent() 
	{
		String sUserAgent = sDefaultUserAgent;
	
	
		// Needs initWithActivity to have run, because getActivity returns the stored activity.
		PackageManager pm  = WebArtistSettings.getInstance().getActivity().getPackageManager();
	
		try 
		{
			PackageInfo pInfo = pm.getPackageInfo(WebArtistSettings.getInstance().getActivity().getPackageName(), 0);
	
			String sAppVersion = "";
			// For example, "2.3.1" splits into "2", "3" and "1" and becomes "23", while "2" has
			// only one part and leaves the version empty.
			String[] aVersionCodes = pInfo.versionName.split("\\.");
			if(aVersionCodes.length >= 2)
			{
				sAppVersion = aVersionCodes[0] + aVersionCodes[1];
			}
	
			// Only a non-empty version produces the templated agent; otherwise the default string
			// is kept.
			if(sAppVersion != null && sAppVersion.length() > 0) 
			{
				sUserAgent = String.format(sUserAgentTemplate, Build.VERSION.RELEASE, sAppVersion);				
			}

		}
		catch (PackageManager.NameNotFoundException e) 
		{
			// On this failure the default user agent is returned.
			e.printStackTrace();
		}
		return sUserAgent;
	}
	
	public static void setWebSettings(WebSettings wSettings)
	{
		// Applies the app's settings to a WebView's settings, including the generated user agent,
		// so initWithActivity must run first.
		wSettings.setJavaScriptEnabled(true);
		wSettings.setUseWideViewPort(true);
		wSettings.setBlockNetworkLoads(false);
		wSettings.setUserAgentString(WebArtistSettings.generateUserAgent());
		wSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}


	public void initWithActivity(Activity act)
	{
		// Missing keys load as empty strings and false.
		preferences = act.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		Resources res = act.getResources();
		customerNumber = preferences.getString("customerNumber", ""); //$NON-NLS-1$
		username =  preferences.getString("username", ""); //$NON-NLS-1$ //$NON-NLS-2$
		password =  preferences.getString("password", ""); //$NON-NLS-1$ //$NON-NLS-2$
		savePassword = preferences.getBoolean("savePassword", false); //$NON-NLS-1$
			
		// Server parts come from resources and are never written by save, so only the bundled
		// resources change them.
		domain = res.getString(R.string.domain);
		protocol = res.getString(R.string.protocol);
		applicationID = res.getString(R.string.appID);
		mandant = res.getString(R.string.mandant);
		betrieb = res.getString(R.string.betrieb);
			
		// The resource and drawable getters below all read through this activity.
		activity = act;		
	}
	
	public static String getStockListUrl()
	{
		return AddGPSToUrl(stockListURL);
	}
	
	public static String getSearchUrlForName()
	{
		return AddGPSToUrl(searchUrlForName);
	}
	
	public static String getSearchUrlForBarcode()
	{
		return AddGPSToUrl(searchUrlForBarcode);
	}
	
	private static String AddGPSToUrl(String sUrl)
	{
		String sUrlWithGPS = sUrl;
		// All three URL templates here contain the placeholder, and other strings pass through
		// unchanged.
		if(sUrlWithGPS.contains("CoordsLatitude"))
		{
			Location curentLoc = PositionProvider.getInstance().getCurrent();
			
			// Without a location the placeholders stay literally in the URL. With latitude 52.5,
			// "lat=CoordsLatitude" becomes "lat=52.5".
			if(curentLoc != null)
			{
				sUrlWithGPS = sUrlWithGPS.replace("CoordsLatitude", String.valueOf(curentLoc.getLatitude()));
				sUrlWithGPS = sUrlWithGPS.replace("CoordsLongitude", String.valueOf(curentLoc.getLongitude()));
			}			
		}
		 
		return sUrlWithGPS;
	}

	/**
	 * Protected, so subclasses can be created, but getInstance always builds this base class.
	 */
	protected WebArtistSettings()
	{
		
	}

	private String customerNumber;
	private String username;
	private String password;
	private boolean savePassword;
	private String domain;
	private String protocol;
	private String applicationID;
	private String mandant;
	private String betrieb;
	/**
	 * Null until setSessionId is called, and save does not persist it.
	 */
	private String sessionId = null;
	
	protected Activity activity;
	
	protected String getProtocol() {
		return protocol;
	}

	protected String getDomain() {
		return domain;
	}

	protected String getApplicationId() {
		return applicationID;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getMandant() {
		return mandant;
	}
	
	public String getBetrieb()
	{
		return betrieb;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}
	
	public String getLegalUrl()
	{
		return activity.getResources().getString(R.string.legalURL);
	}
	
	public String[] getTabList()
	{
		return activity.getResources().getStringArray(R.array.tab_list);
	}
	
	public WebArtist_AndroidActivity getActivity()	
	{
		// The cast throws ClassCastException if the stored activity is of another type.
		return (WebArtist_AndroidActivity) activity;
	}
	
	public String appName()
	{
		return activity.getResources().getString(R.string.app_name);
	}
	
	public Drawable getBackground()
	{
		return activity.getResources().getDrawable(R.drawable.background);
	}
	
	public Drawable getLogo()
	{
		return activity.getResources().getDrawable(R.drawable.logo);
	}
	
	public Drawable getTabBg()
	{
		return activity.getResources().getDrawable(R.drawable.tab_bg);
	}

	
	public String generateURLHeader()
	{
		// Combines the protocol, domain and application ID that initWithActivity read from
		// resources.
		return String.format(URLHeader, getProtocol(), getDomain(), getApplicationId());
	}

	public Activity getRootActivity() {
		return activity;
	}

	public boolean isVerband() {
		// Always false in this class.
		return false;
	}

	public void save() {
		
		// The password is written only when savePassword is true; commit writes synchronously.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username",  username); //$NON-NLS-1$
		editor.putString("customerNumber", customerNumber); //$NON-NLS-1$
		// When savePassword is false, an empty string overwrites any stored password, so the next
		// initWithActivity loads it as empty.
		editor.putString("password", savePassword ? password : ""); //$NON-NLS-1$
		editor.putBoolean("savePassword", savePassword); //$NON-NLS-1$
		editor.commit();
	}
}
