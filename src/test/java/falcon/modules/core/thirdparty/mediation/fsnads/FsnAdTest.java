/*
 * Checks FsnAd's loading, showing, closing and expiry through the callback strings it records and
 * the visibility of dialog views. setUp registers a load listener that records start, completion
 * and paid events, and every show passes the same completion listener. load serves an ad, loads it
 * and clears calls, so expectations begin at the show. show creates the started FsnActivity for
 * fullscreen types, as Android would. Time moves in whole seconds, and each delay and countdown
 * threshold is checked one second either side.
 */
package falcon.modules.core.thirdparty.mediation.fsnads;

import static falcon.modules.core.thirdparty.mediation.fsnads.GameHostExample.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;

import falcon.modules.core.thirdparty.mediation.fsnads.FsnAd.NativeAdType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// FsnAd reads System.currentTimeMillis, which follows Robolectric's clock only when instrumented.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "falcon.modules.core.thirdparty.mediation.fsnads")
public class FsnAdTest {
    /**
     * Entries look like "started", "loaded <code> <message>", "paid <source> <unit> <micros>
     * <currency>" and "completed \"<message>\"", in arrival order.
     */
    private final List<String> calls = new ArrayList<>();
    private final OnFsnNativeCompletedListener completed = message -> calls.add("completed \"" + message + "\"");
    private Activity game;
    private FsnActivity host;
    private FsnAd fsnAd;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric makes a new Application for each test, so each test starts with a new FsnAd
        // and no ads held from earlier tests.
        fsnAd = (FsnAd) game.getApplication();
        fsnAd.SetNativeListener(new OnFsnNativeLoadListener() {
            @Override
            public void OnLoadingStarted() {
                calls.add("started");
            }

            @Override
            public void OnLoadingCompleted(int code, String message) {
                calls.add("loaded " + code + " " + message);
            }

            @Override
            public void OnAdPaid(String adSource, String adUnitId, long valueMicros, String currencyCode) {
                calls.add("paid " + adSource + " " + adUnitId + " " + valueMicros + " " + currencyCode);
            }
        });
    }

    /**
     * Each call serves a new ad for the unit. The value of 2_000 micros reappears in the paid
     * entry when the ad is shown.
     */
    private void load(NativeAdType type, String adUnitId, int countDownSec, long delaySec) {
        AdLoader.serve(adUnitId, GameHostExample.ad("Headline " + adUnitId, 2_000));
        fsnAd.InitNative(type.value, 0, adUnitId, countDownSec, delaySec);
        fsnAd.LoadNativeAd(game, type.value, 0);
        // Runs the posted load, so the ad is ready before calls are cleared.
        advance(0);
        calls.clear();
    }

    /** Shows the loaded ad; fullscreen types get their FsnActivity created as Android would. */
    private Dialog show(NativeAdType type, int style, int openStore, int close) {
        fsnAd.ShowNativeAd(game, type.value, style, openStore, close, completed);
        advance(0);
        // The collapsible type shows on the game itself; the other types wait for their host to be
        // created.
        if (type != NativeAdType.COLLAPSIBLE) host = GameHostExample.startedFsnActivity(game);
        // Runs whatever creating the host posted, so the dialog is up before it is read.
        advance(0);
        return ShadowDialog.getLatestDialog();
    }

    private static boolean visible(Dialog dialog, int id) {
        // The view must exist in the dialog's layout, or findViewById returns null and this
        // throws.
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loadReportsStartAndCompletion() {
        AdLoader.serve("load", GameHostExample.ad("Headline", 1_000));
        fsnAd.InitNative(NativeAdType.NATIVE.value, 1, "load", 3, 0);
        fsnAd.LoadNativeAd(game, NativeAdType.NATIVE.value, 1);
        // Not ready yet, because the load completes only when the looper runs.
        assertFalse(fsnAd.IsNativeAdReady(NativeAdType.NATIVE.value));
        advance(0);
        assertTrue(fsnAd.IsNativeAdReady(NativeAdType.NATIVE.value));

        // Nothing is served for "nothing-served", so this load later ends with code 3 "No fill.".
        fsnAd.InitNative(NativeAdType.NATIVE_FAKE_CLOSE.value, 1, "nothing-served", 3, 0);
        fsnAd.LoadNativeAd(game, NativeAdType.NATIVE_FAKE_CLOSE.value, 1);
        // The empty id fails with -1 and the type's name, without a "started" entry. It is
        // recorded ahead of the other load's no fill, which waits for the looper.
        fsnAd.InitNative(NativeAdType.NATIVE_COUNTDOWN.value, 1, "", 3, 0);
        fsnAd.LoadNativeAd(game, NativeAdType.NATIVE_COUNTDOWN.value, 1);
        advance(0);
        assertEquals(Arrays.asList("started", "loaded 0 null", "started",
            "loaded -1 NATIVE_COUNTDOWN adUnitId is empty", "loaded 3 No fill."), calls);
    }

    @Test
    public void fullscreenShowsTheAdAndClosesAfterDelayPlusCountdown() {
        load(NativeAdType.NATIVE, "fullscreen", 3, 2);
        Dialog dialog = show(NativeAdType.NATIVE, 0, 1, 3);
        assertEquals("Headline fullscreen", ((TextView) dialog.findViewById(R.id.headline)).getText().toString());
        assertTrue(visible(dialog, R.id.body) && visible(dialog, R.id.icon));
        View safeRoot = dialog.findViewById(R.id.safeRootView);
        // Even with empty insets, the safe root gets top padding equal to fsn_ad_choice_size.
        safeRoot.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(game.getResources().getDimensionPixelSize(R.dimen.fsn_ad_choice_size), safeRoot.getPaddingTop());
        // The delay of 2 s plus the countdown of 3 s puts the close button at 5 s. At 4 s it is
        // still hidden, and one second later it shows.
        advance(4);
        assertFalse(visible(dialog, R.id.btnClose));
        advance(1);
        assertTrue(visible(dialog, R.id.btnClose) && visible(dialog, R.id.iv_openStore));

        dialog.findViewById(R.id.btnClose).performClick();
        advance(0);
        assertFalse(dialog.isShowing());
        // Dismissing the dialog finishes the host activity.
        assertTrue(host.isFinishing());
        // The paid entry comes from the show, because load cleared calls. On close a reload of the
        // same unit starts before the completion call. It gets no fill because the served ad was
        // used once.
        assertEquals(Arrays.asList("paid Stand-in network fullscreen 2000 USD", "started", "completed \"\"",
            "loaded 3 No fill."), calls);
    }

    @Test
    public void everyStyleAndFullscreenTypeRevealsItsCloseView() {
        NativeAdType[] types = {NativeAdType.NATIVE, NativeAdType.NATIVE_FAKE_CLOSE, NativeAdType.NATIVE_COUNTDOWN};
        for (NativeAdType type : types) {
            for (int style = 0; style < 4; style++) {
                // Each iteration uses its own unit, so every load has a freshly served ad.
                load(type, "style-" + type + style, 1, 0);
                // With countdown 1 and delay 0, the close view is hidden at the show and visible
                // one second later.
                Dialog dialog = show(type, style, 0, 2);
                // Styles 1 and 2 close with btnClose; styles 3 and 4 have only iv_close.
                int close = style < 2 ? R.id.btnClose : R.id.iv_close;
                assertEquals("Headline style-" + type + style,
                    ((TextView) dialog.findViewById(R.id.headline)).getText().toString());
                assertFalse(visible(dialog, close));
                advance(1);
                assertTrue(type + " style " + style, visible(dialog, close));
                dialog.findViewById(close).performClick();
                advance(0);
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void collapsibleShowsABottomStripOnTheGame() {
        load(NativeAdType.COLLAPSIBLE, "strip", 2, 1);
        Dialog dialog = show(NativeAdType.COLLAPSIBLE, 0, 0, 0);
        // The dialog's context wraps the game activity itself, confirming that no FsnActivity is
        // involved.
        assertSame(game, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals("Install", ((TextView) dialog.findViewById(R.id.cta)).getText().toString());
        // The delay of 1 s plus the countdown of 2 s is 3 s, so the close button is still hidden
        // at 2 s.
        advance(2);
        assertFalse(visible(dialog, R.id.btnClose));
        advance(1);
        assertTrue(visible(dialog, R.id.btnClose));
        // iv_close_cn dismisses the strip as well. No reload is recorded afterwards, so only paid
        // and completed appear.
        dialog.findViewById(R.id.iv_close_cn).performClick();
        advance(0);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("paid Stand-in network strip 2000 USD", "completed \"\""), calls);
    }

    @Test
    public void hideDismissesTheShownAd() {
        load(NativeAdType.NATIVE_FAKE_CLOSE, "hide", 5, 5);
        Dialog dialog = show(NativeAdType.NATIVE_FAKE_CLOSE, 2, 0, 0);
        // Hiding during the 5 s delay dismisses the dialog and still reports completion with "".
        fsnAd.HideNativeAd(NativeAdType.NATIVE_FAKE_CLOSE.value);
        advance(0);
        assertFalse(dialog.isShowing());
        assertTrue(calls.contains("completed \"\""));
    }

    @Test
    public void callToActionClickDismissesAfter800Ms() {
        load(NativeAdType.COLLAPSIBLE, "click", 5, 0);
        Dialog dialog = show(NativeAdType.COLLAPSIBLE, 0, 0, 0);
        dialog.findViewById(R.id.cta).performClick();
        // The dialog closes exactly 800 ms after the click: still showing at 799 ms, gone at 800
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showWithoutAReadyAdRefusesAndStartsALoad() {
        fsnAd.InitNative(NativeAdType.NATIVE.value, 0, "later", 1, 0);
        // With no ad held, the show starts a load before refusing, so "started" comes before the
        // refusal, and the load then gets no fill.
        fsnAd.ShowNativeAd(game, NativeAdType.NATIVE.value, 0, 0, 0, completed);
        advance(0);
        assertEquals(Arrays.asList("started", "completed \"No NATIVE ad available\"", "loaded 3 No fill."), calls);
    }

    @Test
    public void secondShowWhileOneShowsIsRefused() {
        load(NativeAdType.COLLAPSIBLE, "twice", 1, 0);
        Dialog dialog = show(NativeAdType.COLLAPSIBLE, 0, 0, 0);
        // A second show while the strip is up is refused, and the shown dialog stays open.
        fsnAd.ShowNativeAd(game, NativeAdType.COLLAPSIBLE.value, 0, 0, 0, completed);
        advance(0);
        assertTrue(dialog.isShowing());
        assertTrue(calls.contains("completed \"Ad is already showing\""));

        // Two fullscreen shows before the host activity is created start one host.
        load(NativeAdType.NATIVE, "twice-fullscreen", 1, 0);
        // The first show takes the only ad and records the start of a host; the second finds no ad
        // and is refused with "No NATIVE ad available".
        fsnAd.ShowNativeAd(game, NativeAdType.NATIVE.value, 0, 0, 0, completed);
        fsnAd.ShowNativeAd(game, NativeAdType.NATIVE.value, 0, 0, 0, completed);
        advance(0);
        GameHostExample.startedFsnActivity(game);
        // Only one host intent was recorded, so once it is consumed none is left.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("Headline twice-fullscreen",
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.headline)).getText().toString());
        assertTrue(calls.contains("completed \"No NATIVE ad available\""));
    }

    @Test
    public void countdownTicksDownBeforeClose() {
        load(NativeAdType.NATIVE_COUNTDOWN, "countdown", 3, 1);
        Dialog dialog = show(NativeAdType.NATIVE_COUNTDOWN, 0, 0, 0);
        TextView countdown = dialog.findViewById(R.id.tv_countdown);
        List<String> shown = new ArrayList<>();
        // The countdown begins after the 1 s delay and shows the seconds left: "3", "2" and "1" at
        // 1, 2 and 3 s. At 1 + 3 = 4 s the close button replaces it.
        for (int second = 0; second < 4; second++) {
            advance(1);
            shown.add(visible(dialog, R.id.tv_countdown) && visible(dialog, R.id.layout_circle_countdown)
                ? countdown.getText().toString() : "close " + visible(dialog, R.id.btnClose));
        }
        assertEquals(Arrays.asList("3", "2", "1", "close true"), shown);
    }

    @Test
    public void closeInOpenStoresCornerMovesToTheOppositeCorner() {
        load(NativeAdType.NATIVE, "corner", 1, 0);
        // With openStore and close both 1, the two views end in opposite corners: open-store
        // top-start and close bottom-end.
        Dialog dialog = show(NativeAdType.NATIVE, 2, 1, 1);
        advance(1);
        FrameLayout.LayoutParams close = (FrameLayout.LayoutParams) dialog.findViewById(R.id.iv_close).getLayoutParams();
        FrameLayout.LayoutParams openStore =
            (FrameLayout.LayoutParams) dialog.findViewById(R.id.iv_openStore).getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.START, openStore.gravity);
        assertEquals(Gravity.BOTTOM | Gravity.END, close.gravity);
    }

    @Test
    public void heldAdIsDroppedByAnotherAdUnitOrAfterAnHour() {
        load(NativeAdType.NATIVE, "first", 1, 0);
        // InitNative with a different ad unit drops the held ad at once.
        fsnAd.InitNative(NativeAdType.NATIVE.value, 0, "second", 1, 0);
        assertFalse(fsnAd.IsNativeAdReady(NativeAdType.NATIVE.value));

        load(NativeAdType.NATIVE, "aging", 1, 0);
        // At 59 minutes the ad is still ready; by 60 minutes it has expired. The expiry limit
        // therefore falls within the final minute before the hour.
        advance(59 * 60);
        assertTrue(fsnAd.IsNativeAdReady(NativeAdType.NATIVE.value));
        advance(60);
        assertFalse(fsnAd.IsNativeAdReady(NativeAdType.NATIVE.value));
    }
}
