/*
 * Keeps one shared list of Store objects, saved with Java serialization to a private app file, and
 * remembers the current store as its list index in private shared preferences. getStoreList loads
 * the file lazily on first use. setStoreList and deleteStore rewrite the whole file. getCurrent
 * resolves the saved index once and caches the result, and setCurrent updates both the cache and
 * the saved index.
 */
package de.torrino.WebArtist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class StoreManager {

	private static final String PREF_NAME = "SCTSettings";
	private static final String FILE_NAME = "storeList.wa";

	/**
	 * Shared by all callers and created on the first call to getPersistanceManagerInstance.
	 */
	private static StoreManager persistanceManager;
	private Activity activity; 
	private List<Store> storeList;
	private Store currentStore;

	
	private StoreManager(Activity a){
		activity = a;
		storeList = null;
	}
	
	/**
	 * Only the activity passed on the first call is stored; later calls return the same instance
	 * and ignore their argument.
	 */
	public static StoreManager getPersistanceManagerInstance(Activity a){
		if(persistanceManager == null){
			Log.d("Test","create store manager");
			persistanceManager = new StoreManager(a);
		}
		if(persistanceManager.activity == null)
			Log.d("Test","activity is null");
		return persistanceManager;
	}

	public Store getCurrent() {
		if(currentStore == null){
			// The current store is kept only as an index into the list, so reordering stores
			// changes which store this returns.
			SharedPreferences settings = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// Defaults to 0, so with nothing saved the first store is current; an index past the
			// end (say 3 with two stores) leaves currentStore null, and the lookup is tried again
			// on the next call.
			int index = settings.getInt("currentIndex",0);
			List<Store> lst = getStoreList();
			if(index < lst.size())
				currentStore = getStoreList().get(index);
		}
		return currentStore;
	}

	public void setCurrent(Store current) {
		List<Store> lst = getStoreList();
		// indexOf uses equals and takes the first match; a store not in the list still becomes the
		// cached current one, but the saved index keeps its old value.
		if(lst.contains(current)){
			SharedPreferences settings = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			Editor ed = settings.edit();
			int idx = lst.indexOf(current);
			ed.putInt("currentIndex", idx);
			ed.commit();
		}
		this.currentStore = current;
	}
	
	
	public List<Store> getStoreList() {
		if(storeList == null){
			load();
		}
		return storeList;
	}

	
	public void deleteStore(Store str){
		// The current store is read first and its index saved again after the removal.
		Store current = getCurrent();
		// The list is already loaded here, because currentStore is only ever set after
		// getStoreList has run. Example: current at index 2, delete index 0, and the index saved
		// next becomes 1.
		storeList.remove(str);
		saveStoreList();
		setCurrent(current);
	}

	/**
	 * Use this method to add new Stores to the list!
	 */
	public void setStoreList(List<Store> storeList) {
		// The caller's list is kept by reference, so later changes to it appear here but reach the
		// file only on the next save.
		this.storeList = storeList;
		saveStoreList();
	}

	/**
	 * Find Store in List
	 * @param id
	 * @return null if not found
	 */
	public Store getStoreWithId(String id) {
		for(Store s:getStoreList()){
			// Compares ignoring case and returns the first match.
			if(s.getStoreId().equalsIgnoreCase(id)){
				return s;
			}
		}
		return null;
	}
	
	public void saveStoreList(){
		ObjectOutput out = null;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(activity.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)));
			// The whole list is written as one object, replacing the file; on failure the error is
			// only printed and the in-memory list is unchanged.
			out.writeObject(storeList);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void load(){
		ObjectInput in= null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(activity.openFileInput(FILE_NAME)));
			// Any read failure leaves storeList null, which is handled after the try block.
			storeList = (List<Store>)in.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		// A missing or unreadable file yields an empty list, so getStoreList never returns null
		// after loading.
		if(storeList == null)
			storeList = new ArrayList<Store>();
	}

}
