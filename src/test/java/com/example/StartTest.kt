/*
 * Starts the app with a saved server and checks the first page load, the brand texts and the tabs.
 * It also checks that the splash overlay stays until a page reports it has finished.
 */
package com.example

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import com.example.ui.navigation.PortalTab
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : ActivityHarness() {
    /**
     * ActivityHarness seeds this value into the DataStore before launch, and the WebView loads it
     * with a slash added.
     */
    override fun savedBaseUrl() = "https://saved.example"

    @Test
    fun startOpensSavedServerAndSplashLeavesOncePainted() {
        val web = started()
        assertEquals("https://saved.example/", web.lastLoadedUrl)
        assertEquals("GuideMate World", string(R.string.app_name))
        rule.onNodeWithText(string(R.string.brand_subtitle)).assertExists()
        PortalTab.entries.forEach { rule.onNodeWithTag(it.testTag).assertExists() }
        idleFor(1_000) // past the minimum time, but no page has painted yet
        rule.onNodeWithTag("native_splash_overlay").assertExists()
        // Reports the first page as painted, after which the overlay must leave within the wait's
        // 5 s.
        web.webViewClient.onPageFinished(webView, "https://saved.example/")
        waitForTag("native_splash_overlay", shown = false)
    }
}
