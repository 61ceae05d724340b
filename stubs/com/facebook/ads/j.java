/*
 * Stand-in for the Facebook Audience Network interstitial listener (ad service, not rebuilt
 * here); a(ad, error) is the failed load.
 */
package com.facebook.ads;

public interface j
{
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);
}
