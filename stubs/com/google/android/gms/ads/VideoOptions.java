/*
 * Stand-in for Google Mobile Ads: ads come from Google's ad servers, which no machine here reaches.
 * Only the members FsnAd calls, plus the stand-in network that plays the ad server.
 */
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /**
         * The flag is dropped in this stub.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
