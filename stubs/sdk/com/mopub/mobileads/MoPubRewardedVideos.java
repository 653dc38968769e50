/*
 * Stand-in for the MoPub SDK's rewarded videos, with no ad network behind it: an ad unit has a
 * video once loaded, and showing it plays it through the listener's callbacks on the main thread.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos
{
    private static MoPubRewardedVideoListener sListener;
    private static final Set<String> sLoaded = new HashSet<>();

    private static void post(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener)
    {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId)
    {
        post(() -> {
            sLoaded.add(adUnitId);
            sListener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }

    public static boolean hasRewardedVideo(String adUnitId)
    {
        return sLoaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId)
    {
        if (!sLoaded.remove(adUnitId)) {
            post(() -> sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE));
            return;
        }
        post(() -> {
            sListener.onRewardedVideoStarted(adUnitId);
            sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId));
            sListener.onRewardedVideoClosed(adUnitId);
        });
    }
}
