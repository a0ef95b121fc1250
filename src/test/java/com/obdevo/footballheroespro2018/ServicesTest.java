/*
 * Tests PROActivity's services to the engine, each on a freshly launched activity. Covered are
 * typed preferences and their defaults, the device id and name, connectivity, view intents for the
 * store page and URLs, window flags, the progress dialog, version info, forwarding of focus and
 * the back key, email with log attachments served as content URIs, and local notifications set
 * with AlarmManager. Results are read back from Robolectric shadows: started activities, dialogs,
 * alarms and notifications. Tests call Engine.idle before asserting wherever the effect comes from
 * pending work.
 */
package com.obdevo.footballheroespro2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** PROActivity's services to the engine. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	/**
	 * The provider's authority plus the "logs" root; writeLog's files in getFilesDir map directly
	 * under it, for example game.log becomes this prefix plus "game.log".
	 */
	private static final String AUTHORITY = "content://com.obdevo.footballheroespro2018.fileprovider/logs/";
	private static final String STORE = "details?id=com.obdevo.footballheroespro2018";

	private PROActivity activity;

	@Before
	public void launch()
	{
		activity = Engine.launch().get();
	}

	@Test
	public void preferencesKeepEachTypeUnderItsKey()
	{
		activity.SetPreferencesBool("b", true);
		activity.SetPreferencesInt("i", 7);
		activity.SetPreferencesFloat("f", 1.5f);
		activity.SetPreferencesString("s", "text");

		assertTrue(activity.GetBoolFromPreferences("b"));
		assertEquals(7, activity.GetIntFromPreferences("i"));
		assertEquals(1.5f, activity.GetFloatFromPreferences("f"), 0);
		assertEquals("text", activity.GetStringFromPreferences("s"));
		assertTrue(activity.DoesPreferenceExist("s"));
	}

	@Test
	public void missingPreferencesReadAsDefaults()
	{
		assertFalse(activity.DoesPreferenceExist("x"));
		// A missing string reads as the four-letter text "null", not Java null.
		assertEquals("null", activity.GetStringFromPreferences("x"));
		assertEquals(0, activity.GetIntFromPreferences("x"));
		assertEquals(0f, activity.GetFloatFromPreferences("x"), 0);
		assertFalse(activity.GetBoolFromPreferences("x"));
	}

	@Test
	public void deviceIdIsStableHexUuidsDifferAndNameIsBluetooths()
	{
		// Grants the permission so that GenerateDeviceID runs with phone state available.
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		BluetoothAdapter.getDefaultAdapter().setName("Pitch");

		String strID = activity.GenerateDeviceID();
		// The id is 32 lowercase hex characters, and calling again gives the same value.
		assertTrue(strID, strID.matches("[0-9a-f]{32}"));
		assertEquals(strID, activity.GenerateDeviceID());
		assertNotEquals(activity.GenerateRandomUUID(), activity.GenerateRandomUUID());
		assertEquals("Pitch", activity.GetDeviceName());

		// A device without Bluetooth still gets an ID
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertTrue(Engine.launch().get().GenerateDeviceID().matches("[0-9a-f]{32}"));
	}

	@Test
	public void connectivityFollowsAnActiveWifiNetwork()
	{
		setActiveNetwork(ConnectivityManager.TYPE_WIFI);

		assertTrue(activity.IsConnected());
		assertTrue(activity.IsConnectedWifi());
		assertFalse(activity.IsConnectedMobile());
	}

	@Test
	public void connectivityOnMobileAndWithoutNetwork()
	{
		setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
		assertTrue(activity.IsConnected());
		assertTrue(activity.IsConnectedMobile());
		assertFalse(activity.IsConnectedWifi());

		// With no active network, all three checks report false.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		assertFalse(activity.IsConnected());
		assertFalse(activity.IsConnectedWifi());
		assertFalse(activity.IsConnectedMobile());
	}

	@Test
	public void storePageAndUrlOpenAsViewIntents()
	{
		activity.openPlayStore();
		assertViewed("market://" + STORE);

		activity.openURL("http://127.0.0.1/news");
		assertViewed("http://127.0.0.1/news");
	}

	@Test
	public void storePageFallsBackToTheWebWithoutAStoreApp()
	{
		String strWeb = "https://play.google.com/store/apps/" + STORE;
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.browser", "org.browser.Browser"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(strWeb)), browser);
		shadowOf(activity.getApplication()).checkActivities(true);

		activity.openPlayStore();
		assertViewed(strWeb);
	}

	@Test
	public void screenTimeoutClearsAndSetsKeepScreenOn()
	{
		// true clears FLAG_KEEP_SCREEN_ON and false sets it.
		activity.EnableScreenTimeout(true);
		Engine.idle();
		assertFalse(keepsScreenOn());

		activity.EnableScreenTimeout(false);
		Engine.idle();
		assertTrue(keepsScreenOn());
	}

	@Test
	public void progressDialogShowsOneAtATimeWithProgressAndGoesOnHide()
	{
		activity.ShowProgressBar("Old", "Old");
		ProgressDialog old = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Showing a second dialog dismisses the first, so only one is showing.
		activity.ShowProgressBar("Loading", "Downloading");
		activity.SetProgressBarProgress(40);
		Engine.idle();

		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(old.isShowing());
		assertTrue(dialog.isShowing());
		assertEquals("Loading", shadowOf(dialog).getTitle().toString());
		assertEquals("Downloading", shadowOf(dialog).getMessage().toString());
		assertEquals(40, dialog.getProgress());

		activity.HideProgressBar();
		Engine.idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void appVersionIsTheManifests()
	{
		assertEquals("1.0", activity.GetAppVersionName());
		// The version code comes back as a string.
		assertEquals("1", activity.GetAppVersionCode());
	}

	@Test
	public void focusChangesAndBackReachTheEngine()
	{
		View decor = activity.getWindow().getDecorView();
		// Cleared first, so the immersive-sticky flag found afterwards must come from regaining
		// focus.
		decor.setSystemUiVisibility(0);
		int iCalls = Engine.calls().size();

		// Losing focus gives CacheLeagueGame and gaining it gives ClearLeagueCache.
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		// The back key's down and up events together give a single BackButtonPressed.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		List<String> calls = Engine.calls();
		assertEquals(Arrays.asList("CacheLeagueGame()", "ClearLeagueCache()", "BackButtonPressed()"), calls.subList(iCalls, calls.size()));
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
	}

	@Test
	public void emailComposerSendsOneLogThroughTheFileProvider() throws Exception
	{
		File log = writeLog("game.log");
		// The last argument is the attachment count: 0 sends ACTION_SEND with no stream, 1 sends
		// ACTION_SEND with one URI, and 2 sends ACTION_SEND_MULTIPLE with a list.
		activity.ShowEmailComposer("dev@example.com", "Logs", "Body", new String[] { log.getPath() }, new String[] { "game.log" }, 1);

		Intent send = emailed(Intent.ACTION_SEND);
		assertArrayEquals(new String[] { "dev@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(AUTHORITY + "game.log", uri.toString());
		// The read grant lets the chosen mail app open the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// the manifest's provider serves that file
		try (Cursor served = activity.getContentResolver().query(uri, null, null, null, null))
		{
			assertTrue(served.moveToFirst());
			// The size column must equal the file's length on disk.
			assertEquals(log.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void emailComposerWithoutOrWithSeveralLogs() throws Exception
	{
		activity.ShowEmailComposer("dev@example.com", "Logs", "Body", new String[0], new String[0], 0);
		assertNull(emailed(Intent.ACTION_SEND).getExtras().get(Intent.EXTRA_STREAM));

		String[] files = { writeLog("a.log").getPath(), writeLog("b.log").getPath() };
		activity.ShowEmailComposer("dev@example.com", "Logs", "Body", files, new String[] { "a.log", "b.log" }, 2);
		ArrayList<Uri> uris = emailed(Intent.ACTION_SEND_MULTIPLE).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.parse(AUTHORITY + "a.log"), Uri.parse(AUTHORITY + "b.log")), uris);
	}

	@Test
	public void localNotificationAlarmPostsNotification100OpeningTheGame() throws Exception
	{
		Method schedule = PROActivity.class.getDeclaredMethod("ScheduleLocalNotification", String.class, String.class, int.class);
		schedule.setAccessible(true);
		// 30 days: more milliseconds than an int holds
		long lIn = 30 * 86400 * 1000L;
		long lBefore = System.currentTimeMillis();
		// The method is private, hence the reflection; it takes seconds, here 2,592,000.
		schedule.invoke(activity, "Match day", "Kick-off soon", (int) (lIn / 1000));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger time must fall between the clock before the call plus 30 days and the clock
		// now plus 30 days.
		assertTrue(alarm.triggerAtTime >= lBefore + lIn && alarm.triggerAtTime <= System.currentTimeMillis() + lIn);

		// Firing the alarm's PendingIntent posts notification 100.
		alarm.operation.send();
		Engine.idle();
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		assertNotNull(notification);
		assertEquals("Match day", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Kick-off soon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
		assertEquals(PROActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private ConnectivityManager connectivity()
	{
		return (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void setActiveNetwork(int a_iType)
	{
		// Arguments: connected state, the given type, subtype 0, available, and connected.
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, a_iType, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void assertViewed(String a_strUri)
	{
		// Takes the next started activity, which the shadow returns only once; with none, this is
		// null and the next line throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(a_strUri), intent.getData());
	}

	private boolean keepsScreenOn()
	{
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	/** A log in the app's files folder, holding its own name. */
	private File writeLog(String a_strName) throws Exception
	{
		// Written to getFilesDir, which the provider's "logs" root covers.
		File log = new File(activity.getFilesDir(), a_strName);
		try (FileWriter writer = new FileWriter(log))
		{
			writer.write(a_strName);
		}
		return log;
	}

	/** The chooser started for the email result, and the send intent it wraps. */
	private Intent emailed(String a_strAction)
	{
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The mail intent is wrapped in a chooser under EXTRA_INTENT and started with the email
		// request code.
		assertEquals(PROActivity.eActivity.eActivity_Email.GetID(), started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a_strAction, send.getAction());
		return send;
	}
}
