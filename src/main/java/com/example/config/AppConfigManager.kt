/*
 * Stores and reads app settings through a preferences DataStore, checks a numeric admin PIN and
 * probes a server for diagnostics. Reads go through configFlow, which maps raw preferences to an
 * AppConfig and uses defaults for missing or invalid values, while each update method writes its
 * keys in a single edit. The PIN is kept only as a random hex salt plus the SHA-256 hex of
 * "salt:pin", and verifyPin seeds both keys when either is absent. testServerConnection normalizes
 * a URL with the same helper used for storage, then runs two blocking GET requests on the IO
 * dispatcher and bundles both outcomes into one result.
 */
package com.example.config

import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class AppConfigManager(private val context: Context) {
    private val dataStore = context.applicationContext.guideMateDataStore
    
    /**
     * Built on first use, so instances that never call testServerConnection create no client.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .followRedirects(true)
            .build()
    }

    companion object {
        const val DEFAULT_BASE_URL = "https://portal.example"
        const val DEFAULT_ADMIN_PIN = "2026"
        const val CUSTOM_USER_AGENT_TOKEN = "ExampleAndroidApp/1.0"

        internal val KEY_BASE_URL = stringPreferencesKey("base_server_url")
        internal val KEY_USE_CUSTOM_TABS = booleanPreferencesKey("use_custom_tabs_for_payments")
        internal val KEY_HIDE_WEB_CHROME_CSS = booleanPreferencesKey("hide_web_chrome_css")
        internal val KEY_PIN_HASH = stringPreferencesKey("admin_pin_hash")
        internal val KEY_PIN_SALT = stringPreferencesKey("admin_pin_salt")

        fun normalizeAndValidateBaseUrl(rawUrl: String): String? {
            val trimmed = rawUrl.trim()
            if (trimmed.isEmpty()) return null

            val withScheme = if (trimmed.startsWith("http://", ignoreCase = true) ||
                trimmed.startsWith("https://", ignoreCase = true)
            ) {
                trimmed
            } else {
                "https://$trimmed"
            }

            // A parse exception or a missing scheme gives null instead of propagating.
            val parsed = runCatching { Uri.parse(withScheme) }.getOrNull() ?: return null
            val scheme = parsed.scheme?.lowercase(Locale.ROOT) ?: return null
            val host = parsed.host?.trim().orEmpty()
            if ((scheme != "http" && scheme != "https") || host.isEmpty()) return null

            // -1 is Uri's value for no explicit port, so only a port that was given is kept.
            val portPart = if (parsed.port != -1) ":${parsed.port}" else ""
            // Stripping trailing slashes gives "host/" and "host" one stored form, so paths built
            // by appending "/" or "/wp-json/" never get a double slash.
            val path = parsed.encodedPath?.trimEnd('/') ?: ""
            return "$scheme://$host$portPart$path"
        }
    }

    /**
     * A stored URL that no longer passes validation is replaced by DEFAULT_BASE_URL on read rather
     * than surfaced; custom tabs default to false and hide-chrome to true, the same values
     * resetToDefaults writes.
     */
    val configFlow: Flow<AppConfig> = dataStore.data.map { prefs ->
        val base = prefs[KEY_BASE_URL]
            ?.let { normalizeAndValidateBaseUrl(it) ?: DEFAULT_BASE_URL }
            ?: DEFAULT_BASE_URL
        AppConfig(
            baseUrl = base,
            useCustomTabsForPayments = prefs[KEY_USE_CUSTOM_TABS] ?: false,
            hideWebChromeCss = prefs[KEY_HIDE_WEB_CHROME_CSS] ?: true
        )
    }

    /**
     * Takes one snapshot of the current preferences and stops collecting.
     */
    suspend fun getCurrentConfig(): AppConfig = configFlow.first()

    /**
     * Only the normalized form is stored and returned; an invalid URL fails without touching the
     * DataStore.
     */
    suspend fun updateBaseUrl(rawUrl: String): Result<String> {
        val normalized = normalizeAndValidateBaseUrl(rawUrl)
            ?: return Result.failure(IllegalArgumentException("Invalid server URL"))
        
        dataStore.edit { prefs ->
            prefs[KEY_BASE_URL] = normalized
        }
        return Result.success(normalized)
    }

    suspend fun updatePaymentGatewayMode(useCustomTabs: Boolean) {
        dataStore.edit { prefs ->
            prefs[KEY_USE_CUSTOM_TABS] = useCustomTabs
        }
    }

    suspend fun updateHideWebChromeCss(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[KEY_HIDE_WEB_CHROME_CSS] = enabled
        }
    }

    /**
     * The PIN salt and hash keys are left as they are, so a reset does not change the admin PIN.
     */
    suspend fun resetToDefaults() {
        dataStore.edit { prefs ->
            prefs[KEY_BASE_URL] = DEFAULT_BASE_URL
            prefs[KEY_USE_CUSTOM_TABS] = false
            prefs[KEY_HIDE_WEB_CHROME_CSS] = true
        }
    }

    // ==========================================
    // Admin PIN Management (Secured SHA-256 + Local Salt)
    // ==========================================

    suspend fun verifyPin(enteredPin: String): Boolean {
        // Whitespace around the entry is ignored, and an empty entry is rejected before the
        // DataStore is read.
        val trimmed = enteredPin.trim()
        if (trimmed.isEmpty()) return false

        val prefs = dataStore.data.first()
        val storedHash = prefs[KEY_PIN_HASH]
        val storedSalt = prefs[KEY_PIN_SALT]

        // If either key is missing, a new salt and the default PIN's hash are written first, and
        // the entry is then checked against that pair.
        if (storedHash.isNullOrEmpty() || storedSalt.isNullOrEmpty()) {
            // First run setup/fallback: default pin is 2026
            val newSalt = generateSaltHex()
            val defaultHash = sha256Hex("$newSalt:$DEFAULT_ADMIN_PIN")
            
            dataStore.edit { editable ->
                editable[KEY_PIN_SALT] = newSalt
                editable[KEY_PIN_HASH] = defaultHash
            }
            
            val enteredHash = sha256Hex("$newSalt:$trimmed")
            return constantTimeEquals(defaultHash, enteredHash)
        }

        val enteredHash = sha256Hex("$storedSalt:$trimmed")
        // Both values are 64-character hex strings, compared through constantTimeEquals.
        return constantTimeEquals(storedHash, enteredHash)
    }

    suspend fun updatePin(newPin: String): Result<Unit> {
        val trimmed = newPin.trim()
        // Accepts 4 to 8 characters after trimming, all of them digits; for example " 12345 "
        // passes, while "123" and "12a4" fail. Char.isDigit accepts any Unicode decimal digit, not
        // only 0-9.
        if (trimmed.length < 4 || trimmed.length > 8 || !trimmed.all { it.isDigit() }) {
            return Result.failure(IllegalArgumentException("PIN must be 4 to 8 digits"))
        }

        // Each update draws a fresh salt, so setting the same PIN twice stores different hashes.
        val newSalt = generateSaltHex()
        val newHash = sha256Hex("$newSalt:$trimmed")

        // Salt and hash are written in one edit, so a reader never sees a new salt paired with the
        // old hash.
        dataStore.edit { prefs ->
            prefs[KEY_PIN_SALT] = newSalt
            prefs[KEY_PIN_HASH] = newHash
        }
        return Result.success(Unit)
    }

    private fun generateSaltHex(): String {
        // 16 random bytes become 32 lowercase hex characters, two per byte.
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun sha256Hex(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // Callers pass "salt:pin"; the 32-byte digest is rendered as 64 lowercase hex characters.
        val bytes = digest.digest(value.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun constantTimeEquals(a: String, b: String): Boolean {
        val bytesA = a.toByteArray(Charsets.UTF_8)
        val bytesB = b.toByteArray(Charsets.UTF_8)
        // MessageDigest.isEqual compares the byte arrays without returning early at the first
        // mismatching byte.
        return MessageDigest.isEqual(bytesA, bytesB)
    }

    // ==========================================
    // Background Ping & REST API Health Diagnostic
    // ==========================================

    suspend fun testServerConnection(rawUrl: String): ConnectionDiagnosticsResult = withContext(Dispatchers.IO) {
        val normalized = normalizeAndValidateBaseUrl(rawUrl)
        // An invalid URL returns at once with both checks marked as failed and no network call
        // made.
        if (normalized == null) {
            return@withContext ConnectionDiagnosticsResult(
                testedUrl = rawUrl,
                isReachable = false,
                reachabilityCode = null,
                reachabilityMs = 0,
                reachabilityMessage = "Invalid URL format (use http:// or https://)",
                isRestApiValid = false,
                restApiStatusCode = null,
                detectedPlugins = emptyList(),
                restApiMessage = "Skipped — fix Base URL first"
            )
        }

        // 1. Ping endpoint reachability (GET on the site root)
        val pingStartedAt = System.currentTimeMillis()
        // These stay at their initial values if the request throws, so the result then reports no
        // status code and unreachable.
        var pingCode: Int? = null
        var pingSuccess = false
        var pingDetail = ""

        try {
            val pingRequest = Request.Builder()
                .url("$normalized/")
                .header("User-Agent", "Mozilla/5.0 $CUSTOM_USER_AGENT_TOKEN")
                .get()
                .build()

            httpClient.newCall(pingRequest).execute().use { resp ->
                pingCode = resp.code
                // Any 2xx or 3xx status counts as reachable.
                pingSuccess = resp.isSuccessful || resp.code in 300..399
                pingDetail = if (pingSuccess) {
                    "HTTP ${resp.code} OK"
                } else {
                    "HTTP ${resp.code} ${resp.message}"
                }
            }
        } catch (e: Exception) {
            // Exceptions such as timeouts or DNS failures become the message and are not rethrown.
            pingDetail = e.localizedMessage ?: "Connection failed"
        }
        // Timing covers the whole attempt, including a failed one, and is raised to at least 1 ms
        // in the result.
        val pingElapsed = System.currentTimeMillis() - pingStartedAt

        // 2. Query WordPress REST API root (/wp-json/) to detect plugins & active status
        var restCode: Int? = null
        var restSuccess = false
        var restDetail = ""
        val plugins = mutableListOf<String>()

        try {
            val restRequest = Request.Builder()
                .url("$normalized/wp-json/")
                .header("User-Agent", "Mozilla/5.0 $CUSTOM_USER_AGENT_TOKEN")
                .header("Accept", "application/json")
                .get()
                .build()

            httpClient.newCall(restRequest).execute().use { resp ->
                restCode = resp.code
                // Only the first 16384 characters of the body are checked for the markers below.
                val body = resp.body?.string()?.take(16384) ?: ""
                // Valid means a 2xx response whose body mentions a "namespaces" or "routes" key.
                restSuccess = resp.isSuccessful && (
                    body.contains("\"namespaces\"") ||
                    body.contains("\"routes\"")
                )

                // Labels come from plain substring matches whatever the status code, so an error
                // page containing these strings also adds them.
                if (body.contains("wp/v2")) plugins.add("wp/v2")
                if (body.contains("wc/")) plugins.add("WooCommerce")
                if (body.contains("ggtp")) plugins.add("ggtp-portal")

                restDetail = if (restSuccess) {
                    "WordPress REST API active (HTTP ${resp.code})"
                } else {
                    // Separates a 2xx reply lacking the expected keys from a non-2xx status.
                    if (resp.isSuccessful) {
                        "Endpoint responded HTTP ${resp.code} (non-WP JSON)"
                    } else {
                        "REST API unavailable (HTTP ${resp.code})"
                    }
                }
            }
        } catch (e: Exception) {
            restDetail = e.localizedMessage ?: "REST API request failed"
        }

        // testedUrl is the normalized URL here, whereas the early-exit result echoes the raw
        // input.
        ConnectionDiagnosticsResult(
            testedUrl = normalized,
            isReachable = pingSuccess,
            reachabilityCode = pingCode,
            reachabilityMs = pingElapsed.coerceAtLeast(1),
            reachabilityMessage = pingDetail,
            isRestApiValid = restSuccess,
            restApiStatusCode = restCode,
            detectedPlugins = plugins,
            restApiMessage = restDetail
        )
    }
}
