package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Stand-in for the AdMob SDK's ad request (the SDK is not served here): it keeps the extras bundle
 * given for each network adapter class.
 */
public final class AdRequest {
    private final HashMap<Class, Bundle> extras;

    private AdRequest(HashMap<Class, Bundle> extras) {
        this.extras = extras;
    }

    /**
     * The bundle given for that adapter, or null.
     */
    public Bundle getNetworkExtrasBundle(Class adapterClass) {
        return extras.get(adapterClass);
    }

    public static final class Builder {
        private final HashMap<Class, Bundle> extras = new HashMap<Class, Bundle>();

        public Builder addNetworkExtrasBundle(Class adapterClass, Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<Class, Bundle>(extras));
        }
    }
}
