/* Stand-in for Google Play games: one ranked score of a leaderboard load. */
package com.google.android.gms.games.leaderboard;

/**
 * Immutable name, 1-based rank and raw score, filled in by the load in Leaderboards.
 */
public class LeaderboardScore
{
    private final String mScoreHolderDisplayName;
    private final long mRank;
    private final long mRawScore;

    LeaderboardScore(String scoreHolderDisplayName, long rank, long rawScore)
    {
        mScoreHolderDisplayName = scoreHolderDisplayName;
        mRank = rank;
        mRawScore = rawScore;
    }

    public String getScoreHolderDisplayName()
    {
        return mScoreHolderDisplayName;
    }

    public long getRank()
    {
        return mRank;
    }

    public long getRawScore()
    {
        return mRawScore;
    }
}
