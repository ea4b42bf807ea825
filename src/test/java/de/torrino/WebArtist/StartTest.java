/*
 * Checks what ClientActivity shows at launch: the app name, the four tabs shown before any login,
 * and the login dialog whose spinner lists the stub's stores. Other tests stop the stub or replace
 * its /stores answer to reach the two alerts for an unreachable or empty store list. The last test
 * logs in, restarts and checks that more than four tabs bring in the scrolling tab bar.
 */
package de.torrino.WebArtist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ShopStub;

/** Job 1: the main screen, the store list and the login dialog. */
public class StartTest extends ShopHost {

	@Test
	public void startShowsMainScreenAndLoginWithTheStubsStores() {
		launch();
		assertEquals("WebArtist", ((TextView) activity.findViewById(R.id.appNameLabel)).getText().toString());
		assertEquals(4, tabHost().getTabWidget().getTabCount());
		assertEquals("Search", tabLabel(0));
		assertEquals("Logout", tabLabel(3));
		// With only four tabs the layout has no HorizontalScrollView1; the last test checks the
		// opposite.
		assertNull(activity.findViewById(R.id.HorizontalScrollView1));
		Dialog login = latestDialog();
		assertShowing(login);
		Spinner stores = (Spinner) login.findViewById(R.id.shopList);
		assertEquals(2, stores.getCount());
		// Spinner items are Store objects, in the order the stub's stores.json gives them.
		assertEquals("Nordmarkt", ((Store) stores.getItemAtPosition(0)).getStoreId());
		assertEquals("Suedhandel", ((Store) stores.getItemAtPosition(1)).getStoreId());
	}

	@Test
	public void unreachableStoreListShowsAlertWhoseOkTriesAgain() throws Exception {
		// With the stub down at launch, the store list fetch fails and the cantAcessServer alert
		// appears; the stub is started again before the button is pressed, so the retry succeeds.
		ShopStub.stop();
		launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.cantAcessServer), shadowOf(alert).getMessage().toString());
		ShopStub.start();
		// The negative button is the one that fetches the list again.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Dialog login = latestDialog();
		assertShowing(login);
		assertEquals(2, ((Spinner) login.findViewById(R.id.shopList)).getCount());
	}

	@Test
	public void emptyStoreListShowsMalformedResponse() throws Exception {
		HttpServer empty = replaceStub("/stores", ex -> {
			// Declares 2 bytes for the body "[]", an empty but valid JSON array.
			ex.sendResponseHeaders(200, 2);
			try (OutputStream out = ex.getResponseBody()) {
				out.write("[]".getBytes());
			}
		});
		try {
			launch();
		} finally {
			empty.stop(0);
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.malformedResponse), shadowOf(alert).getMessage().toString());
		// The malformed-response alert being the latest dialog means no login dialog was created
		// after it.
		assertSame(alert, latestDialog());
	}

	@Test
	public void storeWithMoreThanFourTabsTakesTheScrollingTabBar() throws Exception {
		launch();
		login("1001", "anna", "secret1", false);
		// After a Nordmarkt login, a restart opens straight into that store's eight tabs.
		freshProcess();
		launch();
		assertEquals(8, tabHost().getTabWidget().getTabCount());
		assertNotNull(activity.findViewById(R.id.HorizontalScrollView1));
	}
}
