// Stand-in for the Play Games sample GameHelper, which no registry serves: sign-in is not
// available here, so every attempt fails and the helper is never signed in.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    public static final int CLIENT_APPSTATE = 0x04;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final int mClients;
    private boolean mDebugLog;
    private GameHelperListener mListener;
    private GoogleApiClient mApiClient;

    public GameHelper(Activity activity, int clientsToUse) {
        mClients = clientsToUse;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mApiClient = new GoogleApiClient();
    }

    public void onStart(Activity activity) {
        if (mDebugLog) {
            Log.d("GameHelper", "onStart(): clients " + mClients + ", sign-in unavailable");
        }
        // Failure is reported at once on every start, whereas the real helper first tries to
        // connect.
        mListener.onSignInFailed();
    }

    public boolean isSignedIn() {
        return mApiClient != null && mApiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }
}
