package com.example.config

import android.net.Uri
import java.util.Locale

/**
 * The portal settings as stored by [AppConfigManager]; the defaults match its configFlow.
 */
data class AppConfig(
    val baseUrl: String = AppConfigManager.DEFAULT_BASE_URL,
    val useCustomTabsForPayments: Boolean = false,
    val hideWebChromeCss: Boolean = true,
) {
    /** Lowercase host of [baseUrl], as PortalTab.matchForUrl expects it. */
    val host: String = Uri.parse(baseUrl).host?.lowercase(Locale.ROOT).orEmpty()

    /** Joins the base URL (no trailing slash) and a path that starts with "/". */
    fun buildUrl(path: String): String = baseUrl + path
}
