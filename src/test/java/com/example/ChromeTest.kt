/*
 * UI tests for the native chrome around the web view. They cover tab and sub-page navigation, the
 * rail on wide screens, the splash time limit, the top-bar buttons, the system back key, the brand
 * hold that opens the admin PIN, and the offline view. Screen size is set per test with
 * Robolectric qualifiers. Results are read from the web fake's recorded loads, scripts and call
 * counts.
 */
package com.example

import android.view.KeyEvent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class ChromeTest : ActivityHarness() {
    /**
     * Tab tags follow the "nav_tab_<name>" pattern set through each tab's testTag.
     */
    private fun tab(name: String) = rule.onNodeWithTag("nav_tab_$name").performClick()

    @Test
    fun tabsAndSupportSubPagesLoadTheirPages() {
        val web = started()
        tab("guides")
        assertEquals("https://portal.example/guides/", web.lastLoadedUrl)
        // The support chips are only composed on the support tab.
        rule.onNodeWithTag("support_chip_rules").assertDoesNotExist()
        tab("support")
        // The first visit to support opens the contacts sub-page.
        assertEquals("https://portal.example/contacts/", web.lastLoadedUrl)
        rule.onNodeWithTag("support_chip_rules").performClick()
        assertEquals("https://portal.example/rules-and-features/", web.lastLoadedUrl)
        tab("home")
        // Coming back to support reopens the sub-page last chosen, not the first one.
        tab("support") // the remembered sub-page
        assertEquals("https://portal.example/rules-and-features/", web.lastLoadedUrl)
        rule.onNodeWithTag("support_chip_contacts").performClick()
        assertEquals("https://portal.example/contacts/", web.lastLoadedUrl)
        tab("dashboard")
        // The messages tab shares the dashboard page. Instead of loading, a script scrolls to the
        // anchor, so the loaded URL stays the same and the last script names the anchor.
        tab("messages") // same page: scrolls to the anchor in place
        assertEquals("https://portal.example/dashboard/", web.lastLoadedUrl)
        assertTrue(web.lastEvaluatedJavascript.contains("ggtp-messages"))
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun wideScreenUsesRail() {
        val web = started()
        val home = rule.onNodeWithTag("nav_tab_home").fetchSemanticsNode().boundsInRoot
        val support = rule.onNodeWithTag("nav_tab_support").fetchSemanticsNode().boundsInRoot
        assertEquals(home.left, support.left) // stacked in one column on the left
        assertTrue(support.top > home.top && home.left < 10f)
        tab("guides")
        assertEquals("https://portal.example/guides/", web.lastLoadedUrl)
    }

    @Test
    fun splashLeavesAtHardCapWithoutPage() {
        started()
        rule.onNodeWithTag("native_splash_overlay").assertExists()
        // No page ever finishes loading here, so the splash must still leave on its own within
        // this idle time.
        idleFor(2_800)
        waitForTag("native_splash_overlay", shown = false)
    }

    @Test
    fun topBarAndSystemBack() {
        val web = started()
        rule.onNodeWithContentDescription(string(R.string.cd_open_cart)).performClick()
        assertEquals("https://portal.example/cart/", web.lastLoadedUrl)
        rule.onNodeWithContentDescription(string(R.string.cd_reload_page)).performClick()
        rule.waitForIdle()
        // The reload button calls the web view's reload exactly once.
        assertEquals(1, web.reloadInvocations)
        rule.onNodeWithContentDescription(string(R.string.cd_navigate_back)).assertDoesNotExist()
        web.setCanGoBack(true)
        // The new back state is only picked up on a progress report, so the fake reports 100 after
        // each change.
        web.webChromeClient.onProgressChanged(webView, 100)
        rule.onNodeWithContentDescription(string(R.string.cd_navigate_back)).performClick()
        rule.waitForIdle()
        assertEquals(1, web.goBackInvocations)
        web.setCanGoBack(false)
        web.webChromeClient.onProgressChanged(webView, 100)
        tab("guides")
        // Advancing the clock by one frame lets the back handler register with the no-history
        // state before the key is sent.
        rule.mainClock.advanceTimeBy(100) // a frame for the back handler to take the new state
        // A full down and up pair of the back key, with no history, must load the home page.
        rule.runOnUiThread { // the system back key; no history, so HOME
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
                rule.activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK))
            }
        }
        rule.waitForIdle()
        assertEquals("https://portal.example/", web.lastLoadedUrl)
    }

    @Test
    fun brandHoldOfThreeSecondsOpensAdminPin() {
        started()
        // A 1.5-second hold must not open the PIN dialog, while a 3.1-second hold, just over the
        // three-second threshold, must.
        holdBrand(1_500)
        rule.onNodeWithText(string(R.string.admin_pin_title)).assertDoesNotExist()
        holdBrand(3_100)
        rule.onNodeWithText(string(R.string.admin_pin_title)).assertExists()
    }

    @Test
    @Config(qualifiers = "h800dp") // room for the whole offline view
    fun offlineViewRetriesAndRecoversByItself() {
        val web = started()
        setOnline(false)
        waitForText(string(R.string.offline_title))
        rule.onNodeWithText(string(R.string.offline_server_label, "https://portal.example")).assertExists()
        rule.onNodeWithText(string(R.string.offline_retry_button)).performClick()
        rule.waitForIdle()
        // Retrying while still offline reloads nothing and leaves the offline view showing.
        assertEquals(0, web.reloadInvocations) // still offline: nothing to reload
        rule.onNodeWithText(string(R.string.offline_title)).assertExists()
        setOnline(true)
        // Coming back online hides the offline view and triggers exactly one reload without any
        // tap.
        waitForText(string(R.string.offline_title), shown = false)
        assertEquals(1, web.reloadInvocations)
    }
}
