/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.rendering.bidding.display;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;
import java.util.Map;

/** Keeps one bid per ad unit id for a later load. */
public class BidResponseCacheManager {
    private static final BidResponseCacheManager INSTANCE = new BidResponseCacheManager();

    private final Map<String, BidResponse> bids = new HashMap<>();

    public static BidResponseCacheManager a() {
        return INSTANCE;
    }

    /** Hands back and drops the kept bid when it is priced at or above the floor, else null. */
    public synchronized BidResponse b(String adUnitId, double floorPrice) {
        BidResponse bid = bids.get(adUnitId);
        if (bid == null || bid.j() < floorPrice) return null;
        bids.remove(adUnitId);
        return bid;
    }

    /** Keeps a bid. */
    public synchronized void c(String adUnitId, BidResponse bidResponse) {
        bids.put(adUnitId, bidResponse);
    }
}
