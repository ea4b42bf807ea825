/*
 * Unit checks on the store data, running without ClientActivity or the stub server: decoding the
 * store list JSON, each store's access key, the URL fallback when no store is current, and how the
 * current store is saved. A bare Activity supplies Resources and a Context. freshProcess() between
 * steps makes StoreManager reload from the saved preferences.
 */
package de.torrino.WebArtist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules under the store list: decoding, the access key and the current store's index. */
public class StoreTest extends ShopHost {

	/**
	 * Used only for its Resources and as the Context handed to StoreManager and the settings.
	 */
	private final Activity app = Robolectric.buildActivity(Activity.class).get();

	@Test
	public void decodingSplitsTabsDefaultsMissingFieldsAndSkipsNonObjects() throws Exception {
		WebServiceResponse response = new WebServiceResponse();
		// The array's second element is the number 7, which must be skipped, so exactly one store
		// results; the missing sDomain becomes "" and sTabs is split on commas.
		WebServiceManager.decodeJSON(app.getResources(), response,
				new JSONArray("[{\"sShopName\":\"Ost\",\"sTabs\":\"basket,logout\"}, 7]"));
		assertEquals(WebServiceResponse.RESULT_OK, response.result);
		assertEquals(1, response.storeList.size());
		Store store = response.storeList.get(0);
		assertEquals("Ost", store.getStoreId());
		assertEquals("", store.getDomain());
		assertArrayEquals(new String[] { "basket", "logout" }, store.getTabList());
	}

	@Test
	public void accessKeyHasFortyHexDigitsAndIsSavedWithTheStore() {
		Store store = new Store();
		store.setStoreId("Ost");
		String key = store.getUKey();
		assertTrue(key.matches("[0-9A-F]{40}"));
		// A second call returns the same key, so the key is made once and then kept.
		assertEquals(key, store.getUKey());
		StoreManager.getPersistanceManagerInstance(app).setStoreList(Arrays.asList(store));
		freshProcess();
		// Looking up "ost" finds the store saved as "Ost", so lookup by id ignores case here; the
		// key read back proves it was saved with the list.
		assertEquals(key, StoreManager.getPersistanceManagerInstance(app).getStoreWithId("ost").getUKey());
	}

	@Test
	public void settingsWithNoCurrentStoreFallBackToResources() {
		PMSettings settings = (PMSettings) PMSettings.getInstance();
		settings.initWithActivity(app);
		// With no current store, the URL header is built from the protocol string resource.
		assertTrue(settings.generateURLHeader().startsWith(app.getString(R.string.protocol) + "://"));
	}

	@Test
	public void currentStoreIsKeptOnlyAsAnIndexIntoTheSavedList() {
		Store first = new Store();
		first.setStoreId("A");
		Store second = new Store();
		second.setStoreId("B");
		StoreManager manager = StoreManager.getPersistanceManagerInstance(app);
		manager.setStoreList(Arrays.asList(first, second));
		manager.setCurrent(second);
		// A store not in the list leaves the saved index at 1, so after the reload "B" is still
		// current.
		manager.setCurrent(new Store());
		freshProcess();
		assertEquals("B", StoreManager.getPersistanceManagerInstance(app).getCurrent().getStoreId());
		// Shrinking the list to one store leaves the saved index 1 out of range, and getCurrent()
		// then gives null.
		StoreManager.getPersistanceManagerInstance(app).setStoreList(Arrays.asList(first));
		freshProcess();
		assertNull(StoreManager.getPersistanceManagerInstance(app).getCurrent());
	}
}
