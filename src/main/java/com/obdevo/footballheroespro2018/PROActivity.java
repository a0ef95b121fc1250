package com.obdevo.footballheroespro2018;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;
import com.obdevo.rgbaseandroid.RGAlertView;
import com.obdevo.rgbaseandroid.RGBluetoothManager;
import com.obdevo.rgbaseandroid.RGInputListener;
import com.obdevo.rgbaseandroid.RGNetworkInterfaceUtil;
import com.obdevo.rgbaseandroid.RGWifiManager;
import com.obdevo.rgbaseandroid.apkextension.RGAPKExpansionManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class PROActivity extends NativeActivity
{
	/**
	 * These IDs are used as request codes for startActivityForResult, so they must stay unique
	 * across the handlers in onActivityResult.
	 */
	public enum eActivity
	{
		eActivity_GoogleGames(1),
		eActivity_InAppPurchase(2),
		eActivity_APKDownloader(3),
		eActivity_PhotoGallery(4),
		eActivity_Email(5),
		eActivity_Bluetooth(6);

		private final int m_iID;

		eActivity(int a_iID)
		{
			m_iID = a_iID;
		}
		public int GetID() { return m_iID; }
	}

	static 
	{
		System.loadLibrary("c++_shared");
		System.loadLibrary("FootballHeroesPro2018");
		RGAlertView.InitHandler();
	}
	
	private static final String TAG = "PROActivity";
	private static final String PREFERENCE_BOOT1 = "pref_boot1";
	private static final String PREFERENCE_BOOT2 = "pref_boot2";
	private static final String PREFERENCE_BOOT3 = "pref_boot3";
	private static final String PREFERENCE_SAFEMODE = "pref_safeMode";
	private static final String ACTION = "com.obdevo.footballheroespro2018.PROActivity";

	public static boolean s_bActive = false;
	private RGGoogleAPIClient m_RGGoogleAPIClient = null;
	private RGInAppPurchase m_RGInAppPurchase = null;
	private RGAPKExpansionManager m_RGAPKExpansionManager = null;
	private RGInputListener m_RGInputListener = null;
	private RGBluetoothManager m_RGBluetoothManager = null;
	private RGWifiManager m_RGWifiManager = null;
	private RGNetworkInterfaceUtil m_NetworkInterfaceUtil = null;
	private FBKeyboardInterface m_FBKeyboardInterface = null;
	private FBPhotoGalleryInterface m_FBPhotoGalleryInterface = null;
	private ConnectivityManager m_ConnectivityManager = null;
	private SharedPreferences m_SharedPreferences = null;
	private BluetoothAdapter m_BluetoothAdapter = null;
	private ProgressDialog m_ProgressDialog = null;
	final String placementIdForLevel = "DEFAULT35710";

	public RGGoogleAPIClient GetGoogleAPIClient() { return m_RGGoogleAPIClient; }
    public RGAPKExpansionManager GetAPKExpansionManager() { return m_RGAPKExpansionManager; }
	public RGInAppPurchase GetInAppPurchase() { return m_RGInAppPurchase; }
	public RGInputListener GetInputListener() { return m_RGInputListener; }
	public FBKeyboardInterface GetKeyboardInterface () { return m_FBKeyboardInterface;}
	public BluetoothAdapter GetBluetoothAdapter() { return m_BluetoothAdapter; }
	public RGWifiManager GetWifiManager() { return m_RGWifiManager; }
	public RGBluetoothManager GetBluetoothManager() { return m_RGBluetoothManager; }
	public FBPhotoGalleryInterface GetPhotoGalleryInterface() { return m_FBPhotoGalleryInterface; }

	/*** Chartboost mannagment.	***/
	// Cache the interstitial. The next time the game shows the interstitial cache is more likely to be ready.
	public void CacheChartboostInterstitial()
	{
		Chartboost.cacheInterstitial("Default");
	}

	// Show the interstitial.
	public void ShowChartboostInterstitial()
	{
		Chartboost.showInterstitial("Default");
	}

	public void openPlayStore()
	{
		String strAppPackageName = getPackageName();
		try 
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strAppPackageName)));
		} 
		catch (ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + strAppPackageName)));
		}
	}
	public void openURL(String a_strURL)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a_strURL)));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Finish if relaunched from the launcher while the task already exists.
		Intent intent = getIntent();
		boolean isTaskRoot = isTaskRoot();
		// All four conditions must hold: not the task root, brought to front, launcher category
		// and ACTION_MAIN. Only then is this instance a duplicate sitting on top of a running
		// task; it finishes before any Init call, so no subsystem is set up twice.
		if (!isTaskRoot && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
			getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN))
		{
			Log.d(TAG,"OnCreate returning - calling finish");
			finish();
			return;
		}
		else
		{
			Log.d(TAG, "OnCreate");
		}
		
		// The Init calls must run before the lifecycle callbacks, because onStart, onResume,
		// onPause, onStop and onActivityResult call into these objects without null checks.
		InitGoogleAPIClient();
		InitInAppPurchase();
		InitAPKExpansionManager();
		InitInputListener();
		// InitializeBluetooth must run before InitBluetoothManager and before any call to
		// GenerateDeviceID or GetDeviceName, since those read m_BluetoothAdapter.
		InitializeBluetooth();
		InitBluetoothManager();
		InitWifiManager();
		InitNetworkInterfaceUtil();
		InitKeyboardInterface();
		InitPhotoGalleryInterface();
		InitPushNotifications();
		
		//Enable immersive mode
		getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
			View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
			View.SYSTEM_UI_FLAG_FULLSCREEN|
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		InitChartboost();

		m_ConnectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Preferences load after every Init call, so the boot-time and safe-mode values are
        // written only once the subsystems above have been created.
        LoadSharedPreferences();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void LoadSharedPreferences()
	{
		m_SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		long lBoot1 = m_SharedPreferences.getLong(PREFERENCE_BOOT1, 0);
		long lBoot2 = m_SharedPreferences.getLong(PREFERENCE_BOOT2, 0);
		long lBoot3 = m_SharedPreferences.getLong(PREFERENCE_BOOT3, 0);

        Log.d(TAG,"LoadSharedPreferences - boot1: " + lBoot1 + " boot2: " + lBoot2 + " boot3: " + lBoot3);

		//Get boot timestamps.
		if(lBoot1 == 0)
		{
			m_SharedPreferences.edit().putLong(PREFERENCE_BOOT1, System.currentTimeMillis()).apply();
		}
		else if(lBoot2 == 0)
		{
			m_SharedPreferences.edit().putLong(PREFERENCE_BOOT2, System.currentTimeMillis()).apply();
		}
		else if(lBoot3 == 0)
		{
			m_SharedPreferences.edit().putLong(PREFERENCE_BOOT3, System.currentTimeMillis()).apply();
		}
		else
		{
			long lCurrentTime = System.currentTimeMillis();
			// The window is in milliseconds because the stored values come from
			// System.currentTimeMillis().
			final long lThreshold = 1000 * 30; //30 seconds.
			boolean bSafeMode = false;
			// Once all three slots hold a time, the oldest one is overwritten with now; if that
			// oldest launch was under 30 seconds ago, three launches fell inside 30 seconds and
			// safe mode is set. Example: slots 1000, 5000, 9000 and now 20000 gives 20000 - 1000 =
			// 19000 < 30000, so safe mode is on.
			if(lBoot1 < lBoot2 && lBoot1 < lBoot3)
			{
				m_SharedPreferences.edit().putLong(PREFERENCE_BOOT1, lCurrentTime).apply();
				if((lCurrentTime - lBoot1) < lThreshold)
					bSafeMode = true;
			}
			else if(lBoot2 < lBoot1 && lBoot2 < lBoot3)
			{
				m_SharedPreferences.edit().putLong(PREFERENCE_BOOT2, lCurrentTime).apply();
				if((lCurrentTime - lBoot2) < lThreshold)
					bSafeMode = true;
			}
			else if(lBoot3 < lBoot1 && lBoot3 < lBoot2)
			{
				m_SharedPreferences.edit().putLong(PREFERENCE_BOOT3, lCurrentTime).apply();
				if((lCurrentTime - lBoot3) < lThreshold)
					bSafeMode = true;
			}

            // Safe mode is rewritten on every launch after the third, so one launch more than 30
            // seconds after the oldest slot clears it again. If two slots hold equal times, no
            // branch matches, no slot is updated and the flag is written as false.
            m_SharedPreferences.edit().putBoolean(PREFERENCE_SAFEMODE, bSafeMode).apply();
		}
	}

	public String GenerateRandomUUID()
	{
		return UUID.randomUUID().toString();
	}

	public String GenerateDeviceID()
	{
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		//Get Devie IMEI
		String strImei = TelephonyMgr.getDeviceId();
		
		//Get DEvice static params
		String strDevIDShort = "35" +  //we make this look like a valid IMEI
		   Build.BOARD.length()%10 +
		   Build.BRAND.length()%10 +
		   Build.CPU_ABI.length()%10 +
		   Build.DEVICE.length()%10 +
		   Build.DISPLAY.length()%10 +
		   Build.HOST.length()%10 +
		   Build.ID.length()%10 +
		   Build.MANUFACTURER.length()%10 +
		   Build.MODEL.length()%10 +
		   Build.PRODUCT.length()%10 +
		   Build.TAGS.length()%10 +
		   Build.TYPE.length()%10 +
		   Build.USER.length()%10; //13 digits
		
		//Android ID
		String strAndroidID = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		
		//MAC address
		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		String strWLANMAC = wm.getConnectionInfo().getMacAddress();
		
		//BT MAC, none on a device without Bluetooth
		String strBTMAC = m_BluetoothAdapter != null ? m_BluetoothAdapter.getAddress() : "";
		
		//Create long ID
		String strLongID = strImei + strDevIDShort + strAndroidID + strWLANMAC + strBTMAC;
		
		 // compute md5
		MessageDigest m = null;
		try 
		{
			m = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		
		// add ID bytes to digest
		m.update(strLongID.getBytes(), 0, strLongID.length());
		// get the hash value as byte array
		byte[] p_md5Data = m.digest();
		
		// create a hex string
		String strUniqueID = new String();
		// Each byte becomes exactly two hex characters. Values 0 to 15 get a leading "0", so the
		// 16 MD5 bytes always give 32 characters; for example, byte 0x0A becomes "0a".
		for(int i = 0; i < p_md5Data.length; i++)
		{
			int b = (0xFF & p_md5Data[i]);
			
			//if it is a single digit, make sure it have 0 in front (proper padding)
			if (b <= 0xF)
				strUniqueID+= "0";
			
			//add number to string
			strUniqueID+= Integer.toHexString(b);
		}
		
		return strUniqueID;
    }

    public String GetDeviceName()
    {
        if(m_BluetoothAdapter != null)
            return m_BluetoothAdapter.getName();
        return null;
    }
	
	private void InitializeBluetooth()
	{
		//Get bluetooth adapter
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(m_BluetoothAdapter != null)
		{
			Log.d(TAG,"BluetoothAdapter initialized");
		}
	}
	
	private native void CacheLeagueGame();
	
	private native void ClearLeagueCache();
	
	public native void BackButtonPressed();
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    super.onWindowFocusChanged(hasFocus);
	    if(hasFocus)
	    {
			//Enable immersive mode when going into focus
			getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
				View.SYSTEM_UI_FLAG_FULLSCREEN|
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	    }
		// When focus is lost the native league game is cached, and when focus comes back the
		// native cache is cleared; immersive flags are applied again first because the system may
		// drop them while focus is away.
		if(!hasFocus)
			CacheLeagueGame();
		else
			ClearLeagueCache();
	}

	@Override
	public void onDestroy()
	{
		// Both flags are cleared before the superclass call, so other code sees the activity as
		// inactive as soon as teardown starts. onStart, onResume, onPause and onStop set them the
		// same way.
		FBGCMListenerService.s_bForeground = false;
		s_bActive = false;

		super.onDestroy();

		Chartboost.onDestroy(this);

		// These two are null-checked here, unlike in the other callbacks, so teardown still
		// completes after the early finish in onCreate.
		if(m_RGInAppPurchase != null)
			m_RGInAppPurchase.Finalize();
		if(m_RGBluetoothManager != null)
			m_RGBluetoothManager.UnregisterListener();
	}
	
	@Override
	protected void onPause()
	{
		FBGCMListenerService.s_bForeground = false;
		s_bActive = false;

		super.onPause();

		Chartboost.onPause(this);
		m_RGInputListener.UnregisterListener();
        m_RGWifiManager.onPause();
	}
	
	@Override
	protected void onResume()
	{
		FBGCMListenerService.s_bForeground = true;
		s_bActive = true;
		
		super.onResume();

		Chartboost.onResume(this);
		m_RGInputListener.RegisterListener();
        m_RGWifiManager.onResume();
	}
	
	@Override
	protected void onStart()
	{
		FBGCMListenerService.s_bForeground = true;
		s_bActive = true;

		super.onStart();

        m_RGGoogleAPIClient.Connect();

		Chartboost.onStart(this);
	}
	
	@Override
	protected void onStop()
	{
		FBGCMListenerService.s_bForeground = false;
		s_bActive = false;

        // Disconnect runs before super.onStop, which mirrors onStart, where Connect runs after
        // super.onStart.
        m_RGGoogleAPIClient.Disconnect();

		super.onStop();

		Chartboost.onStop(this);
	}

	@Override
    public void onBackPressed()
    {
		// The native side always hears about Back first. The system default, which may finish the
		// activity, runs only when Chartboost does not consume the press.
		BackButtonPressed();
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Every handler receives every result; each is expected to ignore request codes that are
		// not its own, such as the eActivity IDs.
		m_RGGoogleAPIClient.onActivityResult(requestCode, resultCode);
		m_RGInAppPurchase.handleActivityResult(requestCode, resultCode, intent);
		m_FBPhotoGalleryInterface.onActivityResult(requestCode, resultCode, intent);
		m_RGBluetoothManager.onActivityResult(requestCode, resultCode);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Log.d(TAG,"Config Change: " + newConfig.toString());
	}

	public boolean DoesPreferenceExist(String a_strKey)
	{
		return m_SharedPreferences.contains(a_strKey);
	}
	public boolean GetBoolFromPreferences(String a_strKey)
	{
		// Missing keys read as false, 0 or 0.0f, just as a stored default would.
		return m_SharedPreferences.getBoolean(a_strKey,false);
	}
	public void SetPreferencesBool(String a_strKey, boolean a_bValue)
	{
	    Log.d(TAG,"SetPreferencesBool " + a_strKey + " value " + a_bValue);
		m_SharedPreferences.edit().putBoolean(a_strKey, a_bValue).apply();
	}
	
	public int GetIntFromPreferences(String a_strKey)
	{
		return m_SharedPreferences.getInt(a_strKey,0);
	}
	public void SetPreferencesInt(String a_strKey, int a_iValue)
	{
	    m_SharedPreferences.edit().putInt(a_strKey, a_iValue).apply();
	}

	public float GetFloatFromPreferences(String a_strKey)
	{
		return m_SharedPreferences.getFloat(a_strKey,0.0f);
	}
	public void SetPreferencesFloat(String a_strKey, float a_fValue)
	{
	    m_SharedPreferences.edit().putFloat(a_strKey, a_fValue).apply();
	}
    	
	public String GetStringFromPreferences(String a_strKey)
	{
		// A missing key returns the literal text "null", not a null reference, so callers have to
		// compare against that string. DoesPreferenceExist tells a missing key apart from a stored
		// default.
		return m_SharedPreferences.getString(a_strKey,"null");
	}
	public void SetPreferencesString(String a_strKey, String a_strValue)
	{
	    m_SharedPreferences.edit().putString(a_strKey, a_strValue).apply();
	}
	
	public void EnableScreenTimeout(final boolean a_bEnable)
	{
		// The argument means allow the screen to time out: true clears FLAG_KEEP_SCREEN_ON and
		// false sets it. Window flags are changed on the UI thread.
		if(a_bEnable)
		{
            Log.d(TAG,"Clearing screen flag");
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
		else
		{
            Log.d(TAG,"Setting screen on flag");
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
		}
	}
	
	public boolean IsConnected()
	{
		NetworkInfo activeNetwork = null;
		if(m_ConnectivityManager != null)
			activeNetwork = m_ConnectivityManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	public boolean IsConnectedWifi()
	{
		NetworkInfo activeNetwork = null;
		if(m_ConnectivityManager != null)
			activeNetwork = m_ConnectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		// Only the active network is looked at, so this is false when Wi-Fi is up but another
		// network is the active one.
		return isConnected && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
	}
	
	public boolean IsConnectedMobile()
	{
		NetworkInfo activeNetwork = null;
		if(m_ConnectivityManager != null)
			activeNetwork = m_ConnectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		return isConnected && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
	}
	
	public void ShowEmailComposer(String a_strRecipient,String a_strSubject,String a_strBody, String[] a_pstrAttachments, String[] a_pstrAttachmentNames, int a_iNumAttachments)
	{
		Log.d(TAG,"Num attachments " + a_iNumAttachments);
		
		//Start email activity
		Intent emailIntent;

		// Zero or one attachment uses ACTION_SEND and more than one uses ACTION_SEND_MULTIPLE;
		// EXTRA_STREAM has to be a single Uri in the first case and an ArrayList in the second.
		if(a_iNumAttachments <= 1)
		{
			emailIntent = new Intent(Intent.ACTION_SEND);
		}
		else
		{
			emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		}
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, a_strSubject);
		String[] pstrTo = {a_strRecipient};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, pstrTo);
		emailIntent.putExtra(Intent.EXTRA_TEXT, a_strBody);
		
		//need this to prompts email client only
		emailIntent.setType("message/rfc822");
		
		// With zero attachments no stream is added. a_pstrAttachments must hold at least
		// a_iNumAttachments paths.
		if(a_iNumAttachments == 1)
		{
			//Add a log file
			File attachment = new File(a_pstrAttachments[0]);
			// The authority string must match the FileProvider declared for the app, or
			// getUriForFile throws.
			Uri UriAttachments = FileProvider.getUriForFile(getApplicationContext(), "com.obdevo.footballheroespro2018.fileprovider", attachment);
			emailIntent.putExtra(Intent.EXTRA_STREAM, UriAttachments);
		}
		else if(a_iNumAttachments > 1)
		{
			ArrayList<Uri> uris = new ArrayList<Uri>();

			for(int n = 0; n < a_iNumAttachments; n++)
			{
				//Add a log file
				File attachment = new File(a_pstrAttachments[n]);
				
				Uri UriAttachments = FileProvider.getUriForFile(getApplicationContext(), "com.obdevo.footballheroespro2018.fileprovider", attachment);
				Log.d(TAG,UriAttachments.toString());
				uris.add(UriAttachments);
			}
			
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		
		//Give access to the files for any application that wants to handle the intent
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
        //Start the chooser to (possibly) pick email client
		Intent chooserIntent = Intent.createChooser(emailIntent, "Email logs");
        startActivityForResult(chooserIntent, PROActivity.eActivity.eActivity_Email.GetID());
	}
	
	public native void MessageReceived(String a_strMessage, String a_strMeta);
	public native void OnChartboostCompletedRewardedVideo(int a_iReward);
	public native void OnChartboostCachedRewardedVideo();
	public native void OnChartboostFailedRewardedVideoLoad(String a_strError);
	public native void OnChartboostWillShowRewardedVideo();

	private void InitGoogleAPIClient()
	{
		m_RGGoogleAPIClient = new RGGoogleAPIClient();
		m_RGGoogleAPIClient.Initialize(this);
	}
	
	private void InitInAppPurchase()
	{
		m_RGInAppPurchase = new RGInAppPurchase();
		m_RGInAppPurchase.Initialize(this);
	}

	private void InitChartboost()
	{
		//defining the chartboost object
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

		// The delegate is set and onCreate is called after startWithAppId, which follows the order
		// this method uses for starting the SDK.
		Chartboost.startWithAppId(this, appId, appSignature);

		//Log everything from the SDK.
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);

        // Set the listener for the callbacks
        Chartboost.setDelegate(delegate);

        // Notify the beginning of the user session
        Chartboost.onCreate(this);
	}
	
	private void InitPushNotifications()
	{
		Intent intent = new Intent(this, FBRegistrationIntentService.class);
		startService(intent);
		
		// The launch intent goes through the same path as later intents, so a push message that
		// started the activity also reaches native code.
		onNewIntent(getIntent());
	}
	
	private void ScheduleLocalNotification(String a_strTitle,String a_strText,int a_iSecondsFromNow)
	{
		Log.d(TAG,"Adding local notification: " + a_strTitle + " " + a_strText);

		Calendar calendar = Calendar.getInstance();
		// The ACTION string and target receiver are fixed, and request code 0 is used with
		// FLAG_UPDATE_CURRENT. So each call replaces the previous pending alarm and updates its
		// title and text instead of adding a second one.
		Intent intent = new Intent(ACTION,null,this.getApplicationContext(),RGBroadcastReceiver.class);
		AlarmManager am = (AlarmManager)this.getApplicationContext().getSystemService(ALARM_SERVICE);
		
		intent.putExtra("com.obdevo.footballheroespro2018.Title",a_strTitle);
		intent.putExtra("com.obdevo.footballheroespro2018.Text",a_strText);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + a_iSecondsFromNow * 1000L, pendingIntent);
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		Bundle extras = intent.getExtras();
		Log.d(TAG,"onNewIntent");
		if(extras != null)
		{
			Log.d(TAG,"onNewIntent - Extras");
			final String strMessage = intent.getStringExtra("push_message");
			final String strMeta = intent.getStringExtra("push_meta");
			// Native code is notified only when a push_message extra exists; push_meta may be
			// null.
			if(strMessage != null)
			{
                MessageReceived(strMessage, strMeta);
			}
		}
	}

    public String GetAppVersionName()
    {
        // Returns null if the package info cannot be read.
        String strVersionName = null;

        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            strVersionName = pInfo.versionName;
            Log.d(TAG, "Version name: " + strVersionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Can't retrieve package info " + e.getMessage());
        }

        return strVersionName;
    }

    public String GetAppVersionCode()
    {
        String strVersionCode = null;

        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            strVersionCode = Integer.toString(pInfo.versionCode);
            Log.d(TAG,"Version code: " + strVersionCode);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Can't retrieve package info " + e.getMessage());
        }

        return strVersionCode;
    }

    public void ShowProgressBar(final String a_strTitle,final String a_strMessage)
    {
        final Activity activity = this;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Any dialog already showing is dismissed first, so only one progress dialog
                // exists at a time.
                if(m_ProgressDialog != null)
                {
                    m_ProgressDialog.dismiss();
                }

                m_ProgressDialog = new ProgressDialog(activity);
                m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                m_ProgressDialog.setProgressNumberFormat(null);
                // FLAG_NOT_FOCUSABLE keeps the dialog from taking focus, so onWindowFocusChanged
                // does not fire with false and trigger CacheLeagueGame.
                m_ProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                m_ProgressDialog.setTitle(a_strTitle);
                m_ProgressDialog.setMessage(a_strMessage);
                m_ProgressDialog.setCancelable(false);
                m_ProgressDialog.show();
            }
        });
    }
    /**
     * This must follow ShowProgressBar; after HideProgressBar m_ProgressDialog is null. Because
     * both run on the UI thread, calls made in order are applied in order.
     */
    public void SetProgressBarProgress(final int a_iPercentage)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                m_ProgressDialog.setProgress(a_iPercentage);
            }
        });
    }
    public void HideProgressBar()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                m_ProgressDialog.dismiss();
                m_ProgressDialog = null;
            }
        });
    }
	
	private void InitAPKExpansionManager()
	{
		try 
		{
			// If the package lookup fails, m_RGAPKExpansionManager stays null and
			// GetAPKExpansionManager returns null.
			int iVersionCode = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
			
		    //Init APKExapnsionManager
			m_RGAPKExpansionManager = new RGAPKExpansionManager();
			m_RGAPKExpansionManager.Initialize(this, iVersionCode, 0);
	    } 
		catch(PackageManager.NameNotFoundException e) 
		{
	        Log.e(TAG,"Can't init APKExpansionManager! Error: " + e.getMessage());
	    }
	}

	private void InitInputListener()
	{
		m_RGInputListener = new RGInputListener();
		m_RGInputListener.Initialize(this);
	}
	
	private void InitBluetoothManager()
	{
		m_RGBluetoothManager = new RGBluetoothManager();
		m_RGBluetoothManager.Initialize(this);
	}
	
	private void InitWifiManager()
	{
		m_RGWifiManager = new RGWifiManager();
		m_RGWifiManager.Initialize(this);
	}
	
	private void InitNetworkInterfaceUtil()
	{
		m_NetworkInterfaceUtil = new RGNetworkInterfaceUtil();
		m_NetworkInterfaceUtil.Initialize(this);
	}

	private void InitKeyboardInterface()
	{
		m_FBKeyboardInterface = new FBKeyboardInterface();
		m_FBKeyboardInterface.Initialize(this);
	}

	private void InitPhotoGalleryInterface()
	{
		m_FBPhotoGalleryInterface = new FBPhotoGalleryInterface();
		m_FBPhotoGalleryInterface.Initialize(this);
	}

	/**
	 * This must run before any of the analytics methods below. The currency names here must match
	 * the strings used in the resource events.
	 */
	public void InitGameAnalytics(String a_strBuild, String a_strUserID, String[] a_ResourceItemTypes)
	{
		GameAnalytics.configureBuild(a_strBuild);

		//configure the userId to track the player on any device.
		GameAnalytics.configureUserId(a_strUserID);

		//Setup "Bucks" as a resource currency and "Coins" as a resource currency
		GameAnalytics.configureAvailableResourceCurrencies("bucks", "coins");

		//Setup the given resource item types.
		GameAnalytics.configureAvailableResourceItemTypes(a_ResourceItemTypes);
		// Initialize resource instance with your Game Key and Secret Key
		GameAnalytics.initializeWithGameKey(this, "YOUR_GAMEANALYTICS_GAME_KEY", "YOUR_GAMEANALYTICS_SECRET_KEY");

		Log.i(TAG, "InitGameAnalytics - " + a_strBuild);
	}

	//Add "Bucks" as resource received
	public void AddAnalyticsGems(int a_uAmount, String a_strResourceEvent, String a_strID)
	{
		GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Source, "bucks", a_uAmount, a_strResourceEvent, a_strID);
	}

	//Add "bucks" as resource used
	public void SubtractAnalyticsGems(int a_uAmount, String a_strResourceEvent, String a_strID)
	{
		GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink, "bucks", a_uAmount, a_strResourceEvent, a_strID);
	}

	//Add "coins" as resource received
	public void AddAnalyticsCoins(int a_uAmount, String a_strResourceEvent, String a_strID)
	{
		GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Source, "coins", a_uAmount, a_strResourceEvent, a_strID);
	}

	//Add "coins" as resource used
	public void SubtractAnalyticsCoins(int a_uAmount, String a_strResourceEvent, String a_strID)
	{
		GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink, "coins", a_uAmount, a_strResourceEvent, a_strID);
	}

	//Buttons Clicking count
	public void AddButtonClick(String a_strButtonID)
	{
		GameAnalytics.addDesignEventWithEventId(a_strButtonID);
	}
	
	//Log an event.
	public void LogEvent(String a_strEventID)
	{
		GameAnalytics.addDesignEventWithEventId(a_strEventID);
	}
	
	//Log an event with float value.
	public void LogEventWithValue(String a_strEventID, float a_fValue)
	{
		GameAnalytics.addDesignEventWithEventId(a_strEventID, a_fValue);
	}

	public void PlayChartboostRewardedVideo()
	{
		Chartboost.showRewardedVideo("Main Menu");
	}

	public void CacheChartboostRewardedVideo()
	{
		Chartboost.cacheRewardedVideo("Main Menu");
	}

    /**
     * Every should* callback returns true, so requests and displays are never blocked at this
     * point.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate()
    {
		/**
		 * Should a request be made to the server to download and display the specified interstitial ad.
		 *
		 * @param location the location for the Chartboost impression type
		 * @return true to allow the request, false to disallow the request
		 *
		 */
		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i(TAG, "SHOULD REQUEST INTERSTITIAL '"+(location != null ? location : "null"));
			return true;
		}

		/**
		 * Should a request be made to the server to show the specified interstitial ad.
		 *
		 * @param location the location for the Chartboost impression type
		 * @return true to allow the request, false to disallow the request
		 */
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '"+(location != null ? location : "null"));
			return true;
		}


		/**
		 * Called after an interstitial has been received and cached.
		 *
		 * @param location the location for the Chartboost impression type
		 */

		@Override
		public void didCacheInterstitial(String location) {
			Log.i(TAG, "DID CACHE INTERSTITIAL '"+(location != null ? location : "null"));
		}


		/**
		 * Called after an interstitial has attempted to load from the Chartboost API servers but failed.
		 *
		 * @param location the location for the Chartboost impression type
		 * @param error the reason for the error defined via a CBError
		 */
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '"+(location != null ? location : "null")+" Error: "+error.name());
		}


		/**
		 * Called after an interstitial has been dismissed.
		 *
		 * @param location the location for the Chartboost impression type
		 */
		@Override
		public void didDismissInterstitial(String location) {
			Log.i(TAG, "DID DISMISS INTERSTITIAL: "+(location != null ? location : "null"));
		}


		/**
		 * Called after an interstitial has been closed.
		 *
		 * @param location the location for the Chartboost impression type
		 */
		@Override
		public void didCloseInterstitial(String location) {
			Log.i(TAG, "DID CLOSE INTERSTITIAL: "+(location != null ? location : "null"));
		}


		/**
		 * Called after an interstitial has been clicked.
		 *
		 * @param location the location for the Chartboost impression type
		 */
		@Override
		public void didClickInterstitial(String location) {
			Log.i(TAG, "DID CLICK INTERSTITIAL: "+(location != null ? location : "null"));
		}


		/**
		 * Called after an interstitial has been displayed on the screen.
		 *
		 * @param location the location for the Chartboost impression type
		 */
		@Override
		public void didDisplayInterstitial(String location) {
			Log.i(TAG, "DID DISPLAY INTERSTITIAL: "+(location != null ? location : "null"));
		}
        /*
         * Chartboost MoreApp Delegate
         */

		/**
		 * Should a request be made to the server to download and display the specified moreApps ad.
		 *
		 * @param location the location for the Chartboost impression type
		 * @return true to allow the request, false to disallow the request
		 *
		 */
		@Override
		public boolean shouldRequestMoreApps(String location) {
			Log.i(TAG, "SHOULD REQUEST MORE APPS: "+(location != null ? location : "null"));
			return true;
		}


		/**
		 * Should a request be made to the server to show the specified moreApps ad.
		 *
		 * @param location the location for the Chartboost impression type
		 * @return true to allow the request, false to disallow the request
		 */
		@Override
		public boolean shouldDisplayMoreApps(String location) {
			Log.i(TAG, "SHOULD DISPLAY MORE APPS: "+(location != null ? location : "null"));
			return true;
		}


		/**
		 * Called after the moreApps ad has attempted to load from the Chartboost API servers but failed.
		 *
		 * @param location the location for the Chartboost impression type
		 * @param error the reason for the error defined via a CBError
		 */
		@Override
		public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
			Log.i(TAG, "DID FAIL TO LOAD MOREAPPS "+(location != null ? location : "null")+" Error: "+error.name());
		}


		/**
		 * Called after a moreApps ad has been cached
		 *
		 * @param location the location for the Chartboost impression type
		 */
		@Override
		public void didCacheMoreApps(String location) {
			Log.i(TAG, "DID CACHE MORE APPS: "+(location != null ? location : "null"));
		}


		/**
		 * Called after a moreApps ad has been dismissed
		 *
		 * @param location the location for the Chartboost impression type
		 */
		@Override
		public void didDismissMoreApps(String location) {
			Log.i(TAG, "DID DISMISS MORE APPS "+(location != null ? location : "null"));
		}


		/**
		 * Called after a moreApps ad has been closed
		 *
		 * @param location the location for the Chartboost impression type
		 */
		@Override
		public void didCloseMoreApps(String location) {
			Log.i(TAG, "DID CLOSE MORE APPS: "+(location != null ? location : "null"));
		}


		/**
		 * Called after a moreApps ad has been clicked
		 *
		 * @param location the location for the Chartboost impression type
		 */
		@Override
		public void didClickMoreApps(String location) {
			Log.i(TAG, "DID CLICK MORE APPS: "+(location != null ? location : "null"));
		}


		/**
		 * Called after a moreApps ad has been displayed on the screen.
		 *
		 * @param location the location for the Chartboost impression type
		 */
		@Override
		public void didDisplayMoreApps(String location) {
			Log.i(TAG, "DID DISPLAY MORE APPS: "+(location != null ? location : "null"));
		}


		/**
		 * Called when a click could not be recorded.
		 *
		 * @param uri the url associated with the click
		 * @param error the reason for the error defined via a CBClickError
		 */
		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			Log.i(TAG, "DID FAILED TO RECORD CLICK "+(uri != null ? uri : "null")+", error: "+error.name());
		}
		/*
		 * Chartboost Rewarded Video Delegate
		 */

		/**
		 * Should the specified rewarded video be displayed.
		 *
		 * @param location the location for the Chartboost impression type
		 * @return true to allow the display, false to disallow it
		 */

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
			return true;
		}


		@Override
		public void didCacheRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));

			// The native side is told when a rewarded video is cached, when it fails to load, when
			// it is about to show and when it is completed; dismiss, close and click only write to
			// the log.
			OnChartboostCachedRewardedVideo();

		}


		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
			OnChartboostFailedRewardedVideoLoad(error.name());
		}


		@Override
		public void didDismissRewardedVideo(String location) {
			Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));

		}

		@Override
		public void didCloseRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));

		}

		@Override
		public void didClickRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", location != null ? location : "null"));


		}

		/**
		 * Called after a rewarded video has been viewed completely and user is eligible for reward.
		 *
		 * @param location the location for the Chartboost impression type
		 * @param reward  the currency value assigned to this reward
		 * with the impression.
		 */

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d",
					location != null ? location : "null", reward));

			// The reward value from Chartboost is passed on unchanged to native code.
			OnChartboostCompletedRewardedVideo(reward);
		}

		/**
		 * Called after a rewarded video has been displayed on the screen.
		 */

		@Override
		public void didDisplayRewardedVideo(String location) {
			// The location is passed straight to %s, so a null prints as "null" anyway.
			Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));


		}

		/**
		 * Called before a video is about to display
		 */

		@Override
		public void willDisplayVideo(String location) {
			Log.i(TAG, String.format("WILL DISPLAY VIDEO '%s", location));

			OnChartboostWillShowRewardedVideo();
		}

    };
	
}
