/*
 * Fetches a registration token for the sender ID held in the gcm_defaultSenderId string resource,
 * on the IntentService worker thread, and stores it with apply() so the write does not block that
 * thread.
 */
package com.obdevo.footballheroespro2018;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the GCM registration token and keeps it in the default preferences under pref_pushToken,
 * where the engine reads it with GetStringFromPreferences.
 */
public class FBRegistrationIntentService extends IntentService
{
	private static final String TAG = "FBRegistrationIntentService";
	private static final String PREFERENCE_PUSHTOKEN = "pref_pushToken";

	public FBRegistrationIntentService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			String strToken = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			Log.d(TAG, "GCM registration token received");
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PREFERENCE_PUSHTOKEN, strToken).apply();
		}
		catch (Exception e)
		{
			// Catching Exception keeps a failed token request from ending the service. Nothing is
			// written or retried, so any token stored earlier stays in place.
			Log.e(TAG, "Failed to get the registration token", e);
		}
	}
}
