/*
 * Stand-in for the Facebook Audience Network interstitial (ad service, not rebuilt here): a() is
 * the load, b() the release. It never has an ad loaded: every load is answered with an error.
 */
package com.facebook.ads;

import android.content.Context;

public class h implements a_2
{
    private j listener;

    public h(Context context, String placementId)
    {
    }

    public void a(j listener)
    {
        this.listener = listener;
    }

    public void a()
    {
        if (listener != null)
        {
            listener.a(this, new c());
        }
    }

    public void b()
    {
        listener = null;
    }
}
