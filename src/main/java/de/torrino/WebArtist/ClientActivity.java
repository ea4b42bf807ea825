/*
 * Adds a store picker to the generic web-client activity's login screen. Before the login dialog
 * is shown, the store list is fetched from a web service, merged with locally saved stores and
 * stored through StoreManager. The spinner lists these stores, and choosing one makes it current
 * and rebinds the PMSettings singleton, which then supplies that store's values. After login the
 * tab host is rebuilt, and tab touches either restart the current tab or signal a tab change. The
 * list is also refreshed when the activity comes back while the login dialog is still open.
 */
package de.torrino.WebArtist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.braritor.WebArtist.WebArtist_AndroidActivity;
import com.braritor.WebArtist.tabActivity.WebArtistTabActivity;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientActivity extends WebArtist_AndroidActivity {
	/**
	 * Set in onPause and cleared at the end of onResume, so the refresh in onResume only runs on a
	 * return from the background and never on first start.
	 */
	private boolean paused;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		paused = false;
		// Creates the shared settings instance as a PMSettings before super.onCreate runs; the
		// casts to PMSettings below depend on that.
		PMSettings.getInstance();
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onPause() {
		super.onPause();

		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a response other than OK, the old store list and the old adapter stay in place.
		if (paused && loginD != null && loginD.isShowing()) {
			WebServiceResponse response = WebServiceManager.getStoreList(this);
			if (response.result.equalsIgnoreCase("OK")) {
				StoreManager storeManager = StoreManager
						.getPersistanceManagerInstance(this);
				for (Store downloaded : response.storeList) {
					Store local = storeManager.getStoreWithId(downloaded
							.getStoreId());
					// copy data if the store exists
					if (local != null) {
						WebServiceManager.updateStore(local, downloaded);
					}
				}

				// The downloaded list replaces the stored list as a whole, so stores missing from
				// the response are no longer listed.
				storeManager.setStoreList(response.storeList);
				Spinner spinner = (Spinner) loginD
						.findViewById(R.id.shopList);
				// A fresh adapter is built because getArrayAdapter reads the list just stored.
				spinner.setAdapter(getArrayAdapter());
			}
		}
		paused = false;
	}

	@Override
	protected void presentLogin() {

		WebServiceResponse response = WebServiceManager.getStoreList(this);
		
		// Same merge as in onResume; the login dialog is only shown once the list has loaded.
		if (response.result.equalsIgnoreCase("OK")) {
			StoreManager storeManager = StoreManager
					.getPersistanceManagerInstance(this);
			for (Store downloaded : response.storeList) {
				Store local = storeManager.getStoreWithId(downloaded
						.getStoreId());
				// copy data if the store exists
				if (local != null) {
					WebServiceManager.updateStore(local, downloaded);
				}
			}

			storeManager.setStoreList(response.storeList);
			super.presentLogin();
		} else {
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
			aBuilder.setMessage(response.message);
			aBuilder.setNegativeButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retries the fetch, so this dialog appears again after each failed
							// attempt.
							presentLogin();
						}
					});
			aBuilder.show();
		}
	}

	@Override
	protected List<NameValuePair> getLoginEntity(String cNumber, String uname,
			String psw) {
		List<NameValuePair> nameValuePair = super.getLoginEntity(cNumber,
				uname, psw);
		// Adds the current store's key to the login fields; the key is generated on first use by
		// Store.getUKey.
		nameValuePair.add(new BasicNameValuePair("zugriffskey",
				((PMSettings) settings).getUKey()));
		return nameValuePair;
	}

	@Override
	protected void loginCallback() {
		// Tab rebuilding changes views, so it is posted to the UI thread. super.loginCallback runs
		// right after posting and may finish before this runnable does.
		runOnUiThread(new Runnable() {
			public void run() {
				((TextView) ClientActivity.this
						.findViewById(R.id.appNameLabel)).setText(settings
						.appName());
				TabHost tabHost = ClientActivity.this.getTabHost();

				tabHost.clearAllTabs();
				ClientActivity.super.fillTabHost();
				// Listeners are attached after fillTabHost so that they reach the newly created
				// tab views.
				for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
					tabHost.getTabWidget().getChildAt(i)
							.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// A tap on the tab already shown restarts that tab's activity,
									// while a tap on another tab notifies the current activity
									// first. Returning false lets TabHost still switch tabs.
									if (event.getAction() == MotionEvent.ACTION_UP) {
										WebArtistTabActivity current = (WebArtistTabActivity) getCurrentActivity();
										if (v.equals(getTabHost()
												.getCurrentTabView())) {
											current.restart();
										} else {
											current.onTabChange();
										}
									}
									return false;
								}
							});
				}
				tabHost.setCurrentTab(0);
				tabHost.requestLayout();
			}
		});
		super.loginCallback();
	}

	@Override
	protected int getLoginLayoutId() {
		return R.layout.storelist_login_layout;
	}

	@Override
	protected void initLoginLayout() {

		// Binds the settings to this activity before any lookup, so the resource fallbacks in
		// PMSettings have an activity to read from.
		final PMSettings settings = (PMSettings) PMSettings.getInstance();
		settings.initWithActivity(this);
		final StoreManager storeManager = StoreManager
				.getPersistanceManagerInstance(this);
		Spinner spinner = (Spinner) loginD.findViewById(R.id.shopList);
		final ArrayAdapter<Store> adapter = getArrayAdapter();
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each selection makes the chosen store current, rebinds the settings to it and
				// re-runs the superclass layout setup for the new store.
				storeManager.setCurrent((Store) parent.getItemAtPosition(position));
				settings.initWithActivity(ClientActivity.this);
				ClientActivity.super.initLoginLayout();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The store is looked up again by id so that the object comes from the stored list and
		// indexOf can find its position.
		Store current = storeManager.getStoreWithId(storeManager.getCurrent()
				.getStoreId());
		if (current != null) {
			int selectedIndex = storeManager.getStoreList().indexOf(current);
			spinner.setSelection(selectedIndex);
		}


		super.initLoginLayout();
	}

	protected ArrayAdapter<Store> getArrayAdapter() {
		final StoreManager storeManager = StoreManager
				.getPersistanceManagerInstance(this);
		// drop-down item padding in dp
		final int left = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
		// applyDimension converts dp to pixels for the screen density; for example, 10 dp gives 20
		// px at density 2.0, and the cast drops any fraction.
		final int top = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		final int right = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
						.getDisplayMetrics());
		final int bottom = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());

		// The closed spinner and the drop-down rows both show the store id in black, but only the
		// drop-down rows get the padding.
		ArrayAdapter<Store> adapter = new ArrayAdapter<Store>(this,
				R.layout.pm_spinner_item, storeManager.getStoreList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView,
						parent);

				v.setTextColor(v.getContext().getResources()
						.getColor(android.R.color.black));
				v.setText(getItem(position).getStoreId());
				return v;
			}

			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				TextView v = (TextView) super.getDropDownView(position,
						convertView, parent);

				v.setTextColor(v.getContext().getResources()
						.getColor(android.R.color.black));
				v.setText(getItem(position).getStoreId());
				v.setPadding(left, top, right, bottom);
				return v;

			}

		};
		return adapter;
	}

}
