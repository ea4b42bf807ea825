/*
 * Holds one store's server address, credentials, session, branding and tab setup as a serializable
 * value object. StoreManager keeps these objects in a list, and saving any one store writes out
 * the whole list. The key is generated lazily on first request and then kept in its field, so
 * later calls return the same key and it is serialized with the store.
 */
package de.torrino.WebArtist;

import android.app.Activity;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.UUID;

public class Store implements Serializable {
	private static final long serialVersionUID = 0;
	private String domain;
	private String program;
	private String mandate;
	private String customerNr;
	private String username;
	private String password;
	private boolean savePsw;
	private String protocol;
	private String sessionId;
	private String betrieb;
	private String legalUrl;
	private String storeName;
	private String storeTitle;
	private String storeId;
	private String[] tabList;
	private String uKey;
	private String logoURL;
	private String bgLogoURL;
	private String backgroundURL;
	/**
	 * There is no setter, so this field holds either 0 or a value restored with the serialized
	 * object.
	 */
	private int tabColor;

	public String getCustomerNr() {
		return customerNr;
	}

	public void setCustomerNr(String customerNr) {
		this.customerNr = customerNr;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getMandate() {
		return mandate;
	}

	public void setMandate(String mandate) {
		this.mandate = mandate;
	}

	public String getBetrieb() {
		return betrieb;
	}

	public void setBetrieb(String betrieb) {
		this.betrieb = betrieb;
	}

	public String getLegalUrl() {
		return legalUrl;
	}

	public void setLegalUrl(String legalUrl) {
		this.legalUrl = legalUrl;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreTitle() {
		return storeTitle;
	}

	public void setStoreTitle(String storeTitle) {
		this.storeTitle = storeTitle;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public boolean isSavePsw() {
		return savePsw;
	}

	public void setSavePsw(boolean savePsw) {
		this.savePsw = savePsw;
	}

	public String[] getTabList() {
		return tabList;
	}

	public void setTabList(String[] tabList) {
		this.tabList = tabList;
	}

	public String getBackgroundURL() {
		return backgroundURL;
	}

	public void setBackgroundURL(String backgroundURL) {
		this.backgroundURL = backgroundURL;
	}

	public String getBgLogoURL() {
		return bgLogoURL;
	}

	public void setBgLogoURL(String bgLogoURL) {
		this.bgLogoURL = bgLogoURL;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public int getTabColor() {
		return tabColor;
	}

	// builds a key of at least 40 hex characters from a UUID plus random digits
	public String getUKey() {
		// A missing or empty key starts as a random UUID without dashes, which is 32 hex
		// characters. Each later pass appends one more digit, so eight passes reach 40, and the
		// modulo 15 keeps each digit between 0 and E. A shorter key that is not empty is extended
		// rather than replaced.
		while (uKey == null || uKey.length() < 40) {
			if (uKey == null || uKey.length() == 0)
				uKey = UUID.randomUUID().toString().toUpperCase()
						.replaceAll("-", "");
			else
				uKey = uKey.concat(String.format("%X", Math.abs(new SecureRandom().nextInt()) % 15));
		}

		// Once the key reaches 40 characters, the loop is skipped and the same key is returned on
		// every later call.
		return uKey;
	}
	
	/**
	 * Saves every store held by StoreManager, not only this one; the activity is needed only to
	 * reach StoreManager.
	 */
	public void save(Activity act) {
		StoreManager.getPersistanceManagerInstance(act).saveStoreList();
	}

}
