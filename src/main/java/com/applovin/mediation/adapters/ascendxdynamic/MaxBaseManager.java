/*
 * Shared helpers for managers that load ads from a Prebid bid under AppLovin MAX mediation. They
 * turn MAX custom parameters into a string map, read the floor price and fetch flag from it, ask
 * the bid cache for a bid, and turn a bid request's outcome into a success or failure callback.
 * Subclasses pass their own onAdLoadFailed as the failure callback, so empty bids, bids below the
 * floor and request errors all end there. An accepted bid goes to the subclass's OnRequestSuccess.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import org.prebid.mobile.MediationMetadata;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.BidResponseCacheManager;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;

/**
 * This class is used for creating an ad request for AscendX demand source.
 */
public abstract class MaxBaseManager {
    
    /**
     * Subclasses declare their own TAG, which hides this one, but the base onAdLoadFailed still
     * labels its AdException with this class's simple name.
     */
    protected static final String TAG = MaxBaseManager.class.getSimpleName();
    
    /**
     * Convert custom parameters bundle to a map, so it can be used later.
     */
    @Nullable
    protected static HashMap<String, String> bundleToHashMap(@Nullable Bundle customParameters) {
        // A null bundle yields null, which callers report as invalid server parameters.
        if (customParameters == null) return null;

        HashMap<String, String> params = new HashMap<>();

        // An empty bundle also yields null. A bundle holding only null values yields an empty,
        // non-null map, because the check is on the bundle rather than on the result.
        if (!customParameters.isEmpty()) {
            for (String key : customParameters.keySet()) {
                // Null values are skipped and the rest are stored via toString, so an Integer 5
                // becomes the string "5".
                Object value = customParameters.get(key);
                if (value != null) {
                    params.put(key, value.toString());
                }
            }
            return params;
        }
        return null;
    }
    
    /**
     * Get mediation ad unit id of the AppLovin adapter or use the given default value.
     */
    @NonNull
    protected String getMediationAdUnitId(@NonNull MaxAdapterResponseParameters parameters,
                                          @NonNull String defaultAdUnitId) {
        // Null and empty ids both fall back to the default; the subclasses pass the server's
        // ad_unit_id as that default.
        String mediationAdUnitId = parameters.getAdUnitId();
        if (TextUtils.isEmpty(mediationAdUnitId)) {
            return defaultAdUnitId;
        }
        return mediationAdUnitId;
    }
    
    protected MediationMetadata createMediationMetadata() {
        return new MediationMetadata(
            "AppLovin",
            AppLovinSdk.VERSION,
            "1.11.1");
    }

    /**
     * A missing key gives FALSE. Otherwise Boolean.parseBoolean applies, so "TRUE" gives true
     * while "yes" or "1" gives false.
     */
    protected Boolean getFetchFlag(Map<String, String> mediationData) {
        String fetchValue = mediationData.get("fetch");
        if (fetchValue == null) return Boolean.FALSE;
        try {
            return Boolean.parseBoolean(fetchValue);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Missing, blank or unparseable values such as "abc" give null. " 0.25 " gives 0.25, since
     * parseDouble trims surrounding whitespace.
     */
    protected Double getFloorPrice(Map<String, String> serverParams) {
        String floorPriceStr = serverParams.get("floor_price");
        if (floorPriceStr == null || floorPriceStr.trim().isEmpty()) return null;
        try {
            return Double.parseDouble(floorPriceStr);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Callers treat a non-null result as a bid to render at once, which skips the fetch flag and
     * the network request.
     */
    protected BidResponse populateBidResponseFromCache(String adId, double floorPrice) {
        return BidResponseCacheManager.a().b(adId, floorPrice);
    }

    protected BidRequesterListener createBidRequestListener(String adUnitId,
                                                            double floorPrice,
                                                            @NonNull OnRequestSuccess onRequestSuccess,
                                                            @NonNull OnLoadFailure applovinOnFailure) {
        return new BidRequesterListener() {
            @Override
            public void onFetchCompleted(BidResponse bidResponse) {
                // A null response, or one whose l() is null, is reported as no fill.
                if (bidResponse == null || bidResponse.l() == null) {
                    applovinOnFailure.run(MaxAdapterErrors.noFill(), adUnitId, bidResponse);
                } else if (bidResponse.j() < floorPrice) {
                    BidResponseCacheManager.a().c(adUnitId, bidResponse);
                    applovinOnFailure.run(MaxAdapterErrors.noFill(), adUnitId, bidResponse);
                } else {
                    onRequestSuccess.run(bidResponse);
                }
            }

            @Override
            public void onError(AdException exception) {
                // Request errors carry no bid, so onAdLoadFailed passes null to the remote log.
                applovinOnFailure.run(
                    MaxAdapterErrors.failedToLoadAd("Fetch ad error: " + exception.getMessage()),
                    adUnitId,
                    null);
            }
        };
    }

    /**
     * Only errors whose mediated network code differs from noFill's are remote-logged, so ordinary
     * no-fill outcomes stay out of the log. Subclasses call this first and then notify their MAX
     * listener.
     */
    protected void onAdLoadFailed(MaxAdapterError adapterError, String adUnitId, BidResponse bidResponse) {
        MaxErrorImpl maxError = MaxAdapterErrors.noFill();
        if (adapterError.getMediatedNetworkErrorCode() != maxError.getMediatedNetworkErrorCode()) {
            AdException exception = new AdException(TAG, adapterError.getMediatedNetworkErrorMessage());
            RemoteLogger.b().e(exception, adUnitId, bidResponse);
        }
    }

    protected interface OnRequestSuccess {
        void run(@NonNull BidResponse bidResponse);
    }

    /**
     * Its signature matches onAdLoadFailed, so subclasses can pass this::onAdLoadFailed directly.
     */
    protected interface OnLoadFailure {
        void run(MaxAdapterError error, String adUnitId, BidResponse bidResponse);
    }
}
