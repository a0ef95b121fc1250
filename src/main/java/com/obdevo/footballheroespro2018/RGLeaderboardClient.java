package com.obdevo.footballheroespro2018;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;

/**
 * One instance handles every score report, and each call to ReportScores gets one pair of native
 * callbacks.
 */
public class RGLeaderboardClient {

    private long m_pNativeReference = 0;
    private GoogleApiClient m_GoogleAPIClient = null;
    private Activity m_Activity = null;
    /**
     * Inner class encapsulating the native success and failure callbacks of one score report. It
     * receives that report's results and keeps its own counters, so a new ReportScores call does
     * not reset them; it is answered once, when the report first fails or its last result arrives.
     */
    private class NativeCallback implements ResultCallback
    {
        public NativeCallback()
        {}

        public NativeCallback(long a_pSuccessCallback, long a_pFailureCallback)
        {
            pSuccessCallback = a_pSuccessCallback;
            pFailureCallback = a_pFailureCallback;
        }

        public long pSuccessCallback = 0;
        public long pFailureCallback = 0;
        public int iLeaderBoardPostCount = 0;
        public int iReceivedResultCount = 0;
        public boolean bReportFailed = false;

        public void onResult(Result result)
        {
            RGLeaderboardClient.this.onResult(result, this);
        }
    }

    /**
     * Enumeration of all possible Leaderboard IDs, uses the string id list found in the string resource file
     */
    public enum eLeaderboardID
    {
        /**
         * The declaration order is the index native code passes in a_EnumArray, so reordering
         * these constants changes which leaderboard a score goes to.
         */
        eLeaderboardID_TeamValue(R.string.leaderboard_team_value),
        eLeaderboardID_TeamWins(R.string.leaderboard_team_wins),
        eLeaderboardID_TeamHighestPoints(R.string.leaderboard_highest_score),
        eLeaderboardID_TeamGamesPlayed(R.string.leaderboard_games_played);

        eLeaderboardID(int a_iLeaderboardID)
        {
            m_iLeaderboardID = a_iLeaderboardID;
        }

        public int GetLeaderboardID()
        {
            return m_iLeaderboardID;
        }

        private final int m_iLeaderboardID;
    }

    static
    {
        System.loadLibrary("FootballHeroesPro2018");
    }

    /**
     * Cached values of eLeaderboardID, indexed by the values passed from native code
     */
    private final static eLeaderboardID m_LeaderboardIDs[] = eLeaderboardID.values();

    /**
     * Notifies native code of a leaderboard result
     * @param a_Success: Whether the result was a success or not
     * @param a_pSuccessTable: The pointer to the success callback function
     * @param a_pFailureTable: The pointer to the failure callback function
     * @param a_ResultCode: The Result code returned by the leaderboard
     */
    private native void OnResult(boolean a_Success, long a_pSuccessTable, long a_pFailureTable, String a_ResultCode);

    /**
     * Debug tag for this activity
     */
    private static final String TAG = "RGLeaderboardClient";

    /**
     * Initialize the leaderboard client
     */
    public void Initialize(GoogleApiClient a_GoogleApiClient, Activity a_Activity)
    {
        m_Activity = a_Activity;
        m_GoogleAPIClient = a_GoogleApiClient;
    }

    /**
     * Stores the native reference pointer
     *
     * @param a_pNativeReference: Pointer to the native object
     */
    public void SetNativeReference(long a_pNativeReference)
    {
        m_pNativeReference = a_pNativeReference;
    }

    /**
     * Submits the passed scores to the passed Leaderboard IDs
     * @param a_PointsArray: Array of points to be reported to the leaderboard
     * @param a_EnumArray: Array of Leaderboard IDs matching the enumerator
     */
    public void ReportScores(ArrayList<Integer> a_PointsArray, ArrayList<Integer> a_EnumArray, long a_pSuccessCallback, long a_pFailureCallback)
    {
        Log.d(TAG, "Submitting Scores");

        NativeCallback callback = new NativeCallback(a_pSuccessCallback, a_pFailureCallback);
        // With an empty points list no result ever arrives, so the engine gets no answer.
        callback.iLeaderBoardPostCount = a_PointsArray.size();
        //for each entry in the points and enum array, submit the score to the corresponding leaderboard
        for(int i = 0; i < a_PointsArray.size(); i++)
        {
            long lPoints = a_PointsArray.get(i);
            // a_EnumArray must be at least as long as a_PointsArray, and each value must be a
            // valid ordinal.
            eLeaderboardID leaderboardEnum = m_LeaderboardIDs[a_EnumArray.get(i)];

            // team value scores are sent in millions
            if(leaderboardEnum == eLeaderboardID.eLeaderboardID_TeamValue)
            {
                // Scales the value into the leaderboard's units; for example, 25 becomes
                // 25,000,000, which still fits in a long.
                lPoints *= 1000000;
            }
            // set the pending result object and submit the score
            // then add a result callback to it

            PendingResult result = Games.Leaderboards.submitScoreImmediate(m_GoogleAPIClient,
                    m_Activity.getString(leaderboardEnum.GetLeaderboardID()), lPoints);

            Log.d(TAG, "Submitting score " + lPoints);

            result.setResultCallback(callback);
        }
    }

    public void ShowLeaderboards()
    {
        Log.d(TAG, "Showing Leaderboards");
        m_Activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(m_GoogleAPIClient),
                RGGoogleAPIClient.CODE_HUB_ACTIVITY);
    }

    private void onResult(Result result, NativeCallback callback)
    {
        Status status = result.getStatus();

        //increase the result count and return the status message
        callback.iReceivedResultCount++;
        Log.d(TAG, "Result #" + callback.iReceivedResultCount + " status: "+ status.getStatusMessage());

        //if no fails have occurred...
        if(!callback.bReportFailed)
        {
            //if the status returned failure then we send a failure message, set fail to true so no messages are sent after
            if(!status.isSuccess())
            {
                callback.bReportFailed = true;
                OnResult(false,callback.pSuccessCallback,callback.pFailureCallback, status.getStatusMessage());
            }
            //if the number of received result callbacks matches the number of submitted leaderboard scores,
            //then we send a success message
            else if(callback.iReceivedResultCount == callback.iLeaderBoardPostCount)
            {
                // The final status reported is that of whichever result arrived last, not a
                // combination of all the results.
                OnResult(status.isSuccess(),callback.pSuccessCallback,callback.pFailureCallback, status.getStatusMessage());
            }
        }
    }

}
