/*
 * Stand-in for the MoPub SDK's interstitial, with no ad network behind it: it is ready once
 * loaded, and showing it plays it through its listener's callbacks on the main thread.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial
{
    public interface InterstitialAdListener
    {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener mListener;
    private boolean mReady = false;
    private boolean mDestroyed = false;

    public MoPubInterstitial(Activity activity, String adUnitId)
    {
    }

    /** Callbacks still queued when the interstitial is destroyed are dropped. */
    private void post(final Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mDestroyed)
                callback.run();
        });
    }

    public void setInterstitialAdListener(InterstitialAdListener listener)
    {
        mListener = listener;
    }

    public void load()
    {
        post(() -> {
            mReady = true;
            mListener.onInterstitialLoaded(this);
        });
    }

    public boolean isReady()
    {
        return mReady;
    }

    public boolean show()
    {
        if (!mReady)
            return false;
        mReady = false;
        post(() -> {
            mListener.onInterstitialShown(this);
            mListener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy()
    {
        mDestroyed = true;
        mReady = false;
    }
}
