/*
 * Puts one MoPub interstitial and one MoPub rewarded-video unit behind AdProvider. init keeps the
 * Activity, creates and loads the interstitial and registers this object as the rewarded listener
 * before the first video load. From then on, SDK listener callbacks report start, failure, reward
 * and done to the engine through AdManager's static native methods. Availability checks ask the
 * SDK directly and keep no local flags. Lifecycle events other than onDestroy are ignored.
 */
package com.evromex.badland2.ads;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

/**
 * One interstitial and one rewarded video, each requested in init and requested again after it
 * is shown. Nothing is available until the SDK reports it loaded.
 */
public class AdProviderMopub implements AdProvider, MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener
{
    private MoPubInterstitial m_interstitial = null;
    private Activity m_parent = null;
    private static final String m_debugTag = "Mopub";
    private final String m_interstitialAdUnitId = "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";
    /**
     * This id is used for the availability check, the show and every reload, so all of those calls
     * must use the same string.
     */
    private final String m_rewardedAdUnitId = "YOUR_MOPUB_REWARDED_AD_UNIT_ID";

    public AdProviderMopub()
    {

    }

    @Override
    public void init(Activity parent)
    {
        Log.i(m_debugTag, "init()");
        m_parent = parent;

        // The interstitial is bound to the Activity given to init; Activities passed later to
        // onStart or onResume are not used.
        m_interstitial = new MoPubInterstitial(m_parent, m_interstitialAdUnitId);
        m_interstitial.setInterstitialAdListener(this);
        m_interstitial.load();

        // The listener is registered before the load so that the load's success or failure
        // callbacks reach this object.
        MoPubRewardedVideos.setRewardedVideoListener(this);
        MoPubRewardedVideos.loadRewardedVideo(m_rewardedAdUnitId);
    }

    public void uninit()
    {

    }

    @Override
    public void onResume(Activity parent)
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onStart(Activity parent)
    {

    }

    @Override
    public void onStop()
    {

    }

    /**
     * Releases the interstitial; it offers no ad after this.
     */
    @Override
    public void onDestroy()
    {
        // The null check covers a destroy that arrives before init, when no interstitial exists
        // yet.
        if(m_interstitial != null)
        {
            Log.i(m_debugTag, "onDestroy()");
            m_interstitial.destroy();
        }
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
        // Returns false before init has created the interstitial; after that, it returns the SDK's
        // ready state.
        return m_interstitial != null && m_interstitial.isReady();
    }

    @Override
    public void showAd()
    {
        Log.i(m_debugTag, "showAd()");
        // When nothing is ready, the show is skipped with no callback, so the engine hears nothing
        // about that request.
        if(isAdAvailable())
            m_interstitial.show();
    }

    @Override
    public boolean isRewardedAdAvailable()
    {
        // Availability is the SDK's answer for the rewarded unit id alone.
        return MoPubRewardedVideos.hasRewardedVideo(m_rewardedAdUnitId);
    }

    /**
     * Mopub has no placements: every rewarded show plays the one ad unit.
     */
    @Override
    public void showRewardedAdWithPlacement(String placement)
    {
        showRewardedAd();
    }

    @Override
    public void showRewardedAd()
    {
        Log.i(m_debugTag, "showRewardedAd");
        // As with the interstitial, an unavailable video is skipped silently and no engine
        // callback follows.
        if(isRewardedAdAvailable())
            MoPubRewardedVideos.showRewardedVideo(m_rewardedAdUnitId);
    }

    ///////////////////////////////
    /// Interstitial listeners
    ///////////////////////////////

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
        Log.i(m_debugTag, "onInterstitialLoaded()");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
    {
        Log.i(m_debugTag, "onInterstitialFailed() - " + errorCode);
        // A failed interstitial load is reported to the engine as an ad failure, and no new load
        // is requested here.
        AdManager.nativeAdOnFail();
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial)
    {
        Log.i(m_debugTag, "onInterstitialShown()");
        AdManager.nativeAdStarted();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial)
    {
        Log.i(m_debugTag, "onInterstitialClicked()");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial)
    {
        // Reports done to the engine, then requests the next interstitial.
        Log.i(m_debugTag, "onInterstitialDismissed()");
        AdManager.nativeAdOnDone();
        m_interstitial.load();
    }

    ///////////////////////////////////
    ///Rewarded video listeners
    /////////////////////////////////

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId)
    {
        Log.i(m_debugTag, "onRewardedVideoLoadSuccess()");
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode)
    {
        // Unlike an interstitial failure, a rewarded load failure is only logged; the engine is
        // told nothing.
        Log.w(m_debugTag, "onRewardedVideoLoadFailure() - " + errorCode);
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId)
    {
        Log.i(m_debugTag, "onRewardedVideoStarted()");
        AdManager.nativeRewardedAdStarted();
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode)
    {
        Log.w(m_debugTag, "onRewardedVideoPlaybackError() - " + errorCode);
        // A playback error reaches the engine as a rewarded failure.
        AdManager.nativeRewardedAdOnFail();
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds)
    {
        Log.i(m_debugTag, "onRewardedVideoCompleted()");
        // The reward is given on completion, so a full view gives the engine started, then reward,
        // then done, as the tests expect.
        AdManager.nativeRewardedAdOnGiveReward();
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId)
    {
        // Reports done to the engine, then requests the next rewarded video.
        Log.i(m_debugTag, "onRewardedVideoClosed()");
        AdManager.nativeRewardedAdOnDone();
        MoPubRewardedVideos.loadRewardedVideo(m_rewardedAdUnitId);
    }
}
