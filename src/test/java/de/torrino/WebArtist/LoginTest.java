/*
 * Tests that drive ClientActivity through its login dialog against ShopStub and check the saved
 * store state, the WebArtistSettings singleton and the tab bar afterwards. ShopHost's @Before
 * clears the singletons and starts the stub before each test. launch() then shows the login
 * dialog, and login() joins the login thread before any assertion. freshProcess() drops the
 * singletons but keeps the preferences, so the next StoreManager or settings instance reads back
 * only what was saved. Failure answers come from stopping the stub or swapping it for a plain
 * server on the same port.
 */
package de.torrino.WebArtist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritor.WebArtist.WebArtistSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ShopStub;

/** Jobs 2 to 5 and 9: store choice, login, saved logins, kept session and logout. */
public class LoginTest extends ShopHost {

	/**
	 * Goes through the StoreManager singleton each time, so after freshProcess() it reflects a
	 * newly built instance that reloaded the saved list and index.
	 */
	private Store current() {
		return StoreManager.getPersistanceManagerInstance(activity).getCurrent();
	}

	@Test
	public void loginKeepsSessionRebuildsTabsAndSavesLogin() throws Exception {
		launch();
		// Save-password is unchecked, which is why the stored password checked below is empty
		// while the user name is kept.
		login("1001", "anna", "secret1", false);
		Store store = current();
		assertEquals("Nordmarkt", store.getStoreId());
		assertNotNull(store.getSessionId());
		// The stub hands out a random UUID with its hyphens removed, which is 36 - 4 = 32 hex
		// characters.
		assertEquals(32, store.getSessionId().length());
		// Before login the bar holds four tabs; Nordmarkt's list gives eight, with "Stock" at
		// index 6.
		assertEquals(8, tabHost().getTabWidget().getTabCount());
		assertEquals("Stock", tabLabel(6));
		assertEquals("Nordmarkt", ((TextView) activity.findViewById(R.id.appNameLabel)).getText().toString());
		assertEquals("anna", store.getUsername());
		// With the box unchecked the password is stored as an empty string, not dropped.
		assertEquals("", store.getPassword());
	}

