/*
 * Sealed set of one-shot WebView commands, where argument-free actions are singleton objects and
 * URL loads and CSS toggles carry data.
 */
package com.example.ui

/**
 * One-shot commands for the WebView instance.
 */
sealed interface WebViewCommand {
    data object Reload : WebViewCommand
    data object GoBack : WebViewCommand
    data class LoadUrl(val url: String) : WebViewCommand
    data class ApplyCssToggle(val hideChrome: Boolean) : WebViewCommand
    data object ClearCacheAndCookies : WebViewCommand
}
