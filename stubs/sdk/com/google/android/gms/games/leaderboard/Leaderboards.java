/*
 * Stand-in for Google Play games' leaderboards, held in memory: each player's best score per
 * leaderboard id, all time. Loads answer scores by rank; social collections answer as public
 * ones, since this server knows no circles. With no network, a load answers
 * STATUS_NETWORK_ERROR_NO_DATA with no leaderboard and no scores.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Submissions and loads go through the connected client's account name and answer at once. Scores
 * are stored by leaderboard id, then by account name, and merged with Math.max, so a lower
 * submission leaves the stored best unchanged.
 */
public class Leaderboards
{
    public static class SubmitScoreResult extends Result
    {
        private final ScoreSubmissionData mScoreData;

        SubmitScoreResult(ScoreSubmissionData scoreData)
        {
            super(0);
            mScoreData = scoreData;
        }

        public ScoreSubmissionData getScoreData()
        {
            return mScoreData;
        }
    }

    public static class LoadScoresResult extends Result
    {
        private final Leaderboard mLeaderboard;
        private final LeaderboardScoreBuffer mScores;

        LoadScoresResult(int statusCode, Leaderboard leaderboard, LeaderboardScoreBuffer scores)
        {
            super(statusCode);
            mLeaderboard = leaderboard;
            mScores = scores;
        }

        public Leaderboard getLeaderboard()
        {
            return mLeaderboard;
        }

        public LeaderboardScoreBuffer getScores()
        {
            return mScores;
        }
    }

    /** Best scores by account, by leaderboard id. */
    private final Map<String, Map<String, Long>> mBest = new HashMap<>();

    public synchronized PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client,
            String leaderboardId, long score)
    {
        long best = mBest.computeIfAbsent(leaderboardId, id -> new HashMap<>())
                .merge(Games.getCurrentAccountName(client), score, Math::max);
        return new PendingResult<>(new SubmitScoreResult(new ScoreSubmissionData(leaderboardId, best)));
    }

    /**
     * span is ignored, so every load is all time, while the real service filters by the span it is
     * given.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId,
            int span, int leaderboardCollection, int maxResults)
    {
        return load(client, leaderboardId, maxResults, false);
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection, int maxResults)
    {
        return load(client, leaderboardId, maxResults, true);
    }

    /**
     * Up to maxResults scores from the top, or from a window around the player's rank; a player
     * with no score there gets none.
     */
    private synchronized PendingResult<LoadScoresResult> load(GoogleApiClient client, String leaderboardId,
            int maxResults, boolean playerCentered)
    {
        String account = Games.getCurrentAccountName(client);
        if (client.getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null)
            return new PendingResult<>(new LoadScoresResult(GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA, null,
                    new LeaderboardScoreBuffer()));
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(mBest.getOrDefault(leaderboardId, Map.of()).entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));

        int from = 0;
        if (playerCentered) {
            int at = 0;
            while (at < ranked.size() && !ranked.get(at).getKey().equals(account))
                at++;
            from = at == ranked.size() ? at : Math.max(0, Math.min(at - maxResults / 2, ranked.size() - maxResults));
        }

        LeaderboardScoreBuffer scores = new LeaderboardScoreBuffer();
        for (int i = from; i < Math.min(ranked.size(), from + maxResults); i++)
            scores.add(new LeaderboardScore(new Player(ranked.get(i).getKey()).getDisplayName(), i + 1,
                    ranked.get(i).getValue()));
        return new PendingResult<>(new LoadScoresResult(GamesStatusCodes.STATUS_OK, new Leaderboard(leaderboardId), scores));
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
    {
        Games.getCurrentAccountName(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client)
    {
        Games.getCurrentAccountName(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
