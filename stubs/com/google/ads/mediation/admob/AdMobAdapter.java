// Stand-in for the Google Mobile Ads SDK's AdMob adapter: only used as the key of an extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
