// Stand-in for Google Play services (stubs/): connects to the device's first Google account, not the real library.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final GoogleApiClient m_Client;

		public Builder(Context context)
		{
			m_Client = new GoogleApiClient(context);
		}

		public Builder addApi(Api api)
		{
			m_Client.m_Apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope)
		{
			m_Client.m_Scopes.add(scope);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			m_Client.m_Callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			m_Client.m_FailedListeners.add(listener);
			return this;
		}

		/**
		 * Returns the client even when no Api was added, whereas the real Builder refuses to build
		 * without at least one.
		 */
		public GoogleApiClient build()
		{
			return m_Client;
		}
	}

	private static final String ACCOUNT_TYPE = "com.google";

	private final Context m_Context;
	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	private final List<Api> m_Apis = new ArrayList<>();
	private final List<Scope> m_Scopes = new ArrayList<>();
	private final List<ConnectionCallbacks> m_Callbacks = new ArrayList<>();
	private final List<OnConnectionFailedListener> m_FailedListeners = new ArrayList<>();
	private volatile boolean m_bConnecting = false;
	private volatile String m_strAccountName = null;	// set while connected

	private GoogleApiClient(Context context)
	{
		m_Context = context;
	}

	/** Answers on the main looper: connected with the first Google account, else SIGN_IN_REQUIRED */
	public void connect()
	{
		if (m_bConnecting || isConnected())
			return;
		m_bConnecting = true;
		m_MainHandler.post(() ->
		{
			if (!m_bConnecting)		// disconnected meanwhile
				return;
			m_bConnecting = false;
			Account[] accounts = AccountManager.get(m_Context).getAccountsByType(ACCOUNT_TYPE);
			if (accounts.length > 0)
			{
				m_strAccountName = accounts[0].name;
				Log.i("GoogleApiClient", "connected " + m_strAccountName + " to " + m_Apis + " " + m_Scopes);
				for (ConnectionCallbacks callbacks : m_Callbacks)
					callbacks.onConnected(null);
			}
			else
			{
				Intent picker = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null);
				ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, picker);
				for (OnConnectionFailedListener listener : m_FailedListeners)
					listener.onConnectionFailed(result);
			}
		});
	}

	public void disconnect()
	{
		m_bConnecting = false;
		m_strAccountName = null;
	}

	public boolean isConnected()
	{
		return m_strAccountName != null;
	}

	public boolean isConnecting()
	{
		return m_bConnecting;
	}

	public boolean hasConnectedApi(Api api)
	{
		return isConnected() && m_Apis.contains(api);
	}

	public Context getContext()
	{
		return m_Context;
	}

	/** Stand-in hook for Games: the connected account's name, null when not connected */
	public String getAccountName()
	{
		return m_strAccountName;
	}
}
