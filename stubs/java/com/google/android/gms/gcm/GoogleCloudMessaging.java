// Stand-in for Google Play services (stubs/): the GCM scope name for InstanceID tokens, not the real library.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging
{
	public static final String INSTANCE_ID_SCOPE = "GCM";

	private GoogleCloudMessaging()
	{
	}
}
