/*
 * Builds the MaxAdapterError values that the AscendX managers pass to MAX listeners. Each factory
 * pairs one of MAX's own error categories with a code from the constants below, so one MAX
 * category such as INVALID_CONFIGURATION can cover several distinct AscendX causes.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import com.applovin.mediation.adapter.MaxAdapterError;

/**
 * Errors the AscendX managers report to MAX. Each carries its own mediated network error code,
 * which MaxBaseManager.onAdLoadFailed compares to tell no fill from every other failure.
 */
public final class MaxAdapterErrors {

    /**
     * These are the codes the listener sees as the mediated network code, for example "6 Empty or
     * invalid floor price". Each cause has its own value so it can be told apart by code alone.
     */
    static final int NO_FILL = 1;
    static final int FAILED_TO_LOAD = 2;
    static final int FAILED_TO_SHOW = 3;
    static final int INVALID_SERVER_PARAMETERS = 4;
    static final int EMPTY_AD_UNIT_ID = 5;
    static final int EMPTY_OR_INVALID_FLOOR_PRICE = 6;
    static final int INTERSTITIAL_CONTROLLER_ERROR = 7;
    static final int INVALID_FETCH_FLAG = 8;

    private MaxAdapterErrors() {}

    public static MaxAdapterError noFill() {
        return new MaxAdapterError(MaxAdapterError.NO_FILL, NO_FILL, "No fill");
    }

    /**
     * The caller's message is passed through unchanged, as in "Fetch ad error: No response for
     * nothing-served".
     */
    public static MaxAdapterError failedToLoadAd(String message) {
        return new MaxAdapterError(MaxAdapterError.UNSPECIFIED, FAILED_TO_LOAD, message);
    }

    public static MaxAdapterError failedToShowAd(String message) {
        return new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED, FAILED_TO_SHOW, message);
    }

    /**
     * Reported when the custom parameters bundle is null or empty.
     */
    public static MaxAdapterError invalidServerParameters() {
        return new MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, INVALID_SERVER_PARAMETERS,
            "Invalid server parameters");
    }

    public static MaxAdapterError emptyAdUnitId() {
        return new MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, EMPTY_AD_UNIT_ID,
            "Empty ad unit id");
    }

    public static MaxAdapterError emptyOrInvalidFloorPrice() {
        return new MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, EMPTY_OR_INVALID_FLOOR_PRICE,
            "Empty or invalid floor price");
    }

    /**
     * Reported under INTERNAL_ERROR with the caller's message, for example "Renderer is
     * unsupported: OtherRenderer ,version 2.0".
     */
    public static MaxAdapterError interstitialControllerError(String message) {
        return new MaxAdapterError(MaxAdapterError.INTERNAL_ERROR, INTERSTITIAL_CONTROLLER_ERROR, message);
    }

    public static MaxAdapterError invalidFetchFlag() {
        return new MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, INVALID_FETCH_FLAG,
            "Invalid fetch flag");
    }
}
