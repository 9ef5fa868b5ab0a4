/*
 * Hosts a portal site in a Compose-embedded WebView inside a pull-to-refresh container, and
 * decides for each navigation whether it stays in the WebView, goes to another app or opens in a
 * Custom Tab. The AndroidView factory builds the views once and stores the WebView in remembered
 * state. A LaunchedEffect keyed on that state then collects commands from the shared flow and
 * applies them. Page callbacks report URL, title, progress, back-stack and main-frame errors to
 * the caller, and re-inject a stylesheet hiding site chrome while the page is on the portal
 * domain. handleUrlRouting serves both the main client and the popup client from onCreateWindow;
 * on dispose cookies are flushed and the WebView destroyed.
 */
package com.example.ui.webview

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.example.R
import com.example.config.AppConfig
import com.example.ui.WebViewCommand
import com.example.ui.theme.creamBackground
import com.example.ui.theme.sandHeader
import com.example.ui.theme.terracottaPrimary

import java.util.Locale

import kotlinx.coroutines.flow.SharedFlow

/**
 * Injected by injectSeamlessShellCss; the listed header, footer, admin-bar and scroll-top elements
 * collapse to zero size, and the html/body top offsets are zeroed. The !important flags let these
 * rules beat the site's own non-important declarations of the same properties.
 */
private const val SEAMLESS_SHELL_CSS = """
    #wpadminbar,
    header.site-header,
    header#masthead,
    .site-header,
    .ast-above-header-bar,
    .ast-primary-header-bar,
    .ast-mobile-header-wrap,
    .main-header-bar,
    footer.site-footer,
    footer#colophon,
    .site-footer,
    .ast-footer-overlay,
    #ast-scroll-top {
        display: none !important;
        visibility: hidden !important;
        height: 0 !important;
        min-height: 0 !important;
        margin: 0 !important;
        padding: 0 !important;
        overflow: hidden !important;
    }
    html, html.wp-toolbar {
        margin-top: 0 !important;
        padding-top: 0 !important;
    }
    body {
        padding-top: 0 !important;
        background-color: #F8F3E8 !important;
        -webkit-tap-highlight-color: rgba(200, 109, 68, 0.18);
    }
"""

/**
 * Compared with a substring test in handleUrlRouting rather than by domain suffix, so an entry
 * matches any host that contains it anywhere, e.g. "stripe.com" matches "checkout.stripe.com".
 */
private val PAYMENT_GATEWAY_HOSTS = listOf(
    "",
    "nowpayments",
    "pay.google",
    "stripe.com",
    "paypal.com",
    "transak.com",
    "moonpay.com",
    "wert.io",
    "mercuryo.io",
    "guardarian.com",
    "simplex.com",
    "banxa.com",
    "changenow.io",
    "coinbase.com"
)

/**
 * Lowercase schemes that handleUrlRouting passes straight to an ACTION_VIEW intent, before any
 * host checks.
 */
private val EXTERNAL_APP_SCHEMES = setOf(
    "",
    "whatsapp",
    "mailto",
    "",
    "sms",
    "",
    "bitcoin",
    "ethereum",
    "tron",
    "",
    "solana",
    "",
    "metamask",
    "trust",
    "phantom"
)

/**
 * Matched exactly or as a parent domain: "t.telegram.me" matches "telegram.me", but
 * "nottelegram.me" does not, because the suffix test requires a leading dot.
 */
private val EXTERNAL_WEB_HOSTS = setOf(
    "",
    "telegram.me",
    "telegram.dog",
    "",
    "api.whatsapp.com",
    "chat.whatsapp.com",
    "maps.google.com",
    ""
)

/**
 * Checked first in handleUrlRouting, which returns true for these, so the WebView neither loads
 * them nor hands them to another app.
 */
private val BLOCKED_TOP_LEVEL_SCHEMES = setOf("javascript", "file", "data", "content")

/**
 * Every callback and the config are read through rememberUpdatedState, so the clients created once
 * in the factory always call the lambdas from the latest recomposition without rebuilding the
 * WebView. initialUrl is used only on the first factory run; later changes never reach the view
 * because update is empty.
 */
