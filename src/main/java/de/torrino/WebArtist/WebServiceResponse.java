/*
 * Result holder: result holds one of the string constants, and storeList and message are filled as
 * the outcome needs.
 */
package de.torrino.WebArtist;

import java.util.List;

public class WebServiceResponse {

	public final static String RESULT_ERROR = "ERROR";
	public final static String RESULT_OK = "OK";
	public final static String RESULT_DELETED = "DELETED";
	
	public String result;
	public List<Store> storeList;
	public String message;
	
}
