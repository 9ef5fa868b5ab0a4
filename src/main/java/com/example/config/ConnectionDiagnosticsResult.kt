package com.example.config

/**
 * What AppConfigManager.testServerConnection found: site reachability and the WordPress REST API.
 */
data class ConnectionDiagnosticsResult(
    val testedUrl: String,
    val isReachable: Boolean,
    val reachabilityCode: Int?,
    val reachabilityMs: Long,
    val reachabilityMessage: String,
    val isRestApiValid: Boolean,
    val restApiStatusCode: Int?,
    val detectedPlugins: List<String>,
    val restApiMessage: String,
)
