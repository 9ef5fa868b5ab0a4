/*
 * Drives a WebView-based portal screen by keeping one immutable PortalUiState in a StateFlow and
 * sending WebView commands and snackbar texts as one-shot SharedFlow events, because the ViewModel
 * holds no WebView reference. User actions such as choosing a tab or sub-page, going back,
 * reloading or saving admin settings build a URL from the current config and emit a
 * WebViewCommand. The WebView reports back through onPageStarted, onProgressChanged,
 * onPageFinished and onMainFrameError, which record the URL, progress, back-navigation, title and
 * error state. Three coroutines started in init run for the ViewModel's lifetime: one applies
 * config emissions, one tracks connectivity and reloads on recovery, and one times the splash.
 */
package com.example.ui

import android.app.Application
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.config.AppConfigManager
import com.example.config.NetworkMonitor
import com.example.ui.navigation.PortalTab
import com.example.ui.navigation.SupportSubPage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the portal. Holds the shared UI state (current tab, loading,
 * error, online status) as a StateFlow, plus one-shot events
 * (snackbar messages, WebView commands) delivered via SharedFlow.
 */
class PortalViewModel(application: Application) : AndroidViewModel(application) {

    private val configManager = AppConfigManager(application)
    private val networkMonitor = NetworkMonitor(application)

    /**
     * Seeded with a synchronous connectivity check so isOnline is meaningful before isOnlineFlow
     * delivers its first value.
     */
    private val _uiState = MutableStateFlow(
        PortalUiState(isOnline = networkMonitor.isCurrentlyOnline())
    )
    val uiState: StateFlow<PortalUiState> = _uiState.asStateFlow()

    /**
     * With the default replay of 0, commands emitted while nothing collects are lost; with a
     * collector, tryEmit succeeds while the 16 extra slots have room, and its false result on a
     * full buffer is ignored here.
     */
    private val _commands = MutableSharedFlow<WebViewCommand>(extraBufferCapacity = 16)
    val commands: SharedFlow<WebViewCommand> = _commands.asSharedFlow()

    private val _snackbarMessages = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val snackbarMessages: SharedFlow<String> = _snackbarMessages.asSharedFlow()

    /**
     * Tracks whether the first WebView frame has been painted; together with the
     * minimum splash duration it decides when the splash is dismissed.
     */
    private var initialPagePainted: Boolean = false
    /**
     * Set once, 950 ms after construction; both splash flags only ever change from false to true.
     */
    private var splashMinDurationElapsed: Boolean = false

    init {
        observeConfig()
        observeNetwork()
        // Enforces the minimum splash duration and releases the splash after a hard cap.
        scheduleSplashRelease()
    }

    private fun observeConfig() {
        viewModelScope.launch {
            configManager.configFlow.collectLatest { newConfig ->
                val wasLoaded = _uiState.value.configLoaded
                val previousBase = _uiState.value.config.baseUrl
                val previousHideCss = _uiState.value.config.hideWebChromeCss
                _uiState.update {
                    it.copy(
                        config = newConfig,
                        configLoaded = true,
                        currentUrl = if (!wasLoaded) newConfig.buildUrl(it.selectedTab.path) else it.currentUrl
                    )
                }
                // Because of the else-if, an emission that changes both the base URL and the CSS
                // flag sends only the LoadUrl command, not ApplyCssToggle.
                if (wasLoaded && previousBase != newConfig.baseUrl) {
                    // Base URL changed in admin panel: force a fresh load of the active tab.
                    val newUrl = newConfig.buildUrl(_uiState.value.selectedTab.path)
                    _uiState.update { it.copy(currentUrl = newUrl, hasPageError = false, errorMessage = null) }
                    _commands.tryEmit(WebViewCommand.LoadUrl(newUrl))
                } else if (wasLoaded && previousHideCss != newConfig.hideWebChromeCss) {
                    // Just the CSS toggle changed: inject/remove live without reloading.
                    _commands.tryEmit(WebViewCommand.ApplyCssToggle(newConfig.hideWebChromeCss))
                }
            }
        }
    }

    private fun observeNetwork() {
        viewModelScope.launch {
            networkMonitor.isOnlineFlow().collectLatest { online ->
                val wasOffline = !_uiState.value.isOnline
                _uiState.update { it.copy(isOnline = online) }
                // Auto-recover: as soon as connectivity returns, reload the page we
                // were trying to show so the error screen clears itself.
                if (online && (wasOffline || _uiState.value.hasPageError)) {
                    // retryConnection checks connectivity again and only emits Reload if that
                    // check also reports online.
                    retryConnection()
                }
            }
        }
    }

