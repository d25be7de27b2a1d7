/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.rendering.bidding.loader;

import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class BidLoader {
    /** The stand-in exchange: the bids still to be answered, per config id. */
    private static final Map<String, Queue<BidResponse>> EXCHANGE = new HashMap<>();

    private final AdUnitConfiguration config;
    private final BidRequesterListener listener;

    public BidLoader(AdUnitConfiguration config, BidRequesterListener listener) {
        this.config = config;
        this.listener = listener;
    }

    /** Plays the exchange: the next fetch for configId gets bidResponse. */
    public static synchronized void serve(String configId, BidResponse bidResponse) {
        EXCHANGE.computeIfAbsent(configId, k -> new ArrayDeque<>()).add(bidResponse);
    }

    private static synchronized BidResponse next(String configId) {
        Queue<BidResponse> bids = EXCHANGE.get(configId);
        return bids == null ? null : bids.poll();
    }

    /** Fetches a bid; the answer comes on the main looper. */
    public void n() {
        // Answers from the static queue that serve fills, never from a network bid request as the
        // real loader does; a config with nothing queued always gets onError on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            BidResponse bid = next(config.k());
            if (bid != null) {
                listener.onFetchCompleted(bid);
            } else {
                listener.onError(new AdException("Server error", "No response for " + config.k()));
            }
        });
    }
}
