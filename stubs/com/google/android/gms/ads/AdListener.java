package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's ad event listener (the SDK is not served here).
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
