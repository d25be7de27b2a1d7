/*
 * Refusals seen include "No NATIVE ad available" and "Ad is already showing".
 */
package falcon.modules.core.thirdparty.mediation.fsnads;

/**
 * Gets "" once a shown ad is dismissed, or the reason a show was refused.
 */
public interface OnFsnNativeCompletedListener {
    void OnAdCompleted(String message);
}
