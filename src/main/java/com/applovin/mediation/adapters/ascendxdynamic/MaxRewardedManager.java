/*
 * Loads and shows a full-screen rewarded ad for a MAX adapter. loadAd stores the MAX listener,
 * validates the custom parameters, builds an AdUnitConfiguration, and uses a cached bid or, when
 * the fetch flag is true, a freshly requested one. On the UI thread the listener's
 * onUserEarnedReward is registered on the config's B() object, and then a renderer plugin builds
 * the controller that loads the ad. When a reward signal arrives, the reward read from that same
 * config is wrapped in a MaxReward and passed to MAX. showAd needs the controller that the load
 * creates.
 */
package com.applovin.mediation.adapters.ascendxdynamic;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.prebid.mobile.rendering.models.AdPosition;

public class MaxRewardedManager extends MaxBaseManager {
    private static final String TAG = MaxRewardedManager.class.getSimpleName();

    /**
     * Written only on the UI thread, after a renderer builds it. It also gates reward delivery, so
     * rewards are forwarded only while it is set.
     */
    @Nullable
    private PrebidMobileInterstitialControllerInterface interstitialController;

    /**
     * Read by every controller callback and by onAdLoadFailed. Each use checks for null, so events
     * and rewards are dropped when no listener is set.
     */
    @Nullable
    private MaxRewardedAdapterListener maxListener;

    public void loadAd(MaxAdapterResponseParameters parameters,
                        Activity activity,
                        MaxRewardedAdapterListener maxListener) {
        // Must be set before loading, because validation failures are reported synchronously
        // through onAdLoadFailed, which reads this field.
        this.maxListener = maxListener;
        loadAd(parameters, activity);
    }

    public void showAd() {
        // Without a controller, MAX is told the display failed, as long as a listener is present.
        if (interstitialController != null) {
            // show the ad; its events are forwarded to the MAX listener
            interstitialController.show();
        } else if (maxListener != null) {
            MaxAdapterError error =
                MaxAdapterErrors.failedToShowAd("InterstitialController is null");
            maxListener.onRewardedAdDisplayFailed(error);
        }
    }

    public void destroy() {
        if (interstitialController != null) {
            interstitialController.destroy();
        }
    }

    private void loadAd(MaxAdapterResponseParameters parameters, Activity activity) {
        HashMap<String, String> serverParams = bundleToHashMap(parameters.getCustomParameters());

        // Null means the bundle was null or empty. The failure is logged with an empty ad unit id
        // because none is known yet.
        if (serverParams == null) {
            onAdLoadFailed(MaxAdapterErrors.invalidServerParameters(), "", null);
            return;
        }

        String adUnitId = serverParams.get("ad_unit_id");
        // Both a missing ad_unit_id and an empty one stop the load here.
        if (TextUtils.isEmpty(adUnitId)) {
            onAdLoadFailed(MaxAdapterErrors.emptyAdUnitId(), "", null);
            return;
        }

        // Null covers a missing, blank or unparseable floor_price.
        Double floorPrice = getFloorPrice(serverParams);
        if(floorPrice == null){
            onAdLoadFailed(MaxAdapterErrors.emptyOrInvalidFloorPrice(), adUnitId, null);
            return;
        }

        // create an ad configuration object that is responsible for carrying required parameters
        AdUnitConfiguration adUnitConfig = new AdUnitConfiguration();

        adUnitConfig.b0(adUnitId);
        adUnitConfig.U(EnumSet.of(AdFormat.INTERSTITIAL, AdFormat.VAST));
        adUnitConfig.o0(true);
        adUnitConfig.V(AdPosition.FULLSCREEN);
        adUnitConfig.k0(true);
        // Locale.US keeps a dot as the decimal separator in any locale, and %.6f rounds to six
        // places. A floor of 1.25 gives {"ext":{"bidfloor":1.250000,"bidfloorcur":"USD"}}.
        String bidFloorExt = String.format(Locale.US, "{\"ext\":{\"bidfloor\":%.6f,\"bidfloorcur\":\"USD\"}}", floorPrice);
        adUnitConfig.f0(bidFloorExt);
        // Uses the MAX ad unit id when it is present, and otherwise the server's ad_unit_id.
        adUnitConfig.d0(getMediationAdUnitId(parameters, adUnitId));
        adUnitConfig.m0(createMediationMetadata());

        // Runs for both cached and fetched bids, so both go through the same renderer lookup,
        // reward wiring and controller creation.
        OnRequestSuccess onRequestSuccess = bidResponse -> {
            try {
                PrebidMobilePluginRenderer plugin =
                        PrebidMobilePluginRegister.a().b(bidResponse);

                if (plugin == null) {
                    // When no plugin matches the bid, the load fails with a message that includes
                    // the bid's h() and i() values.
                    onAdLoadFailed(
                            MaxAdapterErrors.interstitialControllerError(
                                    "Renderer is unsupported: "
                                            + bidResponse.h()
                                            + " ," + "version "
                                            + bidResponse.i()),
                            adUnitId,
                            bidResponse);
                } else {
                    // Listener creation, reward registration, controller creation and the load
                    // start all happen in this order on the UI thread.
                    AppLovinSdkUtils.runOnUiThread(() -> {
                        // The reward hook is registered before the controller exists.
                        // onUserEarnedReward only forwards once interstitialController is
                        // non-null, so a signal that arrives earlier is dropped.
                        InterstitialControllerListener controllerListener =
                                createRewardedListener(adUnitConfig, bidResponse);
                        // forward reward signals to the listener so the user gets rewarded
                        adUnitConfig.B().d(controllerListener::onUserEarnedReward);
                        // create a controller attached to the ad configuration that controls
                        // the ad loading and show process
                        interstitialController = plugin.b(
                                activity,
                                controllerListener,
                                adUnitConfig,
                                bidResponse);

                        // if controller is null then we are unable to show ad
                        if (interstitialController == null) {
                            // The field stays null, so showAd reports a display failure and reward
                            // signals are ignored.
                            onAdLoadFailed(
                                    MaxAdapterErrors.interstitialControllerError(
                                            "Unable to create InterstitialController. Failed to " +
                                                    "process bid."),
                                    adUnitId, bidResponse);
                        } else {
                            // start loading an ad based on the provided configuration and
                            // bid response
                            interstitialController.a(adUnitConfig, bidResponse);
                        }
                    });
                }
            } catch (Exception exception) {
                // Any exception from the plugin lookup or the failure reporting becomes a
                // controller error that carries the exception's message.
                onAdLoadFailed(MaxAdapterErrors.interstitialControllerError(
                    "Exception in interstitial controller (" + exception.getMessage() + ")"), adUnitId,
                    bidResponse);
            }
        };

        // a cached bid that meets the floor price can be used directly
        BidResponse cacheBidResponse = populateBidResponseFromCache(adUnitId, floorPrice);
        // A cached bid skips the fetch flag and the network request entirely.
        if (cacheBidResponse != null) {
            onRequestSuccess.run(cacheBidResponse);
        } else {
            Boolean fetchFlag = getFetchFlag(serverParams);
            // When there is no cached bid, the fetch flag decides. Null counts as an invalid flag,
            // true requests a bid, and false, including a missing fetch key, ends as no fill.
            if (fetchFlag == null) {
                onAdLoadFailed(MaxAdapterErrors.invalidFetchFlag(), adUnitId, null);
            } else if (fetchFlag) {
                // fetch a fresh bid and then start loading an ad with it
                BidLoader bidLoader = new BidLoader(
                    adUnitConfig,
                    createBidRequestListener(adUnitId, floorPrice, onRequestSuccess, this::onAdLoadFailed));
                // The outcome reaches onRequestSuccess or onAdLoadFailed only through the listener
                // handed to the loader, which turns bids below the floor into no fill.
                bidLoader.n();
            } else {
                // This no fill is reported to MAX but not remote-logged, since its code matches
                // noFill.
                onAdLoadFailed(MaxAdapterErrors.noFill(), adUnitId, null);
            }
        }
    }

