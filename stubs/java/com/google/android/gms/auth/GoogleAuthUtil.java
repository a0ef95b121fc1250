// Stand-in for Google Play services (stubs/): OAuth tokens for the device's Google accounts, not the real library.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.UUID;

public final class GoogleAuthUtil
{
	private GoogleAuthUtil()
	{
	}

	/** A fresh random token for a Google account on the device; any other account is refused */
	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException
	{
		// Allowed on the main thread here; the real one throws.
		for (Account account : AccountManager.get(context).getAccountsByType("com.google"))
		{
			if (account.name.equals(accountName))
				return UUID.randomUUID().toString();
		}
		throw new GoogleAuthException("No Google account " + accountName + " on this device for " + scope);
	}
}
