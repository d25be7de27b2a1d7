/*
 * Plays the game's side of FsnAd under Robolectric. The FsnAd instance is the game's Application
 * object. The steps run in order: serve a native ad for an ad unit, call InitNative and
 * LoadNativeAd, check IsNativeAdReady, then ShowNativeAd. A fullscreen type only records a start
 * of FsnActivity, so startedFsnActivity creates that activity from the recorded intent before the
 * dialog exists; the collapsible type shows its dialog straight on the game. advance moves the
 * clock so that delays and countdowns elapse. describe reports which of the dialog's views are
 * visible.
 */
package falcon.modules.core.thirdparty.mediation.fsnads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the game: configures, loads and shows a fullscreen native ad and a collapsible one
 * through FsnAd, closes each after its countdown, and prints every callback and what each
 * dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    public static NativeAd ad(String headline, long valueMicros) {
        return new NativeAd(headline, "Match blocks, clear lines, beat your best.", "Install",
            new ColorDrawable(Color.YELLOW), false, "Stand-in network", new AdValue(valueMicros, "USD"));
    }

    /** Creates the FsnActivity that FsnAd started, as Android would. */
    public static FsnActivity startedFsnActivity(Activity game) {
        // getNextStartedActivity consumes the recorded intent, so a second call returns null
        // unless another start happened in between.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup runs onCreate, which hands the new activity to the callback FsnAd registered, and
        // that callback builds the dialog.
        return Robolectric.buildActivity(FsnActivity.class, intent).setup().get();
    }

    public static void advance(long seconds) {
        // Moves the main looper clock forward by whole seconds and runs every task due by then;
        // advance(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Prints "-" when the view is missing or not visible, otherwise its text in quotes.
        return view == null || view.getVisibility() != View.VISIBLE ? "-" : "'" + view.getText() + "'";
    }

    private static String shown(View view) {
        // Reports "none" when the layout lacks the view, so layouts of different styles can be
        // compared.
        return view == null ? "none" : view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    static String describe(Dialog dialog) {
        return "headline " + text(dialog, R.id.headline) + ", body " + text(dialog, R.id.body)
            + ", icon " + shown(dialog.findViewById(R.id.icon)) + ", cta " + text(dialog, R.id.cta)
            + ", open-store " + shown(dialog.findViewById(R.id.iv_openStore))
            + ", close " + shown(dialog.findViewById(R.id.btnClose));
    }

    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast only succeeds because the app's Application class is FsnAd.
        FsnAd fsnAd = (FsnAd) game.getApplication();
        fsnAd.SetNativeListener(new OnFsnNativeLoadListener() {
            @Override
            public void OnLoadingStarted() {
                System.out.println("  OnLoadingStarted()");
            }

            @Override
            public void OnLoadingCompleted(int code, String message) {
                System.out.println("  OnLoadingCompleted(" + code + ", " + message + ")");
            }

            @Override
            public void OnAdPaid(String adSource, String adUnitId, long valueMicros, String currencyCode) {
                System.out.println("  OnAdPaid(" + adSource + ", " + adUnitId + ", " + valueMicros + ", " + currencyCode + ")");
            }
        });
        OnFsnNativeCompletedListener completed =
            message -> System.out.println("  OnAdCompleted(\"" + message + "\")");

        System.out.println("NATIVE, ad unit example-native, countdown 3 s after a 1 s delay, style 1");
        AdLoader.serve("example-native", ad("Block Smash Journey", 12_500));
        // The countdown is 3 s and the delay 1 s, so the close button appears 3 + 1 = 4 s after
        // the show.
        fsnAd.InitNative(FsnAd.NativeAdType.NATIVE.value, 1, "example-native", 3, 1);
        fsnAd.LoadNativeAd(game, FsnAd.NativeAdType.NATIVE.value, 1);
        // The load finishes only when the looper runs. IsNativeAdReady reports false before this
        // call and true after it.
        advance(0);
        System.out.println("  IsNativeAdReady: " + fsnAd.IsNativeAdReady(FsnAd.NativeAdType.NATIVE.value));
        fsnAd.ShowNativeAd(game, FsnAd.NativeAdType.NATIVE.value, 0, 0, 3, completed);
        advance(0);
        // The dialog is built in the host activity's onCreate, so the host must be created before
        // getLatestDialog can return this ad's dialog.
        startedFsnActivity(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        advance(0);
        System.out.println("  shows: " + describe(dialog));
        // Four seconds covers the 1 s delay plus the 3 s countdown, so the close button is visible
        // by now.
        advance(4);
        System.out.println("  after 4 s: " + describe(dialog) + "; tap close");
        // Closing dismisses the dialog, reports OnAdCompleted("") and finishes the host. It also
        // starts a new load of the same unit, which gets no fill because the served ad has already
        // been used.
        dialog.findViewById(R.id.btnClose).performClick();
        advance(0);

        System.out.println("COLLAPSIBLE, ad unit example-strip, countdown 2 s, no delay");
        AdLoader.serve("example-strip", ad("Block Smash Journey: daily puzzle", 4_000));
        // A collapsible ad uses no host activity, so its dialog is read straight after the show.
        fsnAd.InitNative(FsnAd.NativeAdType.COLLAPSIBLE.value, 0, "example-strip", 2, 0);
        fsnAd.LoadNativeAd(game, FsnAd.NativeAdType.COLLAPSIBLE.value, 0);
        advance(0);
        fsnAd.ShowNativeAd(game, FsnAd.NativeAdType.COLLAPSIBLE.value, 0, 0, 0, completed);
        advance(0);
        dialog = ShadowDialog.getLatestDialog();
        System.out.println("  shows: " + describe(dialog));
        // With no delay, the close button appears after the 2 s countdown.
        advance(2);
        System.out.println("  after 2 s: " + describe(dialog) + "; tap close");
        dialog.findViewById(R.id.btnClose).performClick();
        advance(0);

        System.out.println("NATIVE with an empty ad unit id");
        // An empty ad unit id makes LoadNativeAd report code -1 with "NATIVE adUnitId is empty".
        // No OnLoadingStarted comes first.
        fsnAd.InitNative(FsnAd.NativeAdType.NATIVE.value, 1, "", 3, 1);
        fsnAd.LoadNativeAd(game, FsnAd.NativeAdType.NATIVE.value, 1);
        advance(0);
    }
}
