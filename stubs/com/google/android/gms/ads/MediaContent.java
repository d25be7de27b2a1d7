/*
 * Stand-in for Google Mobile Ads: ads come from Google's ad servers, which no machine here reaches.
 * Only the members FsnAd calls, plus the stand-in network that plays the ad server.
 */
package com.google.android.gms.ads;

public class MediaContent {
    private final boolean hasVideo;

    public MediaContent(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasVideoContent() {
        return hasVideo;
    }
}
