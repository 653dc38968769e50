/* Stand-in for Google Play games: what a score submission answered, the player's best score. */
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData
{
    public static final class Result
    {
        public final long rawScore;

        Result(long rawScore)
        {
            this.rawScore = rawScore;
        }
    }

    private final String mLeaderboardId;
    private final Result mAllTime;

    ScoreSubmissionData(String leaderboardId, long bestScore)
    {
        mLeaderboardId = leaderboardId;
        mAllTime = new Result(bestScore);
    }

    public String getLeaderboardId()
    {
        return mLeaderboardId;
    }

    /** Only all-time bests are kept, so every time span answers the all-time best. */
    public Result getScoreResult(int timeSpan)
    {
        return mAllTime;
    }
}
