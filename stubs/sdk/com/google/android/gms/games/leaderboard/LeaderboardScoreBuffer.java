/* Stand-in for Google Play games: the scores a leaderboard load answered, by rank. */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class LeaderboardScoreBuffer extends ArrayList<LeaderboardScore>
{
    public int getCount()
    {
        return size();
    }

    public void close()
    {
    }
}
