/*
 * Shared setup for the Robolectric tests. AppTestRule runs first and clears the DataStore, which
 * lives as long as the JVM, optionally storing a server URL, then marks the network online.
 * ActivityHarness then launches MainActivity through a Compose rule. Its helpers find the WebView
 * in the view tree, pump the main looper and wait on semantics nodes. They also drive the long
 * press on the brand that opens the admin dialog.
 */
package com.example

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.core.view.children
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.config.AppConfigManager
import com.example.config.guideMateDataStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView

/**
 * Runs before the activity starts: resets the JVM-wide DataStore (optionally with a saved server
 * URL) and puts Robolectric's default network online (it has no internet capability by default).
 */
class AppTestRule(private val savedBaseUrl: String? = null) : ExternalResource() {
    /**
     * JUnit calls this before each test body, and before any rule with a higher order.
     */
    override fun before() {
        runBlocking {
            // Clearing comes before seeding in the same edit, so no value from an earlier test
            // survives.
            context().guideMateDataStore.edit { prefs ->
                prefs.clear()
                savedBaseUrl?.let { prefs[AppConfigManager.KEY_BASE_URL] = it }
            }
        }
        setOnline(true)
    }
}

fun context(): Context = ApplicationProvider.getApplicationContext()

/** Changes the default network as the system would, telling the registered callbacks. */
fun setOnline(online: Boolean) {
    // Under Robolectric a connectivity service and an active network always exist, which makes
    // both `!!` hold.
    val manager = context().getSystemService(ConnectivityManager::class.java)!!
    val network = manager.activeNetwork!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    // Without this capability the new capabilities count as offline.
    if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(manager).setNetworkCapabilities(network, capabilities)
    // Callbacks are told only after the shadow holds the new capabilities, so a callback that
    // queries the manager sees the changed state.
    shadowOf(manager).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
}

/**
 * Runs main looper tasks that fall due within the given time.
 */
fun idleFor(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

/**
 * Depth-first search that returns the first WebView in tree order, or null if there is none.
 */
private fun findWebView(view: View): WebView? =
    view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { findWebView(it) }

/** MainActivity launched as the host starts it. */
@RunWith(RobolectricTestRunner::class)
abstract class ActivityHarness {
    /** The server URL stored before the app starts; none by default. */
    open fun savedBaseUrl(): String? = null

    /**
     * Order 0 puts this rule outside the Compose rule, so the DataStore is ready before the
     * activity launches.
     */
    @get:Rule(order = 0)
    val appRule = AppTestRule(savedBaseUrl())

    /**
     * Launches MainActivity after appRule's before() has finished.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Searches the view tree on every read and throws if no WebView exists yet, which is why tests
     * call started() first.
     */
    val webView: WebView get() = findWebView(rule.activity.window.decorView)!!
    val web: ShadowWebView get() = shadowOf(webView)

    fun started(): ShadowWebView {
        // Fails after 5 s if no WebView has been added.
        rule.waitUntil(5_000) { findWebView(rule.activity.window.decorView) != null }
        return web
    }

    fun string(id: Int, vararg args: Any): String = rule.activity.getString(id, *args)

    /** Waits for work that comes back through the main looper, such as DataStore writes. */
    fun waitFor(condition: () -> Boolean) = rule.waitUntil(5_000) {
        // Idling inside the wait lets posted work, such as DataStore results, run before each
        // check.
        ShadowLooper.idleMainLooper()
        condition()
    }

    fun waitForText(text: String, shown: Boolean = true) =
        waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }

    fun waitForTag(tag: String, shown: Boolean = true) =
        waitFor { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() == shown }

    /** Holds the brand for [millis] as a finger would. */
    fun holdBrand(millis: Long) {
        // The press stays down while only the Compose clock moves, which is how the hold's length
        // is measured.
        rule.onNodeWithTag("top_bar_brand").performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(millis)
        rule.onNodeWithTag("top_bar_brand").performTouchInput { up() }
        rule.waitForIdle()
    }

    /** Opens the admin dialog with the brand hold and unlocks it with [pin]. */
    fun unlockAdmin(pin: String = "2026") {
        started()
        // The dialog shows only after a long enough hold, and if this hold falls short, the wait
        // below times out after 5 s.
        holdBrand(3_100)
        waitForTag("admin_pin_input")
        rule.onNodeWithTag("admin_pin_input").performTextReplacement(pin)
        rule.onNodeWithText(string(R.string.admin_pin_unlock)).performClick()
    }
}
