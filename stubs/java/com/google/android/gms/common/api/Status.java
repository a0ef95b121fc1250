// Stand-in for Google Play services (stubs/): a status code (0 = success) and message, not the real library.
package com.google.android.gms.common.api;

public final class Status implements Result
{
	private final int m_iStatusCode;
	private final String m_strMessage;

	public Status(int statusCode, String message)
	{
		m_iStatusCode = statusCode;
		m_strMessage = message;
	}

	@Override
	public Status getStatus()
	{
		return this;
	}

	public boolean isSuccess()
	{
		// Only 0 counts as success here; Play services also treats negative codes as success.
		return m_iStatusCode == 0;
	}

	public String getStatusMessage()
	{
		return m_strMessage;
	}
}
