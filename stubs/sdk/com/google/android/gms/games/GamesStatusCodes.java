/*
 * Stand-in for Google Play games' status codes: the ones the bridge and the saved games and
 * leaderboards stand-ins use.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes
{
    public static final int STATUS_OK = 0;
    public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
}
