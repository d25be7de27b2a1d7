/*
 * Failures pass a nonzero code: 3 with "No fill." when nothing is served, and -1 for an empty ad
 * unit id.
 */
package falcon.modules.core.thirdparty.mediation.fsnads;

/**
 * The game's load callbacks. OnLoadingCompleted gets 0 and a null message on success.
 */
public interface OnFsnNativeLoadListener {
    void OnLoadingStarted();

    void OnLoadingCompleted(int code, String message);

    void OnAdPaid(String adSource, String adUnitId, long valueMicros, String currencyCode);
}
