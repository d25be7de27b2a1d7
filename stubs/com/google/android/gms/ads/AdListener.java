/*
 * Stand-in for Google Mobile Ads: ads come from Google's ad servers, which no machine here reaches.
 * Only the members FsnAd calls, plus the stand-in network that plays the ad server.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
