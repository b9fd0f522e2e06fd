package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX ad, as its listeners see it.
 */
public interface MaxAd {
    String getAdUnitId();
}
