/*
 * Stand-in for the Supersonic mediation SDK's agent, with no ad network behind it: a rewarded
 * video is available once initialised, an interstitial is ready once loaded, and showing either
 * plays it through its listener's callbacks on the main thread. With no network, an
 * interstitial load fails.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

/**
 * No ad network runs here: every init succeeds and every shown video rewards, unlike the real
 * agent, whose inits and shows can fail.
 */
public class Supersonic
{
    private static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";

    private RewardedVideoListener mRewardedVideoListener;
    private InterstitialListener mInterstitialListener;
    private Activity mInterstitialActivity;
    private boolean mInterstitialInitialised = false;
    private boolean mInterstitialReady = false;
    private boolean mVideoAvailable = false;

    Supersonic()
    {
    }

    private static void post(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public void setRewardedVideoListener(RewardedVideoListener listener)
    {
        mRewardedVideoListener = listener;
    }

    public void setInterstitialListener(InterstitialListener listener)
    {
        mInterstitialListener = listener;
    }

    /**
     * appKey and userId are ignored here, while the real agent identifies the app and user with
     * them.
     */
    public void initRewardedVideo(Activity activity, String appKey, String userId)
    {
        post(() -> {
            mRewardedVideoListener.onRewardedVideoInitSuccess();
            mVideoAvailable = true;
            mRewardedVideoListener.onVideoAvailabilityChanged(true);
        });
    }

    public void initInterstitial(Activity activity, String appKey, String userId)
    {
        mInterstitialActivity = activity;
        post(() -> {
            mInterstitialInitialised = true;
            mInterstitialListener.onInterstitialInitSuccess();
        });
    }

    public void loadInterstitial()
    {
        post(() -> {
            if (!mInterstitialInitialised) {
                mInterstitialListener.onInterstitialLoadFailed(new SupersonicError("Interstitial not initialised"));
                return;
            }
            if (mInterstitialActivity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null) {
                mInterstitialListener.onInterstitialLoadFailed(new SupersonicError("No network"));
                return;
            }
            mInterstitialReady = true;
            mInterstitialListener.onInterstitialReady();
        });
    }

    public boolean isInterstitialReady()
    {
        return mInterstitialReady;
    }

    public void showInterstitial()
    {
        if (!mInterstitialReady) {
            post(() -> mInterstitialListener.onInterstitialShowFailed(new SupersonicError("No interstitial ready")));
            return;
        }
        mInterstitialReady = false;
        post(() -> {
            mInterstitialListener.onInterstitialOpen();
            mInterstitialListener.onInterstitialShowSuccess();
            mInterstitialListener.onInterstitialClose();
        });
    }

    public void showRewardedVideo()
    {
        showRewardedVideo(DEFAULT_PLACEMENT);
    }

    public void showRewardedVideo(final String placementName)
    {
        if (!mVideoAvailable) {
            post(() -> mRewardedVideoListener.onRewardedVideoShowFail(new SupersonicError("No video available")));
            return;
        }
        mVideoAvailable = false;
        post(() -> {
            mRewardedVideoListener.onRewardedVideoAdOpened();
            mRewardedVideoListener.onVideoStart();
            mRewardedVideoListener.onVideoEnd();
            mRewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName));
            mRewardedVideoListener.onRewardedVideoAdClosed();
            // The video is available again right after closing, while the real agent reports
            // availability as its networks fill.
            mVideoAvailable = true;
            mRewardedVideoListener.onVideoAvailabilityChanged(true);
        });
    }

    /** Nothing here depends on the activity's state. */
    public void onResume(Activity activity)
    {
    }

    public void onPause(Activity activity)
    {
    }
}
