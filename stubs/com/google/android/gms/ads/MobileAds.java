// Stand-in for the ad service's SDK, which this build cannot have: initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    /**
     * Neither argument is read or checked here, so a null context or id passes.
     */
    public static void initialize(Context context, String applicationId)
    {
    }
}
