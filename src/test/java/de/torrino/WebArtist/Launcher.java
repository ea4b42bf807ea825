package de.torrino.WebArtist;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: launches ClientActivity as a phone's launcher would, against the stub server, and
 * prints what the screen shows. Run it with the README's start command.
 */
public class Launcher extends ShopHost {

	@Test
	public void start() {
		launch();
		System.out.println("App name: " + ((TextView) activity.findViewById(R.id.appNameLabel)).getText());
		for (int i = 0; i < tabHost().getTabWidget().getTabCount(); i++)
			System.out.println("Tab " + (i + 1) + ": " + tabLabel(i));
		Dialog login = latestDialog();
		if (login != null && login.isShowing()) {
			Spinner stores = (Spinner) login.findViewById(R.id.shopList);
			for (int i = 0; i < stores.getCount(); i++)
				System.out.println("Login dialog, store " + (i + 1) + ": "
						+ ((TextView) stores.getAdapter().getView(i, null, stores)).getText());
		}
	}
}
