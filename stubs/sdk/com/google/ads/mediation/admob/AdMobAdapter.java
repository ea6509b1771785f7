package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter, which is not served here. The app only declares a
 * field of this type.
 */
public class AdMobAdapter {
}