@Composable
fun PortalWebView(
    config: AppConfig,
    initialUrl: String,
    commands: SharedFlow<WebViewCommand>,
    onPageStarted: (url: String) -> Unit,
    onPageFinished: (url: String, title: String?, canGoBack: Boolean) -> Unit,
    onProgressChanged: (progress: Int, canGoBack: Boolean) -> Unit,
    onMainFrameError: (message: String?) -> Unit,
    onFileChooserRequested: (FileChooserRequest) -> Unit,
    onExternalFeedback: (message: String) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val latestConfig by rememberUpdatedState(config)
    val latestOnPageStarted by rememberUpdatedState(onPageStarted)
    val latestOnPageFinished by rememberUpdatedState(onPageFinished)
    val latestOnProgressChanged by rememberUpdatedState(onProgressChanged)
    val latestOnMainFrameError by rememberUpdatedState(onMainFrameError)
    val latestOnFileChooser by rememberUpdatedState(onFileChooserRequested)
    val latestOnExternalFeedback by rememberUpdatedState(onExternalFeedback)

    // Being observable state, setting this at the end of the factory restarts the LaunchedEffect
    // keyed on it, which only starts collecting once the value is non-null.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    val swipeRefreshRef = remember { mutableStateOf<SwipeRefreshLayout?>(null) }
    // Keeps the initial loadUrl to a single call for as long as this composable stays in
    // composition.
    val hasLoadedInitial = remember { mutableStateOf(false) }

    // Process incoming commands (load URL, reload, back, clear caches, CSS).
    LaunchedEffect(commands, webViewRef.value) {
        // Before the factory has run the reference is null and the effect ends at once; it is
        // relaunched when webViewRef is assigned.
        val webView = webViewRef.value ?: return@LaunchedEffect
        // collect suspends for the effect's lifetime and handles one command at a time on the
        // composition's coroutine.
        commands.collect { command ->
            when (command) {
                is WebViewCommand.LoadUrl -> {
                    // Same-page anchors are handled in place instead of reloading the page.
                    val currentBase = (webView.url ?: "").substringBefore("#").trimEnd(*charArrayOf())
                    val targetBase = command.url.substringBefore("#").trimEnd(*charArrayOf())
                    val isSameBaseWithAnchor = command.url.contains("#") && currentBase == targetBase

                    if (isSameBaseWithAnchor) {
                        val anchor = command.url.substringAfter("#").replace(Regex(""), "")
                        if (anchor.isNotEmpty()) {
                            // Sets the hash, then finds the target by id or by a link pointing at
                            // it; the element is clicked only if it is an <a>, so page handlers
                            // bound to that link run, and it is then scrolled into view smoothly.
                            val js = """
                                (function() {
                                  window.location.hash = '$anchor';
                                  var el = document.getElementById('$anchor') ||
                                           document.querySelector('[href="#$anchor"]');
                                  if (el && el.click && el.tagName === 'A') { el.click(); }
                                  if (el && el.scrollIntoView) { el.scrollIntoView({behavior: 'smooth', block: 'start'}); }
                                })();
                                """.trimIndent()
                            webView.evaluateJavascript(js, null)
                        }
                    } else {
                        // An app-issued loadUrl does not pass through shouldOverrideUrlLoading, so
                        // command URLs are not routed by handleUrlRouting.
                        webView.loadUrl(command.url)
                    }
                }

                WebViewCommand.Reload -> {
                    // With nothing loaded, reload() would have no page to refresh, so the portal
                    // root from config is loaded instead.
                    if (webView.url.isNullOrBlank()) {
                        webView.loadUrl(latestConfig.buildUrl("/"))
                    } else {
                        webView.reload()
                    }
                }

                // Ignored when there is no back history.
                WebViewCommand.GoBack -> if (webView.canGoBack()) {
                    webView.goBack()
                }

                WebViewCommand.ClearCacheAndCookies -> {
                    // true also clears the disk cache; history and form data are cleared before
                    // the root is reloaded.
                    webView.clearCache(true)
                    webView.clearFormData()
                    webView.clearHistory()
                    webView.loadUrl(latestConfig.buildUrl("/"))
                }

                is WebViewCommand.ApplyCssToggle -> {
                    // Applies only to the current document; later page loads inject again based on
                    // config.hideWebChromeCss, not on this toggle.
                    if (command.hideChrome) {
                        injectSeamlessShellCss(webView, latestConfig)
                    } else {
                        removeSeamlessShellCss(webView)
                    }
                }
            }
        }
    }

    // Keyed on Unit, so disposal runs only when PortalWebView leaves composition; cookies are
    // flushed before the WebView is destroyed, and both refs are cleared afterwards.
    DisposableEffect(Unit) {
        onDispose {
            CookieManager.getInstance().flush()
            webViewRef.value?.apply {
                stopLoading()
                destroy()
            }
            webViewRef.value = null
            swipeRefreshRef.value = null
        }
    }

    AndroidView(
        modifier = modifier.fillMaxSize(),
        factory = { ctx ->
            val container = SwipeRefreshLayout(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Spinner and its background use the theme colours.
                setColorSchemeColors(terracottaPrimary.toArgb())
                setProgressBackgroundColorSchemeColor(creamBackground.toArgb())
            }

            val webView = WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Hardware-accelerated rendering.
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
                // Same colour family as the injected body background, shown before the first
                // paint.
                setBackgroundColor(creamBackground.toArgb())
                overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS

                // Settings and cookie policy are applied before any loadUrl, which happens at the
                // end of the factory.
                configureWebSettings(this)
                configureCookies(this)

                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        // A request without a URL returns false and loads normally; true means
                        // routing blocked it or sent it elsewhere and the WebView cancels it.
                        val targetUri = request.url ?: return false
                        return handleUrlRouting(ctx, view, targetUri, latestConfig) { feedback ->
                            latestOnExternalFeedback(feedback)
                        }
                    }

                    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        // The caller is notified first; injection then runs only when the current
                        // URL is on the portal host.
                        latestOnPageStarted(url)
                        // Inject as early as onPageStarted so the site header/footer don't flash.
                        if (latestConfig.hideWebChromeCss) {
                            injectSeamlessShellCss(view, latestConfig)
                        }
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        // Stops the pull-to-refresh spinner whatever started the load.
                        container.isRefreshing = false
                        // Writes cookies set during this page to persistent storage.
                        CookieManager.getInstance().flush()
                        if (latestConfig.hideWebChromeCss) {
                            injectSeamlessShellCss(view, latestConfig)
                        }
                        latestOnPageFinished(url, view.title, view.canGoBack())
                    }

                    override fun onReceivedError(
                        view: WebView,
                        request: WebResourceRequest,
                        error: WebResourceError
                    ) {
                        super.onReceivedError(view, request, error)
                        // Subresource failures are ignored; only a failed main document stops the
                        // spinner and reaches the caller.
                        if (request.isForMainFrame) {
                            container.isRefreshing = false
                            latestOnMainFrameError(error.description?.toString())
                        }
                    }
                }

                webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        // Re-apply the shell CSS while the page streams in.
                        if (newProgress >= 35 && latestConfig.hideWebChromeCss) {
                            // Runs on every progress event at or above 35, but the script checks
                            // for its style element by id, so each document gets at most one.
                            injectSeamlessShellCss(view, latestConfig)
                        }
                        latestOnProgressChanged(newProgress, view.canGoBack())
                        // Also stops the spinner here in case onPageFinished arrives late.
                        if (newProgress == 100) {
                            container.isRefreshing = false
                        }
                    }

                    override fun onShowFileChooser(
                        view: WebView,
                        filePathCallback: ValueCallback<Array<Uri>>,
                        fileChooserParams: FileChooserParams
                    ): Boolean {
                        // Returning true below means the app owns filePathCallback; the receiver
                        // of the request must answer it (null on cancel) before the page can open
                        // another chooser.
                        val allowMultiple =
                            fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE
                        latestOnFileChooser(
                            FileChooserRequest(
                                callback = filePathCallback,
                                allowMultiple = allowMultiple
                            )
                        )
                        return true
                    }

                    // The popup WebView is never displayed; it only captures the new window's
                    // first navigation, routes it against the opener view, then is destroyed.
                    override fun onCreateWindow(
                        view: WebView,
                        isDialog: Boolean,
                        isUserGesture: Boolean,
                        resultMsg: Message?
                    ): Boolean {
                        // Route new-window requests: external targets leave the app, the rest
                        // load in the current window.
                        val popupWebView = WebView(ctx)
                        popupWebView.webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(
                                popup: WebView,
                                request: WebResourceRequest
                            ): Boolean {
                                // A popup navigation without a URL is dropped.
                                val popupUri = request.url ?: return true
                                // The opener view is passed, so checkout detection reads the
                                // opener's current URL.
                                val handledExternally = handleUrlRouting(
                                    ctx,
                                    view,
                                    popupUri,
                                    latestConfig
                                ) { latestOnExternalFeedback(it) }
                                // Anything not handled externally loads in the opener instead of a
                                // separate window.
                                if (!handledExternally) {
                                    view.loadUrl(popupUri.toString())
                                }
                                // Returning true stops the popup itself from loading anything.
                                popup.destroy()
                                return true
                            }
                        }
                        // The transport hands the new WebView back to the engine and sendToTarget
                        // completes the window creation; without a transport, false reports that
                        // no window was made.
                        val transport = resultMsg?.obj as? WebView.WebViewTransport
                        return if (transport != null) {
                            transport.webView = popupWebView
                            resultMsg.sendToTarget()
                            true
                        } else {
                            false
                        }
                    }
                }
            }

            // Pull-to-refresh only when the page is scrolled to the top; it reloads the page.
            container.setOnChildScrollUpCallback { _, _ -> webView.canScrollVertically(-1) }
            container.setOnRefreshListener { webView.reload() }

            // Attach the WebView as the single child of the SwipeRefreshLayout so refresh
            // indicator and web content share the same gesture target.
            container.addView(webView)

            webViewRef.value = webView
            swipeRefreshRef.value = container

            if (!hasLoadedInitial.value) {
                hasLoadedInitial.value = true
                // Loaded after the view tree and clients are fully set up.
                webView.loadUrl(initialUrl)
            }

            container
        },
        update = { }
    )
}

