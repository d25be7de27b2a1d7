/*
 * Checks the adapter's listener calls against exact sequences of recorded strings, using
 * MaxHostExample's helpers to build parameters, serve bids and record calls. JUnit makes a new
 * instance for each test, so the calls list, the listener proxy, the activity and the adapter
 * start fresh every time. Each load and show is followed by idle, so the expected lists include
 * callbacks posted to the main looper. Error entries show the mediated network codes from
 * MaxAdapterErrors.
 */
package com.applovin.mediation.adapters;

import static com.applovin.mediation.adapters.MaxHostExample.bid;
import static com.applovin.mediation.adapters.MaxHostExample.custom;
import static com.applovin.mediation.adapters.MaxHostExample.idle;
import static com.applovin.mediation.adapters.MaxHostExample.parameters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AscendXDynamicMediationAdapterTest {
    /**
     * Calls are recorded without echoing. takeCalls drains the list between steps that are checked
     * separately.
     */
    private final List<String> calls = new ArrayList<>();
    private final Object listener = MaxHostExample.listener(calls);
    private Activity activity;
    private AscendXDynamicMediationAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new AscendXDynamicMediationAdapter(AppLovinSdk.getInstance(activity));
    }

    /**
     * The MAX ad unit is always "max-unit"; only the bundle chooses the AscendX unit and the
     * floor.
     */
    private void loadInterstitial(Bundle customParameters) {
        adapter.loadInterstitialAd(parameters("max-unit", customParameters), activity,
            (MaxInterstitialAdapterListener) listener);
        idle();
    }

    private void showInterstitial() {
        // The show passes null custom parameters, since the adapter's show does not read them.
        adapter.showInterstitialAd(parameters("max-unit", null), activity, (MaxInterstitialAdapterListener) listener);
        idle();
    }

    /**
     * The list is copied before it is cleared, so the returned list keeps the calls after they are
     * removed.
     */
    private List<String> takeCalls() {
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    private static void tapAd() {
        // Clicks the markup view of the latest dialog, which the adapter reports as an ad click.
        MaxHostExample.shownMarkup().performClick();
    }

    @Test
    public void interstitialLoadsFetchedBidAtFloor() {
        // The bid of 0.5 equals the floor of 0.5, so a bid exactly at the floor fills.
        BidLoader.serve("inter-load", bid("ad", 0.5, null));
        loadInterstitial(custom("inter-load", "0.5", "true"));
        assertEquals(Arrays.asList("onInterstitialAdLoaded()"), calls);
    }

    @Test
    public void interstitialShowsClicksAndHides() {
        BidLoader.serve("inter-show", bid("Play now", 1.0, null));
        loadInterstitial(custom("inter-show", "0.5", "true"));
        showInterstitial();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tapAd();
        // The hidden call comes only after the dismiss and the idle that follows it, after
        // displayed and clicked.
        dialog.dismiss();
        idle();
        assertEquals(Arrays.asList("onInterstitialAdLoaded()", "onInterstitialAdDisplayed()",
            "onInterstitialAdClicked()", "onInterstitialAdHidden()"), calls);
    }

    @Test
    public void showBeforeLoadFailsToDisplay() {
        // The null bundle fails this load with code 4. Clearing the calls then leaves only the
        // show's outcome, so the show is known to have no loaded ad.
        loadInterstitial(null);
        calls.clear();
        showInterstitial();
        assertEquals(Arrays.asList("onInterstitialAdDisplayFailed(3 InterstitialController is null)"), calls);
    }

    @Test
    public void rewardedShowsAndRewardsTheBidsReward() {
        // The 2.0 bid clears the 1.5 floor. Its reward of 7 gems is delivered between the click
        // and the hidden call.
        BidLoader.serve("rewarded", bid("Watch", 2.0, new Reward(7, "gems")));
        MaxRewardedAdapterListener rewardedListener = (MaxRewardedAdapterListener) listener;
        adapter.loadRewardedAd(parameters("max-rewarded", custom("rewarded", "1.5", "true")), activity, rewardedListener);
        idle();
        adapter.showRewardedAd(parameters("max-rewarded", null), activity, rewardedListener);
        idle();
        tapAd();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("onRewardedAdLoaded()", "onRewardedAdDisplayed()", "onRewardedAdClicked()",
            "onUserRewarded(7 gems)", "onRewardedAdHidden()"), calls);
    }

    @Test
    public void destroyClosesTheShownAds() {
        BidLoader.serve("destroy", bid("ad", 1.0, null));
        loadInterstitial(custom("destroy", "0.5", "true"));
        showInterstitial();
        // onDestroy runs while the interstitial is still on screen.
        adapter.onDestroy();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("onInterstitialAdHidden()", calls.get(calls.size() - 1));
    }

    @Test
    public void badCustomParametersFailTheLoad() {
        // Each bad bundle gives exactly one failure. A null or empty bundle gives 4, and a missing
        // or empty ad unit id gives 5. With a valid unit, a missing, blank or non-numeric floor
        // gives 6.
        loadInterstitial(null);
        loadInterstitial(new Bundle());
        loadInterstitial(custom(null, "0.5", "true"));
        loadInterstitial(custom("", "0.5", "true"));
        loadInterstitial(custom("bad-floor", null, "true"));
        loadInterstitial(custom("bad-floor", " ", "true"));
        loadInterstitial(custom("bad-floor", "cheap", "true"));
        assertEquals(Arrays.asList(
            "onInterstitialAdLoadFailed(4 Invalid server parameters)",
            "onInterstitialAdLoadFailed(4 Invalid server parameters)",
            "onInterstitialAdLoadFailed(5 Empty ad unit id)",
            "onInterstitialAdLoadFailed(5 Empty ad unit id)",
            "onInterstitialAdLoadFailed(6 Empty or invalid floor price)",
            "onInterstitialAdLoadFailed(6 Empty or invalid floor price)",
            "onInterstitialAdLoadFailed(6 Empty or invalid floor price)"), calls);
    }

    @Test
    public void missingBidsAreNoFillAndOnlyOtherFailuresAreLoggedRemotely() {
        // Both a missing fetch flag and the value "no" give no fill. So does a served bid with
        // null markup.
        loadInterstitial(custom("no-fetch", "0.5", null));
        loadInterstitial(custom("no-fetch", "0.5", "no"));
        BidLoader.serve("empty-bid", bid(null, 1.0, null));
        loadInterstitial(custom("empty-bid", "0.5", "true"));
        assertEquals(Arrays.asList("onInterstitialAdLoadFailed(1 No fill)", "onInterstitialAdLoadFailed(1 No fill)",
            "onInterstitialAdLoadFailed(1 No fill)"), takeCalls());
        // No-fill failures write nothing under the RemoteLogger tag.
        assertTrue(ShadowLog.getLogsForTag("RemoteLogger").isEmpty());

        // No bid was served for this unit, so the fetch fails with code 2. That failure, unlike no
        // fill, adds one RemoteLogger entry.
        loadInterstitial(custom("nothing-served", "0.5", "true"));
        assertEquals(Arrays.asList(
            "onInterstitialAdLoadFailed(2 Fetch ad error: No response for nothing-served)"), calls);
        assertEquals(1, ShadowLog.getLogsForTag("RemoteLogger").size());
    }

    @Test
    public void bidUnderFloorIsCachedForALaterLowerFloor() {
        // The bid of 0.3 is under the 0.5 floor, so this load reports no fill while the bid is
        // kept for the unit.
        BidLoader.serve("cached", bid("ad", 0.3, null));
        loadInterstitial(custom("cached", "0.5", "true"));
        assertEquals(Arrays.asList("onInterstitialAdLoadFailed(1 No fill)"), takeCalls());

        // Fetching is off and the exchange holds nothing, so only the cache can fill this.
        loadInterstitial(custom("cached", "0.4", "false"));
        // The floor of 0.4 is still above the kept 0.3 bid, so there is still no fill.
        assertEquals(Arrays.asList("onInterstitialAdLoadFailed(1 No fill)"), takeCalls());
        loadInterstitial(custom("cached", "0.25", "false"));
        // The floor of 0.25 is at or below 0.3, so the kept bid fills the load.
        assertEquals(Arrays.asList("onInterstitialAdLoaded()"), takeCalls());
    }

    @Test
    public void unsupportedRendererIsAControllerError() {
        // A bid naming a renderer other than StandInRenderer fails the load with code 7. The
        // message carries the renderer's name and version.
        BidLoader.serve("renderer", new BidResponse("ad", 1.0, "OtherRenderer", "2.0", null));
        loadInterstitial(custom("renderer", "0.5", "true"));
        assertEquals(Arrays.asList(
            "onInterstitialAdLoadFailed(7 Renderer is unsupported: OtherRenderer ,version 2.0)"), calls);
    }
}
