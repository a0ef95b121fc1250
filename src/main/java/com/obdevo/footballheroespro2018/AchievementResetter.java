/*
 * Resets the player's achievements off the UI thread, then opens the achievements screen.
 * doInBackground gets an OAuth2 token for the given account and scope and posts it to a reset
 * endpoint, which the achievements.reset.url system property can override. It then logs the
 * response. Any exception is only logged, so onPostExecute always launches the intent given to the
 * constructor, whether or not the reset worked.
 */
package com.obdevo.footballheroespro2018;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AchievementResetter extends AsyncTask<Void, Void, Void> 
{
	public Activity m_Context;
	public String m_strAccountName;
	public String m_strScope;
	public Intent m_AchievementIntent;
	
	private static final String TAG = "AchievementResetter";
	 
	public AchievementResetter( Activity a_Context, String a_strAccountName, String a_strScopeName, Intent a_AchievementIntent )
	{
		m_Context = a_Context;     
	    m_strAccountName = a_strAccountName;
	    // GoogleAuthUtil.getToken takes scopes in "oauth2:<scope>" form, so a scope name "X" is
	    // stored as "oauth2:X".
	    m_strScope = "oauth2:"+a_strScopeName;
	    m_AchievementIntent = a_AchievementIntent;
	}
	
	@Override
    protected Void doInBackground(Void... params) 
	{
	    try 
	    {
	    	Log.d(TAG, "Getting token with email: "+m_strAccountName+" scope: "+m_strScope);
	        // getToken blocks on network and account access, which is why this work sits in
	        // doInBackground and not on the UI thread.
	        String strAccesstoken = GoogleAuthUtil.getToken(m_Context, m_strAccountName, m_strScope);
	        
	        HttpClient client = new DefaultHttpClient();
	        String strPostHeader = System.getProperty("achievements.reset.url", "https://www.googleapis.com/games/v1management/achievements/reset")+"?access_token="+strAccesstoken;
	        // Log the endpoint only, never the access token
	        Log.d(TAG, "Post: "+strPostHeader.substring(0, strPostHeader.indexOf('?')));
			HttpPost post = new HttpPost(strPostHeader);
				    
			HttpResponse response = client.execute(post);
		    Log.d(TAG, "Post status code: "+response.getStatusLine().getStatusCode());
		    Log.d(TAG, "Reason: "+response.getStatusLine().getReasonPhrase());
		    // EntityUtils.toString reads the whole response body into memory just to log it.
		    Log.i(TAG, EntityUtils.toString(response.getEntity()));
	    	Log.d(TAG, "Reset achievements done.");
	    } catch (Exception ex) 
	    {
	        // Catching Exception covers token, network and HTTP failures alike, so the task still
	        // completes normally and onPostExecute runs.
	        Log.e(TAG, "Failed to reset: "+ex.getMessage(),ex);
	    }
	    return null;
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{   		
	    // Runs on the UI thread once doInBackground returns, with request code 0, after the reset
	    // attempt has finished.
	    m_Context.startActivityForResult(m_AchievementIntent, 0);	    
	}
	
	private native void PostRequest( String a_strRequest );
}