@SuppressLint("SetJavaScriptEnabled")
private fun configureWebSettings(webView: WebView) {
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        javaScriptCanOpenWindowsAutomatically = true
        setSupportMultipleWindows(true)
        loadsImagesAutomatically = true
        // Pages lay out by their viewport meta tag and are fitted to the screen width.
        useWideViewPort = true
        loadWithOverviewMode = true
        // Pinch zoom works, but no on-screen zoom buttons are shown.
        builtInZoomControls = false
        displayZoomControls = false
        setSupportZoom(true)
        cacheMode = WebSettings.LOAD_DEFAULT
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        allowContentAccess = true
        allowFileAccess = false
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Safe browsing blocks known-malicious destinations before the page loads.
            safeBrowsingEnabled = true
        }
        // Append the app's token to the default user agent.
        userAgentString = "${userAgentString.orEmpty()} GuideMateWorldAndroidApp/1.0"
    }
}

/**
 * Cookie acceptance is global, but third-party acceptance is set per WebView, which is why the
 * instance is needed.
 */
private fun configureCookies(webView: WebView) {
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    // Accept third-party cookies as well.
    cookieManager.setAcceptThirdPartyCookies(webView, true)
    cookieManager.flush()
}

internal fun handleUrlRouting(
    context: Context,
    webView: WebView,
    targetUri: Uri,
    config: AppConfig,
    onFeedback: (String) -> Unit
): Boolean {
    // Locale.ROOT stops locale case rules such as dotless i from altering "intent" or "file".
    val scheme = targetUri.scheme?.lowercase(Locale.ROOT).orEmpty()
    val urlString = targetUri.toString()

    if (scheme in BLOCKED_TOP_LEVEL_SCHEMES) {
        // Never load or hand off dangerous local schemes.
        return true
    }

    if (scheme == "intent") {
        return openAndroidIntentUri(context, urlString, onFeedback)
    }

    if (scheme in EXTERNAL_APP_SCHEMES) {
        return openExternalUri(context, targetUri, onFeedback)
    }

    // Only http and https URLs pass; every other scheme is handed to the system.
    if (!URLUtil.isNetworkUrl(urlString)) {
        return openExternalUri(context, targetUri, onFeedback)
    }

    val host = targetUri.host?.lowercase(Locale.ROOT).orEmpty()
    if (EXTERNAL_WEB_HOSTS.any { host == it || host.endsWith(".$it") }) {
        return openExternalUri(context, targetUri, onFeedback)
    }

    // Keep all portal domains (including subdomains) inside the WebView.
    val portalHost = config.host
    // An empty config host matches no portal domain, so every remaining web link leaves the
    // WebView.
    val isPortalDomain = portalHost.isNotEmpty() && (
        host == portalHost || host.endsWith(".$portalHost")
    )
    if (isPortalDomain) {
        return false
    }

    // Other hosts open in a Custom Tab; payment and checkout navigations do so only when
    // configured, otherwise they stay in the WebView.
    val currentUrl = webView.url.orEmpty().lowercase(Locale.ROOT)
    // Judged from the page being left, not the target, so any non-portal link followed from a
    // checkout or order-pay page counts.
    val isFromCheckoutFlow = currentUrl.contains("/checkout") ||
        currentUrl.contains("/order-pay") ||
        currentUrl.contains("wc-ajax")

    val isKnownPaymentHost = PAYMENT_GATEWAY_HOSTS.any { gatewayHost ->
        host.contains(gatewayHost)
    }

    // Cookies are flushed before the WebView session is left; when Custom Tabs are off for
    // payments, false keeps the flow inside the WebView.
    if (isKnownPaymentHost || isFromCheckoutFlow) {
        CookieManager.getInstance().flush()
        return if (config.useCustomTabsForPayments) {
            launchCustomTab(context, targetUri, onFeedback)
            true
        } else {
            false
        }
    }

    // All other non-portal hosts open in a Custom Tab and the WebView cancels the navigation.
    launchCustomTab(context, targetUri, onFeedback)
    return true
}

