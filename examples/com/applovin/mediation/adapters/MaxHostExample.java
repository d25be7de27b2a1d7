/*
 * Drives the AscendX adapter the way the MAX host would, under Robolectric, and prints each
 * listener call as it arrives. The helpers build MAX response parameters as a dynamic proxy over a
 * bundle of custom parameters, queue a bid for an AscendX ad unit through BidLoader.serve, and
 * record listener calls as strings. The test class reuses the same helpers. Each run keeps a fixed
 * order: serve the bid, load, idle the main looper, show, then tap the latest dialog's markup and
 * dismiss it. The last load passes a floor price that does not parse, so its only printed call is
 * a load failure.
 */
package com.applovin.mediation.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.api.rendering.pluginrenderer.StandInRenderer;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the AppLovin MAX host: creates the AscendX adapter, loads, shows, taps and closes an
 * interstitial and a rewarded ad, and prints every listener call.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxHostExample {

    /** What MAX hands the adapter: its own ad unit id and the custom parameters set on its dashboard. */
    public static MaxAdapterResponseParameters parameters(String maxAdUnitId, Bundle customParameters) {
        // The proxy answers only the four names below, matched by name alone whatever the argument
        // types; every other method returns null.
        return (MaxAdapterResponseParameters) Proxy.newProxyInstance(
            MaxHostExample.class.getClassLoader(),
            new Class<?>[] {MaxAdapterResponseParameters.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getAdUnitId": return maxAdUnitId;
                    case "getCustomParameters": return customParameters;
                    case "isTesting": return false;
                    case "getBidExpirationMillis": return 0L;
                    default: return null;
                }
            });
    }

    /**
     * A null argument leaves its key out of the bundle entirely. The adapter reports these cases
     * in different ways: a missing or empty ad_unit_id gives error 5, a missing or unparsable
     * floor_price gives 6, and a missing fetch flag gives no fill.
     */
    public static Bundle custom(String adUnitId, String floorPrice, String fetch) {
        Bundle bundle = new Bundle();
        if (adUnitId != null) bundle.putString("ad_unit_id", adUnitId);
        if (floorPrice != null) bundle.putString("floor_price", floorPrice);
        if (fetch != null) bundle.putString("fetch", fetch);
        return bundle;
    }

    /**
     * Every bid names StandInRenderer's name and version as its renderer; a bid naming any other
     * renderer fails the load with code 7. The reward may be null, as it is for interstitial bids.
     */
    public static BidResponse bid(String markup, double price, Reward reward) {
        return new BidResponse(markup, price, StandInRenderer.NAME, StandInRenderer.VERSION, reward);
    }

    /** A MAX listener of both kinds that writes each call, as "name(arguments)", to calls. */
    public static Object listener(List<String> calls) {
        // One proxy implements both listener interfaces, so the same object can be cast to
        // whichever one a load or show needs.
        return Proxy.newProxyInstance(
            MaxHostExample.class.getClassLoader(),
            new Class<?>[] {MaxInterstitialAdapterListener.class, MaxRewardedAdapterListener.class},
            (proxy, method, args) -> {
                // Object methods such as toString are forwarded to the calls list, so they behave
                // normally and are never recorded as listener calls.
                if (method.getDeclaringClass() == Object.class) return method.invoke(calls, args);
                List<String> shown = new ArrayList<>();
                // Callbacks without parameters arrive with args set to null, which is why an empty
                // array is used in its place.
                for (Object arg : args == null ? new Object[0] : args) {
                    // Only errors and rewards are printed; any other argument is left out. For
                    // example, a display failure with code 3 is recorded as
                    // "onInterstitialAdDisplayFailed(3 InterstitialController is null)".
                    if (arg instanceof MaxErrorImpl) {
                        MaxErrorImpl error = (MaxErrorImpl) arg;
                        // The printed code is the AscendX code from MaxAdapterErrors, not MAX's
                        // own error category.
                        shown.add(error.getMediatedNetworkErrorCode() + " " + error.getMediatedNetworkErrorMessage());
                    } else if (arg instanceof MaxReward) {
                        shown.add(((MaxReward) arg).getAmount() + " " + ((MaxReward) arg).getLabel());
                    }
                }
                calls.add(method.getName() + "(" + String.join(", ", shown) + ")");
                return null;
            });
    }

    /**
     * Work that the adapter and dialogs post to the main looper runs only here. The clock does not
     * move, so only tasks that are already due run. That is why every load, show and dismiss is
     * followed by a call to idle.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AscendXDynamicMediationAdapter adapter =
            new AscendXDynamicMediationAdapter(AppLovinSdk.getInstance(activity));
        // The parameters are null. The adapter ignores them and reports success at once.
        adapter.initialize(null, activity, (status, message) ->
            System.out.println("initialize: " + status + ", adapter " + adapter.getAdapterVersion()));
        // Overriding add echoes each call to standard output as it is recorded, so the printout
        // interleaves with the section headers.
        List<String> calls = new ArrayList<String>() {
            @Override
            public boolean add(String call) {
                System.out.println("  " + call);
                return super.add(call);
            }
        };
        Object listener = listener(calls);

        System.out.println("Interstitial: ad_unit_id=example-interstitial floor_price=0.50 fetch=true, bid 0.80");
        // The bid is served under the custom ad_unit_id, not the MAX ad unit id, and must be
        // served before the load. Its price of 0.80 is at least the 0.50 floor, so the load
        // succeeds.
        BidLoader.serve("example-interstitial", bid("Block Smash Journey: play now!", 0.80, null));
        MaxAdapterResponseParameters interstitial =
            parameters("max-interstitial", custom("example-interstitial", "0.50", "true"));
        adapter.loadInterstitialAd(interstitial, activity, (MaxInterstitialAdapterListener) listener);
        idle();
        // The adapter passes none of these show arguments to its manager. The show relies only on
        // what the earlier load left in the manager.
        adapter.showInterstitialAd(interstitial, activity, (MaxInterstitialAdapterListener) listener);
        tapAndClose();

        System.out.println("Rewarded: ad_unit_id=example-rewarded floor_price=1.00 fetch=true, bid 1.20 with 5 coins");
        // The reward of 5 coins reaches the listener as onUserRewarded(5 coins). It arrives after
        // the click and before the hidden call.
        BidLoader.serve("example-rewarded", bid("Watch to earn coins", 1.20, new Reward(5, "coins")));
        MaxAdapterResponseParameters rewarded =
            parameters("max-rewarded", custom("example-rewarded", "1.00", "true"));
        adapter.loadRewardedAd(rewarded, activity, (MaxRewardedAdapterListener) listener);
        idle();
        adapter.showRewardedAd(rewarded, activity, (MaxRewardedAdapterListener) listener);
        tapAndClose();

        // No bid is served for this load. The floor "abc" does not parse, so the load fails with
        // error 6.
        System.out.println("Interstitial: ad_unit_id=example-interstitial floor_price=abc");
        adapter.loadInterstitialAd(parameters("max-interstitial", custom("example-interstitial", "abc", "true")),
            activity, (MaxInterstitialAdapterListener) listener);
        idle();
        // Destroys both managers; as the test class shows, an ad that is still on screen is closed
        // and reported as hidden.
        adapter.onDestroy();
    }

    /** The text view in which the stand-in renderer shows the latest ad's markup. */
    public static TextView shownMarkup() {
        return (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The first idle lets the show put its dialog up. The click is reported as a click and the
     * dismiss as hidden, and the final idle delivers the hidden callback.
     */
    private static void tapAndClose() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView markup = shownMarkup();
        System.out.println("  the ad shows: " + markup.getText() + "; tap, then close");
        markup.performClick();
        dialog.dismiss();
        idle();
    }
}
