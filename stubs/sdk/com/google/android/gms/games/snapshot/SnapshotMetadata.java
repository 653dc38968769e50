/* Stand-in for Google Play games: what a saved game's last commit said of it, and when. */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Unset change fields become null or zero here, while Play Games keeps their earlier values.
 */
public class SnapshotMetadata
{
    private final Bitmap mCoverImage;
    private final String mDescription;
    private final long mPlayedTime;
    private final long mLastModifiedTimestamp;

    SnapshotMetadata(SnapshotMetadataChange change, long lastModifiedTimestamp)
    {
        mCoverImage = change.mCoverImage;
        mDescription = change.mDescription;
        mPlayedTime = change.mPlayedTimeMillis;
        mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    public Bitmap getCoverImage()
    {
        return mCoverImage;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public long getPlayedTime()
    {
        return mPlayedTime;
    }

    public long getLastModifiedTimestamp()
    {
        return mLastModifiedTimestamp;
    }
}
