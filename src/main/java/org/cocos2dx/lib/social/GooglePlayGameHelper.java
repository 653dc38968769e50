package org.cocos2dx.lib.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The sign-in helper that Cocos2dxSocialGooglePlay drives. It owns the games client, connects it
 * on start and when the player asks, and lets the player resolve a failed connection through an
 * activity whose result comes back through onActivityResult.
 */
public class GooglePlayGameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
{
	static final int RC_RESOLVE = 9001;

	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/** Why the last sign-in failed: the service's ConnectionResult error code. */
	public static class SignInFailureReason
	{
		final int mServiceErrorCode;

		public SignInFailureReason(int serviceErrorCode)
		{
			mServiceErrorCode = serviceErrorCode;
		}

		public int getServiceErrorCode()
		{
			return mServiceErrorCode;
		}
	}

	Activity mActivity;
	GoogleApiClient mGoogleApiClient = null;
	GameHelperListener mListener = null;
	/** Cleared by signOut, so onStart no longer signs the player in. */
	boolean mConnectOnStart = true;
	/** Only a sign-in the player asked for opens a resolution screen. */
	boolean mUserInitiatedSignIn = false;
	SignInFailureReason mSignInFailureReason = null;
	boolean mDebugLog = false;
	String mDebugTag = "GooglePlayGameHelper";

	/** Only the games client exists, so requestedClients selects nothing more. */
	public GooglePlayGameHelper(Activity activity, int requestedClients)
	{
		mActivity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
	}

	public GoogleApiClient getApiClient()
	{
		return mGoogleApiClient;
	}

	public boolean isSignedIn()
	{
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void onStart(Activity activity)
	{
		mActivity = activity;
		if (mConnectOnStart)
			mGoogleApiClient.connect();
	}

	public void onStop()
	{
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn()
	{
		debugLog("beginUserInitiatedSignIn()");
		mConnectOnStart = true;
		mUserInitiatedSignIn = true;
		mGoogleApiClient.connect();
	}

	public void signOut()
	{
		debugLog("signOut()");
		mConnectOnStart = false;
		mGoogleApiClient.disconnect();
	}

	/** RESULT_OK from the resolution screen connects again; anything else fails the sign-in. */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (requestCode != RC_RESOLVE)
			return;
		debugLog("onActivityResult() - " + responseCode);
		if (responseCode == Activity.RESULT_OK)
			mGoogleApiClient.connect();
		else
			mListener.onSignInFailed();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		mSignInFailureReason = null;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("onConnectionFailed() - " + result.getErrorCode());
		mSignInFailureReason = new SignInFailureReason(result.getErrorCode());
		if (mUserInitiatedSignIn && result.hasResolution())
		{
			mUserInitiatedSignIn = false;
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		}
		else
			mListener.onSignInFailed();
	}

	public void enableDebugLog(boolean enabled, String tag)
	{
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	void debugLog(String message)
	{
		if (mDebugLog)
			Log.d(mDebugTag, message);
	}

	public boolean hasSignInError()
	{
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError()
	{
		return mSignInFailureReason;
	}
}
