/*
 * Bridges the game's native code to Google Play Games through a GoogleApiClient, covering sign-in,
 * achievements, leaderboard scores and player identity. Initialize must run first: it builds the
 * client, binds the message Handler to the calling thread's Looper, creates the leaderboard client
 * and then the callback queue. Native calls turn into Handler messages, so the Play Games calls
 * run on that thread. Each connect request queues its pair of native callback pointers. The
 * connection callbacks and onActivityResult take the oldest pair and report the outcome through
 * the native OnConnectResult. The sign-in flags decide whether a failure starts Google's
 * resolution UI or is reported straight away.
 */
package com.obdevo.footballheroespro2018;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Registered with the client in Initialize as both its connection and failure listener, so
 * onConnected and onConnectionFailed arrive for every connect attempt made on m_GoogleAPIClient.
 */
public class RGGoogleAPIClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{	
	private static final String TAG = "RGGoogleAPIClient";
	
	private static final String KEY_POINTS = "points";
	private static final String KEY_ELEADERBOARD = "eLeaderboard";
	private static final String KEY_CALLBACK = "Callback";
	
    /**
     * handleMessage looks up m_HandlerEnums[msg.arg1], so each ID must equal its constant's
     * position. For example, ReportScores sends 4, and m_HandlerEnums[4] is
     * eHandlerMsg_ReportScores. Inserting a constant without renumbering would send messages to
     * the wrong case.
     */
    public enum eHandlerMsg
    {
    	eHandlerMsg_Connect(0),
    	eHandlerMsg_LoadAchievements(1),
    	eHandlerMsg_UnlockAchievement(2),
    	eHandlerMsg_ResetAchievements(3),
    	eHandlerMsg_ReportScores(4),
    	;

        private final int iID;
        eHandlerMsg(int a_iID) { iID = a_iID; }
        public int GetID() { return iID; }
    }
    /**
     * Cached once so handleMessage can turn arg1 back into a constant without calling values() on
     * every message.
     */
    public eHandlerMsg[] m_HandlerEnums = eHandlerMsg.values();
    
    /**
     * Native code picks an achievement by its position in this list. UnlockAchievement(2), for
     * example, resolves to eAchievementID_Game_FirstFirstDown. Reordering or inserting entries
     * changes which achievement an existing native index unlocks. Each value is a string resource
     * ID, turned into the Play Games achievement ID by getString in the handler.
     */
    public enum eAchievementID
    {
    	eAchievementID_TestEnabledPlatformNetwork( R.string.achievement_enabled_google_play ),
    	
    	// Multiplayer
    	eAchievementID_WinMultiplayerMatch( R.string.achievement_win_multiplayer_match ),
		
		// Game
		eAchievementID_Game_FirstFirstDown( R.string.achievement_first_first_down ),
		eAchievementID_Game_FirstTouchdown( R.string.achievement_touchdown ),
		
		eAchievementID_Game_RushYards_100( R.string.achievement_100_yards_rushing ),
		eAchievementID_Game_RushYards_200( R.string.achievement_200_yards_rushing ),
		eAchievementID_Game_RushYards_300( R.string.achievement_300_yards_rushing ),
		
		eAchievementID_Game_RushTouchdowns_3( R.string.achievement_3_rushing_touchdowns ),
		eAchievementID_Game_RushTouchdowns_6( R.string.achievement_6_rushing_touchdowns ),
		
		eAchievementID_Game_RushTimes_12( R.string.achievement_run_all_day ),
		
		eAchievementID_Game_PassYards_100( R.string.achievement_100_yards_passing ),
		eAchievementID_Game_PassYards_200( R.string.achievement_200_yards_passing ),
		eAchievementID_Game_PassYards_300( R.string.achievement_300_yards_passing ),

		eAchievementID_Game_PassTouchdowns_3( R.string.achievement_3_passing_touchdowns ),
		eAchievementID_Game_PassTouchdowns_6( R.string.achievement_6_passing_touchdowns ),
		
		eAchievementID_Game_PassPCT_50( R.string.achievement_half_aint_bad ),
		eAchievementID_Game_PassPCT_100( R.string.achievement_passing_a_perfect_game ),
		
		eAchievementID_Game_PassTime_12( R.string.achievement_sky_warfare ),
		
