/*
 * Runs Robolectric tests against AdManager's JNI entry points. They cover start-up timing, how the
 * network order fills the two provider slots, which slot serves each kind of show, and when
 * lifecycle events reach providers. setUp resets AdManager's static order, start-up flag and
 * selected slot before it builds a fresh GameActivity, so state from an earlier test cannot leak
 * in. Real providers are driven through NativeEngine's idle and offline helpers. Engine callbacks
 * are checked in NativeEngine.calls and analytics in the log. FakeProvider records calls so that
 * slot order can be checked without an SDK.
 */
package com.evromex.badland2.ads;

import android.app.Activity;

import com.evromex.badland2.GameActivity;
import com.evromex.badland2.engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.evromex.badland2.engine.NativeEngine.goOffline;
import static com.evromex.badland2.engine.NativeEngine.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest
{
    ActivityController<GameActivity> game;

    @Before
    public void setUp()
    {
        AdManager.m_adNetworkOrder = null;
        AdManager.m_needsStartup = false;
        AdManager.m_selectedProvider = 0;
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // The list is cleared after the activity is set up, so calls made while the activity
        // starts are not counted.
        NativeEngine.calls.clear();
    }

    static void waitForAds() throws InterruptedException
    {
        // Polls until both JNI checks return 1, meaning a rewarded video and an interstitial are
        // both ready.
        idleUntil(() -> AdManager.JNI_isRewardedVideoAdAvailable() == 1 && AdManager.JNI_isInterstitialAvailable() == 1);
    }

    static boolean logged(String tag, String message)
    {
        // Compares whole messages, so a log line must equal the expected text exactly and not
        // merely contain it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void defaultOrderStartsSupersonicTenSecondsLaterAndPlaysARewardedVideo() throws Exception
    {
        AdManager.JNI_adManagerStartup();
        // After 9 seconds no provider exists yet, and 1 more second creates them, so with no order
        // the start waits 10 seconds in total.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, AdManager.m_instance.getProviderCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForAds();
        // With no network order set, the Supersonic provider lands in slot 1.
        assertTrue(AdManager.m_instance.m_providers[1] instanceof AdProviderSupersonic);

        // A return of 0 means the show started; the placement is appended directly to the
        // analytics name, giving SHOWlevel_end.
        assertEquals(0, AdManager.JNI_showRewardedVideoAdWithPlacement("level_end"));
        idleUntil(() -> true);
        assertEquals(List.of("nativeRewardedAdStarted", "nativeRewardedAdOnGiveReward", "nativeRewardedAdOnDone"),
                NativeEngine.calls);
        assertTrue(logged("GameAnalytics", "design event AD:VIDEO:SHOWlevel_end"));
        assertTrue(logged("GameAnalytics", "design event AD:VIDEO:REWARD"));
    }

    @Test
    public void networkOrderStartsAtOnceAndTheInterstitialAndLifecycleReachSupersonic() throws Exception
    {
        AdManager.JNI_adManagerStartup();
        AdManager.setAdNetworkOrder(new int[] { 1, 1 });
        waitForAds();

        // goOffline returns a runnable that brings the network back. While offline, the reload
        // after the shown interstitial fails, so availability stays 0 until 10 seconds after the
        // network returns.
        Runnable online = goOffline();
        assertEquals(0, AdManager.JNI_showInterstitial());
        idleUntil(() -> true);
        assertEquals(List.of("nativeAdStarted", "nativeAdOnDone"), NativeEngine.calls);
        assertTrue(logged("GameAnalytics", "design event AD:INTERSTITIAL:SHOWSUCCESS"));
        assertEquals(0, AdManager.JNI_isInterstitialAvailable());
        online.run();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, AdManager.JNI_isInterstitialAvailable());

        // The lifecycle forwarding is seen through the Supersonic provider's own log tag.
        game.pause().resume();
        assertTrue(logged("Supersonic", "onPause()"));
        assertTrue(logged("Supersonic", "onResume()"));
    }

    @Test
    public void orderOneZeroSelectsMopubWhichPlaysAndReloadsBothKinds() throws Exception
    {
        AdManager.JNI_adManagerStartup();
        // The default start-up has already run, yet order {1,0} still rebuilds the slots, with
        // Mopub in slot 0 and slot 1 empty.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        AdManager.setAdNetworkOrder(new int[] { 1, 0 });
        waitForAds();
        assertTrue(AdManager.m_instance.m_providers[0] instanceof AdProviderMopub);
        assertNull(AdManager.m_instance.m_providers[1]);

        // The video show is made first, so the engine receives the rewarded triple before the
        // interstitial pair.
        assertEquals(0, AdManager.JNI_showVideoAd());
        assertEquals(0, AdManager.JNI_showInterstitial());
        waitForAds();
        assertEquals(List.of("nativeRewardedAdStarted", "nativeRewardedAdOnGiveReward", "nativeRewardedAdOnDone",
                "nativeAdStarted", "nativeAdOnDone"), NativeEngine.calls);

        // After stopAll, the interstitial no longer reports as available.
        AdManager.JNI_stopAll();
        idleUntil(() -> true);
        assertEquals(0, AdManager.JNI_isInterstitialAvailable());
    }

    @Test
    public void showsReturnMinusOneBeforeStartUpAndWithNothingReady() throws Exception
    {
        // Before start-up, every show returns -1 even though an order is already set.
        AdManager.setAdNetworkOrder(new int[] { 0, 0 });
        assertEquals(-1, AdManager.JNI_showRewardedVideoAd());
        assertEquals(-1, AdManager.JNI_showInterstitial());

        AdManager.JNI_adManagerStartup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Order {0,0} still gives two slots, but slot 1 is empty and nothing is ready, so every
        // show returns -1 and the video check returns 0.
        assertEquals(2, AdManager.m_instance.getProviderCount());
        assertNull(AdManager.m_instance.m_providers[1]);
        assertEquals(-1, AdManager.JNI_showRewardedVideoAd());
        assertEquals(-1, AdManager.JNI_showRewardedVideoAdWithPlacement("level_end"));
        assertEquals(-1, AdManager.JNI_showInterstitial());
        assertEquals(-1, AdManager.JNI_showVideoAd());
        assertEquals(-1, AdManager.JNI_showVideoAdWithPlacement("level_end"));
        assertEquals(0, AdManager.JNI_isVideoAdAvailable());
    }

    /** Order {0,0} selects no provider, so the slots hold only these. */
    static void startWithFakes(FakeProvider first, FakeProvider second)
    {
        AdManager.m_instance.m_providers[0] = first;
        AdManager.m_instance.m_providers[1] = second;
        // The fakes are placed before start-up and the order is set after it. Only the selected
        // slot gets init: the first fake records it and the second never does.
        AdManager.JNI_adManagerStartup();
        AdManager.setAdNetworkOrder(new int[] { 0, 0 });
    }

    @Test
    public void eitherKindTakesSlotsInOrderAndRewardedBeforeInterstitialWithinOne()
    {
        FakeProvider first = new FakeProvider(true, false);
        FakeProvider second = new FakeProvider(true, true);
        startWithFakes(first, second);

        // The first fake has only an interstitial and the second has both. The placement call is
        // served by slot 0's interstitial, and the plain call then goes to slot 1's rewarded
        // video.
        assertEquals(0, AdManager.JNI_showVideoAdWithPlacement("p"));
        assertEquals(List.of("init", "showAd"), first.calls);
        assertEquals(0, AdManager.JNI_showVideoAd());
        assertEquals(List.of("showRewardedAd"), second.calls);

        first.rewarded = true;
        // Once slot 0 has a rewarded video, the placement call plays that video with the placement
        // instead of the interstitial.
        assertEquals(0, AdManager.JNI_showVideoAdWithPlacement("p"));
        assertEquals(List.of("init", "showAd", "showRewardedAdWithPlacement p"), first.calls);

        first.rewarded = false;
        second.rewarded = false;
        // With no rewarded video in any slot, the video check returns 0 and the interstitial check
        // returns 1. showVideoAd returns -1 and does not fall back to the interstitial.
        assertEquals(0, AdManager.JNI_isVideoAdAvailable());
        assertEquals(1, AdManager.JNI_isInterstitialAvailable());
        assertEquals(-1, AdManager.JNI_showVideoAd());
    }

    @Test
    public void lifecycleReachesOnlyTheSelectedProviderAfterStartUp() throws Exception
    {
        FakeProvider selected = new FakeProvider(false, false);
        AdManager.m_instance.m_providers[0] = selected;
        // Before start-up, pause and resume reach no slot provider at all.
        game.pause().resume();
        assertEquals(List.of(), selected.calls);

        startWithFakes(selected, new FakeProvider(false, false));
        game.pause().resume();
        AdManager.JNI_stopAll();
        idleUntil(() -> true);
        // stopAll ends with onDestroy on the selected provider; uninit is not among the recorded
        // calls.
        assertEquals(List.of("init", "onPause", "onResume", "onDestroy"), selected.calls);
    }

    /**
     * Records each call by name and answers availability from two fields that tests can flip
     * between shows.
     */
    static class FakeProvider implements AdProvider
    {
        boolean ad;
        boolean rewarded;
        final List<String> calls = new ArrayList<>();

        FakeProvider(boolean ad, boolean rewarded)
        {
            this.ad = ad;
            this.rewarded = rewarded;
        }

        public void init(Activity parent) { calls.add("init"); }
        public void uninit() { calls.add("uninit"); }
        public void onPause() { calls.add("onPause"); }
        public void onResume(Activity parent) { calls.add("onResume"); }
        public void onStop() { calls.add("onStop"); }
        public void onStart(Activity parent) { calls.add("onStart"); }
        public void onDestroy() { calls.add("onDestroy"); }
        public void onRestart() { calls.add("onRestart"); }
        public void onBackPressed() { calls.add("onBackPressed"); }
        public boolean isAdAvailable() { return ad; }
        public void showAd() { calls.add("showAd"); }
        public boolean isRewardedAdAvailable() { return rewarded; }
        public void showRewardedAd() { calls.add("showRewardedAd"); }
        public void showRewardedAdWithPlacement(String placement) { calls.add("showRewardedAdWithPlacement " + placement); }
    }
}
