package com.evromex.badland2;

import com.evromex.badland2.ads.AdProvider;
import com.evromex.badland2.ads.AdProviderMopub;
import com.evromex.badland2.ads.AdProviderSupersonic;

/**
 * Hands AdManager a new provider for the slot that its network order selects.
 */
public class ClassHandler
{
    public static AdProvider getAdProviderSupersonic()
    {
        return new AdProviderSupersonic();
    }

    public static AdProvider getAdProviderMopub()
    {
        return new AdProviderMopub();
    }
}
