/*
 * Tests of the tab pages after a login to Nordmarkt, whose eight tabs run in this order: search,
 * barcode, five page tabs and logout. Each test starts from the @Before login and its session id,
 * which every expected URL contains. Positions come from GPS fixes fed in through
 * ShadowLocationManager. Pages are read through the WebView in the selected tab's activity and its
 * last loaded URL, and outside apps through the next intent started. Links are exercised by
 * calling the WebView clients directly.
 */
package de.torrino.WebArtist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 6 to 8 and 10 to 15: the tabs and their pages after a login to the store with all tabs. */
public class TabsTest extends ShopHost {

	/**
	 * Uses ShopStub's port 8321 on localhost; every page URL the tabs load starts with it.
	 */
	private static final String SHOP = "http://localhost:8321/cgi-bin/nord/";
	private String session;

	@Before
	public void logIn() throws Exception {
		launch();
		login("1001", "anna", "secret1", false);
		session = StoreManager.getPersistanceManagerInstance(activity).getCurrent().getSessionId();
	}

	private ShadowLocationManager locations() {
		return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Hands the fix to the listeners already registered for GPS, so the app's position is set
		// before the next load.
		locations().simulateLocation(location);
	}

	private WebView web() {
		return (WebView) currentTab().findViewById(R.id.webView);
	}

