/*
 * Tests push registration and push handling. deliver sends the receive intent to the service the
 * manifest resolves for it and runs that service. register runs the registration service on the
 * test thread. Through these paths the token ends up in default shared preferences under
 * pref_pushToken. A message while the activity is in the foreground becomes a MessageReceived
 * engine call at once. In the background it posts notification 0, whose tap intent reaches the
 * engine through newIntent.
 */
package com.obdevo.footballheroespro2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Push registration and push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	/**
	 * The action GCM uses for incoming messages; deliver checks that the manifest routes it to the
	 * listener service.
	 */
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/** GCM delivers a message to the service the manifest registers for RECEIVE. */
	private static void deliver(Context context, String a_strMessage, String a_strMeta)
	{
		Intent intent = new Intent(RECEIVE).setPackage(context.getPackageName());
		// If no service matches, resolveService gives null and this line throws.
		assertEquals(FBGCMListenerService.class.getName(), context.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		intent.putExtra("from", context.getString(R.string.gcm_defaultSenderId)).putExtra("message", a_strMessage);
		if (a_strMeta != null)
			intent.putExtra("meta", a_strMeta);
		// Creates the service and starts it with flags 0 and start id 1, passing the built intent.
		Robolectric.buildService(FBGCMListenerService.class, intent).create().startCommand(0, 1);
	}

	private static void register(Intent a_Intent)
	{
		assertEquals(FBRegistrationIntentService.class.getName(), a_Intent.getComponent().getClassName());
		// Calling onHandleIntent directly runs the registration on the test thread instead of an
		// IntentService worker thread.
		Robolectric.buildService(FBRegistrationIntentService.class, a_Intent).create().get().onHandleIntent(a_Intent);
	}

	@Test
	public void registrationAtLaunchAndOnTokenRefreshKeepsTheTokenForTheEngine() throws Exception
	{
		PROActivity activity = Engine.launch().get();
		// Launch starts the registration service; the test takes that intent and runs it.
		register(shadowOf(activity).getNextStartedService());
		// The expected token is whatever InstanceID returns for this sender id and the GCM scope.
		String strToken = InstanceID.getInstance(activity).getToken(activity.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
		assertEquals(strToken, activity.GetStringFromPreferences("pref_pushToken"));

		// The token is removed first, so the check below proves that the refresh path writes it
		// again.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("pref_pushToken").commit();
		ServiceController<FBInstanceIDListenerService> refresh = Robolectric.buildService(FBInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"));
		refresh.create().startCommand(0, 1);
		register(shadowOf(refresh.get()).getNextStartedService());
		assertEquals(strToken, activity.GetStringFromPreferences("pref_pushToken"));
	}

	@Test
	public void messageInTheForegroundReachesTheEngine()
	{
		PROActivity activity = Engine.launch().get();
		deliver(activity, "Match ready", "league:7");
		assertEquals("MessageReceived(Match ready, league:7)", Engine.calls().get(Engine.calls().size() - 1));
	}

	@Test
	public void messageInTheBackgroundPostsNotificationZeroWhoseTapReachesTheEngine()
	{
		ActivityController<PROActivity> controller = Engine.launch();
		PROActivity activity = controller.get();
		// Pausing and stopping puts the activity in the background, so delivery posts a
		// notification instead of calling the engine.
		controller.pause().stop();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		deliver(activity, "Rematch", null);
		assertFalse(Engine.calls().toString().contains("MessageReceived"));
		Intent tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(new ComponentName(activity, PROActivity.class), tap.getComponent());
		// With no meta, the tap intent leaves push_meta out and the engine later receives null.
		assertFalse(tap.hasExtra("push_meta"));
		controller.newIntent(tap);
		assertEquals("MessageReceived(Rematch, null)", Engine.calls().get(Engine.calls().size() - 1));

		deliver(activity, "Match ready", "league:7");
		// The second background message reuses id 0, so the manager still holds one notification.
		assertEquals(1, shadowOf(manager).size());
		controller.newIntent(shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent());
		assertEquals("MessageReceived(Match ready, league:7)", Engine.calls().get(Engine.calls().size() - 1));
	}

	@Test
	public void onlyAnIntentCarryingPushMessageReachesTheEngine()
	{
		// The push_message extra on the launch intent gives a MessageReceived call with null meta
		// as the only engine call.
		ActivityController<PROActivity> controller = Robolectric.buildActivity(PROActivity.class, Engine.launcherIntent().putExtra("push_message", "Match ready")).setup();
		assertEquals("[MessageReceived(Match ready, null)]", Engine.calls().toString());

		controller.newIntent(new Intent());
		// Neither intent carries push_message, so neither adds a call, even the one with
		// push_meta.
		controller.newIntent(new Intent().putExtra("push_meta", "league:7"));
		assertEquals(1, Engine.calls().size());
	}
}
