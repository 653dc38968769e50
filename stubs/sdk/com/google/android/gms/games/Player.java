/*
 * Stand-in for Google Play games: a player is a Google account on the device, shown by the part
 * of its name before '@', with an id made from the account.
 */
package com.google.android.gms.games;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Player
{
    private final String mAccountName;

    public Player(String accountName)
    {
        mAccountName = accountName;
    }

    public String getDisplayName()
    {
        int at = mAccountName.indexOf('@');
        return at < 0 ? mAccountName : mAccountName.substring(0, at);
    }

    public String getPlayerId()
    {
        UUID id = UUID.nameUUIDFromBytes(mAccountName.getBytes(StandardCharsets.UTF_8));
        return "g" + Long.toUnsignedString(id.getMostSignificantBits());
    }
}
