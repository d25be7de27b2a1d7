/*
 * Stand-in for Google Mobile Ads: ads come from Google's ad servers, which no machine here reaches.
 * Only the members FsnAd calls, plus the stand-in network that plays the ad server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class AdLoader {
    /**
     * In the SDK this no-fill code is a constant of AdRequest, not AdLoader.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** The stand-in network: the ads still to be served, per ad unit id. */
    private static final Map<String, Queue<NativeAd>> NETWORK = new HashMap<>();

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /** Plays the ad server: the next load for adUnitId gets nativeAd. */
    public static synchronized void serve(String adUnitId, NativeAd nativeAd) {
        NETWORK.computeIfAbsent(adUnitId, k -> new ArrayDeque<>()).add(nativeAd);
    }

    private static synchronized NativeAd next(String adUnitId) {
        Queue<NativeAd> ads = NETWORK.get(adUnitId);
        return ads == null ? null : ads.poll();
    }

    /** Answers later on the main looper, as the SDK does. */
    public void loadAd(AdRequest request) {
        // The request is never read in this stub, so nothing in it changes which ad is served.
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd ad = next(adUnitId);
            if (ad == null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
                }
                return;
            }
            ad.setAdListener(adListener);
            nativeAdListener.onNativeAdLoaded(ad);
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /**
         * The context is ignored in this stub.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are dropped in this stub, so media and video settings never reach the served
         * ad.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
