/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.api.rendering.pluginrenderer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;

/** Shows a bid's markup as text in a plain dialog. */
public class StandInRenderer implements PrebidMobilePluginRenderer {
    public static final String NAME = "StandInRenderer";
    public static final String VERSION = "1.0";

    @Override
    public PrebidMobileInterstitialControllerInterface b(Context context,
                                                          InterstitialControllerListener listener,
                                                          AdUnitConfiguration config,
                                                          BidResponse bidResponse) {
        return new Controller(context, listener);
    }

    private static class Controller implements PrebidMobileInterstitialControllerInterface {
        private final Context context;
        private final InterstitialControllerListener listener;
        private AdUnitConfiguration config;
        private String markup;
        private Dialog dialog;

        Controller(Context context, InterstitialControllerListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void a(AdUnitConfiguration config, BidResponse bidResponse) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (bidResponse.l() == null) {
                    listener.onInterstitialFailedToLoad(new AdException("Load error", "Bid has no markup"));
                    return;
                }
                this.config = config;
                markup = bidResponse.l();
                config.B().a().set(bidResponse.getReward());
                listener.onInterstitialReadyForDisplay();
            });
        }

        @Override
        public void show() {
            if (markup == null) {
                listener.onInterstitialFailedToDisplay(new AdException("Display error", "Ad is not loaded"));
                return;
            }
            // The markup is set as plain text on a TextView, so any HTML in a bid appears as its
            // source; the SDK's own renderer instead draws HTML creatives in a WebView.
            TextView text = new TextView(context);
            text.setText(markup);
            text.setOnClickListener(v -> listener.onInterstitialClicked());
            dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(text);
            dialog.setOnDismissListener(d -> {
                if (config.isRewarded()) config.B().notifyUserEarnedReward();
                listener.onInterstitialClosed();
            });
            dialog.show();
            listener.onInterstitialDisplayed();
            listener.onInterstitialImpression();
        }

        @Override
        public void destroy() {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            dialog = null;
            markup = null;
        }
    }
}
