package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob SDK's network adapter class (the SDK is not served here): only its Class
 * object keys the extras bundle of an ad request.
 */
public class AdMobAdapter {
}
