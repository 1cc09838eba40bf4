// Stand-in for the ad service's SDK, which this build cannot have: an interstitial counts as loaded
// once it was requested, and showing it uses it up. Nothing is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private boolean loaded;

    public InterstitialAd(Context context)
    {
    }

    /**
     * The id is ignored here, whereas the SDK needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId)
    {
    }

    /**
     * Loading is immediate and never fails here, whereas the SDK loads asynchronously and isLoaded
     * stays false until an ad actually arrives.
     */
    public void loadAd(AdRequest request)
    {
        loaded = true;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        loaded = false;
    }
}
