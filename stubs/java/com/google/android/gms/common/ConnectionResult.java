// Stand-in for Google Play services (stubs/): a failed connection and its resolution, not the real library.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult
{
	public static final int SIGN_IN_REQUIRED = 4;

	private final int m_iStatusCode;
	private final Intent m_Resolution;	// activity that can fix the failure, or null

	public ConnectionResult(int statusCode, Intent resolution)
	{
		m_iStatusCode = statusCode;
		m_Resolution = resolution;
	}

	public boolean hasResolution()
	{
		return m_Resolution != null;
	}

	/** Starts the resolution activity for result; nothing happens without one */
	public void startResolutionForResult(Activity activity, int requestCode)
	{
		if (hasResolution())
			activity.startActivityForResult(m_Resolution, requestCode);
	}

	@Override
	public String toString()
	{
		String code = m_iStatusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : Integer.toString(m_iStatusCode);
		return "ConnectionResult{statusCode=" + code + ", resolution=" + m_Resolution + "}";
	}
}
