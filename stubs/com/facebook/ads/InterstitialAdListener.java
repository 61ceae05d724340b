/*
 * Stand-in for the Facebook Audience Network interstitial listener (ad service, not rebuilt
 * here).
 */
package com.facebook.ads;

public interface InterstitialAdListener
{
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
