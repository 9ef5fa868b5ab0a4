package com.example.ui.navigation

import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Home
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.R
import java.util.Locale

/**
 * The 5 primary navigation tabs. Each entry corresponds to a page on the site.
 *
 * [routeId]   — stable internal id
 * [labelRes]  — human-readable label string resource
 * [path]      — the page on the site this tab maps to
 * [selectedIcon] / [unselectedIcon] — Material icon variants for the active/inactive states
 * [testTag]   — stable accessibility/test tag
 */
enum class PortalTab(
    val routeId: String,
    @StringRes val labelRes: Int,
    val path: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
    val testTag: String,
) {
    /**
     * Declaration order here is the order of PortalTab.entries, and each ordinal follows it.
     */
    HOME(
        routeId = "home",
        labelRes = R.string.tab_home,
        path = "/",
        selectedIcon = Icons.Filled.Home,
        unselectedIcon = Icons.Outlined.Home,
        testTag = "nav_tab_home",
    ),
    GUIDES(
        routeId = "guides",
        labelRes = R.string.tab_guides,
        // The guides listing is served at /guides/ on the site.
        path = "/guides/",
        selectedIcon = Icons.Filled.Explore,
        unselectedIcon = Icons.Outlined.Explore,
        testTag = "nav_tab_guides",
    ),
    DASHBOARD(
        routeId = "dashboard",
        labelRes = R.string.tab_dashboard,
        // Dashboard page on the site.
        path = "/dashboard/",
        selectedIcon = Icons.Filled.Dashboard,
        unselectedIcon = Icons.Outlined.Dashboard,
        testTag = "nav_tab_dashboard",
    ),
    /**
     * The path carries a fragment. matchForUrl checks the fragment before the path prefixes, so
     * this tab wins over DASHBOARD for the same page.
     */
    MESSAGES(
        routeId = "messages",
        labelRes = R.string.tab_messages,
        // The messages inbox lives on the dashboard under the #ggtp-messages anchor.
        path = "/dashboard/#ggtp-messages",
        selectedIcon = Icons.Filled.ChatBubble,
        unselectedIcon = Icons.Outlined.ChatBubbleOutline,
        testTag = "nav_tab_messages",
    ),
    /**
     * Shares its path with SupportSubPage.CONTACTS.
     */
    SUPPORT(
        routeId = "support",
        labelRes = R.string.tab_support,
        // Contact page on the site.
        path = "/contacts/",
        selectedIcon = Icons.Filled.Help,
        unselectedIcon = Icons.Outlined.HelpOutline,
        testTag = "nav_tab_support",
    );

    /**
     * Site paths that are not tabs of their own, plus URL-to-tab matching.
     */
    companion object {

        /** Cart page path (`/cart/`). */
        const val CART_PATH = "/cart/"

        /**
         * Rules and features page (`/rules-and-features/`). URLs under this path
         * match [SUPPORT].
         */
        const val RULES_PATH = "/rules-and-features/"

        /**
         * Match a URL to the tab whose path prefix it falls under.
         * Returns null if the URL can't be parsed, is on another host, or no tab matches
         * (e.g. /cart, /product/..., a random page).
         */
        fun matchForUrl(url: String, baseHost: String): PortalTab? {
            // Any exception from parsing makes the result null. A relative URL has no host, so it
            // skips the host check below.
            val parsed = runCatching { Uri.parse(url) }.getOrNull() ?: return null
            // Only the URL host is lowercased. baseHost is compared as given, so callers must pass
            // it in lowercase.
            val host = parsed.host?.lowercase(Locale.ROOT).orEmpty()
            // Accept any URL whose host ends with the base host (e.g. `www.X`, `X`, `Y.X`);
            // the check is skipped when either host is empty.
            if (host.isNotEmpty() && baseHost.isNotEmpty() && !host.endsWith(baseHost)) return null
            // Trailing slashes are trimmed so "/Guides/" and "/guides" compare alike. The root "/"
            // becomes "", and so does an empty URL.
            val path = parsed.path?.lowercase(Locale.ROOT).orEmpty().trimEnd('/')
            // The fragment is lowercased too, so "#GGTP-Messages" still matches.
            val fragment = parsed.fragment?.lowercase(Locale.ROOT).orEmpty()

            // Check anchor explicitly (most specific)
            when {
                // This must run before the prefix checks, because "/dashboard/#ggtp-messages"
                // would otherwise resolve to DASHBOARD. A path under "/messages" matches too.
                fragment.contains("ggtp-messages") || path.startsWith("/messages") -> return MESSAGES
            }

            // Prefix matches on the path
            return when {
                path.startsWith("/guides") ||
                    path.startsWith("/guide/") -> GUIDES
                // Account, login and registration pages all count as DASHBOARD.
                path.startsWith("/dashboard") ||
                    path.startsWith("/my-account") ||
                    path.startsWith("/login-and-registration") ||
                    path.startsWith("/wp-login") -> DASHBOARD
                // RULES_PATH and both SupportSubPage paths land here once their trailing slash is
                // trimmed.
                path.startsWith("/contacts") ||
                    path.startsWith("/rules-and-features") ||
                    path.startsWith("/support") -> SUPPORT
                // An empty path covers "/", a bare host and an empty URL, so all of them select
                // HOME.
                path.isEmpty() || path == "/" -> HOME
                else -> null
            }
        }
    }
}
