/*
 * Extends the base GameHelper and listens to its own sign-in results, choosing the API clients in
 * the constructor and turning leaderboard resource ids into the ids used for score submission and
 * the leaderboard screen. onCreate, which calls setup(this), has to run before onStart hands the
 * activity to the base class. Both methods that use the API client do nothing until sign-in has
 * succeeded.
 */
package com.evtevia.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

public class PlayGamesHelper extends GameHelper implements GameHelper.GameHelperListener {
    public static final String TAG = "com.evtevia.utils.GameHelper";
    private static final int RC_LEADERBOARD = 9003;

    protected Activity mActivity;

    public PlayGamesHelper(Activity activity, boolean callback, boolean hybridSave, boolean dryRun) {
        // Games is always on; e.g. callback true and hybridSave false gives CLIENT_PLUS |
        // CLIENT_GAMES.
        super(activity, (callback ? CLIENT_PLUS : 0) | CLIENT_GAMES | (hybridSave ? CLIENT_APPSTATE : 0));
        mActivity = activity;
        enableDebugLog(dryRun);
    }

    public void submitScore(int id, long score) {
        String leaderboard_id = mActivity.getString(id);
        Log.d(TAG, "submitScore(): id: " + leaderboard_id + ", score: " + score);
        // A score submitted while signed out is dropped, not queued.
        if (isSignedIn()) {
            Games.Leaderboards.submitScore(getApiClient(), leaderboard_id, score);
        }
    }

    public void showLeaderBoard(int id) {
        String leaderboard_id = mActivity.getString(id);
        Log.d(TAG, "showLeaderBoard(): id: " + leaderboard_id);
        // Like submitScore, nothing is asked of the API client until it is signed in.
        if (isSignedIn()) {
            Intent intent = Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboard_id);
            mActivity.startActivityForResult(intent, RC_LEADERBOARD);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        setup(this);
    }

    public void onStart() {
        super.onStart(mActivity);
    }

    @Override
    public void onSignInFailed() {
        Log.e(TAG, "onSignInFailed()");
    }

    @Override
    public void onSignInSucceeded() {
        Log.d(TAG, "onSignInSucceeded()");
    }
}
