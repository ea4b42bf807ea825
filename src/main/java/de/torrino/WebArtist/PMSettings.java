/*
 * Supplies connection and login settings from whichever store is current, and falls back to app
 * resources when no store is set. getInstance creates one shared instance. initWithActivity must
 * run before use: it keeps the activity and loads the current store from StoreManager. Setters
 * write into that store object, and save persists the whole store list through it.
 */
package de.torrino.WebArtist;

import android.app.Activity;
import android.os.Build;

import com.braritor.WebArtist.WebArtistSettings;

public class PMSettings extends WebArtistSettings {
	/**
	 * A snapshot taken in initWithActivity; it changes only when initWithActivity is called again,
	 * so later changes to StoreManager's current store are not seen until then.
	 */
	private Store currentStore;

	public static WebArtistSettings getInstance() {
		if (instance == null) {
			instance = new PMSettings();
		}
		return instance;
	}

	public void initWithActivity(Activity act) {
		activity = act;
		currentStore = StoreManager.getPersistanceManagerInstance(act)
				.getCurrent();
	}

	public String getUKey() {
		return currentStore.getUKey();
	}

	@Override
	protected String getProtocol() {
		String protocol = currentStore != null ? currentStore.getProtocol() : activity
				.getResources().getString(R.string.protocol);
		// On API level 8 or lower the store's protocol is ignored and plain http is used.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
			protocol = "http";
		return protocol;
	}

	@Override
	protected String getDomain() {
		return currentStore != null ? currentStore.getDomain() : activity
				.getResources().getString(R.string.domain);
	}

	protected String getApplicationId() {
		return currentStore != null ? currentStore.getProgram() : activity
				.getResources().getString(R.string.appID);
	}

	/**
	 * Login fields have no resource fallback, so they read as null when no store is set.
	 */
	public String getCustomerNumber() {
		return currentStore != null ? currentStore.getCustomerNr() : null;
	}

	public void setCustomerNumber(String customerNumber) {
		currentStore.setCustomerNr(customerNumber);
	}

	public String getUsername() {
		return currentStore != null ? currentStore.getUsername() : null;
	}

	public void setUsername(String username) {
		currentStore.setUsername(username);
	}

	public String getSessionId() {
		return currentStore != null ? currentStore.getSessionId() : null;
	}

	public void setSessionId(String sessionId) {
		currentStore.setSessionId(sessionId);
	}

	public String getMandant() {
		return currentStore != null ? currentStore.getMandate() : activity
				.getResources().getString(R.string.mandant);
	}

	public String getBetrieb() {
		return currentStore != null ? currentStore.getBetrieb() : activity
				.getResources().getString(R.string.betrieb);
	}

	public String getPassword() {
		return currentStore != null ? currentStore.getPassword() : null;
	}

	public void setPassword(String password) {
		currentStore.setPassword(password);
	}

	public boolean isSavePassword() {
		return currentStore != null ? currentStore.isSavePsw() : false;
	}

	public void setSavePassword(boolean savePassword) {
		currentStore.setSavePsw(savePassword);
	}

	@Override
	public String[] getTabList() {
		return currentStore != null ? currentStore.getTabList() : activity
				.getResources().getStringArray(R.array.tab_list);
	}

	@Override
	public String appName() {
		return currentStore != null ? currentStore.getStoreName() : activity
				.getResources().getString(R.string.app_name);
	}
	@Override
	public void save(){
		currentStore.save(activity);
	}
}
