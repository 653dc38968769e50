/*
 * Stand-in for Google Play services' client, the way into its sign-in and games services. It
 * signs in the device's Google account (AccountManager, type com.google); with none, connecting
 * fails with a sign-in-required result whose resolution opens the add-account screen. Connection
 * results arrive on the main thread.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
    private static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private volatile String mAccountName = null;
    private boolean mConnecting = false;

    private GoogleApiClient(Builder builder)
    {
        mBuilder = builder;
    }

    /** Does nothing while connected or connecting. */
    public void connect()
    {
        if (mConnecting || isConnected())
            return;
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mConnecting)
                return;
            mConnecting = false;
            Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length == 0) {
                Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                        .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE });
                mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
            } else {
                mAccountName = accounts[0].name;
                mBuilder.mCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect()
    {
        mConnecting = false;
        mAccountName = null;
    }

    public boolean isConnected()
    {
        return mAccountName != null;
    }

    public Context getContext()
    {
        return mBuilder.mContext;
    }

    /** The signed-in account, or null when not connected. */
    public String getAccountName()
    {
        return mAccountName;
    }
}
