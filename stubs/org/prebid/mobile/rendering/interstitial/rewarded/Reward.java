/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.rendering.interstitial.rewarded;

public class Reward {
    private final int amount;
    private final String label;

    public Reward(int amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    /** The amount. */
    public int a() {
        return amount;
    }

    /** The label. */
    public String b() {
        return label;
    }
}
