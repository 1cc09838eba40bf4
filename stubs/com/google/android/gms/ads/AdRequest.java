// Stand-in for the ad service's SDK, which this build cannot have: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        /**
         * This Builder has no setters, unlike the SDK's, which adds keywords and other request
         * options.
         */
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
