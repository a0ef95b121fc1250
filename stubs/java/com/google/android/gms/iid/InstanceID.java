// Stand-in for Google Play services (stubs/): registration tokens made once per install and kept in
// SharedPreferences "gms.iid", not the real library.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class InstanceID
{
	private final SharedPreferences m_Prefs;

	private InstanceID(Context context)
	{
		m_Prefs = context.getSharedPreferences("gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}

	/** The install's token for this sender and scope, made on the first call */
	public String getToken(String senderId, String scope) throws IOException
	{
		if (senderId == null || senderId.isEmpty())
			throw new IOException("INVALID_SENDER");
		String key = "token:" + senderId + ":" + scope;
		synchronized (InstanceID.class)
		{
			String token = m_Prefs.getString(key, null);
			if (token == null)
			{
				// Tokens are random local UUIDs that no server registers, unlike the real blocking
				// call.
				token = UUID.randomUUID().toString();
				m_Prefs.edit().putString(key, token).commit();
			}
			return token;
		}
	}
}
