/*
 * Stand-in for Google Mobile Ads: ads come from Google's ad servers, which no machine here reaches.
 * Only the members FsnAd calls, plus the stand-in network that plays the ad server.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** An ad of the stand-in network, built by whoever plays the ad server. */
public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;
    private final AdValue adValue;
    private OnPaidEventListener paidEventListener;
    private AdListener adListener;
    private boolean destroyed;

    /**
     * Public only in this stub: the SDK's NativeAd is abstract, and its ads come from a loader,
     * not a constructor.
     */
    public NativeAd(String headline, String body, String callToAction, Drawable icon,
                    boolean hasVideo, String adSourceName, AdValue adValue) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon == null ? null : new Image(icon);
        this.mediaContent = new MediaContent(hasVideo);
        this.responseInfo = new ResponseInfo(new AdapterResponseInfo(adSourceName));
        this.adValue = adValue;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidEventListener = listener;
    }

    /**
     * Only sets a flag that silences later impressions and clicks; unlike the SDK, nothing is
     * released.
     */
    public void destroy() {
        destroyed = true;
    }

    /** Stand-in wiring: the loader that served the ad hands on its AdListener. */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    void recordImpression() {
        if (!destroyed && paidEventListener != null && adValue != null) {
            paidEventListener.onPaidEvent(adValue);
        }
    }

    void recordClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
        }
    }
}
