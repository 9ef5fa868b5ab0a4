/*
 * Checks AppConfigManager against Robolectric's application context. It covers saved settings read
 * back, server URLs normalized or rejected, the admin PIN changing only to valid values, and the
 * connection check run against a local server. appRule empties the shared DataStore before each
 * test, so every test starts from defaults.
 */
package com.example

import androidx.datastore.preferences.core.edit
import com.example.config.AppConfig
import com.example.config.AppConfigManager
import com.example.config.AppConfigManager.Companion.normalizeAndValidateBaseUrl
import com.example.config.guideMateDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    @get:Rule
    val appRule = AppTestRule()

    /**
     * JUnit builds a new instance for each test, so each test has its own manager, but all
     * managers share the one DataStore that appRule clears.
     */
    private val manager = AppConfigManager(context())

    @Test
    fun savedSettingsComeBackAndInvalidStoredUrlFallsBack() = runBlocking {
        // After the clear, the payment gateway flag is off and the CSS-hiding flag is on, and the
        // two updates below flip both.
        assertEquals(AppConfig("https://portal.example", false, true), manager.getCurrentConfig())
        // The input is trimmed, given an https scheme and stripped of its trailing slash, while
        // the port and path are kept.
        assertEquals("https://my.site:8443/portal", manager.updateBaseUrl(" my.site:8443/portal/ ").getOrThrow())
        manager.updatePaymentGatewayMode(true)
        manager.updateHideWebChromeCss(false)
        val saved = manager.configFlow.first()
        assertEquals(AppConfig("https://my.site:8443/portal", true, false), saved)
        assertEquals("my.site", saved.host)
        // A base that ends in a path, joined with a path that starts with a slash, gets exactly
        // one slash between them, and the trailing slash survives.
        assertEquals("https://my.site:8443/portal/cart/", saved.buildUrl("/cart/"))
        assertTrue(manager.updateBaseUrl("https://").isFailure)
        // Writes past validation straight into the store, so the read below must reject the
        // scheme-only value and fall back to the default.
        context().guideMateDataStore.edit { it[AppConfigManager.KEY_BASE_URL] = "http://" }
        assertEquals(AppConfigManager.DEFAULT_BASE_URL, manager.getCurrentConfig().baseUrl)
        manager.resetToDefaults()
        assertEquals(AppConfig(), manager.getCurrentConfig())
    }

    @Test
    fun pinStartsAt2026AndChangesOnlyToFourToEightDigits() = runBlocking {
        assertFalse(manager.verifyPin("1234"))
        assertTrue(manager.verifyPin(" 2026 "))
        assertFalse(manager.verifyPin(""))
        // Three digits, nine digits and a non-digit are all refused, and the next line shows that
        // a refused change keeps the old PIN.
        listOf("123", "123456789", "12a4").forEach { assertTrue(manager.updatePin(it).isFailure) }
        assertTrue(manager.verifyPin("2026"))
        assertTrue(manager.updatePin("87654321").isSuccess)
        assertFalse(manager.verifyPin("2026"))
        assertTrue(manager.verifyPin("87654321"))
    }

    @Test
    fun baseUrlNormalization() {
        assertEquals("https://portal.example", normalizeAndValidateBaseUrl("portal.example/"))
        assertEquals("http://127.0.0.1:8080", normalizeAndValidateBaseUrl("HTTP://127.0.0.1:8080"))
        listOf("", "   ", "https://", "http://").forEach {
            assertNull(it, normalizeAndValidateBaseUrl(it))
        }
    }

    @Test
    fun connectionDiagnosticsAgainstLocalServer() = runBlocking {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("<html>home</html>"))
            // Responses are served in order: the first two answer the first check's page fetch and
            // REST probe, and the next two answer the second check.
            server.enqueue(MockResponse().setBody("""{"namespaces":["wp/v2","wc/v3","ggtp/v1"],"routes":{}}"""))
            server.enqueue(MockResponse().setResponseCode(503))
            server.enqueue(MockResponse().setBody("""{"hello":"world"}"""))
            val url = server.url("/").toString()
            val wordPress = manager.testServerConnection(url)
            assertTrue(wordPress.isReachable && wordPress.isRestApiValid)
            assertEquals(200, wordPress.reachabilityCode)
            assertEquals(listOf("wp/v2", "WooCommerce", "ggtp-portal"), wordPress.detectedPlugins)
            // The first request is the page fetch and is dropped, and the second is the REST
            // probe.
            assertEquals("/wp-json/", server.takeRequest().let { server.takeRequest().path })
            val broken = manager.testServerConnection(url)
            assertFalse(broken.isReachable || broken.isRestApiValid)
            assertEquals(503, broken.reachabilityCode)
            assertTrue(broken.restApiMessage, broken.restApiMessage.contains("non-WP JSON"))
        }
        // Runs after the server has closed, and an unsupported scheme yields no status code.
        val invalid = manager.testServerConnection("ftp://nowhere")
        assertFalse(invalid.isReachable)
        assertNull(invalid.reachabilityCode)
    }
}
