// Stand-in for Google Play services (stubs/): hands a token refresh intent to the app, not the real library.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service
{
	private static final String ACTION_REFRESH = "com.google.android.gms.iid.InstanceID";

	public abstract void onTokenRefresh();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_REFRESH.equals(intent.getAction()))
			onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;	// started only, never bound
	}
}
