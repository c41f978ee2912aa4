package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's banner size (the SDK is not served here).
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
