/* Stand-in for the MoPub SDK: why an ad failed. */
package com.mopub.mobileads;

public enum MoPubErrorCode
{
    VIDEO_NOT_AVAILABLE
}
