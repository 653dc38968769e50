/* Stand-in for Google Play games: the leaderboard a load was for. */
package com.google.android.gms.games.leaderboard;

public class Leaderboard
{
    private final String mLeaderboardId;

    Leaderboard(String leaderboardId)
    {
        mLeaderboardId = leaderboardId;
    }

    public String getLeaderboardId()
    {
        return mLeaderboardId;
    }
}
