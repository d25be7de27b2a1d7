/*
 * Stand-in for Google Mobile Ads: ads come from Google's ad servers, which no machine here reaches.
 * Only the members FsnAd calls, plus the stand-in network that plays the ad server.
 */
package com.google.android.gms.ads;

public class AdValue {
    private final long valueMicros;
    private final String currencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
