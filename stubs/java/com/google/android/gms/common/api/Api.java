// Stand-in for Google Play services (stubs/): names an API a client is built with, not the real library.
package com.google.android.gms.common.api;

public final class Api
{
	private final String m_strName;

	public Api(String name)
	{
		m_strName = name;
	}

	@Override
	public String toString()
	{
		return m_strName;
	}
}
