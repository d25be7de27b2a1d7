/*
 * Stand-in for Google Mobile Ads: ads come from Google's ad servers, which no machine here reaches.
 * Only the members FsnAd calls, plus the stand-in network that plays the ad server.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
