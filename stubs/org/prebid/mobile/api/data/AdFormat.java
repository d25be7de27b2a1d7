/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.api.data;

public enum AdFormat {
    INTERSTITIAL,
    VAST
}