	private String loaded(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	private Intent nextStarted() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void searchTabLoadsProductSearchFromEnterOrIconAndEmptiesOnReselect() {
		fix(52.5, 13.25);
		EditText text = (EditText) currentTab().findViewById(R.id.searchText);
		WebView results = (WebView) currentTab().findViewById(R.id.researchWebView);
		View box = currentTab().findViewById(R.id.searchBoxLayout);
		text.setText("Pencil HB");
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The search text is form-encoded, with the space turned into "+", and lat/long carry the
		// fix from above.
		assertEquals(SHOP + "iphone.product.search.sd/" + session + "/?suchstring=Pencil+HB&lat=52.5&long=13.25",
				loaded(results));
		assertEquals(View.GONE, box.getVisibility());
		// Tapping the already selected search tab shows the box again and clears the text.
		tapTab(0);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("", text.getText().toString());
		text.setText("stapler");
		long now = SystemClock.uptimeMillis();
		// x lies one pixel inside the right padding and y at mid height; only an ACTION_UP there
		// starts the search.
		int x = text.getWidth() - text.getPaddingRight() - 1;
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, text.getHeight() / 2, 0));
		assertTrue(loaded(results).contains("/?suchstring=stapler&"));
	}

	private void scanResult(int resultCode, Intent data) {
		// Calls the framework's dispatchActivityResult with the embedded id "barcode" so the
		// result reaches the barcode tab's activity; this signature, with its ComponentCaller
		// argument, must exist in the Android level the test runs on or the reflective call fails.
		ReflectionHelpers.callInstanceMethod(activity, "dispatchActivityResult",
				ClassParameter.from(String.class, "barcode"),
				ClassParameter.from(int.class, IntentIntegrator.REQUEST_CODE),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(android.app.ComponentCaller.class, null),
				ClassParameter.from(String.class, "scanner"));
	}

	@Test
	public void barcodeTabScansAndLoadsTheBarcodeSearch() {
		tapTab(1);
		Intent scan = nextStarted();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		scanResult(Activity.RESULT_CANCELED, null);
		// A cancelled scan loads nothing, so the WebView has no last URL.
		assertNull(loaded(web()));
		scanResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
		// No fix was given in this test, so the CoordsLatitude and CoordsLongitude placeholders
		// stay in the URL.
		assertEquals(SHOP + "iphone.barcode.search.sd/" + session
				+ "/?suchstring=4006381333931&lat=CoordsLatitude&long=CoordsLongitude",
				loaded(web()));
	}

	@Test
	public void pageTabsLoadTheirPagesReloadOnTapAndHideWhenLeft() {
		// Tabs 2 to 6, in order, load these pages.
		String[] pages = { "iphone.cart.pos.sd/", "iphone.order.status.sd/", "iphone.order.pending_items.sd/",
				"iphone.product.promotion.sd/", "iphone.stocklist.sd/" };
		fix(52.5, 13.25);
		for (int i = 0; i < pages.length; i++) {
			tapTab(2 + i);
			assertTrue(loaded(web()).startsWith(SHOP + pages[i] + session));
		}
		assertEquals(SHOP + "iphone.stocklist.sd/" + session + "/?lat=52.5&long=13.25", loaded(web()));
		WebView stock = web();
		// Blanking the page and tapping the same tab again proves a reselect reloads the tab's
		// page.
		stock.loadUrl("about:blank");
		tapTab(6);
		assertTrue(loaded(stock).startsWith(SHOP + "iphone.stocklist.sd/"));
		tapTab(2);
		// Leaving the tab hides its WebView and clears its history.
		assertEquals(View.GONE, stock.getVisibility());
		assertTrue(shadowOf(stock).wasClearHistoryCalled());
	}

	@Test
	public void legalMenuOpensTheBrowserAtTheLegalAddress() {
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(shadowOf((Activity) activity).clickMenuItem(menu.findItem(R.id.legal).getItemId()));
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(activity.getString(R.string.legalURL), browser.getDataString());
	}

	/** The text of the dialog that an sct:// link shows; its OK is pressed. */
	private static String message(WebViewClient client, WebView page, String url) {
		assertTrue(client.shouldOverrideUrlLoading(page, url));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void pageLinksFillPositionStartMapAndDialerAndShowMessages() {
		tapTab(2);
		WebView page = web();
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Without a fix the placeholder URL is left to the WebView; once a fix exists it is taken
		// over and loaded with the real coordinates.
		assertFalse(client.shouldOverrideUrlLoading(page, SHOP + "x.sd/?lat=CoordsLatitude&long=CoordsLongitude"));
		fix(52.5, 13.25);
		assertTrue(client.shouldOverrideUrlLoading(page, SHOP + "x.sd/?lat=CoordsLatitude&long=CoordsLongitude"));
		assertEquals(SHOP + "x.sd/?lat=52.5&long=13.25", loaded(page));
		assertTrue(client.shouldOverrideUrlLoading(page, "map://maps.example/?daddr=1,2"));
		assertEquals("http://maps.example/?daddr=1,2", nextStarted().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(page, "tel:0301234"));
		assertEquals("tel:0301234", nextStarted().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(page, SHOP + "plain.sd"));

		// An ERROR message leaves the current tab at 2, while an OK message, once confirmed,
		// switches to tab 0; "%C3%BC" decodes as UTF-8 to "ü".
		assertEquals("Not in stock", message(client, page, "sct://ERROR:Not%20in%20stock"));
		assertEquals(2, tabHost().getCurrentTab());
		assertEquals("Order sent \u00fc", message(client, page, "sct://OK:Order%20sent%20%C3%BC"));
		assertEquals(0, tabHost().getCurrentTab());
	}

	@Test
	public void finishedPageHidesWaitDialogAndShowsView() {
		tapTab(3);
		WebView page = web();
		// Opening a page tab shows a wait dialog; onPageFinished must dismiss it and make a hidden
		// WebView visible.
		assertTrue(latestDialog().isShowing());
		page.setVisibility(View.GONE);
		shadowOf(page).getWebViewClient().onPageFinished(page, loaded(page));
		assertFalse(latestDialog().isShowing());
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	public void javaScriptAlertIsANativeDialogThatConfirmsOrCancels() {
		tapTab(2);
		boolean[] answers = new boolean[1];
		// The receiver records the result the dialog's button gives the JsResult.
		JsResult ok = new JsResult(result -> answers[0] = result.getResult());
		assertTrue(shadowOf(web()).getWebChromeClient().onJsAlert(web(), SHOP, "Added", ok));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Added", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(answers[0]);
		JsResult cancelled = new JsResult(result -> { });
		shadowOf(web()).getWebChromeClient().onJsAlert(web(), SHOP, "Again", cancelled);
		// Cancelling the native dialog, rather than pressing its button, must cancel the JsResult.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(shadowOf(cancelled).wasCancelled());
	}

	@Test
	public void backGoesBackInThePageElseMovesTheAppToTheBackground() {
		tapTab(3);
		shadowOf(web()).setCanGoBack(true);
		// Back goes back in the page while it can; otherwise the task moves to the background
		// instead of finishing.
		currentTab().onBackPressed();
		assertEquals(1, shadowOf(web()).getGoBackInvocations());
		assertFalse(shadowOf((Activity) activity).isTaskMovedToBack());
		shadowOf(web()).setCanGoBack(false);
		currentTab().onBackPressed();
		assertTrue(shadowOf((Activity) activity).isTaskMovedToBack());
	}

	@Test
	public void positionUpdatesStopWithTheAppAndStartAgainOnRestart() {
		// One GPS listener while the app runs, none after it stops, and one again after restart; a
		// fix given after restart reaches the stock list URL.
		assertEquals(1, locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		controller.pause().stop();
		assertTrue(locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		controller.restart().start().resume();
		assertEquals(1, locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		fix(48.0, 11.5);
		tapTab(6);
		assertTrue(loaded(web()).endsWith("/?lat=48.0&long=11.5"));
	}

	@Test
	public void webViewsSendTheUserAgentWithReleaseAndVersion() {
		// The whole user agent string is replaced by this format, where the expected value fixes
		// AppVersion at 23.
		assertEquals("Device=Android,OS=" + Build.VERSION.RELEASE + ",AppVersion=23",
				((WebView) currentTab().findViewById(R.id.researchWebView)).getSettings().getUserAgentString());
	}
}
