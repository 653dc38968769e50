/*
 * Stand-in for the native engine, the host that implements every native method of AdManager and
 * Cocos2dxSocialGooglePlay and calls their static JNI_* methods. Robolectric runs these shadows
 * (declared in robolectric.properties) in place of the native code: each callback prints
 * "native: <method> <args>" and is kept, in order, in calls.
 */
package com.evromex.badland2.engine;

import com.evromex.badland2.ads.AdManager;

import org.cocos2dx.lib.social.Cocos2dxSocialGooglePlay;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Every shadowed callback goes through call, which prints it and appends it to the shared calls
 * list. jni invokes a static method by name through reflection, taking the first method of that
 * name that getDeclaredMethods lists, without checking argument types. idleUntil alternates
 * draining the main looper with 10 ms sleeps. goOffline clears the shadowed active network and
 * returns a Runnable that puts it back. The Google Play shadow returns fixed strings, and the
 * milliseconds since this class loaded, cast to int.
 */
public class NativeEngine
{
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    static final long sStarted = System.currentTimeMillis();

    static void call(String method, Object... args)
    {
        StringBuilder line = new StringBuilder(method);
        for (Object arg : args)
            line.append(' ').append(arg instanceof byte[] ? Arrays.toString((byte[]) arg) : arg);
        System.out.println("native: " + line);
        calls.add(line.toString());
    }

    /** Calls a static JNI_* method as the engine does, whatever its access. */
    public static Object jni(Class<?> owner, String method, Object... args)
    {
        for (Method candidate : owner.getDeclaredMethods()) {
            if (candidate.getName().equals(method)) {
                candidate.setAccessible(true);
                try {
                    return candidate.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + method);
    }

    /**
     * Runs the main thread's queue until done holds, while background work (AsyncTask, the
     * bridge's threads) goes on; fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        for (int waited = 0; !done.getAsBoolean(); waited += 10) {
            if (waited > 10000)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device's network away; running what it returns gives it back. */
    public static Runnable goOffline()
    {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return () -> shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    @Implements(AdManager.class)
    public static class ShadowAdManager
    {
        @Implementation protected static void nativeAdOnDone() { call("nativeAdOnDone"); }
        @Implementation protected static void nativeAdOnFail() { call("nativeAdOnFail"); }
        @Implementation protected static void nativeAdOnCancel() { call("nativeAdOnCancel"); }
        @Implementation protected static void nativeAdStarted() { call("nativeAdStarted"); }
        @Implementation protected static void nativeRewardedAdOnDone() { call("nativeRewardedAdOnDone"); }
        @Implementation protected static void nativeRewardedAdOnFail() { call("nativeRewardedAdOnFail"); }
        @Implementation protected static void nativeRewardedAdOnCancel() { call("nativeRewardedAdOnCancel"); }
        @Implementation protected static void nativeRewardedAdOnGiveReward() { call("nativeRewardedAdOnGiveReward"); }
        @Implementation protected static void nativeRewardedAdStarted() { call("nativeRewardedAdStarted"); }
    }

    @Implements(Cocos2dxSocialGooglePlay.class)
    public static class ShadowCocos2dxSocialGooglePlay
    {
        @Implementation
        protected static String getSnapshotCoverImagePath()
        {
            call("getSnapshotCoverImagePath");
            return "cover.png";
        }

        @Implementation
        protected static String getDescriptionForSnapshot()
        {
            call("getDescriptionForSnapshot");
            return "A side-scrolling adventure through a forest";
        }

        @Implementation
        protected static int getTotalGameplayDurationInMillis()
        {
            call("getTotalGameplayDurationInMillis");
            return (int) (System.currentTimeMillis() - sStarted);
        }

        @Implementation protected static void nativeGooglePlayInited(int wasInit) { call("nativeGooglePlayInited", wasInit); }
        @Implementation protected static void nativeGooglePlaySignStateChanged() { call("nativeGooglePlaySignStateChanged"); }
        @Implementation protected static void nativeGooglePlayScoreUpdated(int statusCode, String lbID, int value) { call("nativeGooglePlayScoreUpdated", statusCode, lbID, value); }
        @Implementation protected static void nativeGooglePlayAchievementUpdated(int statusCode, String id) { call("nativeGooglePlayAchievementUpdated", statusCode, id); }
        @Implementation protected static void nativeGooglePlaySetPlayerName(String name) { call("nativeGooglePlaySetPlayerName", name); }
        @Implementation protected static void nativeGooglePlaySetPlayerId(String id) { call("nativeGooglePlaySetPlayerId", id); }
        @Implementation protected static void nativeGooglePlaySetAuthToken(String token) { call("nativeGooglePlaySetAuthToken", token); }
        @Implementation protected static void nativeGooglePlayLBDataStart(int lbId, int type, int count, int size) { call("nativeGooglePlayLBDataStart", lbId, type, count, size); }
        @Implementation protected static void nativeGooglePlayRequestCloudLoad() { call("nativeGooglePlayRequestCloudLoad"); }
        @Implementation protected static void nativeGooglePlayGotCloudData(byte[] data) { call("nativeGooglePlayGotCloudData", data); }
        @Implementation protected static void nativeGooglePlayRequestCloudSave() { call("nativeGooglePlayRequestCloudSave"); }
        @Implementation protected static void nativeCheckIAPpurchases() { call("nativeCheckIAPpurchases"); }
        @Implementation protected static void nativeGooglePlayLBDataEntry(int lbId, int type, int count, String name, int rank, int value) { call("nativeGooglePlayLBDataEntry", lbId, type, count, name, rank, value); }
        @Implementation protected static void nativeGooglePlayLBDataEnd(int lbId, int type, int count) { call("nativeGooglePlayLBDataEnd", lbId, type, count); }
        @Implementation protected static void nativeGooglePlayLBDataError(int lbId, int type, int count) { call("nativeGooglePlayLBDataError", lbId, type, count); }
        @Implementation protected static void nativeGooglePlayAchievementSyncBegin() { call("nativeGooglePlayAchievementSyncBegin"); }
        @Implementation protected static void nativeGooglePlayAchievementSynced(String id) { call("nativeGooglePlayAchievementSynced", id); }
        @Implementation protected static void nativeGooglePlayAchievementSyncEnd() { call("nativeGooglePlayAchievementSyncEnd"); }
    }
}
