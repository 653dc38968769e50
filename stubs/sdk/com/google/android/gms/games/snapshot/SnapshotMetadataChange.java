/* Stand-in for Google Play games: the cover, description and played time a commit sets. */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Unset fields stay null or zero and a commit stores them so, while Play Games leaves them
 * unchanged.
 */
public class SnapshotMetadataChange
{
    Bitmap mCoverImage = null;
    String mDescription = null;
    long mPlayedTimeMillis = 0;

    public static final class Builder
    {
        private final SnapshotMetadataChange mChange = new SnapshotMetadataChange();

        public Builder setCoverImage(Bitmap coverImage)
        {
            mChange.mCoverImage = coverImage;
            return this;
        }

        public Builder setDescription(String description)
        {
            mChange.mDescription = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis)
        {
            mChange.mPlayedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            return mChange;
        }
    }
}
