// Replacement for BaseGameUtils (stubs/): resolves sign-in failures or shows them in an AlertDialog.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class BaseGameUtils
{
	private static final String TAG = "BaseGameUtils";

	private BaseGameUtils()
	{
	}

	/** Starts the failure's resolution for result (true), or shows the fallback message (false) */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String fallbackErrorMessage)
	{
		if (result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(activity, requestCode);
				return true;
			}
			catch (ActivityNotFoundException e)
			{
				// No resolution screen after all: try connecting again
				Log.w(TAG, "Resolution could not start: " + e.getMessage());
				client.connect();
				return false;
			}
		}
		showAlert(activity, fallbackErrorMessage);
		return false;
	}

	/** Shows the errorDescription string resource for a failed activity result */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription)
	{
		Log.w(TAG, "Request " + requestCode + " ended with result " + actResp);
		// This message is always shown here; the sample picks its text by actResp.
		showAlert(activity, activity.getString(errorDescription));
	}

	private static void showAlert(Activity activity, String message)
	{
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
