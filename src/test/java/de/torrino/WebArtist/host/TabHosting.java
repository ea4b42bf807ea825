package de.torrino.WebArtist.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of tab hosting under Robolectric. Its own shadows of TabActivity, ActivityGroup,
 * TabHost and TabSpec never start a tab's activity; these empty ones let the real classes run. The
 * real LocalActivityManager cannot start an activity here, so its shadow builds each tab's activity
 * as a phone would embed it.
 */
public class TabHosting {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivities {
		@RealObject
		private LocalActivityManager realManager;
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> tab = tabs.get(id);
			if (currentId != null && !currentId.equals(id))
				tabs.get(currentId).pause();
			if (tab == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				tab = Robolectric.buildActivity(type, intent);
				ReflectionHelpers.setField(tab.get(), "mParent",
						ReflectionHelpers.getField(realManager, "mParent"));
				ReflectionHelpers.setField(tab.get(), "mEmbeddedID", id);
				tab.create().start().postCreate(null).resume();
				tabs.put(id, tab);
			} else if (!id.equals(currentId)) {
				tab.resume();
			}
			currentId = id;
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : getActivity(currentId);
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> tab = tabs.get(id);
			return tab == null ? null : tab.get();
		}
	}
}
