/*
 * Stand-in for Google Play games' saved games, held in memory by account and file name. A commit
 * from a copy opened before another commit of that name landed leaves a conflict: every open
 * then answers STATUS_SNAPSHOT_CONFLICT with both, until resolveConflict keeps one. With no
 * network, an open answers STATUS_NETWORK_ERROR_NO_DATA.
 */
package com.google.android.gms.games.snapshot;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Conflicts arise here only from stale commits within this one process, while Play Games also
 * raises them between devices.
 */
public class Snapshots
{
    public static class OpenSnapshotResult extends Result
    {
        private final Snapshot mSnapshot;
        private final Snapshot mConflictingSnapshot;
        private final String mConflictId;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId)
        {
            super(statusCode);
            mSnapshot = snapshot;
            mConflictingSnapshot = conflictingSnapshot;
            mConflictId = conflictId;
        }

        public Snapshot getSnapshot()
        {
            return mSnapshot;
        }

        public Snapshot getConflictingSnapshot()
        {
            return mConflictingSnapshot;
        }

        public String getConflictId()
        {
            return mConflictId;
        }
    }

    private final Map<String, Snapshot> mSaved = new HashMap<>();
    /** The commit that conflicts with the saved game of that key. */
    private final Map<String, Snapshot> mConflicts = new HashMap<>();

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName,
            boolean createIfNotFound)
    {
        String key = Games.getCurrentAccountName(client) + "/" + fileName;
        if (client.getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null)
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA, null, null, null));
        Snapshot saved = mSaved.get(key);
        if (saved == null && createIfNotFound) {
            saved = new Snapshot(key, 0, new byte[0], new SnapshotMetadata(new SnapshotMetadataChange(), 0));
            mSaved.put(key, saved);
        }
        if (saved == null)
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null));

        Snapshot conflict = mConflicts.get(key);
        if (conflict != null)
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, saved.copy(), conflict.copy(), key));
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, saved.copy(), null, null));
    }

    /**
     * Returns nothing here, while Play Games returns a pending commit result the caller can wait
     * on.
     */
    public synchronized void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
    {
        Games.getCurrentAccountName(client);
        Snapshot saved = mSaved.get(snapshot.mKey);
        Snapshot committed = new Snapshot(snapshot.mKey, saved.mVersion + 1, snapshot.getSnapshotContents().readFully(),
                new SnapshotMetadata(change, System.currentTimeMillis()));
        if (snapshot.mVersion < saved.mVersion)
            mConflicts.put(snapshot.mKey, committed);
        else
            mSaved.put(snapshot.mKey, committed);
    }

    /** Nothing is held open here, so there is nothing to let go of. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot)
    {
        Games.getCurrentAccountName(client);
    }

    /** Keeps the given snapshot as the saved game and answers it opened. */
    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId,
            Snapshot snapshot)
    {
        Games.getCurrentAccountName(client);
        mConflicts.remove(conflictId);
        Snapshot resolved = new Snapshot(conflictId, mSaved.get(conflictId).mVersion + 1,
                snapshot.getSnapshotContents().readFully(), snapshot.getMetadata());
        mSaved.put(conflictId, resolved);
        // Always answers STATUS_OK here, while in Play Games a resolve can answer another
        // conflict.
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, resolved.copy(), null, null));
    }

    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton,
            boolean allowDelete, int maxSnapshots)
    {
        Games.getCurrentAccountName(client);
        // allowAddButton and allowDelete are dropped here, so the add and delete options that Play
        // Games shows for them are missing.
        return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("com.google.android.gms.games.TITLE", title)
                .putExtra("com.google.android.gms.games.MAX_SNAPSHOTS", maxSnapshots);
    }
}
