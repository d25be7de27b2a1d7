/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.api.rendering.pluginrenderer;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;
import java.util.Map;

/** Renderers by name and version; the stand-in's own renderer is registered from the start. */
public class PrebidMobilePluginRegister {
    private static final PrebidMobilePluginRegister INSTANCE = new PrebidMobilePluginRegister();

    private final Map<String, PrebidMobilePluginRenderer> renderers = new HashMap<>();

    private PrebidMobilePluginRegister() {
        renderers.put(key(StandInRenderer.NAME, StandInRenderer.VERSION), new StandInRenderer());
    }

    public static PrebidMobilePluginRegister a() {
        return INSTANCE;
    }

    private static String key(String name, String version) {
        return name + "/" + version;
    }

    /** The renderer the bid asks for, or null when none is registered under its name and version. */
    public PrebidMobilePluginRenderer b(BidResponse bidResponse) {
        return renderers.get(key(bidResponse.h(), bidResponse.i()));
    }
}