		eAchievementID_Game_Score21( R.string.achievement_21_and_over ),
		eAchievementID_Game_Score40( R.string.achievement_high_score ),
		
		eAchievementID_Game_Interceptions_1( R.string.achievement_interception ),
		eAchievementID_Game_Interceptions_5( R.string.achievement_interceptor ),
		
		eAchievementID_Game_Fumble_1( R.string.achievement_fumble ),
		eAchievementID_Game_Fumble_5( R.string.achievement_fumble_collector ),
		eAchievementID_Game_Fumble_8( R.string.achievement_punching_balls_loose ),
		
		eAchievementID_Game_FieldGoalMade_1( R.string.achievement_its_good ),
		eAchievementID_Game_FieldGoalMade_3( R.string.achievement_field_goal_hero ),
		eAchievementID_Game_FieldGoalMade_6( R.string.achievement_all_the_field_goals ),
		
		eAchievementID_Game_Sack_1( R.string.achievement_sack ),
		eAchievementID_Game_Sack_5( R.string.achievement_sack_master ),
		eAchievementID_Game_Sack_10( R.string.achievement_all_the_sacks ),
		
		// Menu
		eAchievementID_Menu_Customize_TeamName( R.string.achievement_custom_team_name ),
		eAchievementID_Menu_Customize_CityName( R.string.achievement_custom_city_name ),
		eAchievementID_Menu_Customize_TeamLogo( R.string.achievement_custom_team_logo ),
		
		eAchievementID_Menu_TutorialCompete( R.string.achievement_tutorial_complete ),
		;
    	
    	private final int iAchievementID;
    	eAchievementID(int a_iAchievementID) { iAchievementID = a_iAchievementID; }
    	public int GetAchievementID() { return iAchievementID; }
    }
    /**
     * Serves both as the upper bound check in UnlockAchievement and as the index-to-achievement
     * lookup in the handler.
     */
    public eAchievementID[] m_AchievementIDs = eAchievementID.values();
    
	
	/**
	 * Request code passed with the achievements UI, so onActivityResult can tell a closed hub
	 * apart from a sign-in result.
	 */
	public final static int CODE_HUB_ACTIVITY	= PROActivity.eActivity.eActivity_GoogleGames.GetID();
	/**
	 * Given to BaseGameUtils.resolveConnectionFailure and matched in onActivityResult to recognise
	 * the sign-in resolution result.
	 */
	private static int RC_SIGN_IN	= 9001;

	// Success and failure callbacks of the calling C++ class
	private class NativeCallback
	{
		/**
		 * Stored as a long and handed back to native code unchanged. A value of 0 means no
		 * callback, which is also what is sent when the queue is empty.
		 */
		public long pSuccessCallback = 0;		// Called when the request is successful
		public long pFailureCallback = 0;		// Called when the request fails
		
		public NativeCallback() {}
		public NativeCallback( long a_pSuccess, long a_pFailure )
		{
			pSuccessCallback = a_pSuccess;
			pFailureCallback = a_pFailure;
		}
	}
	/**
	 * FIFO of pending connect requests. ConnectWithCallback adds one entry per request, via the
	 * handler. The first connect outcome polls it, so results pair with requests in arrival order.
	 * It is concurrent because producers and consumers can run on different threads.
	 */
	private ConcurrentLinkedQueue<NativeCallback> m_CallbackQueue = null;
	
	/**
	 * Created by CreateHandler during Initialize. All queued API work runs on the Looper of the
	 * thread that made it.
	 */
	private Handler m_msgHandler = null;
	
	// GoogleAPI Client - required for each service (Achievements, Leaderboard, etc )
	private GoogleApiClient m_GoogleAPIClient = null;
	private Activity m_ActivityContext = null;
	
	private RGLeaderboardClient m_LeaderboardClient = null;

	/**
	 * These flags are read and written by the connect methods and the connection callbacks.
	 * Together they decide whether a failure starts Google's resolution UI or is reported to
	 * native code at once.
	 */
	private boolean
		m_bResolvingConnectionFailure	= false,	// Automatic resolution is taking place
		m_bAutoStartSignInFlow			= true,		// Should automatic sign in and resolution take place - on first connect only
		m_bInSignInFlow					= false,	// We are in the process of signing in - block attempts to connect
		
