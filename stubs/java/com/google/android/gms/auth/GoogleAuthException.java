// Stand-in for Google Play services (stubs/): a refused token request, not the real library.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception
{
	public GoogleAuthException(String message)
	{
		super(message);
	}
}