    @Override
    protected void onAdLoadFailed(MaxAdapterError adapterError, String adUnitId, BidResponse bidResponse) {
        // Remote logging of non-no-fill errors runs before MAX is told the load failed.
        super.onAdLoadFailed(adapterError, adUnitId, bidResponse);
        if (maxListener != null) {
            maxListener.onRewardedAdLoadFailed(adapterError);
        }
    }

    // controller listener that contains all the events that come from AscendX demand source that
    // mediation can track
    private InterstitialControllerListener createRewardedListener(
        AdUnitConfiguration adUnitConfig,
        BidResponse bidResponse) {
        // Maps controller events onto MAX rewarded callbacks and adds reward delivery through
        // onUserEarnedReward.
        return new InterstitialControllerListener() {
            @Override
            public void onInterstitialReadyForDisplay() {
                if (maxListener != null) {
                    maxListener.onRewardedAdLoaded();
                }
            }

            @Override
            public void onInterstitialFailedToLoad(AdException exception) {
                // This failure goes to MAX directly rather than through onAdLoadFailed, so it is
                // remote-logged whatever its error code.
                if (maxListener != null) {
                    MaxAdapterError error =
                        MaxAdapterErrors.failedToLoadAd(exception.getMessage());
                    maxListener.onRewardedAdLoadFailed(error);
                }

                RemoteLogger.b().e(exception, adUnitConfig.k(), bidResponse);
            }

            @Override
            public void onInterstitialImpression() {
                if (maxListener != null) {
                    maxListener.onRewardedAdDisplayed();
                }
            }

            // MAX is told about the display on the impression event instead, so this event is
            // ignored.
            @Override
            public void onInterstitialDisplayed() {
                // do nothing
            }

            @Override
            public void onInterstitialFailedToDisplay(AdException exception) {
                // Display failures are forwarded to MAX and then logged through RemoteLogger's c
                // method, while load failures use e.
                if (maxListener != null) {
                    MaxAdapterError error =
                        MaxAdapterErrors.failedToShowAd(exception.getMessage());
                    maxListener.onRewardedAdDisplayFailed(error);
                }

                RemoteLogger.b().c(exception, adUnitConfig.k(), bidResponse);
            }

            @Override
            public void onInterstitialClicked() {
                if (maxListener != null) {
                    maxListener.onRewardedAdClicked();
                }
            }

            @Override
            public void onInterstitialClosed() {
                if (maxListener != null) {
                    maxListener.onRewardedAdHidden();
                }
            }

            @Override
            public void onUserEarnedReward() {
                // Both a listener and a controller are required, so a reward signal after a failed
                // controller creation is dropped.
                if (maxListener != null && interstitialController != null) {
                    // The reward is read once, when the signal arrives, through the config's
                    // B().a().d() chain.
                    final Reward reward = adUnitConfig.B()
                        .a()
                        .d();

                    // A null reward is still passed to MAX, as an amount of 0 with an empty label.
                    MaxReward maxReward = new MaxReward() {
                        @Override
                        public int getAmount() {
                            if (reward != null) {
                                return reward.a();
                            }
                            return 0;
                        }

                        @Override
                        public String getLabel() {
                            if (reward != null) {
                                return reward.b();
                            }
                            return "";
                        }
                    };
                    // MAX receives one onUserRewarded call for each reward signal that passes the
                    // checks above.
                    maxListener.onUserRewarded(maxReward);
                }
            }
        };
    }
}
