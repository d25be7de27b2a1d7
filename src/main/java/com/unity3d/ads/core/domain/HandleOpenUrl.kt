/*
 * Declares a suspending, callable contract that opens a URL for an ad object.
 */
package com.unity3d.ads.core.domain

import android.content.Intent
import com.unity3d.ads.core.data.model.AdObject

/**
 * Handles opening urls for an ad
 */
interface HandleOpenUrl {
    /**
     * Callers must always pass packageName, even if null; omitted arguments default to
     * ACTION_VIEW, no extras and no activity-for-result.
     */
    suspend operator fun invoke(
        adObject: AdObject,
        url: String,
        packageName: String?,
        action: String? = Intent.ACTION_VIEW,
        extras: Map<String, Any>? = null,
        useActivityForResult: Boolean = false
    )
}