    private fun scheduleSplashRelease() {
        viewModelScope.launch {
            delay(950) // keep the splash on screen for at least ~1 second
            // The flag is set before the check so that a page that painted earlier (say at 400 ms)
            // is dismissed now.
            splashMinDurationElapsed = true
            maybeDismissSplash()
            // Hard cap: never show the splash for more than ~2.75 seconds.
            delay(1800)
            // This update is unconditional, so at about 2750 ms the splash closes even if no page
            // has painted. If it was already dismissed, false is written again.
            _uiState.update { it.copy(showSplash = false) }
        }
    }

    /**
     * Called from the timer and from the paint callbacks, so whichever of the two conditions is
     * met last closes the splash. For example, a page painted at 1500 ms closes it then, not at
     * 950 ms.
     */
    private fun maybeDismissSplash() {
        if (splashMinDurationElapsed && initialPagePainted) {
            _uiState.update { it.copy(showSplash = false) }
        }
    }

    fun selectTab(tab: PortalTab) {
        val config = _uiState.value.config
        // Choosing SUPPORT reopens the stored support sub-page instead of the tab's own path.
        val url = if (tab == PortalTab.SUPPORT) {
            // Keep the sub-page the user was on.
            config.buildUrl(_uiState.value.supportSubPage.path)
        } else {
            config.buildUrl(tab.path)
        }
        // currentUrl is not changed here; onPageStarted sets it once the WebView begins the
        // emitted load.
        _uiState.update {
            it.copy(
                selectedTab = tab,
                hasPageError = false,
                errorMessage = null
            )
        }
        _commands.tryEmit(WebViewCommand.LoadUrl(url))
    }

    fun selectSupportSubPage(subPage: SupportSubPage) {
        val config = _uiState.value.config
        val url = config.buildUrl(subPage.path)
        _uiState.update {
            it.copy(
                selectedTab = PortalTab.SUPPORT,
                supportSubPage = subPage,
                hasPageError = false,
                errorMessage = null
            )
        }
        _commands.tryEmit(WebViewCommand.LoadUrl(url))
    }

    /** Opens the cart page. */
    fun openCart() {
        // The selected tab is left as is; onPageStarted may change it later if matchForUrl
        // recognises the cart URL.
        val config = _uiState.value.config
        val url = config.buildUrl(PortalTab.CART_PATH)
        _uiState.update { it.copy(hasPageError = false, errorMessage = null) }
        _commands.tryEmit(WebViewCommand.LoadUrl(url))
    }

    fun navigateBack() {
        // canGoBack is the value last reported by onPageFinished or onProgressChanged. Without
        // WebView history, back returns to HOME; on HOME it does nothing.
        if (_uiState.value.canGoBack) {
            _commands.tryEmit(WebViewCommand.GoBack)
        } else if (_uiState.value.selectedTab != PortalTab.HOME) {
            selectTab(PortalTab.HOME)
        }
    }

    fun reloadPage() {
        // Unlike retryConnection, this emits Reload without checking connectivity.
        _uiState.update { it.copy(hasPageError = false, errorMessage = null) }
        _commands.tryEmit(WebViewCommand.Reload)
    }

    fun retryConnection() {
        val online = networkMonitor.isCurrentlyOnline()
        // Clears the error even when offline, but when offline it emits no Reload; the UI then
        // relies on isOnline to show the offline state.
        _uiState.update { it.copy(isOnline = online, hasPageError = false, errorMessage = null) }
        if (online) _commands.tryEmit(WebViewCommand.Reload)
    }

    // --- WebView callbacks ---

    fun onPageStarted(url: String) {
        val config = _uiState.value.config
        // A null match, for a URL no tab claims, keeps the current tab.
        val matchedTab = PortalTab.matchForUrl(url, config.host)
        // Case-insensitive substring checks, rules first. A URL containing both markers yields
        // RULES, ".../Contacts?x=1" yields CONTACTS, and anything else keeps the previous
        // sub-page, whichever tab is selected.
        val newSupportPage = when {
            url.lowercase().contains("/rules-and-features") -> SupportSubPage.RULES
            url.lowercase().contains("/contacts") -> SupportSubPage.CONTACTS
            else -> _uiState.value.supportSubPage
        }
        _uiState.update {
            it.copy(
                currentUrl = url,
                isLoading = true,
                hasPageError = false,
                errorMessage = null,
                selectedTab = matchedTab ?: it.selectedTab,
                supportSubPage = newSupportPage
            )
        }
    }

