/*
 * Loads AdMob native ads into one cached slot per ad type, then shows each loaded ad once in a
 * dialog built for that type. Callers pass int codes, which fromInt maps to enums. Load callbacks
 * and most public calls post to a main-looper handler, and that handler changes the shared
 * NativeAdState entries. A load stores the ad with its load time. A show takes the ad out of the
 * slot and binds it into a BaseNativeDialog subclass. On dismiss, the fullscreen path starts the
 * next load and reports completion. Collapsible ads use the caller's activity as a bottom strip,
 * while the other types use an FsnActivity host.
 */
package falcon.modules.core.thirdparty.mediation.fsnads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Each instance owns its own slots, load listener and main-looper handler, so loads and shows must
 * go through the same instance to share cached ads.
 */
public class FsnAd extends Application {

    // ---- Enums -----------------------------------------------------------
    public enum NativeAdType {
        /**
         * Ad types are keyed by the integer value callers pass. fromInt maps an unknown code to
         * NATIVE, so fromInt(7) returns NATIVE and a bad code still reaches a usable slot.
         */
        NATIVE(0),
        NATIVE_FAKE_CLOSE(1),
        NATIVE_COUNTDOWN(2),
        COLLAPSIBLE(3);

        public final int value;
        NativeAdType(int v) { this.value = v; }

        public static NativeAdType fromInt(int value) {
            for (NativeAdType t : values()) if (t.value == value) return t;
            return NATIVE;
        }
    }

    /**
     * Each style names a layout resource that getLayoutResId looks up by name at runtime. An
     * unknown code falls back to STYLE_1 here, while a missing resource falls back to style 3
     * inside the dialog.
     */
    public enum NativeLayoutType {
        STYLE_1(0, "layout_fsn_style_1_dialog"),
        STYLE_2(1, "layout_fsn_style_2_dialog"),
        STYLE_3(2, "layout_fsn_style_3_dialog"),
        STYLE_4(3, "layout_fsn_style_4_dialog");

        public final int value;
        public final String fileName;

        NativeLayoutType(int v, String f) {
            this.value = v;
            this.fileName = f;
        }

        public static NativeLayoutType fromInt(int value) {
            for (NativeLayoutType t : values()) if (t.value == value) return t;
            return STYLE_1;
        }
    }

    /**
     * Corner for an overlay control. applyPosition turns it into a gravity plus 16 dp margins, and
     * an unknown code becomes TOP_RIGHT.
     */
    public enum OverlayPosition {
        TOP_RIGHT(0),
        TOP_LEFT(1),
        BOTTOM_LEFT(2),
        BOTTOM_RIGHT(3);

        public final int value;

        OverlayPosition(int v) {
            this.value = v;
        }

        public static OverlayPosition fromInt(int value) {
            for (OverlayPosition p : values()) {
                if (p.value == value) return p;
            }
            return TOP_RIGHT;
        }
    }

    /**
     * Pairs the caller's code with the SDK aspect constant. That constant is sent in
     * NativeAdOptions and compared to decide whether a cached ad still matches the slot. An
     * unknown code maps to ANY.
     */
    public enum NativeMediaRatio {
        ANY(0, NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY),
        LANDSCAPE(1, NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE),
        PORTRAIT(2, NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT),
        SQUARE(3, NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_SQUARE);

        public final int value;
        public final int sdkValue;

        NativeMediaRatio(int value, int sdkValue) {
            this.value = value;
            this.sdkValue = sdkValue;
        }

        public static NativeMediaRatio fromInt(int value) {
            for (NativeMediaRatio v : values()) if (v.value == value) return v;
            return ANY;
        }
    }

    // ---- Fields ----------------------------------------------------------
    private OnFsnNativeLoadListener nativeLoadListener;
    /**
     * Load callbacks and most public calls post through this handler, so slot state is read and
     * changed on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Mutable slot for one ad type. nativeAd is set after a successful load and cleared when
     * a show takes it, so a loaded ad is shown at most once. lastLoadTimeMs of 0 means nothing
     * is loaded. isLoading stops duplicate requests.
     */
    static class NativeAdState {
        NativeAd           nativeAd;
        String             adUnitId           = "";
        int                countDownSec       = 1;
        int                mediaAspectRatio   = NativeMediaRatio.ANY.sdkValue;
        boolean            isLoading          = false;
        long               lastLoadTimeMs     = 0;
        long               delayForCountDown  = 0;
        BaseNativeDialog   dialog;
        OverlayPosition    overlayPositionOpenStore = OverlayPosition.TOP_RIGHT;
        OverlayPosition    overlayPositionClose     = OverlayPosition.TOP_RIGHT;
        NativeLayoutType   layoutType = NativeLayoutType.STYLE_3;

        private NativeAdState() {}
    }

    /**
     * A cached ad at least this old counts as not ready: 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final long AD_EXPIRE_MS = 60L * 60 * 1000; // 1 giờ = 3600 giây
    /**
     * Height of the collapsible strip in dp, used for both the host window and the collapsible
     * dialog window. At density 2.75 it becomes (int)(962.5 + 0.5) = 963 px.
     */
    private static final int COLLAPSIBLE_WINDOW_HEIGHT_DP = 350;
    /**
     * The constructor puts a fresh state in this map for every ad type, so lookups find an entry
     * and the null checks below only guard that rule.
     */
    private final Map<NativeAdType, NativeAdState> nativeStates = new EnumMap<>(NativeAdType.class);
    /**
     * Picks the dialog subclass for the ad type, with NATIVE and any other value going to the
     * plain fullscreen dialog. The context passed in decides which window the dialog attaches to.
     */
    private BaseNativeDialog createNativeDialog(
            NativeAdType adType,
            Context context,
            NativeLayoutType layoutType
    ) {
        switch (adType) {
            case NATIVE_COUNTDOWN:
                return new FullscreenCountDownNativeDialog(context, layoutType);

            case NATIVE_FAKE_CLOSE:
                return new FullscreenNativeFakeCloseDialog(context, layoutType);

            case COLLAPSIBLE:
                return new CollapsibleNativeDialog(context, layoutType);

            case NATIVE:
            default:
                return new FullscreenNativeDialog(context, layoutType);
        }
    }

    public FsnAd() {
        for (NativeAdType t : NativeAdType.values())
            nativeStates.put(t, new NativeAdState());
    }

    // ---- AdMob kernel delegates ------------------------------------------
    private boolean isNativeAdReady(NativeAdType adType) {
        // Ready means the slot holds an ad that loaded less than an hour ago. An ad loaded at
        // 1,000 ms is ready at 3,600,999 ms and stale at 3,601,000 ms. An empty slot fails the
        // null test first.
        NativeAdState s = nativeStates.get(adType);
        return s != null && s.nativeAd != null
                && (System.currentTimeMillis() - s.lastLoadTimeMs) < AD_EXPIRE_MS;
    }

