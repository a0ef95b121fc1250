/*
 * Robolectric tests of what PROActivity does at creation. They cover which subsystems exist and
 * get lifecycle events, when a relaunch finishes early, how boot times kept in default preferences
 * switch safe mode, and whether the main expansion file is found for the version code.
 */
package com.obdevo.footballheroespro2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Launch, crash-loop safe mode, APK expansion files. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchCreatesEverySubsystemAndReachesThemThroughTheLifecycle()
	{
		ActivityController<PROActivity> controller = Engine.launch();
		PROActivity activity = controller.get();

		assertNotNull(activity.GetGoogleAPIClient());
		assertNotNull(activity.GetInAppPurchase());
		assertNotNull(activity.GetAPKExpansionManager());
		assertNotNull(activity.GetInputListener());
		assertNotNull(activity.GetBluetoothManager());
		assertNotNull(activity.GetWifiManager());
		assertNotNull(activity.GetKeyboardInterface());
		assertNotNull(activity.GetPhotoGalleryInterface());
		// Launch must start FBRegistrationIntentService, which fetches the push token.
		assertEquals(new ComponentName(activity, FBRegistrationIntentService.class), shadowOf(activity).getNextStartedService().getComponent());
		assertTrue(Engine.messages("Chartboost").contains("startWithAppId YOUR_CHARTBOOST_APP_ID PROActivity"));
		// pref_boot1 holds a launch timestamp once the activity has started.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("pref_boot1", 0) > 0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(Engine.messages("RGGoogleAPIClient").contains("Connect"));
		assertTrue(Engine.messages("RGInputListener").contains("Registering input device listener"));

		controller.pause().stop().destroy();
		assertTrue(Engine.messages("RGInputListener").contains("Unregistering input device listener"));
		assertTrue(Engine.messages("Chartboost").contains("onDestroy PROActivity"));
	}

	@Test
	public void relaunchOnTopOfARunningTaskFinishesBeforeAnyInit()
	{
		Intent intent = Engine.launcherIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		ActivityController<PROActivity> controller = Robolectric.buildActivity(PROActivity.class, intent);
		shadowOf(controller.get()).setIsTaskRoot(false);
		// Brought to front while not the task root, the activity finishes during create before any
		// subsystem exists, so the API client stays null.
		controller.create();

		assertTrue(controller.get().isFinishing());
		assertNull(controller.get().GetGoogleAPIClient());
		controller.destroy();
	}

	@Test
	public void fourthBootWithinThirtySecondsOfTheOldestSetsSafeModeAndALaterOneClearsIt()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		long lNow = System.currentTimeMillis();
		// Three boots 20, 10 and 5 seconds ago. This fourth one is within 30 seconds of the
		// oldest, so it turns safe mode on and overwrites pref_boot1, the oldest slot, with the
		// new time.
		prefs.edit().putLong("pref_boot1", lNow - 20000).putLong("pref_boot2", lNow - 10000).putLong("pref_boot3", lNow - 5000).commit();
		Engine.launch();
		assertTrue(prefs.getBoolean("pref_safeMode", false));
		assertTrue(prefs.getLong("pref_boot1", 0) >= lNow);

		// Boot2 becomes the oldest at 40 seconds ago, outside the 30 second window. The next
		// launch therefore clears safe mode and overwrites boot2.
		prefs.edit().putLong("pref_boot2", lNow - 40000).commit();
		Engine.launch();
		assertFalse(prefs.getBoolean("pref_safeMode", true));
		assertTrue(prefs.getLong("pref_boot2", 0) >= lNow);
	}

	@Test
	public void expansionFilesAreLocatedForTheVersionCode() throws Exception
	{
		// An external dir must exist for getObbDir. The file name follows
		// main.<version>.<package>.obb with version 1.
		ShadowEnvironment.addExternalDir("sdcard");
		File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), "main.1.com.obdevo.footballheroespro2018.obb");
		assertTrue(obb.createNewFile());

		Engine.launch();
		assertTrue(Engine.messages("RGAPKExpansionManager").contains("Expansion file " + obb.getPath() + " found"));
	}
}
