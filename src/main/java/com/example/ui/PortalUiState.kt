package com.example.ui

import com.example.config.AppConfig
import com.example.config.ConnectionDiagnosticsResult
import com.example.ui.navigation.PortalTab
import com.example.ui.navigation.SupportSubPage

/**
 * The single immutable snapshot of everything the UI needs to render.
 */
data class PortalUiState(
    val config: AppConfig = AppConfig(),
    val configLoaded: Boolean = false,

    // Top-level navigation tab state
    val selectedTab: PortalTab = PortalTab.HOME,
    val supportSubPage: SupportSubPage = SupportSubPage.CONTACTS,

    // WebView state
    val currentUrl: String = "https://portal.example/",
    val pageTitle: String = "ExamplePortal",
    val isLoading: Boolean = true,
    val loadingProgress: Int = 0,
    val canGoBack: Boolean = false,

    // Connectivity & error state
    val isOnline: Boolean = true,
    val hasPageError: Boolean = false,
    val errorMessage: String? = null,

    // Splash screen visibility
    val showSplash: Boolean = true,

    // Admin settings/diagnostics modal
    val showAdminSettings: Boolean = false,
    val isTestingConnection: Boolean = false,
    val connectionTestMessage: ConnectionDiagnosticsResult? = null
)
