/* Stand-in for the MoPub SDK: what it reports about rewarded videos. */
package com.mopub.mobileads;

import java.util.Set;

public interface MoPubRewardedVideoListener
{
    void onRewardedVideoLoadSuccess(String adUnitId);
    void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);
    void onRewardedVideoStarted(String adUnitId);
    void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode);
    void onRewardedVideoCompleted(Set<String> adUnitIds);
    void onRewardedVideoClosed(String adUnitId);
}
