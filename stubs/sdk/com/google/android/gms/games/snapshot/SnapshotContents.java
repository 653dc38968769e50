/* Stand-in for Google Play games: the bytes of an opened saved game. */
package com.google.android.gms.games.snapshot;

public class SnapshotContents
{
    private byte[] mData;

    SnapshotContents(byte[] data)
    {
        mData = data.clone();
    }

    public byte[] readFully()
    {
        return mData.clone();
    }

    public boolean writeBytes(byte[] content)
    {
        mData = content.clone();
        return true;
    }
}
