/*
 * Base class for the Robolectric tests: it resets the app's singletons and starts ShopStub before
 * each test, then helpers start ClientActivity as the launcher would and drive its UI. launch()
 * sets the controller and activity fields that tabHost(), tabLabel(), tapTab() and currentTab()
 * read, so it must run before them. Work that finishes on a background thread or posts to the main
 * looper is settled by waitForThreads() and idle() before tests assert.
 */
package de.torrino.WebArtist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.braritor.WebArtist.PositionProvider;
import com.braritor.WebArtist.WebArtistSettings;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShopStub;

/** Starts ClientActivity the way a phone's launcher does, against the stub shop servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopHost {

	/**
	 * Kept so tests can drive lifecycle steps such as pause, stop and restart, or replace it when
	 * they recreate the activity.
	 */
	protected ActivityController<ClientActivity> controller;
	protected ClientActivity activity;

	@Before
	public void resetProcess() throws Exception {
		// Clearing comes first so no singleton from an earlier test survives; ShopStub.start()
		// returns at once if its server is already running.
		freshProcess();
		ShopStub.start();
	}

	/** What a new process would hold: the singletons gone, the app's files kept. */
	protected static void freshProcess() {
		// Only these three static fields are nulled, so the next getInstance builds fresh objects
		// while saved preferences stay as they were; ReflectionHelpers fails if a field is
		// renamed.
		ReflectionHelpers.setStaticField(WebArtistSettings.class, "instance", null);
		ReflectionHelpers.setStaticField(StoreManager.class, "persistanceManager", null);
		ReflectionHelpers.setStaticField(PositionProvider.class, "instance", null);
	}

	/** Stops the stub and starts a plain server on its port that answers the path with the handler. */
	protected static HttpServer replaceStub(String path, HttpHandler handler) throws IOException {
		ShopStub.stop();
		// The stub must be stopped first or binding the same loopback port fails; a backlog of 0
		// lets the system choose.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ShopStub.PORT), 0);
		server.createContext(path, handler);
		server.start();
		return server;
	}

	protected ClientActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("de.torrino.WebArtist", ClientActivity.class.getName());
		// setup() takes the activity through create, start, postCreate, resume and visible with
		// the launcher intent.
		controller = Robolectric.buildActivity(ClientActivity.class, launcher).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		// Runs every task queued on the main looper, such as dialogs or clicks that the activity
		// posted, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static Dialog fillLogin(String customer, String user, String password, boolean savePassword) {
		Dialog login = latestDialog();
		((EditText) login.findViewById(R.id.cnumText)).setText(customer);
		((EditText) login.findViewById(R.id.unameText)).setText(user);
		((EditText) login.findViewById(R.id.pswText)).setText(password);
		((CheckBox) login.findViewById(R.id.savePswBox)).setChecked(savePassword);
		return login;
	}

	/** Fills the login dialog and presses its button; waits for the login thread to end. */
	protected void login(String customer, String user, String password, boolean savePassword)
			throws InterruptedException {
		Dialog login = fillLogin(customer, user, password, savePassword);
		waitForThreads(() -> login.findViewById(R.id.loginButton).performClick());
	}

	/** Runs the action, then joins the threads it started and idles the main looper. */
	protected static void waitForThreads(Runnable action) throws InterruptedException {
		// A snapshot of the live threads, so only threads started by the action are awaited
		// afterwards.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		action.run();
		// Only new threads whose names start with "Thread-", the default name of an unnamed
		// Thread, are joined, each for up to 10 s; the idle() after them runs what those threads
		// posted back to the main thread.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(10000);
		idle();
	}

	/** A finger's tap: down and up on the view, then the posted click. */
	protected static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// The up event comes 50 ms after the down at the same point; View posts the click on
		// ACTION_UP, which is why idle() follows.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	protected void tapTab(int index) {
		tap(tabHost().getTabWidget().getChildTabViewAt(index));
	}

	protected TabHost tabHost() {
		return activity.getTabHost();
	}

	protected String tabLabel(int index) {
		View indicator = tabHost().getTabWidget().getChildTabViewAt(index);
		return ((TextView) indicator.findViewById(101)).getText().toString();
	}

	protected static void assertShowing(Dialog dialog) {
		assertTrue(dialog.isShowing());
	}

	protected Activity currentTab() {
		// Returns the activity embedded for the selected tab, which tests use to find that tab's
		// views.
		return activity.getCurrentActivity();
	}
}
