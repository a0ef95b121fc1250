// Stand-in for Google Play services (stubs/): an OAuth scope, its URI as toString(), not the real library.
package com.google.android.gms.common.api;

public final class Scope
{
	private final String m_strUri;

	public Scope(String uri)
	{
		m_strUri = uri;
	}

	@Override
	public String toString()
	{
		return m_strUri;
	}
}
