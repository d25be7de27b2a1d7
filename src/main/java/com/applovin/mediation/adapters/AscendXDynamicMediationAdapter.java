/*
 * Connects MAX's interstitial and rewarded adapter calls to one manager per format. A load hands
 * the MAX response parameters, the activity and the listener to that format's manager. A show
 * calls the manager with no arguments, so what appears depends only on the state earlier loads
 * left in it. Both managers live as long as the adapter, and onDestroy destroys them together.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;

import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.ascendxdynamic.MaxInterstitialManager;
import com.applovin.mediation.adapters.ascendxdynamic.MaxRewardedManager;
import com.applovin.sdk.AppLovinSdk;

/**
 * The adapter MAX creates for AscendX demand. Loading and showing are left to the managers.
 */
public class AscendXDynamicMediationAdapter extends MediationAdapterBase
        implements MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Each manager is created with the adapter and serves every load and show of its format until
     * onDestroy.
     */
    private final MaxInterstitialManager interstitialManager = new MaxInterstitialManager();
    private final MaxRewardedManager rewardedManager = new MaxRewardedManager();

    public AscendXDynamicMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters,
                           Activity activity,
                           OnCompletionListener onCompletionListener) {
        // The parameters and activity are ignored, and success is reported synchronously with a
        // null message on every call.
        onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    // The same versions MaxBaseManager.createMediationMetadata reports.
    @Override
    public String getSdkVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    public String getAdapterVersion() {
        return "1.11.1";
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters,
                                   Activity activity,
                                   MaxInterstitialAdapterListener listener) {
        interstitialManager.loadAd(parameters, activity, listener);
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters,
                                   Activity activity,
                                   MaxInterstitialAdapterListener listener) {
        // The show's parameters, activity and listener are not passed on. Showing before a
        // successful load fails with code 3 and "InterstitialController is null".
        interstitialManager.showAd();
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters,
                               Activity activity,
                               MaxRewardedAdapterListener listener) {
        rewardedManager.loadAd(parameters, activity, listener);
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters,
                               Activity activity,
                               MaxRewardedAdapterListener listener) {
        // As with interstitials, the show arguments are not passed on; the rewarded manager shows
        // what its last load kept.
        rewardedManager.showAd();
    }

    @Override
    public void onDestroy() {
        // Destroying while an ad is on screen closes its dialog and reports it as hidden.
        interstitialManager.destroy();
        rewardedManager.destroy();
    }
}