	@Test
	public void refusedLoginShowsServersMessageInTheDialogAgain() throws Exception {
		launch();
		Dialog dialog = fillLogin("1001", "anna", "wrong", true);
		View password = dialog.findViewById(R.id.pswText);
		// Enter in the password field submits as well as the button does; wrapping it in
		// waitForThreads joins the login thread before the dialog is inspected.
		waitForThreads(() -> password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertShowing(dialog);
		TextView error = (TextView) dialog.findViewById(R.id.errorText);
		assertEquals(View.VISIBLE, error.getVisibility());
		// The stub answers "ERROR: Customer number, user or password is wrong."; what is shown is
		// the text after "ERROR:", so it keeps the leading space.
		assertEquals(" Customer number, user or password is wrong.", error.getText().toString());
		assertNull(WebArtistSettings.getInstance().getSessionId());
	}

	@Test
	public void unreachableServerShowsNetworkErrorWhoseCancelShowsLoginAgain() throws Exception {
		launch();
		// Kept before the failing login so the assertion below can check that the same dialog
		// object is shown again.
		Dialog dialog = latestDialog();
		// Stopping the stub makes the login request fail to connect, which produces the network
		// error alert rather than an answer from a server.
		ShopStub.stop();
		login("1001", "anna", "secret1", true);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.networkErr), shadowOf(alert).getTitle().toString());
		// Cancelling the alert, not pressing a button, is what must bring the login dialog back;
		// idle() runs the posted work that shows it.
		alert.cancel();
		idle();
		assertShowing(dialog);
	}

	@Test
	public void emptyLoginAnswerShowsTheLoginAgain() throws Exception {
		launch();
		Dialog dialog = latestDialog();
		// Every path answers 200 with length -1, which for HttpServer means no body, so the login
		// gets an empty answer.
		HttpServer empty = replaceStub("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		try {
			login("1001", "anna", "secret1", true);
		} finally {
			// Stopped in finally so the port is free for the next test's ShopStub.start() even
			// when the login throws.
			empty.stop(0);
		}
		assertShowing(dialog);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.errorText).getVisibility());
		assertNull(current().getSessionId());
	}

	@Test
	public void genericSettingsSaveNoPasswordUnlessAsked() {
		WebArtistSettings settings = WebArtistSettings.getInstance();
		Activity app = Robolectric.buildActivity(Activity.class).get();
		settings.initWithActivity(app);
		settings.setPassword("secret1");
		settings.setSavePassword(false);
		// Saves into the "SCTSettings" preferences; the read below uses a null default, so an
		// empty string proves the key was written with "" rather than left out.
		settings.save();
		assertEquals("", app.getSharedPreferences("SCTSettings", 0).getString("password", null));
	}

	private String field(Dialog dialog, int id) {
		return ((EditText) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void chosenStoreBecomesCurrentAndShowsItsSavedLogin() throws Exception {
		launch();
		Spinner stores = (Spinner) latestDialog().findViewById(R.id.shopList);
		// Selecting a spinner row makes that store current at once and saves its position, here 1,
		// as "currentIndex".
		stores.setSelection(1);
		idle();
		assertEquals("Suedhandel", current().getStoreId());
		assertEquals(1, activity.getSharedPreferences("SCTSettings", 0).getInt("currentIndex", -1));
		login("2002", "bernd", "secret2", true);
		// The dialog read next is whichever dialog was created last after this tap.
		tapTab(3);
		Dialog dialog = latestDialog();
		stores = (Spinner) dialog.findViewById(R.id.shopList);
		stores.setSelection(0);
		idle();
		// Store 0 has no saved login, so switching to it empties the fields; switching back to 1
		// refills them, including the password, because the box was checked.
		assertEquals("", field(dialog, R.id.cnumText));
		stores.setSelection(1);
		idle();
		assertEquals("2002", field(dialog, R.id.cnumText));
		assertEquals("bernd", field(dialog, R.id.unameText));
		assertEquals("secret2", field(dialog, R.id.pswText));
	}

	@Test
	public void savedLoginsOutliveARestartAndEachFetchedList() throws Exception {
		launch();
		((Spinner) latestDialog().findViewById(R.id.shopList)).setSelection(1);
		idle();
		login("2002", "bernd", "secret2", true);
		tapTab(3);
		// Dropping the singletons and launching again plays a process restart; the dialog must
		// fill from saved data alone.
		freshProcess();
		launch();
		Dialog dialog = latestDialog();
		assertEquals("Suedhandel", current().getStoreId());
		assertEquals("2002", field(dialog, R.id.cnumText));
		assertEquals("bernd", field(dialog, R.id.unameText));
		assertEquals("secret2", field(dialog, R.id.pswText));
		Spinner stores = (Spinner) dialog.findViewById(R.id.shopList);
		// The adapter and Store object are kept so that, after the restart cycle and reselecting,
		// the test can show that a new list and new Store objects replaced them while the saved
		// customer number and password carried over.
		Object shownBefore = stores.getAdapter();
		Store before = StoreManager.getPersistanceManagerInstance(activity).getStoreWithId("Suedhandel");
		controller.pause().stop().restart().start().resume();
		idle();
		stores.setSelection(0);
		idle();
		stores.setSelection(1);
		idle();
		Store fetched = StoreManager.getPersistanceManagerInstance(activity).getStoreWithId("Suedhandel");
		assertSame(fetched, current());
		assertNotSame(before, fetched);
		assertNotSame(shownBefore, stores.getAdapter());
		assertEquals("2002", fetched.getCustomerNr());
		assertEquals("secret2", fetched.getPassword());
	}

	@Test
	public void recreatedActivityKeepsItsSessionWithoutLogin() throws Exception {
		launch();
		login("1001", "anna", "secret1", false);
		Dialog dialog = latestDialog();
		String session = current().getSessionId();
		Bundle state = new Bundle();
		// The Bundle saved before destroy is passed to the new controller's setup, which plays a
		// recreate after the process was killed.
		controller.saveInstanceState(state).pause().stop().destroy();
		freshProcess();
		controller = Robolectric.buildActivity(ClientActivity.class).setup(state);
		activity = controller.get();
		idle();
		// The same dialog being the latest proves the recreated activity showed no new login
		// dialog.
		assertSame(dialog, latestDialog());
		assertEquals(session, WebArtistSettings.getInstance().getSessionId());
	}

	@Test
	public void logoutTabClearsAndSavesSessionShowsFirstTabAndLogin() throws Exception {
		launch();
		login("1001", "anna", "secret1", false);
		Dialog dialog = latestDialog();
		// Tab 7 is Logout in Nordmarkt's eight-tab bar.
		tapTab(7);
		assertNull(current().getSessionId());
		assertEquals(0, tabHost().getCurrentTab());
		assertNotSame(dialog, latestDialog());
		assertShowing(latestDialog());
		freshProcess();
		// Read after freshProcess(), so the cleared session must also have reached the saved
		// preferences.
		assertNull(StoreManager.getPersistanceManagerInstance(activity).getCurrent().getSessionId());
	}
}
