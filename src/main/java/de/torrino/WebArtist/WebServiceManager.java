/*
 * Downloads the store catalogue as a JSON array from the URL held in a string resource and reports
 * the outcome in a WebServiceResponse. getStoreList does the blocking network read on the calling
 * thread and hands the parsed array to decodeJSON, which builds one Store per element and sets the
 * result. updateStore copies the per-user login fields from one Store onto another.
 */
package de.torrino.WebArtist;

import android.app.Activity;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebServiceManager {

	private static final String ENTRY_SHOP_NAME = "sShopName";
	private static final String ENTRY_DOMAIN = "sDomain";
	private static final String ENTRY_PROGRAM = "sProgram";
	private static final String ENTRY_PROTOCOL = "sProtocol";
	private static final String ENTRY_MANDATE = "sMandate";
	private static final String ENTRY_BETRIEB = "sBetrieb";
	private static final String ENTRY_TITLE = "sShopNameTitle";
	private static final String ENTRY_TABS = "sTabs";

	public static WebServiceResponse getStoreList(Activity a) {
		WebServiceResponse response = new WebServiceResponse();
		try {
			String urlString = a.getResources().getString(R.string.domain); 
			URL url = new URL(urlString); 
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// A read that stalls for more than 2000 ms throws a timeout, which is an IOException
			// and goes to the cantAcessServer branch.
			connection.setReadTimeout(2000);
			connection.connect();

			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			StringBuilder jsonString = new StringBuilder();
			// Lines are joined without their line breaks before parsing.
			while ((line = rd.readLine()) != null) {
				jsonString.append(line);
			}
			rd.close();

			JSONTokener tokener = new JSONTokener(jsonString.toString());

			// The top level must be an array; an object or bad text throws JSONException.
			JSONArray finalResult = new JSONArray(tokener);

			decodeJSON(a.getResources(), response, finalResult);

		} catch (MalformedURLException e1) {
			response.result = WebServiceResponse.RESULT_ERROR;
			response.message = a.getResources().getString(R.string.urlErrorLabel);
			e1.printStackTrace();
		} catch (IOException e) {
			response.result = WebServiceResponse.RESULT_ERROR;
			response.message = a.getResources().getString(R.string.cantAcessServer);
			e.printStackTrace();
		} catch (JSONException e) {
			// No message is set for a parse error, so message stays null.
			response.result = WebServiceResponse.RESULT_ERROR;
			e.printStackTrace();
		}

		return response;
	}

	public static void decodeJSON(Resources r, WebServiceResponse response, JSONArray json){
		// Starts as OK and changes only at the end, when no store was parsed.
		response.result = WebServiceResponse.RESULT_OK;
		response.storeList= new ArrayList<Store>(json.length());
		for(int i = 0;i< json.length();i++){
			JSONObject obj;
			try {
				// An element that is not an object throws, is printed and skipped, and the loop
				// goes on to the next element.
				obj = json.getJSONObject(i);

				Store s = new Store();

				// optString with a default never returns null, so these null checks never break;
				// missing fields become empty strings, and a missing title becomes the shop name.
				s.setStoreName(obj.optString(ENTRY_SHOP_NAME, ""));
				// The id equals the shop name, so getStoreWithId finds a store by its name,
				// ignoring case.
				s.setStoreId(s.getStoreName());
				if(s.getStoreName() == null)
					break;
				
				s.setDomain(obj.optString(ENTRY_DOMAIN, ""));
				if(s.getDomain() == null)
					break;
				
				s.setProgram(obj.optString(ENTRY_PROGRAM, ""));
				if(s.getProgram() == null)
					break;
				
				s.setProtocol(obj.optString(ENTRY_PROTOCOL, ""));
				if(s.getProtocol() == null)
					break;
				
				s.setMandate(obj.optString(ENTRY_MANDATE, ""));
				if(s.getMandate() == null)
					break;
				
				s.setBetrieb(obj.optString(ENTRY_BETRIEB, ""));
				if(s.getBetrieb() == null)
					break;
				
				s.setStoreTitle(obj.optString(ENTRY_TITLE, ""));
				if(s.getStoreTitle().length() == 0){
					s.setStoreTitle(s.getStoreName());
				}
				
				String tabs = obj.optString(ENTRY_TABS, "");
				if(tabs == null)
					break;
				else
					s.setTabList(tabs.split(","));
				
				response.storeList.add(s);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}

		// An empty array, or one where every element failed, reports ERROR with malformedResponse
		// even though the server answered.
		if(response.storeList.size() == 0){
			response.result = WebServiceResponse.RESULT_ERROR;
			response.message = r.getString(R.string.malformedResponse);
		}
	}

	/**
	 * Overwrites store's customer number, user name, password, session id and save-password flag
	 * with currentStore's; its catalogue fields stay as they are.
	 */
	public static void updateStore(Store currentStore, Store store){
		store.setCustomerNr(currentStore.getCustomerNr());
		store.setUsername(currentStore.getUsername());
		store.setPassword(currentStore.getPassword());
		store.setSessionId(currentStore.getSessionId());
		store.setSavePsw(currentStore.isSavePsw());
	}
}
