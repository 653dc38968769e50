/*
 * Routes ad requests from the native game engine to ad network providers, which are held in two
 * slots indexed by the AD_PROVIDER_ constants. init stores a static instance that the static JNI_
 * methods go through. After JNI_adManagerStartup, providers start in one of three ways: when a
 * network order arrives through setAdNetworkOrder, when canStartNow is called, or after a 10
 * second delay with a default order. startup picks one provider from that order on the UI thread
 * and then sets the provider count, which gates the JNI calls and the forwarding of activity
 * lifecycle events to the selected provider. Show calls pick a provider on the UI thread and block
 * the caller until they get a 0 or -1 result, while provider callbacks reach the engine through
 * the native methods.
 */
package com.evromex.badland2.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.evromex.badland2.ClassHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AdManager implements AdManagerInterface
{
    /**
     * Slot indices into m_providers and m_adNetworkOrder. AD_PROVIDER_AMOUNT is the number of
     * slots, and it is also the value m_providerCount takes once startup has run.
     */
    private static final int AD_PROVIDER_MOPUB = 0;
    private static final int AD_PROVIDER_SUPERSONIC = 1;
    private static final int AD_PROVIDER_AMOUNT = 2;
    /**
     * Indexed by the slot constants: a 1 at a slot's index enables that provider. It stays null
     * until setAdNetworkOrder stores an order or startup fills in the default, and the show
     * methods return -1 while it is null.
     */
    static int[] m_adNetworkOrder = null;

    /**
     * Slot index of the provider that startup last picked. It is static, so it outlives instances.
     * Lifecycle forwarding and the prepare methods use only this slot.
     */
    static int m_selectedProvider = 0;

    /**
     * Set by init. The JNI_ methods other than JNI_stopAll dereference it without a null check, so
     * init has to run before the engine calls in.
     */
    static AdManager m_instance;
    /**
     * Set by JNI_adManagerStartup. Until then, canStartNow and setAdNetworkOrder start no
     * providers and init schedules no start.
     */
    static boolean m_needsStartup = false;

    /**
     * Startup fills only the selected slot, so a slot can still be null after startup; readers
     * check for null before use.
     */
    AdProvider[] m_providers = new AdProvider[AD_PROVIDER_AMOUNT];
    /**
     * Zero until the UI-thread part of startup has run, then AD_PROVIDER_AMOUNT whether or not
     * both slots hold a provider. While it is zero, the JNI queries, show calls and lifecycle
     * forwarding do nothing.
     */
    int m_providerCount = 0;
    /**
     * Activity used for runOnUiThread and for provider init; onResume and onStart replace it.
     */
    Activity m_parent;

    protected static String mDebugTag = "AdManager";
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, and
     * the delayed Starter runs on that thread.
     */
    Handler m_handler = new Handler();
    /**
     * The pending delayed start, kept so that startup can cancel it.
     */
    Starter m_starter;

    public int getProviderCount()
    {
        return m_providerCount;
    }

    public static void canStartNow()
    {
        // Starts at once if JNI_adManagerStartup has already run; otherwise the call is ignored
        // and no start is queued.
        if(m_needsStartup)
            m_instance.startup();
    }

    /**
     * order must be non-null and hold at least two entries, because startup reads indices 0 and 1.
     * Before JNI_adManagerStartup the order is only stored, for the start that follows.
     */
    public static void setAdNetworkOrder(int[] order)
    {
        Log.i(mDebugTag, "Got Parse Networks");
        m_adNetworkOrder = order;
        if(m_needsStartup)
        {
            // Logs each entry as index and value; for example, order {0,1} logs "0:0" and "1:1".
            for(int i = 0; i < order.length; i++)
                Log.i(mDebugTag, i + ":" + order[i]);

            // startup cancels the pending 10 second start, so providers start now with this order
            // instead of waiting.
            m_instance.startup();
        }

    }

    /**
     * Requires m_instance. Schedules a start 10 seconds out, so ads still start, with the default
     * order if no network order has arrived.
     */
    static  void JNI_adManagerStartup()
    {
        // Set before the delay begins, so that an order arriving during the delay makes
        // setAdNetworkOrder start at once.
        m_needsStartup = true;
        m_instance.startupLate();
    }

    public static void JNI_stopAll()
    {
        stopAll();
    }

    public static void stopAll()
    {
        // Does nothing before init has set m_instance.
        if(m_instance != null)
        {
            m_instance.destroyFromJNI();
        }
    }

    static void onBackupAdProviderDone()
    {
        // Calls onAdProviderFailed unless the MoPub slot is the selected one.
        if(m_selectedProvider != AD_PROVIDER_MOPUB)
            onAdProviderFailed();
    }

    static void onAdProviderFailed()
    {

    }

    static void JNI_prepareVideoAd()
    {
        // Checks only the selected slot, not all slots as the is-available methods do. The check
        // is posted to the UI thread, and this method returns without a result.
        if(m_instance.getProviderCount() != 0)
        {
            m_instance.m_parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If startup filled no provider into the selected slot, the slot is null
                        // and the failure path runs. Exceptions thrown by the provider are logged
                        // and take the same path.
                        AdProvider provider = m_instance.m_providers[m_selectedProvider];
                        if (provider == null || !provider.isAdAvailable())
                            onAdProviderFailed();
                    } catch (Exception e) {
                        Log.e(mDebugTag, e.toString());
                        onAdProviderFailed();
                    }
                }
            });
        }
    }

    static void JNI_prepareRewardedVideoAd()
    {
        // Same flow as JNI_prepareVideoAd, but it asks the selected slot about rewarded video
        // instead of interstitials.
        if (m_instance.getProviderCount() != 0)
        {
            m_instance.m_parent.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    try
                    {
                        AdProvider provider = m_instance.m_providers[m_selectedProvider];
                        if(provider == null || !provider.isRewardedAdAvailable())
                            onAdProviderFailed();
                    }
                    catch (Exception e) {
                        Log.e(mDebugTag, e.toString());
                        onAdProviderFailed();
                    }
                }
            });
        }

    }

    /**
     * Scans from slot 0 and returns 1 as soon as a slot has a rewarded video ready. The int result
     * suits the native caller, and before startup the count is 0, so it returns 0.
     */
    static int JNI_isRewardedVideoAdAvailable()
    {
        int i = 0;
        while(i < m_instance.getProviderCount())
        {
            AdProvider provider = m_instance.m_providers[i];
            if(provider != null)
                if(m_instance.m_providers[i].isRewardedAdAvailable())
                    return 1;
            i++;
        }

        return 0;
    }

    static int JNI_showRewardedVideoAd()
    {
        int ShowedVideo = -1;
        // Needs both started providers and a network order; otherwise it returns -1 without
        // touching the UI thread.
        if(m_instance.getProviderCount() != 0 && m_adNetworkOrder != null)
        {
            Callable<Integer> call = new Callable<Integer>() {
                @Override
                public Integer call()
                {
                    int selectedProvider = -1;
                    // The lowest-index slot with a rewarded video wins: if both slots are ready,
                    // slot 0 (AD_PROVIDER_MOPUB) is shown.
                    for (int i = 0; i < m_instance.getProviderCount(); i++)
                    {
                        AdProvider provider = m_instance.m_providers[i];
                        if (provider != null)
                        {
                            if (m_instance.m_providers[i].isRewardedAdAvailable())
                            {
                                Log.i(mDebugTag, "Show rewarded: " + i);
                                selectedProvider = i;
                                break;
                            }
                        }
                    }

                    if(selectedProvider == -1)
                        return -1;
                    else
                    {
                        // Returning 0 only means the show was requested; the outcome arrives later
                        // through the nativeRewardedAd callbacks.
                        m_instance.m_providers[selectedProvider].showRewardedAd();
                        return 0;
                    }
                }
            };

            FutureTask<Integer> task = new FutureTask<Integer>(call);
            // runOnUiThread runs the task at once when already on the UI thread and queues it
            // otherwise; task.get then blocks this thread until the task has run.
            m_instance.m_parent.runOnUiThread(task);

            try {
                // get throws ExecutionException if the callable threw, or InterruptedException if
                // this thread was interrupted; either way ShowedVideo stays -1.
                if(task.get() != -1)
                    ShowedVideo = 0 ;
            }
            catch(Exception e)
            {
                //в случае ошибки игра не сохранит, что было показано видео
            }
        }
        return ShowedVideo;
        //this method is called from C++ engine
    }

    /**
     * Same as JNI_showRewardedVideoAd, but the placement is passed to the provider.
     * AdProviderSupersonic falls back to its plain rewarded show for a null or empty placement.
     */
    static int JNI_showRewardedVideoAdWithPlacement(final String placement)
    {
        int ShowedVideo = -1;
        if(m_instance.getProviderCount() != 0 && m_adNetworkOrder != null)
        {
            Callable<Integer> call = new Callable<Integer>() {
                @Override
                public Integer call()
                {
                    int selectedProvider = -1;
                    for (int i = 0; i < m_instance.getProviderCount(); i++)
                    {
                        AdProvider provider = m_instance.m_providers[i];
                        if (provider != null)
                        {
                            if (m_instance.m_providers[i].isRewardedAdAvailable()) {
                                Log.i(mDebugTag, "Show rewarded: " + i);
                                selectedProvider = i;
                                break;
                            }
                        }
                    }

                    if(selectedProvider == -1)
                        return -1;
                    else
                    {
                        m_instance.m_providers[selectedProvider].showRewardedAdWithPlacement(placement);
                        return 0;
                    }
                }
            };

            FutureTask<Integer> task = new FutureTask<Integer>(call);
            m_instance.m_parent.runOnUiThread(task);

            try {
                if(task.get() != -1)
                    ShowedVideo = 0 ;
            }
            catch(Exception e)
            {
                //в случае ошибки игра не сохранит, что было показано видео
            }
        }
        return ShowedVideo;
        //this method is called from C++ engine
    }

    /**
     * Counts only rewarded video readiness, not interstitials. This matches JNI_showVideoAd, which
     * selects only rewarded videos.
     */
    static int JNI_isVideoAdAvailable()

    {
        int i = 0;
        while(i < m_instance.getProviderCount())
        {
            AdProvider provider = m_instance.m_providers[i];
            if(provider != null)
                if(m_instance.m_providers[i].isRewardedAdAvailable())
                    return 1;
            i++;
        }

        return 0;
    }

    /**
     * Returns 1 if any slot, scanned from index 0, has an interstitial ready.
     */
    static int JNI_isInterstitialAvailable()
    {
        int i = 0 ;
        while(i < m_instance.getProviderCount())
        {
            AdProvider provider = m_instance.m_providers[i];
            if (provider != null)
                if (m_instance.m_providers[i].isAdAvailable())
                    return 1;
            i++;
        }

        return 0;
    }

    static int JNI_showInterstitial()
    {
        int ShowedVideo = -1;
        if(m_instance.getProviderCount() != 0 && m_adNetworkOrder != null)
        {
            Callable<Integer> call = new Callable<Integer>() {
                @Override
                public Integer call()
                {
                    int selectedProvider = -1;
                    // Picks the lowest slot with an interstitial ready. The outcome reaches the
                    // engine later through nativeAdStarted and nativeAdOnDone.
                    for (int i = 0; i < m_instance.getProviderCount(); i++)
                    {
                        AdProvider provider = m_instance.m_providers[i];
                        if (provider != null)
                        {
                            if (m_instance.m_providers[i].isAdAvailable()) {
                                Log.d(mDebugTag, "Interstitial selected: " + i);
                                selectedProvider = i;
                                break;
                            }
                        }
                    }

                    if(selectedProvider == -1)
                        return -1;
                    else {
                        m_instance.m_providers[selectedProvider].showAd();
                        return 0;
                    }
                }
            };

            FutureTask<Integer> task = new FutureTask<Integer>(call);
            m_instance.m_parent.runOnUiThread(task);
            try {
                if(task.get() != -1)
                    ShowedVideo = 0 ;
            }
            catch(Exception e)
            {
                //в случае ошибки игра не сохранит, что было показано видео
            }
        }
        return ShowedVideo;
    }

    static int JNI_showVideoAdWithPlacement(final String placement)
    {
        int ShowedVideo = -1;
        if(m_instance.getProviderCount() != 0 && m_adNetworkOrder != null)
        {
            Callable<Integer> call = new Callable<Integer>() {
                @Override
                public Integer call()
                {
                    int selectedProvider = -1;
                    boolean isRewarded = true;
                    // Within one slot a rewarded video is preferred over an interstitial, but
                    // slots are tried in index order. For example, slot 0 with only an
                    // interstitial wins over slot 1 with a rewarded video.
                    for (int i = 0; i < m_instance.getProviderCount(); i++)
                    {
                        AdProvider provider = m_instance.m_providers[i];
                        if (provider != null)
                        {
                            if (m_instance.m_providers[i].isRewardedAdAvailable()) {
                                Log.d(mDebugTag, "Rewarded selected" + i);
                                selectedProvider = i;
                                isRewarded = true;
                                break;
                            }
                            else if (m_instance.m_providers[i].isAdAvailable())
                            {
                                Log.d(mDebugTag, "Interstitial selected: " + i);
                                selectedProvider = i;
                                isRewarded = false;
                                break;
                            }
                        }
                    }

                    if(selectedProvider == -1)
                        return -1;
                    else {
                        // The interstitial path calls showAd, which takes no placement.
                        if(isRewarded)
                            m_instance.m_providers[selectedProvider].showRewardedAdWithPlacement(placement);
                        else
                            m_instance.m_providers[selectedProvider].showAd();
                        return 0;
                    }
                }
            };

            FutureTask<Integer> task = new FutureTask<Integer>(call);
            m_instance.m_parent.runOnUiThread(task);
            try {
                if(task.get() != -1)
                    ShowedVideo = 0 ;
            }
            catch(Exception e)
            {
                //в случае ошибки игра не сохранит, что было показано видео
            }
        }
        return ShowedVideo;
    }

    static int JNI_showVideoAd()
    {
        int ShowedVideo = -1;
        if(m_instance.getProviderCount() != 0 && m_adNetworkOrder != null)
        {
            Callable<Integer> call = new Callable<Integer>() {
                @Override
                public Integer call()
                {
                    int selectedProvider = -1;
                    boolean isRewarded = true;
                    // Picks the lowest slot with a rewarded video ready and returns -1 if none is
                    // ready.
                    for (int i = 0; i < m_instance.getProviderCount(); i++)
                    {
                        AdProvider provider = m_instance.m_providers[i];
                        if (provider != null)
                        {
                            if (m_instance.m_providers[i].isRewardedAdAvailable()) {
                                Log.d(mDebugTag, "Rewarded selected" + i);
                                selectedProvider = i;
                                isRewarded = true;
                                break;
                            }
                        }
                    }

                    if(selectedProvider == -1)
                        return -1;
                    else {
                        if(isRewarded)
                            m_instance.m_providers[selectedProvider].showRewardedAd();
                        else
                            m_instance.m_providers[selectedProvider].showAd();
                        return 0;
                    }
                }
            };

            FutureTask<Integer> task = new FutureTask<Integer>(call);
            m_instance.m_parent.runOnUiThread(task);
            try {
                if(task.get() != -1)
                    ShowedVideo = 0 ;
            }
            catch(Exception e)
            {
                //в случае ошибки игра не сохранит, что было показано видео
            }
        }
        return ShowedVideo;
    }

    @Override
    public void init(Activity parent)
    {
        // Assigns the static m_instance, so the most recent init call decides which instance the
        // JNI methods use.
        this.m_instance = this;
        this.m_parent = parent;

        // If a start was already requested, this instance schedules its own delayed start.
        if(m_needsStartup)
        {
            Log.i(mDebugTag, "init()");
            startupLate();
        }
    }

    public void startupLate()
    {
        Log.i(mDebugTag, "startupLate()");
        // Posts a start 10000 ms out on m_handler; if startup runs earlier, it removes this
        // callback.
        m_starter = new Starter(this);
        m_handler.postDelayed(m_starter, 10000);
    }

    class Starter implements Runnable
    {
        AdManager m_parent;

        public Starter(AdManager parent)
        {
            m_parent = parent;
        }

        public void run()
        {
            m_parent.startup();
        }
    }

    public void startup()
    {
        Log.i(mDebugTag, "startup()");
        // Removing the pending Starter stops the delayed run from starting providers a second time
        // after an early start by setAdNetworkOrder or canStartNow.
        if(m_starter != null)
            m_handler.removeCallbacks(m_starter);

        // Provider selection and init run on the UI thread. startup returns before they happen, so
        // m_providerCount stays 0 until this runnable has run.
        m_parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int previousProvider = m_selectedProvider;
                if(m_adNetworkOrder == null)
                {
                    // The default fills both entries with AD_PROVIDER_SUPERSONIC, which is 1, so
                    // the check below selects the Supersonic slot.
                    m_adNetworkOrder = new int[AD_PROVIDER_AMOUNT];
                    for(int i = 0; i < AD_PROVIDER_AMOUNT; i++)
                        m_adNetworkOrder[i] = AD_PROVIDER_SUPERSONIC;
                }

                // TODO: go though the 'm_adNetworkOrder' and select the available ones, for now we do one at the time
                if(m_adNetworkOrder[AD_PROVIDER_SUPERSONIC] == 1)
                {
                    Log.i(mDebugTag, "Selected ad provider - Supersonic");
                    // The slot receives whatever ClassHandler returns; a null leaves it empty and
                    // skips the init below.
                    m_providers[AD_PROVIDER_SUPERSONIC] = ClassHandler.getAdProviderSupersonic();
                    m_selectedProvider = AD_PROVIDER_SUPERSONIC;
                }
                else if(m_adNetworkOrder[AD_PROVIDER_MOPUB] == 1)
                {
                    Log.i(mDebugTag, "Selected ad provider - Mopub");
                    m_providers[AD_PROVIDER_MOPUB] = ClassHandler.getAdProviderMopub();
                    m_selectedProvider = AD_PROVIDER_MOPUB;
                }
                // Supersonic wins when both are enabled. Order {1,0} fails the Supersonic check
                // and selects MoPub. Order {0,0} matches neither, so m_selectedProvider keeps its
                // earlier value and a provider from an earlier start is initialized again.
                if(m_providers[m_selectedProvider] != null)
                {
                    m_providers[m_selectedProvider].init(m_parent);
                }
                // A provider that an earlier start selected in the other slot gets no more calls,
                // so it is destroyed and its slot emptied.
                if(previousProvider != m_selectedProvider && m_providers[previousProvider] != null)
                {
                    m_providers[previousProvider].onDestroy();
                    m_providers[previousProvider] = null;
                }
                // Set last, so the JNI calls see a nonzero count only after the slot has been
                // filled and its init called.
                m_providerCount = AD_PROVIDER_AMOUNT;
            }
        });

    }


    public void destroyFromJNI()
    {
        // Runs onDestroy on the UI thread. The providers stay in their slots and m_providerCount
        // is unchanged.
        m_parent.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                m_instance.onDestroy();
            }
        });
    }

    public void uninit()
    {
        // Like the lifecycle methods below, this forwards only to the selected slot, and only
        // after startup has set the count.
        if(m_providerCount != 0 && m_providers[m_selectedProvider] != null)
            m_providers[m_selectedProvider].uninit();
    }


    @Override
    public void onPause()
    {
        Log.i(mDebugTag, "onPause()");
        if(m_providerCount != 0 && m_providers[m_selectedProvider] != null)
            m_providers[m_selectedProvider].onPause();
    }

    @Override
    public void onResume(Activity parent)
    {
        Log.i(mDebugTag, "onResume()");
        // Replaces m_parent, so that later UI-thread posts and provider inits use the resumed
        // activity.
        m_parent = parent;
        if (m_providerCount != 0 && m_providers[m_selectedProvider] != null)
            m_providers[m_selectedProvider].onResume(parent);
    }

    @Override
    public void onStop()
    {
        Log.i(mDebugTag, "onStop()");
        if (m_providerCount != 0 && m_providers[m_selectedProvider] != null)
            m_providers[m_selectedProvider].onStop();
    }

    @Override
    public void onStart(Activity parent)
    {
        Log.i(mDebugTag, "onStart()");
        // Replaces m_parent for the same reason as onResume.
        m_parent = parent;
        if (m_providerCount != 0 && m_providers[m_selectedProvider] != null)
            m_providers[m_selectedProvider].onStart(parent);
    }

    @Override
    public void onRestart()
    {
        Log.i(mDebugTag, "onRestart()");
        if (m_providerCount != 0 && m_providers[m_selectedProvider] != null)
            m_providers[m_selectedProvider].onRestart();
    }

    @Override
    public void onBackPressed()
    {
        Log.i(mDebugTag, "onBackPressed()");
        if (m_providerCount != 0 && m_providers[m_selectedProvider] != null)
            m_providers[m_selectedProvider].onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        Log.i(mDebugTag, "onDestroy()");
        if (m_providerCount != 0 && m_providers[m_selectedProvider] != null)
            m_providers[m_selectedProvider].onDestroy();
    }

    /**
     * Implemented in the native engine. Provider listeners call these to report interstitial
     * events; for example, AdProviderSupersonic calls nativeAdOnDone when an interstitial closes.
     */
    public static native void nativeAdOnDone();
    public static native void nativeAdOnFail();
    public static native void nativeAdOnCancel();
    public static native void nativeAdStarted();

    /**
     * Rewarded video counterparts. nativeRewardedAdOnGiveReward is separate from
     * nativeRewardedAdOnDone, so closing a video is reported apart from granting its reward.
     */
    public static native void nativeRewardedAdOnDone();
    public static native void nativeRewardedAdOnFail();
    public static native void nativeRewardedAdOnCancel();
    public static native void nativeRewardedAdOnGiveReward();
    public static native void nativeRewardedAdStarted();

}
