/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;

public interface InterstitialControllerListener {
    void onInterstitialReadyForDisplay();

    void onInterstitialFailedToLoad(AdException exception);

    void onInterstitialImpression();

    void onInterstitialDisplayed();

    void onInterstitialFailedToDisplay(AdException exception);

    void onInterstitialClicked();

    void onInterstitialClosed();

    default void onUserEarnedReward() {}
}