    fun onPageFinished(url: String, title: String?, canGoBack: Boolean) {
        // Any finished load counts as painted, which covers pages that finish without passing the
        // 65% progress mark.
        initialPagePainted = true
        maybeDismissSplash()
        val config = _uiState.value.config
        val matchedTab = PortalTab.matchForUrl(url, config.host)
        _uiState.update {
            it.copy(
                currentUrl = url,
                isLoading = false,
                loadingProgress = 100,
                canGoBack = canGoBack,
                pageTitle = title?.takeIf { t -> t.isNotBlank() } ?: it.pageTitle,
                selectedTab = matchedTab ?: it.selectedTab
            )
        }
    }

    fun onProgressChanged(progress: Int, canGoBack: Boolean) {
        // From 65% progress on, treat the initial page as painted.
        if (progress >= 65 && !initialPagePainted) {
            initialPagePainted = true
            maybeDismissSplash()
        }
        _uiState.update {
            it.copy(
                loadingProgress = progress,
                isLoading = progress in 1..99,
                canGoBack = canGoBack
            )
        }
    }

    /**
     * currentUrl is kept, so a later Reload from retryConnection targets the page that failed.
     */
    fun onMainFrameError(description: String?) {
        // Even on failure, we should not keep the splash on screen forever.
        initialPagePainted = true
        _uiState.update {
            it.copy(
                hasPageError = true,
                isLoading = false,
                errorMessage = description,
                showSplash = false
            )
        }
    }

    fun showMessage(message: String) {
        _snackbarMessages.tryEmit(message)
    }

    fun openAdminSettings() {
        // Clears any earlier test result so the dialog opens without a stale message.
        _uiState.update { it.copy(showAdminSettings = true, connectionTestMessage = null) }
    }

    fun dismissAdminSettings() {
        _uiState.update { it.copy(showAdminSettings = false) }
    }

    /** Returns true if [pin] matches the stored admin PIN. */
    suspend fun verifyAdminPin(pin: String): Boolean = configManager.verifyPin(pin)

    suspend fun updateAdminPin(newPin: String): Result<Unit> = configManager.updatePin(newPin)

    fun testConnection(rawUrl: String) {
        viewModelScope.launch {
            // The old message is cleared first so the UI never shows a previous result next to the
            // busy indicator.
            _uiState.update { it.copy(isTestingConnection = true, connectionTestMessage = null) }
            val message = configManager.testServerConnection(rawUrl)
            _uiState.update { it.copy(isTestingConnection = false, connectionTestMessage = message) }
        }
    }

    fun saveAdminConfig(
        rawBaseUrl: String,
        useCustomTabsForPayments: Boolean,
        hideWebChromeCss: Boolean,
        onInvalidUrl: () -> Unit,
        onSaved: () -> Unit
    ) {
        viewModelScope.launch {
            // The URL is validated and stored before anything else. On failure neither flag is
            // saved, and only onInvalidUrl runs.
            val result = configManager.updateBaseUrl(rawBaseUrl)
            if (result.isFailure) {
                onInvalidUrl()
                return@launch
            }
            configManager.updatePaymentGatewayMode(useCustomTabsForPayments)
            configManager.updateHideWebChromeCss(hideWebChromeCss)
            // This cannot throw, because the failure case returned above.
            val normalized = result.getOrThrow()
            // The normalised base and the tab path are joined by plain concatenation rather than
            // by buildUrl.
            val newUrl = normalized + _uiState.value.selectedTab.path
            _uiState.update { it.copy(hasPageError = false, errorMessage = null, showAdminSettings = false) }
            _commands.tryEmit(WebViewCommand.LoadUrl(newUrl))
            onSaved()
        }
    }

    fun resetConfigDefaults() {
        viewModelScope.launch {
            configManager.resetToDefaults()
            // Only the test message is cleared here; uiState.config changes only through the
            // configFlow collection in observeConfig.
            _uiState.update { it.copy(connectionTestMessage = null) }
        }
    }

    /**
     * Clears cookies and WebStorage and asks the WebView to clear its cache and cookies.
     */
    fun clearCacheAndSession(feedbackMessage: String) {
        CookieManager.getInstance().apply {
            // Cookie removal is asynchronous; flush in its callback writes the emptied cookie
            // store to disk.
            removeAllCookies { flush() }
        }
        WebStorage.getInstance().deleteAllData()
        // The WebView's own cache is cleared by whoever collects commands, because this class has
        // no WebView reference.
        _commands.tryEmit(WebViewCommand.ClearCacheAndCookies)
        // The feedback is emitted at once, without waiting for the cookie callback to finish.
        _snackbarMessages.tryEmit(feedbackMessage)
    }
}