/**
 * NEW_TASK lets the launch work from a non-Activity context. Always returns true, even when no app
 * handles the URI, so the WebView never tries to render it; only ActivityNotFoundException is
 * caught.
 */
private fun openExternalUri(context: Context, uri: Uri, onFeedback: (String) -> Unit): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        onFeedback(context.getString(R.string.external_app_unavailable))
        true
    }
}

/**
 * The BROWSABLE category and cleared component and selector mean the page cannot target a specific
 * component; only activities accepting browsable intents can match. Any exception, from parsing or
 * launching, becomes user feedback, and the result is always true.
 */
private fun openAndroidIntentUri(
    context: Context,
    rawIntentUri: String,
    onFeedback: (String) -> Unit
): Boolean {
    return try {
        val intent = Intent.parseUri(rawIntentUri, Intent.URI_INTENT_SCHEME).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            component = null
            selector = null
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        true
    } catch (e: Exception) {
        onFeedback(context.getString(R.string.external_app_unavailable))
        true
    }
}

/**
 * Any launch failure falls back to a plain ACTION_VIEW intent; the caller returns true either way.
 */
private fun launchCustomTab(
    context: Context,
    uri: Uri,
    onFeedback: (String) -> Unit
) {
    try {
        val colorScheme = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(sandHeader.toArgb())
            .setSecondaryToolbarColor(creamBackground.toArgb())
            .build()

        val customTabsIntent = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(colorScheme)
            .setShowTitle(true)
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .build()

        customTabsIntent.launchUrl(context, uri)
    } catch (e: Exception) {
        openExternalUri(context, uri, onFeedback)
    }
}

