// Stand-in for Google Play services (stubs/): hands a received push intent to the app, not the real library.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public abstract void onMessageReceived(String from, Bundle data);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction()))
		{
			Bundle extras = intent.getExtras();
			// This is called on the main thread here, unlike Play services.
			onMessageReceived(intent.getStringExtra("from"), extras != null ? extras : new Bundle());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;	// started only, never bound
	}
}
