// Stand-in for the old Google AdMob SDK: there is no ad server here, so the banner is an empty view
// and loadAd shows nothing.
package com.google.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "OldAdViewStandIn";

    private final AdSize adSize;
    private final String adUnitId;

    public AdView(Context context, AdSize adSize, String adUnitId) {
        super(context);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + " " + adSize + ": no ad server, nothing shown");
    }

    /**
     * Does nothing, unlike the SDK's AdView, which frees the banner's resources.
     */
    public void destroy() {
    }
}
