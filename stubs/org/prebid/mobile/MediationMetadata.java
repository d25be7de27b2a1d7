/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile;

public class MediationMetadata {
    private final String name;
    private final String sdkVersion;
    private final String adapterVersion;

    public MediationMetadata(String name, String sdkVersion, String adapterVersion) {
        this.name = name;
        this.sdkVersion = sdkVersion;
        this.adapterVersion = adapterVersion;
    }
}