    /**
     * Makes at most one request per slot. It returns early when a fresh ad is cached or a request
     * is already running. When the unit id is empty it reports code -1 and does not load.
     */
    @RequiresPermission
    private void doLoadNativeAd(Activity activity, NativeAdType adType) {
        final NativeAdState s = nativeStates.get(adType);
        if (s == null) return;

        if (isNativeAdReady(adType) || s.isLoading) return;

        if (s.adUnitId == null || s.adUnitId.isEmpty()) {
            notifyLoadCompleted(-1, adType.name() + " adUnitId is empty");
            return;
        }

        // The loader gets the application context, and the activity is kept only for the retry
        // call in the success handler.
        final Context context = activity.getApplicationContext();
        // Captured so the success handler can tell whether LoadNativeAd or InitNative changed the
        // ratio while this request was running.
        final int requestedAspect = s.mediaAspectRatio;
        // Set before the request so that another call made during loading stops at the isLoading
        // check. Both the success and the failure callbacks clear it.
        s.isLoading = true;
        notifyLoadStarted();

        // The request asks for multiple images, the captured aspect ratio and AdChoices in the
        // top-left corner, and only collapsible ads start their video muted.
        new AdLoader.Builder(context, s.adUnitId)
                .forNativeAd(nativeAd -> mainHandler.post(() -> {
                    s.isLoading = false;
                    // If the slot's ratio changed during the request, the ad no longer matches
                    // what was asked for. It is destroyed and a new request is made with the
                    // current ratio: requested LANDSCAPE but now PORTRAIT leads to a second load.
                    if (s.mediaAspectRatio != requestedAspect) { nativeAd.destroy(); doLoadNativeAd(activity, adType); return; }
                    s.nativeAd = nativeAd;
                    s.lastLoadTimeMs = System.currentTimeMillis();
                    // Paid events report the ad source name and the slot's unit id as it reads
                    // when the event fires, not when the ad loaded.
                    nativeAd.setOnPaidEventListener(adValue ->
                            notifyAdPaid(nativeAd, s.adUnitId,
                                    adValue.getValueMicros(), adValue.getCurrencyCode()));
                    notifyLoadCompleted(0, null);
                }))
                .withAdListener(new AdListener() {
                    // A click on the ad closes this slot's dialog 800 ms later. A repeated click
                    // restarts that delay because dismissAfterClickDelayed clears earlier posts.
                    @Override public void onAdClicked() {
                        mainHandler.post(() -> {
                            if (s.dialog != null) {
                                s.dialog.setDismissAdOnNextResume(true);
                                s.dialog.dismissAfterClickDelayed(800);
                            }
                        });
                    }
                    // Failure clears the loading flag so a later call can retry, and passes the
                    // SDK error code and message to the listener.
                    @Override public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        mainHandler.post(() -> { s.isLoading = false; notifyLoadCompleted(error.getCode(), error.getMessage()); });
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(true)
                        .setMediaAspectRatio(requestedAspect)
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(adType == NativeAdType.COLLAPSIBLE)
                                .build())
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .build())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    // ---- Public API ------------------------------------------------------

    public void InitNative(int adTypeValue, int mediaAspectRatioValue,
                           String adUnitId, int countDownSec, long delayForCountDown) {
        // Configures a slot on the calling thread without posting. Codes go through fromInt, so an
        // unknown ad type configures NATIVE.
        NativeAdType adType = NativeAdType.fromInt(adTypeValue);
        NativeMediaRatio mediaRatio = NativeMediaRatio.fromInt(mediaAspectRatioValue);
        NativeAdState s = nativeStates.get(adType);
        if (s == null) return;
        // A null unit id is stored as an empty string, which makes doLoadNativeAd report -1
        // instead of sending a request.
        String newId     = adUnitId != null ? adUnitId : "";
        int    newAspect = mediaRatio.sdkValue;
        // A cached ad is dropped only when the unit id or ratio actually changes, so calling again
        // with the same values keeps it ready.
        if (s.nativeAd != null && (!newId.equals(s.adUnitId) || s.mediaAspectRatio != newAspect)) {
            s.nativeAd.destroy(); s.nativeAd = null; s.lastLoadTimeMs = 0;
        }
        s.adUnitId          = newId;
        // The countdown is clamped to at least one second, so 0 or -3 becomes 1. delayForCountDown
        // is stored as given, and the dialogs read it as seconds.
        s.countDownSec      = Math.max(1, countDownSec);
        s.mediaAspectRatio  = newAspect;
        s.delayForCountDown = delayForCountDown;
    }

    @RequiresPermission
    public void LoadNativeAd(Activity activity, int adTypeValue, int mediaAspectRatioValue) {
        NativeAdType adType = NativeAdType.fromInt(adTypeValue);
        NativeMediaRatio mediaRatio = NativeMediaRatio.fromInt(mediaAspectRatioValue);
        // The ratio update and the load run on the main handler, in the same order as the other
        // slot changes.
        mainHandler.post(() -> {
            NativeAdState s = nativeStates.get(adType);
            if (s == null) return;
            // A changed ratio discards the ad cached for the old ratio, so the following load is
            // not skipped as already ready. A request already running is caught by the ratio check
            // in its success handler instead.
            int previousAspect = s.mediaAspectRatio;
            s.mediaAspectRatio = mediaRatio.sdkValue;
            if (s.nativeAd != null && previousAspect != s.mediaAspectRatio) {
                s.nativeAd.destroy();
                s.nativeAd = null;
                s.lastLoadTimeMs = 0;
            }
            doLoadNativeAd(activity, adType);
        });
    }

    /**
     * Only one listener is kept: a new call replaces it, and null turns notifications off.
     */
    public void SetNativeListener(OnFsnNativeLoadListener listener) {
        this.nativeLoadListener = listener;
    }

    /**
     * Dismisses the dialog on the main thread, and only when it is on screen. Dismissing runs that
     * dialog's dismiss listener, the same as a user close.
     */
    public void HideNativeAd(int adTypeValue) {
        NativeAdType adType = NativeAdType.fromInt(adTypeValue);
        mainHandler.post(() -> {
            NativeAdState s = nativeStates.get(adType);
            if (s != null && s.dialog != null && s.dialog.isShowing())
                try { s.dialog.dismiss(); } catch (Exception e) { e.printStackTrace(); }
        });
    }

    /**
     * Reads the slot directly on the caller's thread and returns the same freshness result that a
     * show checks.
     */
    public boolean IsNativeAdReady(int adTypeValue) {
        return isNativeAdReady(NativeAdType.fromInt(adTypeValue));
    }

    /**
     * Shows the slot's ad if it is ready, and otherwise starts a load and answers at once with a
     * message. The callback gets an empty string when the ad is dismissed, or a message when
     * nothing is shown.
     */
    @RequiresPermission
    public void ShowNativeAd(Activity activity, int adTypeValue, int layoutTypeValue,
                             int openStoreValue, int closeValue,
                             OnFsnNativeCompletedListener callback) {
        NativeAdType adType = NativeAdType.fromInt(adTypeValue);
        NativeLayoutType layoutType = NativeLayoutType.fromInt(layoutTypeValue);
        OverlayPosition openStorePosition = OverlayPosition.fromInt(openStoreValue);
        OverlayPosition closePosition = OverlayPosition.fromInt(closeValue);
        Log.d("FsnAd", "ShowNativeAd received: type=" + adType + ", layout=" + layoutType +
                ", rawOpenStore=" + openStoreValue + ", rawClose=" + closeValue +
                ", openStore=" + openStorePosition + ", close=" + closePosition);
        // Everything after decoding runs on the main handler, so the already-showing test and the
        // slot updates see the same state as the dismiss listeners.
        mainHandler.post(() -> {
            NativeAdState s = nativeStates.get(adType);
            if (s == null) return;

            // Dialog đang hiển thị
            if (s.dialog != null && s.dialog.isShowing()) {

                if (callback != null)
                    callback.OnAdCompleted("Ad is already showing");

                return;
            }
            // Layout and overlay positions are saved on the slot before the readiness test, so
            // they persist even when no ad is ready.
            s.layoutType = layoutType;
            s.overlayPositionOpenStore = openStorePosition;
            s.overlayPositionClose = closePosition;

            if (isNativeAdReady(adType)) {

                // Shared ending for the fullscreen path: it frees the slot for a new dialog,
                // starts the next load at once, and reports success with an empty string.
                OnDialogDismissCallback dismissCb = () -> {
                    s.dialog = null;

                    doLoadNativeAd(activity, adType);

                    if (callback != null) {
                        callback.OnAdCompleted("");
                    }
                };

                // ==========================================================
                // COLLAPSIBLE:
                // Dùng Activity hiện tại.
                // Không tạo FsnActivity.
                // ==========================================================
                if (adType == NativeAdType.COLLAPSIBLE) {

                    // The collapsible dialog attaches to the caller's activity and sizes its own
                    // window through the overridden window getters.
                    BaseNativeDialog dialog = createNativeDialog(
                            adType,
                            activity,
                            s.layoutType
                    );

                    s.dialog = dialog;

                    dialog.setData(
                            s.nativeAd,
                            s.countDownSec,
                            s.overlayPositionOpenStore,
                            s.overlayPositionClose,
                            s.delayForCountDown
                    );

                    // Clears the slot's dialog and reports completion; this listener starts no
                    // reload.
                    dialog.setOnDismissListener(d -> {
                        s.dialog = null;

                        if (callback != null) {
                            callback.OnAdCompleted("");
                        }
                    });

                    // Completion goes through the dismiss listener alone, so the dialog's internal
                    // callback stays empty.
                    dialog.setDismissCallback(null);

                    // The first show runs onCreate, which reads the values passed to setData.
                    // Clearing the slot afterwards leaves the dialog as the ad's only holder, and
                    // the dialog destroys the ad when it is detached.
                    dialog.show();

                    // Không destroy ad ở đây.
                    s.nativeAd = null;

                    return;
                }

                // ==========================================================
                // FULLSCREEN:
                // Dùng FsnActivity.
                // ==========================================================
                // Taken from the slot before the host starts, so a second show made before the
                // host is created finds no ready ad. The dialog holds the ad from setData.
                NativeAd ad = s.nativeAd;
                s.nativeAd = null;
                // The lambda is given an FsnActivity. That activity becomes the dialog's context
                // and window, and the ad captured above is bound to the dialog there.
                FsnActivity.start(
                        activity,
                        fsnActivity -> {

                            // The host window is made fullscreen and touch-blocking before the
                            // dialog is created on it.
                            setupFsnActivityWindowForAd(fsnActivity, adType);

                            BaseNativeDialog dialog = createNativeDialog(
                                    adType,
                                    fsnActivity,
                                    s.layoutType
                            );

                            s.dialog = dialog;

                            dialog.setData(
                                    ad,
                                    s.countDownSec,
                                    s.overlayPositionOpenStore,
                                    s.overlayPositionClose,
                                    s.delayForCountDown
                            );

                            // Finishes the host unless it is already finishing or destroyed. It
                            // then runs dismissCb to clear the slot, start the next load and
                            // report completion.
                            dialog.setOnDismissListener(d -> {

                                if (!fsnActivity.isDestroyed()
                                        && !fsnActivity.isFinishing()) {

                                    fsnActivity.finish();
                                }

                                dismissCb.onDismiss();
                            });

                            dialog.setDismissCallback(null);

                            dialog.show();
                        }
                );

            } else {
                // A miss still starts a load so that a later show can succeed. The load returns at
                // once if one is already running.
                doLoadNativeAd(activity, adType);
                if (callback != null)
                    callback.OnAdCompleted("No " + adType.name() + " ad available");
            }
        });
    }

    // ---- Helpers ---------------------------------------------------------

    private static void setupFsnActivityWindowForAd(Activity activity, NativeAdType adType) {
        // ShowNativeAd reaches this only for non-collapsible types, which get the fullscreen
        // blocking window. The collapsible branch sets up a bottom strip instead.
        if (adType == NativeAdType.COLLAPSIBLE) {
            setupBottomPassThroughWindow(activity);
            return;
        }

        setupFullScreenBlockingWindow(activity);
    }

    /**
     * Turns the activity window into a transparent, undimmed strip along the bottom, full width
     * and 350 dp high. With FLAG_NOT_TOUCH_MODAL, touches outside the strip go to the windows
     * behind it.
     */
    private static void setupBottomPassThroughWindow(Activity activity) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();

        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
        );

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        /*
         * App phía sau vẫn nhận raw touch event.
         * Nếu click nằm bên ngoài cửa sổ này,
         * event đi xuống app phía sau.
         */
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // The attributes are read, changed and written back, because setAttributes is what applies
        // the new size and gravity.
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = dpToPx(
                activity,
                COLLAPSIBLE_WINDOW_HEIGHT_DP
        );

        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0f;

