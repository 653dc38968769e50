/*
 * Stand-in for Google Play games: one opened copy of a saved game, tied to the version of it
 * that was opened.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot
{
    /** The save's key on the in-memory server: account and file name. */
    final String mKey;
    final int mVersion;
    private final SnapshotContents mContents;
    private final SnapshotMetadata mMetadata;

    Snapshot(String key, int version, byte[] data, SnapshotMetadata metadata)
    {
        mKey = key;
        mVersion = version;
        mContents = new SnapshotContents(data);
        mMetadata = metadata;
    }

    /** A fresh opened copy of this one, at its version. */
    Snapshot copy()
    {
        return new Snapshot(mKey, mVersion, mContents.readFully(), mMetadata);
    }

    public SnapshotContents getSnapshotContents()
    {
        return mContents;
    }

    public SnapshotMetadata getMetadata()
    {
        return mMetadata;
    }
}
