/*
 * Contract that AdManager uses for each provider slot: activity lifecycle forwarding, plus
 * availability checks and show calls for interstitial and rewarded ads, which AdManager makes on
 * the UI thread.
 */
package com.evromex.badland2.ads;

import android.app.Activity;

public interface AdProvider
{
    public void init(Activity parent);
    public void uninit();
    public void onPause();
    public void onResume(Activity parent);
    public void onStop();
    public void onStart(Activity parent);
    public void onDestroy();
    public void onRestart();
    public void onBackPressed();

    public boolean isAdAvailable();
    public void showAd();

    public boolean isRewardedAdAvailable();
    public void showRewardedAd();
    public void showRewardedAdWithPlacement(String placement);
}