        window.setAttributes(params);
    }

    /**
     * Undoes the pass-through flags so the window takes every touch and can get focus, then makes
     * it fill the screen.
     */
    private static void setupFullScreenBlockingWindow(Activity activity) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();

        if (window == null) {
            return;
        }

        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        );

        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        WindowManager.LayoutParams params = window.getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast. For example, 16 dp at density
     * 2.625 gives 42 + 0.5 = 42.5, which casts to 42.
     */
    private static int dpToPx(Context context, int dp) {
        float density =
                context.getResources()
                        .getDisplayMetrics()
                        .density;

        return (int) (dp * density + 0.5f);
    }

    /**
     * The notify helpers do nothing without a listener, so loads and shows work whether or not
     * SetNativeListener was called.
     */
    private void notifyLoadStarted() {
        if (nativeLoadListener != null) nativeLoadListener.OnLoadingStarted();
    }
    private void notifyLoadCompleted(int code, String msg) {
        if (nativeLoadListener != null) nativeLoadListener.OnLoadingCompleted(code, msg);
    }
    private void notifyAdPaid(NativeAd ad, String unit, long micros, String currency) {
        if (nativeLoadListener != null)
            nativeLoadListener.OnAdPaid(getAdSource(ad), unit, micros, currency);
    }

    /**
     * Returns the loaded adapter's source name. It returns an empty string when the ad, its
     * response info or the loaded adapter info is null.
     */
    @NonNull
    private static String getAdSource(NativeAd ad) {
        if (ad != null) {
            ResponseInfo responseInfo = ad.getResponseInfo();
            if (responseInfo != null) {
                final AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
                if (adapterResponseInfo == null)
                {
                    return "";
                }
                return adapterResponseInfo.getAdSourceName();
            }
        }
        return "";
    }

    /**
     * BaseNativeDialog.dismiss and onDetachedFromWindow run this callback and then clear it.
     * ShowNativeAd calls its instance directly from a dismiss listener.
     */
    private interface OnDialogDismissCallback { void onDismiss(); }

    // =======================================================================
    abstract static class BaseNativeDialog extends Dialog {

        /**
         * Set by setData before show and destroyed in onDetachedFromWindow, which releases the ad
         * that the slot handed over.
         */
        protected NativeAd nativeAd;
        protected final Handler countDownHandler;
        protected int countDownSec;
        protected long delayForCountDown;
        /**
         * Time left before close is allowed, in ms. onCreate sets it from countDownSec, the
         * subclasses set it to 0 when close appears, and registerCloseBtnClick checks it.
         */
        protected long currentCountDownMs;

        protected OverlayPosition overlayPositionOpenStore = OverlayPosition.TOP_RIGHT;
        protected OverlayPosition overlayPositionClose = OverlayPosition.TOP_RIGHT;

        protected NativeLayoutType mLayoutType;

        /**
         * True until the first doCountDown call in the fullscreen subclasses. That first call only
         * waits delayForCountDown seconds and then calls doCountDown again to start the real
         * countdown.
         */
        protected boolean isFirstTimeCountDown = true;
        protected boolean dismissAdOnNextResume;

        private Application.ActivityLifecycleCallbacks autoCloseLifecycleCallbacks;

        private OnDialogDismissCallback mDismissCallback;
        /**
         * Filled by populateData from the ad's call-to-action text. The countdown code uses it to
         * decide whether the open-store or CTA view appears.
         */
        protected boolean hasNativeCallToAction = false;
        /**
         * Kept apart from countDownHandler so a pending click dismissal can be replaced without
         * cancelling the countdown. Both handlers are emptied on detach.
         */
        protected final Handler dismissHandler;

        /**
         * Replaces any earlier scheduled dismissal, then dismisses after delayMs only if the
         * dialog is still showing. An exception from dismiss is caught and printed.
         */
        public void dismissAfterClickDelayed(long delayMs) {
            if (dismissHandler != null) {
                dismissHandler.removeCallbacksAndMessages(null);
                dismissHandler.postDelayed(() -> {
                    try {
                        if (isShowing() ) dismiss();
                    } catch (Exception e) { e.printStackTrace(); }
                }, delayMs);
            }
        }

        public void setDismissCallback(OnDialogDismissCallback c) {
            this.mDismissCallback = c;
        }

        /**
         * The callback is cleared after one call, so the later onDetachedFromWindow does not run
         * it again for the same dismissal.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            if (mDismissCallback != null) {
                mDismissCallback.onDismiss();
                mDismissCallback = null;
            }
        }

        public void setDismissAdOnNextResume(boolean dismiss) {
            this.dismissAdOnNextResume = dismiss;
        }

        /**
         * Uses a translucent no-title theme. Both handlers run on the main looper, so posted
         * countdown steps can change views.
         */
        public BaseNativeDialog(@NonNull Context context, NativeLayoutType layoutType) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            mLayoutType = layoutType;
            currentCountDownMs = 0;
            dismissAdOnNextResume = false;
            countDownHandler = new Handler(Looper.getMainLooper());
            dismissHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Subclasses override these getters to choose the CTA control, the countdown style,
         * safe-area padding and touch pass-through. The base values give a fullscreen dialog with
         * a text CTA that blocks touches.
         */
        protected boolean useOpenStoreAsCallToAction() { return false; }
        protected boolean useFullscreenMode()          { return true; }
        protected boolean useCountDownImage()          { return false; }
        protected boolean useSafeAreaPadding()         { return false; }
        protected boolean allowTouchOutsideToPassThrough() {
            return false;
        }

        /**
         * Looks up the layout by resource name. A null layout type uses style 3. A missing style
         * file falls back to style 3, and 0 is returned if that is missing too.
         */
        protected int getLayoutResId() {
            if (getContext() == null) {
                return 0;
            }

            Context context = getContext();
            String layoutName = mLayoutType != null
                    ? mLayoutType.fileName
                    : "layout_fsn_style_3_dialog";

            int layoutId =
                    context.getResources().getIdentifier(
                            layoutName,
                            "layout",
                            context.getPackageName()
                    );

            if (layoutId != 0) {
                return layoutId;
            }

            return context.getResources().getIdentifier(
                    "layout_fsn_style_3_dialog",
                    "layout",
                    context.getPackageName()
            );
        }

        /**
         * Moves safeRootView into NativeAdView as a full-size child drawn on top, so the overlay
         * controls sit inside the ad view. If either view is absent it logs a warning and does
         * nothing.
         */
        private void normalizeOverlayRoot() {
            NativeAdView nativeAdView = findViewById(R.id.native_ad_view);
            View safeRootView = findViewById(R.id.safeRootView);

            if (nativeAdView == null || safeRootView == null) {
                Log.w("FsnAd", "normalizeOverlayRoot skipped: nativeAdView/safeRootView is null");
                return;
            }

            // The view is removed from its old parent first, because a view that still has a
            // parent cannot be added to another ViewGroup.
            ViewParent parent = safeRootView.getParent();

            if (parent != nativeAdView) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(safeRootView);
                }

                safeRootView.setLayoutParams(
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        )
                );

                nativeAdView.addView(safeRootView);

                Log.d("FsnAd", "safeRootView re-parented to NativeAdView as full-screen overlay. layout=" + mLayoutType);
            } else {
                // When safeRootView is already a child, only its size is forced to match the
                // parent, reusing FrameLayout params when they exist.
                ViewGroup.LayoutParams lp = safeRootView.getLayoutParams();

                if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                    flp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    flp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    safeRootView.setLayoutParams(flp);
                } else {
                    safeRootView.setLayoutParams(
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                            )
                    );
                }
            }

            // Turning off child clipping keeps overlay controls from being cut at their bounds.
            if (safeRootView instanceof ViewGroup) {
                ((ViewGroup) safeRootView).setClipChildren(false);
            }

            safeRootView.bringToFront();
        }

        // ---- Lifecycle --------------------------------------------------

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // onCreate runs on the first show, so setData must be called before show: the ad and
            // countDownSec are read here.
            super.onCreate(savedInstanceState);
            // The content must be set before any findViewById below. The steps that follow depend
            // on this order: reparent the overlay root, set up the window, then place the
            // controls.
            setContentView(getLayoutResId());
            normalizeOverlayRoot();
            setupWindow();
            // Not cancelable, so the back key and outside taps do not close the dialog. It closes
            // through its close controls, a click dismissal or HideNativeAd.
            setCancelable(false);

            if (useSafeAreaPadding()) setupSafeAreaPadding();

            setupInitialCloseViews();

            // Positions are applied now and once more after safeRootView's first layout pass, when
            // the views have their final params.
            applyOverlayPosition();

            View safeRootView = findViewById(R.id.safeRootView);
            if (safeRootView != null) {
                safeRootView.post(this::applyOverlayPosition);
            }

            // Converts whole seconds to ms: countDownSec 5 gives 5000. The long literal keeps the
            // product a long.
            currentCountDownMs = countDownSec * 1000L;
            // Views are filled before the countdown starts, so hasNativeCallToAction is known when
            // doCountDown decides what to show.
            populateData();
            doCountDown();
        }

        public void registerLifecycleTrackerForAutoClose() {}

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

        }

        /**
         * Stops the pending countdown and click-dismiss posts so they do not touch detached views.
         * It then releases the ad and runs any remaining dismiss callback once.
         */
        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            countDownHandler.removeCallbacksAndMessages(null);
            dismissHandler.removeCallbacksAndMessages(null);
            // The shown ad is released once its dialog leaves the window.
            if (nativeAd != null) { nativeAd.destroy(); nativeAd = null; }
            if (autoCloseLifecycleCallbacks != null && getContext() != null) {
                Context appCtx = getContext().getApplicationContext();
                if (appCtx instanceof Application)
                    ((Application) appCtx).unregisterActivityLifecycleCallbacks(autoCloseLifecycleCallbacks);
                autoCloseLifecycleCallbacks = null;
            }
            if (mDismissCallback != null) {
                mDismissCallback.onDismiss();
                mDismissCallback = null;
            }
        }

        // ---- Setup ------------------------------------------------------

        private void setupInitialCloseViews() {
            // Starting state: the close view is hidden but keeps its space. If btnClose is the
            // close view, iv_close stays visible beside it.
            View closeView = getCloseOverlayView();
            View ivClose   = findViewById(R.id.iv_close);
            View ivOpen    = findViewById(R.id.iv_openStore);
            View cta       = findViewById(R.id.cta);

            if (closeView != null) closeView.setVisibility(View.INVISIBLE);

            // Khi btnClose là close thật thì iv_close vẫn được hiển thị.
            if (ivClose != null && ivClose != closeView) {
                ivClose.setVisibility(View.VISIBLE);
            }

            // With open store as the CTA, iv_openStore keeps its space while invisible and the
            // text CTA is removed. Otherwise the text CTA shows and the open-store view is
            // removed.
            boolean openStoreIsCta = useOpenStoreAsCallToAction() && ivOpen != null;

            if (ivOpen != null) ivOpen.setVisibility(openStoreIsCta ? View.INVISIBLE : View.GONE);
            if (cta    != null) cta    .setVisibility(openStoreIsCta ? View.GONE    : View.VISIBLE);
        }

        /**
         * Pads the top of safeRootView to clear a display cutout, never less than the AdChoices
         * size. With a 100 px cutout, a 48 px close button and a 30 px AdChoices size: max(30, 100
         * - 24) = 76.
         */
        private void setupSafeAreaPadding() {
            View safeRootView = findViewById(R.id.safeRootView);
            if (safeRootView == null) return;

            int closeBtnSize  = getContext().getResources().getDimensionPixelSize(R.dimen.fsn_close_btn_size);
            int adChoiceSize  = getContext().getResources().getDimensionPixelSize(R.dimen.fsn_ad_choice_size);

            ViewCompat.setOnApplyWindowInsetsListener(safeRootView, (v, insets) -> {
                Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                int adjustedTopPadding = Math.max(adChoiceSize, cutout.top - closeBtnSize / 2);
                v.setPadding(0, adjustedTopPadding, 0, 0);
                return insets;
            });
        }

        /**
         * The base version does nothing; subclasses schedule when the close control appears.
         */
        @SuppressLint("SetTextI18n")
        protected void doCountDown() {}

        /**
         * Clicks on close are ignored while countdown time remains.
         */
        protected void registerCloseBtnClick() {
            View view = findViewById(R.id.btnClose);
            if(view == null) return;
            view.setOnClickListener(v -> {
                if(currentCountDownMs > 0) return;
                dismiss();
            });
        }

        /**
         * Prefers btnClose and falls back to iv_close, so layouts with either id get a close view.
         */
        protected View getCloseOverlayView() {
            View btnCloseView =
                    findViewById(R.id.btnClose);

            if (btnCloseView != null) {
                return btnCloseView;
            }

            return findViewById(R.id.iv_close);
        }

        /**
         * The countdown circle shares the open-store corner. The close view is brought to the
         * front last, so it draws above safeRootView.
         */
        protected void applyOverlayPosition() {
            View safeRootView =
                    findViewById(R.id.safeRootView);

            View openStoreView =
                    findViewById(R.id.iv_openStore);

            View circleCountdownView =
                    findViewById(R.id.layout_circle_countdown);

            View closeView =
                    getCloseOverlayView();

            applyPosition(openStoreView, overlayPositionOpenStore);
            applyPosition(circleCountdownView, overlayPositionOpenStore);
            applyPosition(closeView, overlayPositionClose);

            // Bảo đảm safeRootView nằm trên NativeAdView.
            if (safeRootView != null) {
                safeRootView.bringToFront();
                safeRootView.requestLayout();
            }

            if (closeView != null) {
                closeView.bringToFront();
            }
        }

        /**
         * Only views inside a FrameLayout are moved. Margins are reset first so the old corner's
         * margins do not carry over. BOTTOM_LEFT at density 3 gives gravity bottom|start with 48
         * px left and bottom margins.
         */
        private void applyPosition(View target, OverlayPosition position) {
            if (target == null) {
                return;
            }

            ViewGroup.LayoutParams rawParams =
                    target.getLayoutParams();

            if (!(rawParams instanceof FrameLayout.LayoutParams)) {
                return;
            }

            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) rawParams;

            int offset =
                    dpToPx(getContext(), 16);

            params.setMargins(0, 0, 0, 0);

            switch (position) {
                case TOP_LEFT:
                    params.gravity = Gravity.TOP | Gravity.START;
                    params.setMargins(offset, offset, 0, 0);
                    break;

                case BOTTOM_LEFT:
                    params.gravity = Gravity.BOTTOM | Gravity.START;
                    params.setMargins(offset, 0, 0, offset);
                    break;

                case BOTTOM_RIGHT:
                    params.gravity = Gravity.BOTTOM | Gravity.END;
                    params.setMargins(0, 0, offset, offset);
                    break;

                case TOP_RIGHT:
                default:
                    params.gravity = Gravity.TOP | Gravity.END;
                    params.setMargins(0, offset, offset, 0);
                    break;
            }

            target.setLayoutParams(params);
        }
        private void applyPositionFake(View target, OverlayPosition position) {
                if (target == null) {
                    return;
                }

                ViewGroup.LayoutParams rawParams =
                        target.getLayoutParams();

                if (!(rawParams instanceof FrameLayout.LayoutParams)) {
                    return;
                }

                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) rawParams;

                int offset =
                        dpToPx(getContext(), 16);
                int extraOffset =
                        dpToPx(getContext(), 30);

                params.setMargins(0, 0, 0, 0);

                switch (position) {
                    case TOP_LEFT:
                        params.gravity = Gravity.TOP | Gravity.START;
                        params.setMargins(
                                offset,
                                offset + extraOffset,
                                0,
                                0
                        );
                        break;

                    case BOTTOM_LEFT:
                        params.gravity = Gravity.BOTTOM | Gravity.START;
                        params.setMargins(offset, 0, 0, offset + extraOffset);
                        break;

                    case BOTTOM_RIGHT:
                        params.gravity = Gravity.BOTTOM | Gravity.END;
                        params.setMargins(0, 0, offset, offset + extraOffset);
                        break;

                    case TOP_RIGHT:
                        params.gravity = Gravity.TOP | Gravity.END;
                        params.setMargins(0, offset + extraOffset, offset, 0);
                        break;
                }

                target.setLayoutParams(params);
            }

        /**
         * Two views count as overlapping only when both are VISIBLE, both have an on-screen part,
         * and their global rectangles intersect.
         */
        private boolean areViewsOverlappingOnScreen(View first, View second) {
            if (first == null || second == null) {
                return false;
            }

            if (first.getVisibility() != View.VISIBLE ||
                    second.getVisibility() != View.VISIBLE) {
                return false;
            }

            Rect firstRect = new Rect();
            Rect secondRect = new Rect();

            boolean firstVisible = first.getGlobalVisibleRect(firstRect);
            boolean secondVisible = second.getGlobalVisibleRect(secondRect);

            if (!firstVisible || !secondVisible) {
                return false;
            }

            return Rect.intersects(firstRect, secondRect);
        }

        /**
         * Runs only when open store acts as the CTA. The check is posted so it happens after
         * layout, when the global rectangles are real. On overlap, the close view moves to the
         * corner opposite open store.
         */
        protected void ensureOpenStoreAndCloseDoNotOverlap() {
            if (!useOpenStoreAsCallToAction()) {
                return;
            }

            View safeRootView =
                    findViewById(R.id.safeRootView);

            View openStoreView =
                    findViewById(R.id.iv_openStore);

            View closeView =
                    getCloseOverlayView();

            if (safeRootView == null
                    || openStoreView == null
                    || closeView == null) {
                return;
            }

            safeRootView.post(() -> {

                boolean overlapping =
                        areViewsOverlappingOnScreen(
                                openStoreView,
                                closeView
                        );

                if (!overlapping) {
                    return;
                }

                OverlayPosition conflictClosePosition =
                        overlayPositionClose;

                overlayPositionClose =
                        getOppositePosition(
                                overlayPositionOpenStore
                        );

                applyPosition(
                        closeView,
                        overlayPositionClose
                );

                closeView.bringToFront();
                closeView.requestLayout();

                Log.w(
                        "FsnAd",
                        "Actual OpenStore/Close overlap detected. "
                                + "openStore="
                                + overlayPositionOpenStore
                                + ", requestedClose="
                                + conflictClosePosition
                                + ", resolvedClose="
                                + overlayPositionClose
                );
            });
        }

        /**
         * Returns the diagonal corner, so TOP_LEFT gives BOTTOM_RIGHT, and null maps to
         * BOTTOM_LEFT.
         */
        protected OverlayPosition getOppositePosition(
                OverlayPosition position
        ) {
            if (position == null) {
                return OverlayPosition.BOTTOM_LEFT;
            }

            switch (position) {
                case TOP_RIGHT:
                    return OverlayPosition.BOTTOM_LEFT;

                case TOP_LEFT:
                    return OverlayPosition.BOTTOM_RIGHT;

                case BOTTOM_LEFT:
                    return OverlayPosition.TOP_RIGHT;

                case BOTTOM_RIGHT:
                default:
                    return OverlayPosition.TOP_LEFT;
            }
        }

        /**
         * Makes the window transparent, undimmed and hardware-accelerated. Pass-through mode adds
         * NOT_TOUCH_MODAL and NOT_FOCUSABLE so outside touches and key focus reach the window
         * behind; other modes clear both flags. Size and gravity come from the overridable
         * getters.
         */
        private void setupWindow() {
            Window window = getWindow();
            if (window == null) return;

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

            if (allowTouchOutsideToPassThrough()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.setDimAmount(0f);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getWindowWidth();
            params.height = getWindowHeight();
            params.gravity = getWindowGravity();
            params.dimAmount = 0f;

            window.setAttributes(params);
        }

        protected int getWindowWidth() {
            return WindowManager.LayoutParams.MATCH_PARENT;
        }

        protected int getWindowHeight() {
            return WindowManager.LayoutParams.MATCH_PARENT;
        }

        protected int getWindowGravity() {
            return Gravity.CENTER;
        }

        // ---- Data -------------------------------------------------------

        protected void setupMediaViewHeight(MediaView mediaView) {
            // Only video media is resized. A positive configured height is kept; 0, MATCH_PARENT
            // or WRAP_CONTENT is replaced by the video max-height dimension.
            if (nativeAd.getMediaContent() == null || !nativeAd.getMediaContent().hasVideoContent()) {
                return;
            }

            if (mediaView.getLayoutParams() == null) {
                return;
            }

            int configuredHeight = mediaView.getLayoutParams().height;
            int resolvedHeight = configuredHeight > 0
                    ? configuredHeight
                    : getContext().getResources().getDimensionPixelSize(R.dimen.fsn_ad_media_video_max_height);

            mediaView.getLayoutParams().height = resolvedHeight;
            mediaView.requestLayout();
        }

        /**
         * Binds the ad's assets to views and registers each filled view with NativeAdView. An
         * empty headline, body, CTA or icon hides its view and leaves it unregistered.
         */
        private void populateData() {
            if (nativeAd == null) return;

            String headlineStr = nativeAd.getHeadline();
            String bodyStr     = nativeAd.getBody();
            String ctaStr      = nativeAd.getCallToAction();
            NativeAd.Image icon = nativeAd.getIcon();

            NativeAdView nativeAdView = findViewById(R.id.native_ad_view);
            MediaView    mediaView    = findViewById(R.id.media_view);
            ImageView    iconView     = findViewById(R.id.icon);
            TextView     headline     = findViewById(R.id.headline);
            TextView     body         = findViewById(R.id.body);
            TextView     cta          = findViewById(R.id.cta);
            View         ivOpen       = findViewById(R.id.iv_openStore);

            // Without a NativeAdView, nothing is bound.
            if (nativeAdView == null) return;

            if (mediaView != null) {
                nativeAdView.setMediaView(mediaView);
                setupMediaViewHeight(mediaView);
            }

            if (headline != null) {
                if (headlineStr != null && !headlineStr.isEmpty()) {
                    headline.setText(headlineStr);
                    headline.setVisibility(View.VISIBLE);
                    nativeAdView.setHeadlineView(headline);
                } else {
                    headline.setVisibility(View.GONE);
                }
            }

            if (body != null) {
                if (bodyStr != null && !bodyStr.isEmpty()) {
                    body.setText(bodyStr);
                    body.setVisibility(View.VISIBLE);
                    nativeAdView.setBodyView(body);
                } else {
                    body.setVisibility(View.GONE);
                }
            }

            boolean hasCta = ctaStr != null && !ctaStr.isEmpty();
            hasNativeCallToAction = hasCta;

            // When open store is the CTA and the view exists, it is registered as the CTA view so
            // NativeAdView handles its click. Without CTA text, the view is removed.
            if (useOpenStoreAsCallToAction() && ivOpen != null) {

                if (cta != null) {
                    cta.setVisibility(View.GONE);
                }

                if (hasCta) {
                    /*
                     * iv_openStore được dùng làm CTA view thay thế,
                     * nên không gọi ivOpen.setOnClickListener.
                     * NativeAdView sẽ tự nhận click thay cho view này.
                     */
                    nativeAdView.setCallToActionView(ivOpen);
                } else {
                    ivOpen.setVisibility(View.GONE);
                }

            } else {
                if (ivOpen != null) {
                    ivOpen.setVisibility(View.GONE);
                }

                if (cta != null) {

                    if (hasCta) {
                        cta.setText(ctaStr);
                        cta.setVisibility(View.VISIBLE);

                        nativeAdView.setCallToActionView(cta);
                    } else {
                        cta.setVisibility(View.GONE);
                    }
                }
            }

            if (iconView != null) {
                if (icon != null && icon.getDrawable() != null) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageDrawable(icon.getDrawable());
                    nativeAdView.setIconView(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }

            // setNativeAd is posted so it runs after the dialog's views are attached. It is
            // skipped if the dialog has closed or the ad was released on detach.
            nativeAdView.post(() -> {
                if (!isShowing() || nativeAd == null) return;
                nativeAdView.setNativeAd(nativeAd);
            });
        }

        /**
         * Must run before show. It clamps the countdown to at least one second and replaces null
         * positions with TOP_RIGHT.
         */
        public void setData(
                NativeAd nativeAd,
                int countDownSec,
                OverlayPosition openStore,
                OverlayPosition close,
                long delayForCountDown
        ) {
            this.nativeAd = nativeAd;
            this.countDownSec = Math.max(1, countDownSec);
            this.delayForCountDown = delayForCountDown;

            overlayPositionOpenStore =
                    openStore != null
                            ? openStore
                            : OverlayPosition.TOP_RIGHT;

            overlayPositionClose =
                    close != null
                            ? close
                            : OverlayPosition.TOP_RIGHT;

            // When open store is the CTA, equal corners would stack both controls, so close moves
            // to the diagonal corner: both TOP_RIGHT gives close at BOTTOM_LEFT.
            if (useOpenStoreAsCallToAction()
                    && overlayPositionClose == overlayPositionOpenStore) {

                overlayPositionClose =
                        getOppositePosition(overlayPositionOpenStore);
            }
        }

    }

    // =======================================================================
    private static class CollapsibleNativeDialog extends BaseNativeDialog {

        /**
         * A bottom strip 350 dp high that lets outside touches reach the activity. It skips
         * overlay positioning and the video height rule, and waits one combined delay before
         * close.
         */
        public CollapsibleNativeDialog(
                @NonNull Context context,
                NativeLayoutType layoutType
        ) {
            super(context, layoutType);
        }

        @Override
        protected int getLayoutResId() {
            Context context = getContext();

            if (context == null) {
                return 0;
            }

            /*
             * Để layout close button riêng cho Collapsible,
             * tạo file:
             * res/layout/layout_cn_dialog.xml
             *
             * Nếu chưa tạo file đó,
             * code bên dưới fallback về layout fullscreen hiện tại.
             */
            int collapsibleLayoutId =
                    context.getResources().getIdentifier(
                            "layout_cn_dialog",
                            "layout",
                            context.getPackageName()
                    );

            if (collapsibleLayoutId != 0) {
                return collapsibleLayoutId;
            }

            return super.getLayoutResId();
        }

        @Override
        protected boolean useFullscreenMode() {
            return false;
        }

        @Override
        protected boolean useCountDownImage() {
            return false;
        }

        @Override
        protected boolean useSafeAreaPadding() {
            /*
             * Collapsible chỉ là dải nhỏ sát cạnh dưới.
             * Không cần áp safe-area padding của fullscreen.
             */
            return false;
        }

        @Override
        protected int getWindowWidth() {
            return WindowManager.LayoutParams.MATCH_PARENT;
        }

        @Override
        protected int getWindowHeight() {
            return dpToPx(
                    getContext(),
                    COLLAPSIBLE_WINDOW_HEIGHT_DP
            );
        }

        @Override
        protected int getWindowGravity() {
            return Gravity.BOTTOM;
        }

        @Override
        protected boolean allowTouchOutsideToPassThrough() {
            return true;
        }

        /**
         * Both close controls start disabled and without listeners. They become visible and
         * clickable together once the delay plus the countdown has passed.
         */
        @Override
        @SuppressLint("SetTextI18n")
        protected void doCountDown() {
            View closeView = findViewById(R.id.btnClose);
            View iv_close = findViewById(R.id.iv_close_cn);

            countDownHandler.removeCallbacksAndMessages(null);

            if (closeView != null) {
                closeView.setVisibility(View.INVISIBLE);
                closeView.setEnabled(false);
                closeView.setClickable(false);
                closeView.setOnClickListener(null);
            }

            if (iv_close != null) {
                iv_close.setVisibility(View.VISIBLE);
                iv_close.setEnabled(false);
                iv_close.setClickable(false);
                iv_close.setOnClickListener(null);
            }

            // Negative inputs are clamped to zero. A 2 s delay with countDownSec 5 gives 2000 +
            // 5000 = 7000 ms before close.
            long initialDelayMs =
                    Math.max(0L, delayForCountDown * 1000L);

            long countdownMs =
                    Math.max(0L, currentCountDownMs);

            long totalDelayMs =
                    initialDelayMs + countdownMs;

            Log.d(
                    "FsnAd",
                    "Collapsible close scheduled: "
                            + "initialDelayMs=" + initialDelayMs
                            + ", countdownMs=" + countdownMs
                            + ", totalDelayMs=" + totalDelayMs
                            + ", btnCloseFound=" + (closeView != null)
                            + ", ivCloseFound=" + (iv_close != null)
            );

            countDownHandler.postDelayed(() -> {
                currentCountDownMs = 0L;

                // Both controls share one listener, so either one dismisses the dialog.
                View.OnClickListener closeClickListener = v -> {
                    Log.d("FsnAd", "Collapsible close clicked");
                    dismiss();
                };

                if (closeView != null) {
                    closeView.setVisibility(View.VISIBLE);
                    closeView.setEnabled(true);
                    closeView.setClickable(true);
                    closeView.setFocusable(true);
                    closeView.setOnClickListener(closeClickListener);
                    closeView.bringToFront();
                    closeView.requestLayout();
                    closeView.invalidate();
                }

                if (iv_close != null) {
                    iv_close.setVisibility(View.VISIBLE);
                    iv_close.setEnabled(true);
                    iv_close.setClickable(true);
                    iv_close.setOnClickListener(closeClickListener);
                    iv_close.bringToFront();
                    iv_close.requestLayout();
                    iv_close.invalidate();
                }

                Log.d(
                        "FsnAd",
                        "Collapsible close shown: "
                                + "btnCloseVisibility="
                                + (closeView != null ? closeView.getVisibility() : -1)
                                + ", ivCloseVisibility="
                                + (iv_close != null ? iv_close.getVisibility() : -1)
                );
            }, totalDelayMs);
        }

        @Override
        protected void applyOverlayPosition() {
            /*
             * Collapsible không dùng overlayPositionClose/OpenStore.
             */
            return;
        }

        @Override
        protected void setupMediaViewHeight(MediaView mediaView) {
            /*
             * Không ép chiều cao media theo resource fullscreen.
             */
            return;
        }
    }

    // =======================================================================
    private static class FullscreenNativeDialog extends BaseNativeDialog {

        /**
         * Plain fullscreen type: open store acts as the CTA, and close appears after the delay
         * plus the countdown.
         */
        public FullscreenNativeDialog(
                @NonNull Context context,
                NativeLayoutType layoutType
        ) {
            super(context, layoutType);
        }

        @Override
        protected boolean useCountDownImage() {
            return true;
        }

        @Override
        protected boolean useOpenStoreAsCallToAction() {
            return true;
        }

        @Override
        protected boolean useSafeAreaPadding() {
            return true;
        }

        /**
         * Called twice. The first call waits delayForCountDown seconds. The second shows open
         * store if the ad has CTA text and schedules close after currentCountDownMs. With delay 2
         * and countDownSec 3, close appears about 5 s after onCreate.
         */
        @Override
        @SuppressLint("SetTextI18n")
        protected void doCountDown() {
            View ivOpen = findViewById(R.id.iv_openStore);
            View close = getCloseOverlayView();
            View circle = findViewById(R.id.layout_circle_countdown);
            if (circle != null) circle.setVisibility(View.GONE);
            if (close != null) close.setVisibility(View.INVISIBLE);
            if (ivOpen != null) ivOpen.setVisibility(View.INVISIBLE);

            countDownHandler.removeCallbacksAndMessages(null);

            if (isFirstTimeCountDown) {
                isFirstTimeCountDown = false;
                countDownHandler.postDelayed(this::doCountDown, delayForCountDown * 1000L);
                return;
            }

            if (ivOpen != null)
                ivOpen.setVisibility(hasNativeCallToAction ? View.VISIBLE : View.INVISIBLE);

            applyOverlayPosition();

            countDownHandler.postDelayed(() -> {
                currentCountDownMs = 0;

                if (ivOpen != null)
                    ivOpen.setVisibility(hasNativeCallToAction ? View.VISIBLE : View.INVISIBLE);

                if (close != null) {
                    close.setVisibility(View.VISIBLE);
                    close.setOnClickListener(v -> dismiss());
                    close.bringToFront();
                }

                applyOverlayPosition();
                // The overlap check runs once close has appeared, since both controls are visible
                // then.
                ensureOpenStoreAndCloseDoNotOverlap();

            }, currentCountDownMs);
        }
    }

    // =======================================================================
    private static class FullscreenNativeFakeCloseDialog extends BaseNativeDialog {

        /**
         * Fake-close type: the text CTA stays and the open-store view is removed. Close appears
         * after the delay plus the countdown.
         */
        public FullscreenNativeFakeCloseDialog(
                @NonNull Context context,
                NativeLayoutType layoutType
        ) {
            super(context, layoutType);
        }

        @Override
        protected boolean useCountDownImage() {
            return true;
        }

        @Override
        protected boolean useSafeAreaPadding() {
            return true;
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void doCountDown() {
            View ivOpen = findViewById(R.id.iv_openStore);
            TextView cta = findViewById(R.id.cta);
            View close = getCloseOverlayView();
            View circle = findViewById(R.id.layout_circle_countdown);

            // Ẩn countdown và các close.
            if (circle != null) circle.setVisibility(View.GONE);
            if (close != null) close.setVisibility(View.GONE);
            if (ivOpen != null) ivOpen.setVisibility(View.GONE);
            // The CTA is visible only when the ad has CTA text.
            if (cta != null) cta.setVisibility(hasNativeCallToAction ? View.VISIBLE : View.GONE);
            countDownHandler.removeCallbacksAndMessages(null);

            if (isFirstTimeCountDown) {
                isFirstTimeCountDown = false;
                countDownHandler.postDelayed(this::doCountDown, delayForCountDown * 1000L);
                return;
            }

            /*
             * Sau currentCountDownMs thì hiện close.
             */
            countDownHandler.postDelayed(() -> {
                currentCountDownMs = 0;
                if (close != null) {
                    close.setVisibility(View.VISIBLE);
                    close.setOnClickListener(v -> dismiss());
                    close.bringToFront();
                }
            }, currentCountDownMs);

        }
    }

    // =======================================================================
    private static class FullscreenCountDownNativeDialog extends BaseNativeDialog {

        /**
         * After the initial delay, counts down on screen once per second, then replaces the circle
         * with the close control.
         */
        public FullscreenCountDownNativeDialog(
                @NonNull Context context,
                NativeLayoutType layoutType
        ) {
            super(context, layoutType);
        }

        @Override
        protected boolean useCountDownImage() {
            return false;
        }

        @Override
        protected boolean useSafeAreaPadding() {
            return true;
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void doCountDown() {
            View ivOpen = findViewById(R.id.iv_openStore);
            View close = getCloseOverlayView();
            View circle = findViewById(R.id.layout_circle_countdown);
            TextView countdown = findViewById(R.id.tv_countdown);

            if (ivOpen != null) ivOpen.setVisibility(View.GONE);
            if (close != null) close.setVisibility(View.GONE);
            if (circle != null) circle.setVisibility(View.GONE);
            if (countdown != null) countdown.setVisibility(View.GONE);

            countDownHandler.removeCallbacksAndMessages(null);

            if (isFirstTimeCountDown) {
                isFirstTimeCountDown = false;
                countDownHandler.postDelayed(this::doCountDown, delayForCountDown * 1000L);
                return;
            }

            if (circle != null) {
                circle.setVisibility(View.VISIBLE);
            }

            if (countdown != null) {
                countdown.setVisibility(View.VISIBLE);
                // Each tick shows the remaining whole seconds. With countDownSec 3 it shows 3, 2
                // and 1 a second apart, then close appears when the value reaches 0.
                countdown.setText(String.valueOf(currentCountDownMs / 1000L));
            }

            countDownHandler.postDelayed(() -> {
                currentCountDownMs -= 1000L;

                if (currentCountDownMs <= 0) {
                    currentCountDownMs = 0;

                    if (circle != null) {
                        circle.setVisibility(View.GONE);
                    }

                    if (close != null) {
                        close.setVisibility(View.VISIBLE);
                        close.setOnClickListener(v -> dismiss());
                        close.bringToFront();
                    }

                } else {
                    // The repeat call skips the initial delay because isFirstTimeCountDown is
                    // already false, and it shows the circle again with the new value.
                    doCountDown();
                }

            }, 1000L);
        }
    }
}
