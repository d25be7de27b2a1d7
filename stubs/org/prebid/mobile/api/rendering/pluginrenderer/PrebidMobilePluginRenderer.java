/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.api.rendering.pluginrenderer;

import android.content.Context;

import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;

public interface PrebidMobilePluginRenderer {
    /** Creates the controller that loads and shows the bid's interstitial. */
    PrebidMobileInterstitialControllerInterface b(Context context,
                                                   InterstitialControllerListener listener,
                                                   AdUnitConfiguration config,
                                                   BidResponse bidResponse);
}
