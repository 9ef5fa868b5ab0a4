/*
 * Activity-level UI tests for the admin settings dialog. Each test opens the dialog through
 * unlockAdmin and drives it by resource text and test tags, scrolling to controls first. Results
 * are checked three ways: through the web fake's recorded loads, scripts and cache calls; through
 * a fresh AppConfigManager reading the stored config; and through the dialog's own messages.
 */
package com.example

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.config.AppConfigManager
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AdminDialogTest : ActivityHarness() {
    /**
     * performScrollTo runs before the click so that controls below the visible part of the
     * scrolling dialog can be reached.
     */
    private fun click(textId: Int) = rule.onNodeWithText(string(textId)).performScrollTo().performClick()

    private fun settingsShown() = waitForText(string(R.string.admin_settings_title))

    @Test
    fun wrongPinIsRefusedAndDefaultUnlocks() {
        // A wrong PIN shows the error and keeps the settings closed. The field is then replaced
        // with the default PIN, which must unlock the settings.
        unlockAdmin("1111")
        waitForText(string(R.string.admin_pin_error))
        rule.onNodeWithText(string(R.string.admin_settings_title)).assertDoesNotExist()
        rule.onNodeWithTag("admin_pin_input").performTextReplacement("2026")
        click(R.string.admin_pin_unlock)
        settingsShown()
        // The close icon, found by its content description, must dismiss the settings entirely.
        rule.onNodeWithContentDescription(string(R.string.cd_close_dialog)).performClick()
        rule.onNodeWithText(string(R.string.admin_settings_title)).assertDoesNotExist()
    }

    @Test
    fun saveAppliesValidServerAndRefusesInvalidOne() {
        unlockAdmin()
        settingsShown()
        rule.onNodeWithTag("admin_base_url_input").performTextReplacement("http://")
        click(R.string.admin_save_apply)
        rule.onNodeWithText(string(R.string.admin_url_invalid)).assertExists()
        rule.onNodeWithTag("admin_base_url_input").performTextReplacement("new.example/")
        click(R.string.admin_payment_mode_custom_tabs)
        click(R.string.admin_save_apply)
        waitForText("Server settings updated: new.example/")
        assertEquals("https://new.example/", web.lastLoadedUrl)
        // A new manager instance sees the custom-tabs flag, which shows the save reached stored
        // config rather than only the dialog's state.
        assertTrue(runBlocking { AppConfigManager(context()).getCurrentConfig().useCustomTabsForPayments })
        rule.onNodeWithText(string(R.string.admin_settings_title)).assertDoesNotExist()
    }

    @Test
    fun cssSwitchIsAppliedLive() {
        val web = started()
        // Calling onPageFinished directly simulates a page load. With the CSS option on, the
        // evaluated script appends the style.
        web.webViewClient.onPageFinished(webView, "https://portal.example/guides/") // injected while on
        assertTrue(web.lastEvaluatedJavascript.contains("appendChild"))
        unlockAdmin()
        settingsShown()
        rule.onNodeWithTag("admin_css_switch").performScrollTo().performClick()
        click(R.string.admin_save_apply)
        // Turning the option off removes the style from the current page straight away, without a
        // reload.
        waitFor { web.lastEvaluatedJavascript.contains("removeChild") }
        rule.waitForIdle()
        // A later page finish must not inject again, so the last evaluated script is still the
        // removal one.
        web.webViewClient.onPageFinished(webView, "https://portal.example/") // not injected while off
        assertTrue(web.lastEvaluatedJavascript.contains("removeChild"))
    }

    @Test
    fun testConnectionShowsDiagnostics() {
        // The server answers requests in enqueue order: the first response serves the home page
        // and the second serves the JSON index. The order must match the order in which the
        // connection test makes its requests.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("home"))
            server.enqueue(MockResponse().setBody("""{"namespaces":["wp/v2","wc/v3"]}"""))
            unlockAdmin()
            settingsShown()
            // Points the base URL at the local server for this test only. The diagnostics then
            // show the status line and the namespace list, with the second namespace replaced by a
            // display name.
            rule.onNodeWithTag("admin_base_url_input").performTextReplacement(server.url("/").toString())
            click(R.string.admin_test_connection)
            waitForText("WordPress REST API active (HTTP 200)")
            rule.onNodeWithText("HTTP 200 OK", substring = true).assertExists()
            rule.onNodeWithText("wp/v2, WooCommerce").assertExists()
        }
    }

    @Test
    fun changePinAcceptsFourToEightDigits() {
        unlockAdmin()
        settingsShown()
        // Two digits is below the four-digit minimum, so the update is refused. "4321" is
        // accepted, and afterwards the new PIN verifies while the default one no longer does.
        rule.onNodeWithTag("admin_new_pin_input").performScrollTo().performTextReplacement("12")
        click(R.string.admin_update_pin_button)
        waitForText(string(R.string.admin_pin_too_short))
        rule.onNodeWithTag("admin_new_pin_input").performTextReplacement("4321")
        click(R.string.admin_update_pin_button)
        waitForText(string(R.string.admin_pin_updated))
        val manager = AppConfigManager(context())
        assertTrue(runBlocking { manager.verifyPin("4321") && !manager.verifyPin("2026") })
    }

    @Test
    fun clearCacheAndResetDefaults() {
        val web = started()
        // Changing the stored base URL outside the dialog makes the app load it with a trailing
        // slash added, as the wait below shows.
        runBlocking { AppConfigManager(context()).updateBaseUrl("https://other.example") }
        waitFor { web.lastLoadedUrl == "https://other.example/" }
        unlockAdmin()
        settingsShown()
        click(R.string.admin_clear_cache_button)
        waitForText(string(R.string.admin_cache_cleared))
        // Clearing the cache clears both cache and history but loads nothing new. The last URL and
        // the URL field both keep the custom server.
        assertTrue(web.wasClearCacheCalled() && web.wasClearHistoryCalled())
        assertEquals("https://other.example/", web.lastLoadedUrl)
        rule.onNodeWithText("https://other.example").assertExists()
        // Reset restores the default server in the field and reloads the web view at it.
        click(R.string.admin_reset_defaults)
        waitForText("https://portal.example")
        waitFor { web.lastLoadedUrl == "https://portal.example/" }
    }
}
