/* Stand-in for Google Play games: the signed-in player. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Builds the current player from the connected client's account name, so an unconnected client
 * makes both methods throw IllegalStateException.
 */
public class Players
{
    public Player getCurrentPlayer(GoogleApiClient client)
    {
        return new Player(Games.getCurrentAccountName(client));
    }

    public String getCurrentPlayerId(GoogleApiClient client)
    {
        return getCurrentPlayer(client).getPlayerId();
    }
}
