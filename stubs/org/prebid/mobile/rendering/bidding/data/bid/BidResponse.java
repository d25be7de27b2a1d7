/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.rendering.bidding.data.bid;

import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

/** A bid of the stand-in exchange: its markup is null when there is no winning bid. */
public class BidResponse {
    private final String adm;
    private final double price;
    private final String rendererName;
    private final String rendererVersion;
    private final Reward reward;

    public BidResponse(String adm, double price, String rendererName, String rendererVersion,
                       Reward reward) {
        this.adm = adm;
        this.price = price;
        this.rendererName = rendererName;
        this.rendererVersion = rendererVersion;
        this.reward = reward;
    }

    /** The winning bid's markup. */
    public String l() {
        return adm;
    }

    /** The winning bid's price. */
    public double j() {
        return price;
    }

    /** The renderer name the bid asks for. */
    public String h() {
        return rendererName;
    }

    /** The renderer version the bid asks for. */
    public String i() {
        return rendererVersion;
    }

    public Reward getReward() {
        return reward;
    }

    @Override
    public String toString() {
        return "BidResponse(" + price + ", " + rendererName + " " + rendererVersion + ")";
    }
}
