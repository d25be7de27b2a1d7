/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.logging;

import android.util.Log;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/** Writes to the Android log: the remote log server is not here. */
public class RemoteLogger {
    private static final String TAG = "RemoteLogger";
    private static final RemoteLogger INSTANCE = new RemoteLogger();

    public static RemoteLogger b() {
        return INSTANCE;
    }

    /** A load failure. */
    public void e(AdException exception, String configId, BidResponse bidResponse) {
        Log.w(TAG, "load failed for " + configId + ": " + exception + ", bid " + bidResponse);
    }

    /** A display failure. */
    public void c(AdException exception, String configId, BidResponse bidResponse) {
        Log.w(TAG, "display failed for " + configId + ": " + exception + ", bid " + bidResponse);
    }
}
