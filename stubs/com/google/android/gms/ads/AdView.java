package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's banner view (the SDK is not served here): an empty view that keeps
 * its size, unit id and the last request it was asked to load.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * Nothing loads or refreshes in this stand-in, so there is nothing to pause, resume or release.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    /**
     * The request last loaded, or null.
     */
    public AdRequest getRequest() {
        return request;
    }
}
