/*
 * When the instance ID token is refreshed, starts FBRegistrationIntentService to obtain and
 * register a new one; the static block loads the native library as the other services do.
 */
package com.obdevo.footballheroespro2018;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class FBInstanceIDListenerService extends InstanceIDListenerService 
{
	private static final String TAG = "MyInstanceIDLS";
	
	static 
    {
      System.loadLibrary("FootballHeroesPro2018");
    }
	
	@Override
    public void onTokenRefresh() 
    {
		Intent intent = new Intent(this, FBRegistrationIntentService.class);
		startService(intent);
    }
}