		// The user explicitly signed out, don't sign back in automatically until they do
		m_bExplicitSignout				= false;
	
	// C++ pointer to the FBPlatformNetwork instance needed for callbacks
	private long m_pFBPlatformNetwork = 0;
	
	/** Called when a connection is successfully established */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		// No longer in the sign in flow
		m_bInSignInFlow = false;
		
		// Clearing m_bInSignInFlow first lets Connect() be used again. Success is then reported to
		// the oldest waiting request, or with zero pointers if none is queued.
		Log.d( TAG, "Connected" );
        
		NativeCallback callback = m_CallbackQueue.poll();
		if ( callback != null )
	        OnConnectResult( true, callback.pSuccessCallback, callback.pFailureCallback, "Connected" );
		else
			OnConnectResult( true, 0, 0, "Connected" );
	}

	/** Called when the connection to the Google Service becomes suspended */
	@Override
	public void onConnectionSuspended(int cause)
	{
		// Only logged. No queued callback is consumed and no flag changes here.
		Log.e( TAG, "Connection Suspended" );
	}

	/** Called when a connection to the Google services fails */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// While m_bResolvingConnectionFailure is set, a failure is ignored and the queued callback
		// stays waiting until onActivityResult handles the resolution outcome.
		m_bInSignInFlow = false;
		
		Log.e( TAG, "Connection Failure: " + connectionResult.toString() );
		
		// Active resolution of the connection is not being handled
		if ( !m_bResolvingConnectionFailure )
		{
			// Try to resolve and conenct automatically
			if ( m_bAutoStartSignInFlow )
			{
				// Cleared before resolving, so only the first failure after
				// ConnectWithCallback(true) tries resolution. A second failure, for example after
				// the retry in onActivityResult, takes the direct report branch.
				m_bAutoStartSignInFlow = false;
				m_bResolvingConnectionFailure = true;
				
				// Attempt to resolve the connection failure
				// Either opens up a Google Play Services activity to automatically attempt a login
				// or brings up the proper error activity of Google Play Services
				if ( !BaseGameUtils.resolveConnectionFailure (	m_ActivityContext,
																m_GoogleAPIClient,
																connectionResult,
																RC_SIGN_IN,
																m_ActivityContext.getString( R.string.signin_other_error			) ) )
				{
					// resolveConnectionFailure returned false, so no resolution activity started.
					// Clear the flag and report the failure now rather than leaving the request
					// waiting.
					m_bResolvingConnectionFailure = false;

					NativeCallback callback = m_CallbackQueue.poll();
					if ( callback != null )
			            OnConnectResult( false, callback.pSuccessCallback, callback.pFailureCallback, connectionResult.toString() );
					else
						OnConnectResult( false, 0, 0, connectionResult.toString() );
				}
			}
			else
			{
				// Automatic resolution is off, report the failure
				NativeCallback callback = m_CallbackQueue.poll();
				// Reached when auto sign-in was not requested or was already used. The failure
				// goes straight to the oldest waiting request.
				if ( callback != null )
		            OnConnectResult( false, callback.pSuccessCallback, callback.pFailureCallback, connectionResult.toString() );
				else
					OnConnectResult( false, 0, 0, connectionResult.toString() );
			}
		}
	}
	
	/**
	 * Takes only the two codes, so the hosting activity must forward its results here for sign-in
	 * and the hub to finish.
	 */
	public void onActivityResult( int a_iRequestCode, int a_iResultCode )
	{
		Log.d( TAG, "Activity closed. RequestCode " + a_iRequestCode );
		Log.d( TAG, "ResultCode "  + a_iResultCode );
		
		if ( a_iRequestCode == RC_SIGN_IN )
		{
			// Clearing the flag here means the retry's result is handled by the connection
			// callbacks again.
			m_bResolvingConnectionFailure = false;
			
			// Google Play Services sign in was successful, connect
			if ( a_iResultCode == Activity.RESULT_OK )
				m_GoogleAPIClient.connect();
			else
			{
				// Pop-up an error
				BaseGameUtils.showActivityResultError( m_ActivityContext, a_iRequestCode, a_iResultCode, R.string.signin_failure );
				
				// Failed, male-function in sign-in flow
				Log.e( TAG, "Connection Failure" );

				// A failed or cancelled sign-in consumes the oldest request and reports the
				// signin_failure string to it.
				NativeCallback callback = m_CallbackQueue.poll();
				if ( callback != null )
					OnConnectResult( false, callback.pSuccessCallback, callback.pFailureCallback, m_ActivityContext.getString( R.string.signin_failure ) );
				else
					OnConnectResult( false, 0, 0, m_ActivityContext.getString( R.string.signin_failure ) );
			}
		}
		else if ( a_iRequestCode == CODE_HUB_ACTIVITY )
		{
			// Closed hub activity - for achievements, a message has been returned to logout completely and log back in
			if ( a_iResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED )
			{
				// The player must be signed in again. Native code is told before the hub-close
				// notice below.
				Log.d(TAG, "Reconnect required - disconnecting" );
				
				// Setting this makes Connect() return early. ConnectWithCallback does not check
				// it. Nothing in this class resets it to false.
				m_bExplicitSignout = true;
				
				// Get out and back in
				m_GoogleAPIClient.disconnect();
				
				OnReconnectRequired( m_pFBPlatformNetwork );
			}
			
			// Sent on every hub result, whether or not a reconnect was required.
			OnHubClose( m_pFBPlatformNetwork );
		}
	}
		
	public void Initialize( Activity a_context )
	{
		// Must run before any other method, because every other method uses the client, the
		// handler or the queue created here.
		Log.d(TAG, "Initializing" );
		
    	// Create our app context
		m_ActivityContext = a_context;
	   	
    	// Create the Google API Client with access to Games
    	m_GoogleAPIClient = new GoogleApiClient.Builder( m_ActivityContext )
    		.addApi( Games.API ).addScope( Games.SCOPE_GAMES )
    		.addConnectionCallbacks( this )
    		.addOnConnectionFailedListener( this )
    		.build();

    	CreateHandler();
        
		// Leaderboards using Google Play LeaderboardClient
       m_LeaderboardClient = new RGLeaderboardClient();
       m_LeaderboardClient.Initialize( m_GoogleAPIClient, m_ActivityContext );

	   // Created last, but the callbacks that poll it only fire after a connect, which needs
	   // Initialize to have finished.
	   m_CallbackQueue = new ConcurrentLinkedQueue<NativeCallback>();
	   
	   Log.d(TAG, "Initialized" );
	}
	
	public void SetNativeReference( long a_pFBPlatformNetwork )
	{
		// This pointer is what OnReconnectRequired and OnHubClose pass to native code. It is also
		// shared with the leaderboard client for its own callbacks.
		m_pFBPlatformNetwork = a_pFBPlatformNetwork;
		m_LeaderboardClient.SetNativeReference( a_pFBPlatformNetwork );
	}

	public void ConnectWithCallback( boolean a_bShowLogin, long a_pSuccessCallback, long a_pFailureCallback )
	{
		// While a connection is in progress, the request is dropped and neither of its callbacks
		// is invoked.
		if ( m_GoogleAPIClient.isConnecting() )
		{
			Log.d( TAG, "ConnectWithCallback returning due to isConnecting" );
			return;
		}
		
		// Already connected, return success
		if ( m_GoogleAPIClient.isConnected() )
		{
			Log.d( TAG, "ConnectWithCallback returning due to isConnected" );
			// When already connected, success is reported at once on the caller's thread and
			// nothing is queued.
			OnConnectResult( true, a_pSuccessCallback, a_pFailureCallback, "Connected" );
			return;
		}
		

		Log.d( TAG, "ConnectWithCallback" );
		
		// With a_bShowLogin false, a failed connect is reported right away instead of opening the
		// sign-in UI.
		m_bAutoStartSignInFlow = a_bShowLogin;
		m_bResolvingConnectionFailure = false;
		
		NativeCallback callback = new NativeCallback( a_pSuccessCallback, a_pFailureCallback );
		
		// The callbacks go with the message and are queued on the handler thread just before
		// connect() runs.
		Message msg = new Message();
		msg.arg1 = eHandlerMsg.eHandlerMsg_Connect.GetID();
		msg.obj = callback;
		
		m_msgHandler.sendMessage( msg );
	}

    /**
     * Unlike the handler's connect path, this method honours m_bInSignInFlow and
     * m_bExplicitSignout. It also queues no callback, so its outcome is reported with zero
     * pointers.
     */
    public void Connect()
    {		
    	// Already in the sign in flow, hold off attempting again
		if ( m_bInSignInFlow )
		{
			Log.d( TAG, "Connect returning - in sign in flow already" );
			return;
		}
		// User explicitly signed out, return
		else if ( m_bExplicitSignout )
		{
			Log.d( TAG, "Connect returning - explicit sign out" );
			return;
		}
		
		m_bInSignInFlow = true;
		
		Log.d( TAG, "Connect" );
		
        m_GoogleAPIClient.connect();
    }
    
    public void Disconnect()
    {
    	// Does nothing unless connected. Otherwise it disconnects and tells native code that a
    	// reconnect is needed.
    	if ( m_GoogleAPIClient.isConnected() )
    	{
    		Log.d( TAG, "Disconnect" );
    		
	    	// Disconnect from the client
	    	m_GoogleAPIClient.disconnect();
	    	
	    	OnReconnectRequired( m_pFBPlatformNetwork );
    	}
    }
    
    public boolean isConnected()
    {
    	return m_GoogleAPIClient.isConnected();
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////          ACHIEVEMENTS          /////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    
    public boolean UnlockAchievement( int a_iAchievementID )
    {
    	// Returns true once the request is queued, not when the unlock completes. Unlock results
    	// are not reported back.
    	if ( !m_GoogleAPIClient.isConnected() )
    		return false;

    	// Guards the array lookup in the handler. With the current list, any index of 36 or more
    	// is rejected.
    	if ( a_iAchievementID >= m_AchievementIDs.length )
    	{
    		return false;
    	}
		
		Message msg = new Message();
		msg.arg1 = eHandlerMsg.eHandlerMsg_UnlockAchievement.GetID();
		msg.arg2 = a_iAchievementID;

		m_msgHandler.sendMessage( msg );

		return true;
    }
    
    public boolean ResetAllAchievements()
    {
    	// The reset runs in an AchievementResetter task started by the handler. Returning true
    	// only means it was queued.
    	if ( !m_GoogleAPIClient.isConnected() )
    		return false;
    	
		Message msg = new Message();
		msg.arg1 = eHandlerMsg.eHandlerMsg_ResetAchievements.GetID();
		
		m_msgHandler.sendMessage( msg );

		return true;
    }
    
    public void ShowAchievement()
    {
		if ( !m_GoogleAPIClient.isConnected() )
		{
			Log.d( TAG, "ShowAchievements not connected" );
			return;
		}
        
        Log.d( TAG, "Showing Achievements" );

		// Closing this UI comes back through onActivityResult with CODE_HUB_ACTIVITY, which calls
		// OnHubClose.
		m_ActivityContext.startActivityForResult( Games.Achievements.getAchievementsIntent( m_GoogleAPIClient ), CODE_HUB_ACTIVITY );
		
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////           LEADERBOARD          /////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    
    public void ShowLeaderboards()
    {
    	if ( !m_GoogleAPIClient.isConnected() )
		{
			Log.d( TAG, "ShowLeaderboards not connected" );
			return;
		}
    	
    	// Display is handed to the leaderboard client, which shares the same GoogleApiClient.
    	m_LeaderboardClient.ShowLeaderboards();
    }
    
    /**
     * The two arrays are parallel, and the loop bound is the scores array length. For example,
     * scores {120, 7} with leaderboards {0, 3} give points [120, 7] and ids [0, 3].
     */
    public boolean ReportScores( int a_ScoresArray[], int a_LeaderboardsEnum[], long a_pSuccessCallback, long a_pFailureCallback )
    {
    	if ( !m_GoogleAPIClient.isConnected() )
    	{
    		return false;
    	}
    	
		Message msg = new Message();
		msg.arg1 = eHandlerMsg.eHandlerMsg_ReportScores.GetID();

		Bundle data = new Bundle();
		
		ArrayList<Integer> points = new ArrayList<Integer>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		for ( int i = 0; i < a_ScoresArray.length; i++ )
		{
			points.add( a_ScoresArray[i] );
			ids.add( a_LeaderboardsEnum[i] );
		}
		
		data.putIntegerArrayList( KEY_POINTS, points );
		data.putIntegerArrayList( KEY_ELEADERBOARD, ids );
		
		msg.setData( data );
		
		// These callbacks travel with the message to the leaderboard client and are not added to
		// m_CallbackQueue.
		NativeCallback callback = new NativeCallback();
		callback.pSuccessCallback = a_pSuccessCallback;
		callback.pFailureCallback = a_pFailureCallback;
			
		msg.obj = callback;
		
		m_msgHandler.sendMessage( msg );

		return true;
    }
    
    /** Called by the Handler, pass on the scores to the leaderboard client */
    private void OnReportScores( Bundle a_Data, NativeCallback a_Callback )
    {
    	// The lists are read back using the same keys used to store them in ReportScores.
    	m_LeaderboardClient.ReportScores(
    			a_Data.getIntegerArrayList( KEY_POINTS ),
    			a_Data.getIntegerArrayList( KEY_ELEADERBOARD ),
    			a_Callback.pSuccessCallback, a_Callback.pFailureCallback );
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////            UTILITY             /////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    
	/////// 	HANDLER
	///////////////////////////////////////////////////////////
	private void CreateHandler()
	{
		// The no-argument Handler binds to the Looper of the thread running Initialize, which must
		// therefore have one.
		m_msgHandler = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				// arg1 always holds a GetID() value set by one of the senders in this class.
				eHandlerMsg HandlerMsg = m_HandlerEnums[msg.arg1];
				
				switch ( HandlerMsg )
				{
					case eHandlerMsg_Connect:
						
						Log.d( TAG, "Connecting" );
						
						// The request is queued before connect() so a callback invoked for this
						// attempt can find it.
						m_CallbackQueue.add( (NativeCallback)msg.obj );
						
						if ( m_GoogleAPIClient != null )
							m_GoogleAPIClient.connect();
						
						break;

					case eHandlerMsg_UnlockAchievement:
						// arg2 was range-checked in UnlockAchievement before the message was sent.
						eAchievementID achievementID = m_AchievementIDs[msg.arg2];
						
						if ( m_GoogleAPIClient != null )
							Games.Achievements.unlock( m_GoogleAPIClient, m_ActivityContext.getString( achievementID.GetAchievementID() ) );
						break;
						
					case eHandlerMsg_ResetAchievements:
						if ( m_GoogleAPIClient != null )
						{
							// The resetter receives the signed-in account name, the games scope
							// and the achievements intent, and its work starts through execute.
							AchievementResetter _resetter = new AchievementResetter( m_ActivityContext,
																					 Games.getCurrentAccountName( m_GoogleAPIClient ),
																					 Games.SCOPE_GAMES.toString(),
																					 Games.Achievements.getAchievementsIntent( m_GoogleAPIClient ) );
							_resetter.execute( (Void)null );
						}
						break;
						
					case eHandlerMsg_ReportScores:
						// peekData returns the Bundle attached by ReportScores without creating an
						// empty one.
						OnReportScores( msg.peekData(), (NativeCallback)msg.obj );
						break;
				}
			}
		};
	}
	
	public String GetPlayerID()
	{
		// Returns null when not connected, so native callers must handle a missing ID.
		if ( !isConnected() )
			return null;
		
		return Games.Players.getCurrentPlayerId( m_GoogleAPIClient );
	}
	
	public String GetPlayerAlias()
	{
		if ( !isConnected() )
			return null;
		
		// Only reached while connected. The display name comes from the current Player object.
		Player player = Games.Players.getCurrentPlayer( m_GoogleAPIClient );
		return player.getDisplayName();
	}
	
    ///////////////////////////////////////////////////////////////////////////////
    //////////////////////               JNI              /////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
	
    static 
    {
	     // Always Initialize any native called libraries
	     System.loadLibrary("FootballHeroesPro2018");
    }
	    
	/**
	 * Implemented in the FootballHeroesPro2018 library, which the static block loads when the
	 * class is initialised. The callback pointers are passed through unchanged.
	 */
	private native void OnConnectResult( boolean a_bSuccess, long pSuccessCallback, long pFailureCallback, String a_Message );
	private native void OnReconnectRequired( long pFBPlatformNetwork );
	private native void OnHubClose( long pFBPlatformNetwork );
}
