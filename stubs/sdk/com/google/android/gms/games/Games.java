/*
 * Stand-in for Google Play games, a game server: an in-memory one for the signed-in player. Every
 * call through a client that isn't connected throws IllegalStateException.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games
{
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Snapshots Snapshots = new Snapshots();
    public static final Players Players = new Players();

    public static String getCurrentAccountName(GoogleApiClient client)
    {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return client.getAccountName();
    }
}
