/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.configuration;

import org.prebid.mobile.MediationMetadata;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.rendering.interstitial.rewarded.RewardManager;
import org.prebid.mobile.rendering.models.AdPosition;

import java.util.EnumSet;

/** Carries what a request and its ad need. */
public class AdUnitConfiguration {
    private String configId;
    private EnumSet<AdFormat> adFormats;
    private AdPosition adPosition;
    private boolean fullScreen;
    private String impressionExt;
    private String mediationAdUnitId;
    private MediationMetadata mediationMetadata;
    private boolean rewarded;
    private final RewardManager rewardManager = new RewardManager();

    /** Sets the config id. */
    public void b0(String configId) {
        this.configId = configId;
    }

    /** The config id. */
    public String k() {
        return configId;
    }

    public void U(EnumSet<AdFormat> adFormats) {
        this.adFormats = adFormats;
    }

    public void V(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    public void k0(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** Sets the impression ext JSON. */
    public void f0(String impressionExt) {
        this.impressionExt = impressionExt;
    }

    /** Sets the mediation ad unit id. */
    public void d0(String mediationAdUnitId) {
        this.mediationAdUnitId = mediationAdUnitId;
    }

    public void m0(MediationMetadata mediationMetadata) {
        this.mediationMetadata = mediationMetadata;
    }

    /** Marks the config rewarded. */
    public void o0(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    /** The reward holder. */
    public RewardManager B() {
        return rewardManager;
    }
}
