/*
 * Stand-in for the Facebook Audience Network interstitial (ad service, not rebuilt here). It never
 * has an ad loaded: every load is answered with an error.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        if (listener != null)
        {
            listener.onError(this, new AdError());
        }
    }

    public void destroy()
    {
        listener = null;
    }
}
