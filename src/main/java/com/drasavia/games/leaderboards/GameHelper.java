/*
 * Connects a GoogleApiClient built in setup and reports the outcome to one GameHelperListener.
 * setup must run before onStart, onStop, beginUserInitiatedSignIn, signOut and reconnectClient,
 * which use the client without a null check, while isSignedIn returns false instead. The client's
 * callbacks arrive in onConnected or onConnectionFailed. These clear or set the stored failure
 * reason before notifying the listener, so hasSignInError reflects the latest attempt. onStart and
 * onStop follow the host activity, and the activity passed to onStart becomes the context for the
 * dialogs.
 */
package com.drasavia.games.leaderboards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to the games service through a GoogleApiClient and tells a
 * GameHelperListener how it went.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    static final String TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /** Why the last sign-in failed: the service's error code. */
    public static class SignInFailureReason {
        int mServiceErrorCode;

        public SignInFailureReason(int serviceErrorCode) {
            mServiceErrorCode = serviceErrorCode;
        }

        public int getServiceErrorCode() {
            return mServiceErrorCode;
        }
    }

    Activity mActivity;
    boolean mDebugLog = false;
    /**
     * True by default, so onStart connects on its own. When false, a connection starts only
     * through beginUserInitiatedSignIn or reconnectClient.
     */
    boolean mConnectOnStart = true;
    GoogleApiClient mGoogleApiClient = null;
    GameHelperListener mListener = null;
    /**
     * Null until a connection fails. It is reset by a success or a new user sign-in, so it holds
     * only the most recent failure.
     */
    SignInFailureReason mSignInFailureReason = null;

    /** Only the games client exists here, so clientsToUse selects nothing. */
    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        // The helper is passed as both the connection callback and the failure callback, so
        // results land in onConnected and onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        // Skips connect when already connected, so a repeated start leaves a live connection
        // alone.
        if (mConnectOnStart && !mGoogleApiClient.isConnected()) {
            debugLog("onStart: connecting");
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        if (mGoogleApiClient.isConnected()) {
            debugLog("onStop: disconnecting");
            mGoogleApiClient.disconnect();
        }
    }

    /** The client here needs no resolution screen, so a result only shows in the debug log. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        debugLog("onActivityResult: request " + requestCode + ", response " + responseCode);
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        // Already connected: the listener hears success at once and no connection attempt is made.
        if (isSignedIn()) {
            mListener.onSignInSucceeded();
            return;
        }
        // Cleared first so hasSignInError reads false while this attempt is pending.
        mSignInFailureReason = null;
        mGoogleApiClient.connect();
    }

    public void signOut() {
        mGoogleApiClient.disconnect();
    }

    public Dialog makeSimpleDialog(String message) {
        return makeSimpleDialog(null, message);
    }

    public Dialog makeSimpleDialog(String title, String message) {
        // A null title leaves the title empty. The OK button has no listener, so clicking it only
        // dismisses the dialog, as AlertDialog does by default.
        return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message).setNeutralButton(android.R.string.ok, null).create();
    }

    /** No invitation arrives through this client. */
    public String getInvitationId() {
        return null;
    }

    public void reconnectClient() {
        mGoogleApiClient.reconnect();
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        mSignInFailureReason = null;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        debugLog("onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result.getErrorCode());
        // The code is stored before the listener runs, so the listener can read it through
        // getSignInError.
        mSignInFailureReason = new SignInFailureReason(result.getErrorCode());
        mListener.onSignInFailed();
    }
}
