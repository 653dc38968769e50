/*
 * Wraps the Supersonic mediation SDK as an AdProvider. init looks up the device advertising ID on
 * a background thread, and once it is found, finalizeInit registers this object as the
 * interstitial and rewarded video listener and initializes both ad types with the app key and that
 * ID. The listener callbacks keep a rewarded availability flag, reload interstitials after a close
 * or a failed load, forward ad events to the native engine through AdManager's native methods, and
 * log design events to GameAnalytics. Until finalizeInit runs, the agent is null, availability
 * checks return false and show calls do nothing.
 */
package com.evromex.badland2.ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class AdProviderSupersonic implements AdProvider, InterstitialListener, RewardedVideoListener
{
    /**
     * Null until finalizeInit runs; the lifecycle and show methods check it before use.
     */
    private Supersonic m_mediationAgent = null;
    private Activity m_parent = null;
    private static final String m_debugTag = "Supersonic";
    /**
     * App key passed to both initRewardedVideo and initInterstitial.
     */
    private final String m_appKey = "YOUR_SUPERSONIC_APP_KEY";

    /**
     * Last value reported by onVideoAvailabilityChanged; false until the first report.
     */
    private boolean m_rewardedAdAvailable = false;
    public AdProviderSupersonic()
    {

    }

    @Override
    public void init(Activity parent)
    {
        Log.i(m_debugTag, "init()");
        // Stored before asyncInit, because the background task reads the application context
        // through getParent and finalizeInit passes the activity to the SDK.
        m_parent = parent;
        AdProviderSupersonic.asyncInit(this);
    }

    public void finalizeInit(String id)
    {
        Log.i(m_debugTag, "finalizeInit() - " + id);
        // Supersonic SDK Usage
        m_mediationAgent = SupersonicFactory.getInstance();

        // Configure Supersonic instance
        m_mediationAgent.setRewardedVideoListener(this);
        // Each listener is set before its init call, so callbacks raised by initialization reach
        // this object. The advertising ID is the third argument of both init calls.
        m_mediationAgent.initRewardedVideo(m_parent, m_appKey, id);

        m_mediationAgent.setInterstitialListener(this);
        m_mediationAgent.initInterstitial(m_parent, m_appKey, id);
    }

    public Activity getParent()
    {
        return m_parent;
    }

    static void asyncInit(final AdProviderSupersonic SupersonicInstance)
    {
        Log.i(m_debugTag, "asyncInit()");
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
        {

            // Fetch the advertising ID on a background thread.
            @Override protected String doInBackground(Void... params) {
                String adID = null;
                try {
                    // getAdvertisingIdInfo blocks and may not be called on the main thread, which
                    // is why the lookup runs in doInBackground.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SupersonicInstance.getParent().getApplicationContext());
                    adID = adInfo.getId();
                } catch (Exception e) {
                    Log.e(m_debugTag, "asyncInit() - " + e.toString());
                }
                return adID;
            }

            @Override
            protected void onPostExecute(String adID) {
                // If the lookup failed, finalizeInit is skipped and nothing retries it, so the
                // agent stays null and this provider reports no ads.
                if (adID != null) {
                    SupersonicInstance.finalizeInit(adID);
                }
            }
        };
        task.execute();

    }

    public void uninit()
    {

    }

    @Override
    public void onResume(Activity parent)
    {
        if(m_mediationAgent != null)
        {
            Log.i(m_debugTag, "onResume()");
            // Passes the stored m_parent to the SDK, not the parent argument.
            m_mediationAgent.onResume(m_parent);
        }
    }

    @Override
    public void onPause()
    {
        if(m_mediationAgent != null)
        {
            Log.i(m_debugTag, "onPause()");
            m_mediationAgent.onPause(m_parent);
        }
    }

    @Override
    public void onStart(Activity parent)
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void onRestart()
    {

    }

    @Override
    public void onBackPressed()
    {

    }

    /**
     * ADS Related Actions
     * */
    @Override
    public boolean isAdAvailable()
    {
        // Asks the SDK for readiness on every call, whereas rewarded availability comes from a
        // cached flag.
        return m_mediationAgent != null && m_mediationAgent.isInterstitialReady();
    }

    @Override
    public void showAd()
    {
        Log.i(m_debugTag, "showAd()");
        if(isAdAvailable() && m_mediationAgent != null) {
            m_mediationAgent.showInterstitial();
            logShowAd("INTERSTITIAL", "SHOW");
            Log.i(m_debugTag, "showAd:  m_mediationAgent.showInterstitial();");
        }
    }

    private void logShowAd(String ad_type , String func)
    {
        // For example, logShowAd("INTERSTITIAL", "SHOW") sends the event id
        // "AD:INTERSTITIAL:SHOW".
        String name = "AD" + ":" + ad_type + ":" + func;
        GameAnalytics.addDesignEventWithEventId(name);
    }
    ///////////////////////////////
    /// Interstitial listeners
    ///////////////////////////////

    @Override
    public void onInterstitialInitSuccess()
    {
        // Requests the first interstitial. Later loads are requested from onInterstitialClose, and
        // again 10 seconds after a failed load.
        m_mediationAgent.loadInterstitial();
        Log.i(m_debugTag, "onInterstitialInitSuccess()");
        Log.i(m_debugTag, "m_mediationAgent.loadInterstitial();");

    }

    @Override
    public void onInterstitialInitFailed(SupersonicError supersonicError)
    {
        Log.i(m_debugTag, "initFailed:" + supersonicError.getErrorMessage());
    }

    @Override
    public void onInterstitialReady()
    {
        Log.i(m_debugTag, "onInterstitialReady:");
    }

    @Override
    public void onInterstitialLoadFailed(SupersonicError supersonicError)
    {
        Log.i(m_debugTag, "onInterstitialLoadFailed:" + supersonicError.getErrorMessage());
        // Retries the load 10 seconds later on the main looper. Each failed load schedules another
        // attempt, with no cap on the number of retries.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                m_mediationAgent.loadInterstitial();
            }
        }, 10000);
    }

    @Override
    public void onInterstitialOpen()
    {
        logShowAd("INTERSTITIAL", "OPEN");
    }

    @Override
    public void onInterstitialClose()
    {
        // Tells the engine the interstitial has finished, then loads the next one so that an ad
        // can be ready for the following show.
        AdManager.nativeAdOnDone();
        m_mediationAgent.loadInterstitial();
        logShowAd("INTERSTITIAL", "CLOSE");
        Log.i(m_debugTag, "onInterstitialClose: m_mediationAgent.loadInterstitial();");
    }

    @Override
    public void onInterstitialShowSuccess()
    {
        logShowAd("INTERSTITIAL", "SHOWSUCCESS");
        Log.i(m_debugTag, "onInterstitialShowSuccess()");
        // The engine learns that an interstitial started at show success, not at
        // onInterstitialOpen, which only logs.
        AdManager.nativeAdStarted();
    }

    @Override
    public void onInterstitialShowFailed(SupersonicError supersonicError)
    {
        logShowAd("INTERSTITIAL", "SHOWFAILED");
        Log.i(m_debugTag, "onInterstitialShowFailed()");
    }

    @Override
    public void onInterstitialClick()
    {
        logShowAd("INTERSTITIAL", "CLICK");
        Log.i(m_debugTag, "onInterstitialClick()");
    }

    ///////////////////////////////////
    ///Rewarded video listeners
    /////////////////////////////////
    @Override
    public boolean isRewardedAdAvailable()
    {
        // Returns the cached flag from onVideoAvailabilityChanged instead of asking the SDK.
        return m_rewardedAdAvailable;
    }

    @Override
    public void showRewardedAdWithPlacement(String placement) {
        if(m_rewardedAdAvailable && m_mediationAgent != null) {
            // A null or empty placement falls back to showRewardedAd. Otherwise the placement is
            // appended to the event name; for example, "x" logs "AD:VIDEO:SHOWx".
            if (placement != null && placement.length() > 0) {
                m_mediationAgent.showRewardedVideo(placement);
                logShowAd("VIDEO", "SHOW" + placement);
            } else {
                showRewardedAd();
            }
        }
    }

    @Override
    public void showRewardedAd()
    {
        Log.i(m_debugTag, "showRewardedAd");
        if(m_rewardedAdAvailable && m_mediationAgent != null) {
            m_mediationAgent.showRewardedVideo();
            logShowAd("VIDEO", "SHOW");
            Log.d(m_debugTag, "showRewardedAd:m_mediationAgent.showRewardedVideo(); ");
        }
    }

    @Override
    public void onRewardedVideoInitSuccess()
    {
        Log.i(m_debugTag, "onRewardedVideoInitSuccess()");
    }

    @Override
    public void onRewardedVideoInitFail(SupersonicError se)
    {
        Log.w(m_debugTag, "onRewardedVideoInitFail()");
    }

    @Override
    public void onRewardedVideoShowFail(SupersonicError se)
    {
        Log.w(m_debugTag, "onRewardedVideoShowFail() - " + se.toString());
        // A failed show is reported to the engine as a rewarded failure.
        AdManager.nativeRewardedAdOnFail();
        logShowAd("VIDEO", "SHOWFAIL");
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        Log.i(m_debugTag, "onRewardedVideoAdOpened()");
        AdManager.nativeRewardedAdStarted();
        logShowAd("VIDEO", "OPEN");
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        Log.i(m_debugTag, "onRewardedVideoAdClosed()");
        // Closing is reported apart from the reward, which onRewardedVideoAdRewarded sends through
        // nativeRewardedAdOnGiveReward.
        AdManager.nativeRewardedAdOnDone();
        logShowAd("VIDEO", "CLOSE");
    }

    @Override
    public void onVideoAvailabilityChanged(boolean canShowAd)
    {
        Log.i(m_debugTag, "onVideoAvailabilityChanged() - " + canShowAd);
        // AdManager's rewarded availability checks and the rewarded show methods read this flag.
        m_rewardedAdAvailable = canShowAd;
    }

    @Override
    public void onVideoStart()
    {
        Log.i(m_debugTag, "onVideoStart()");
        logShowAd("VIDEO", "START");
    }

    @Override
    public void onVideoEnd()
    {
        Log.i(m_debugTag, "onVideoEnd()");
        logShowAd("VIDEO", "END");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        Log.i(m_debugTag, "onRewardedVideoAdRewarded()");
        // Tells the engine the user earned the reward for this video.
        AdManager.nativeRewardedAdOnGiveReward();
        logShowAd("VIDEO", "REWARD");
    }
}