internal fun injectSeamlessShellCss(webView: WebView, config: AppConfig) {
    val currentHost = runCatching { Uri.parse(webView.url.orEmpty()).host?.lowercase(Locale.ROOT) }.getOrNull()
    val portalHost = config.host
    if (currentHost.isNullOrEmpty() || portalHost.isEmpty()) return
    if (currentHost != portalHost && !currentHost.endsWith(".$portalHost")) return

    // Escape backslashes and backticks for a JS template literal.
    val escapedCss = SEAMLESS_SHELL_CSS
        .replace("\\", "\\\\")
        .replace("`", "\\`")
        .replace("\n", " ")

    // Backslashes are doubled before backticks are escaped, so the backslashes added for backticks
    // are not doubled again; newlines become spaces. The style goes into head, or the root element
    // when head is not parsed yet.
    val js = """
        (function() {
            var styleId = 'gmw-android-shell-css';
            var existing = document.getElementById(styleId);
            if (!existing) {
                var style = document.createElement('style');
                style.id = styleId;
                style.type = 'text/css';
                style.appendChild(document.createTextNode(`$escapedCss`));
                (document.head || document.documentElement).appendChild(style);
            }
        })();
    """.trimIndent()
    webView.evaluateJavascript(js, null)
}

/**
 * Removes the element by the same id as the injector, with no host check; a no-op when it is
 * absent.
 */
internal fun removeSeamlessShellCss(webView: WebView) {
    val js = """
        (function() {
            var existing = document.getElementById('gmw-android-shell-css');
            if (existing && existing.parentNode) {
                existing.parentNode.removeChild(existing);
            }
        })();
    """.trimIndent()
    webView.evaluateJavascript(js, null)
}
