/*
 * Shows the admin dialog in two steps inside one scrolling card: PinStep until a PIN check
 * succeeds, then SettingsStep. The unlocked flag is plain remembered state, so it lasts only while
 * the dialog stays composed, and a dialog that is closed and shown again starts locked.
 * SettingsStep keeps its edits in local state seeded from config and sends them out only through
 * callbacks. The URL passes AppConfigManager.normalizeAndValidateBaseUrl before onSaveConfig runs,
 * and connection results come back as diagnosticsResult. PIN checks and PIN changes are suspend
 * callbacks launched from each step's own coroutine scope.
 */
package com.example.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.R
import com.example.config.AppConfig
import com.example.config.AppConfigManager
import com.example.config.ConnectionDiagnosticsResult
import com.example.ui.theme.charcoalNavy
import com.example.ui.theme.creamBackground
import com.example.ui.theme.slateSecondary
import kotlinx.coroutines.launch

/**
 * Admin settings behind the PIN: server URL with its connection test, payment mode, site chrome
 * CSS, PIN change, cache clearing and defaults. The inputs start from [config].
 */
@Composable
fun AdminSettingsDialog(
    config: AppConfig,
    isTestingConnection: Boolean,
    diagnosticsResult: ConnectionDiagnosticsResult?,
    onVerifyPin: suspend (String) -> Boolean,
    onUpdatePin: suspend (String) -> Result<Unit>,
    onTestConnection: (String) -> Unit,
    onSaveConfig: (baseUrl: String, useCustomTabs: Boolean, hideChrome: Boolean) -> Unit,
    onClearCache: () -> Unit,
    onResetDefaults: () -> Unit,
    onDismiss: () -> Unit,
) {
    var unlocked by remember { mutableStateOf(false) }

    // Back presses and outside taps call onDismiss. The dialog stays on screen until the caller
    // stops composing it.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.extraLarge, color = creamBackground) {
            // The column scrolls so the long settings form stays reachable on short screens or
            // with the keyboard open.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(if (unlocked) R.string.admin_settings_title else R.string.admin_pin_title),
                            color = charcoalNavy,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        Text(
                            text = stringResource(if (unlocked) R.string.admin_settings_subtitle else R.string.admin_pin_subtitle),
                            color = slateSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cd_close_dialog))
                    }
                }
                if (!unlocked) {
                    // onUnlocked flips unlocked, which swaps PinStep out for SettingsStep on the
                    // next composition. The PIN typed in PinStep is discarded with it.
                    PinStep(onVerifyPin = onVerifyPin, onUnlocked = { unlocked = true })
                } else {
                    SettingsStep(
                        config, isTestingConnection, diagnosticsResult, onUpdatePin, onTestConnection,
                        onSaveConfig, onClearCache, onResetDefaults,
                    )
                }
            }
        }
    }
}

@Composable
private fun PinStep(onVerifyPin: suspend (String) -> Boolean, onUnlocked: () -> Unit) {
    // This scope belongs to PinStep, so leaving composition cancels a verification still in
    // flight.
    val scope = rememberCoroutineScope()
    var pin by remember { mutableStateOf("") }
    // Set by a refused check and cleared on the next keystroke, so the error shows only for the
    // PIN that failed.
    var refused by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = pin,
        onValueChange = { pin = it; refused = false },
        label = { Text(stringResource(R.string.admin_pin_label)) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth().testTag("admin_pin_input"),
    )
    if (refused) {
        Text(stringResource(R.string.admin_pin_error), color = MaterialTheme.colorScheme.error)
    }
    // The PIN is read when the button is tapped. An empty field is passed on as it is, and
    // onVerifyPin decides the result.
    Button(onClick = { scope.launch { if (onVerifyPin(pin)) onUnlocked() else refused = true } }, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.admin_pin_unlock))
    }
}

@Composable
private fun SettingsStep(
    config: AppConfig,
    isTestingConnection: Boolean,
    diagnosticsResult: ConnectionDiagnosticsResult?,
    onUpdatePin: suspend (String) -> Result<Unit>,
    onTestConnection: (String) -> Unit,
    onSaveConfig: (String, Boolean, Boolean) -> Unit,
    onClearCache: () -> Unit,
    onResetDefaults: () -> Unit,
) {
    // Coroutines launched here stop when SettingsStep leaves composition, for example when the
    // dialog closes during a PIN update.
    val scope = rememberCoroutineScope()
    // Keyed on the config, so Reset defaults refills the inputs.
    var baseUrl by remember(config.baseUrl) { mutableStateOf(config.baseUrl) }
    // Each input is keyed on its own config field, so a config change resets only the inputs whose
    // stored value changed. For example, a reset that leaves useCustomTabsForPayments at false
    // keeps an unsaved radio choice.
    var useCustomTabs by remember(config.useCustomTabsForPayments) { mutableStateOf(config.useCustomTabsForPayments) }
    var hideChrome by remember(config.hideWebChromeCss) { mutableStateOf(config.hideWebChromeCss) }
    // Set only by the Save button and cleared by typing, so the error appears after a rejected
    // save and not while editing.
    var urlInvalid by remember { mutableStateOf(false) }
    // These are kept as state holders rather than delegated vars because submitPinUpdate receives
    // the holders themselves.
    val newPinInput = remember { mutableStateOf("") }
    val pinFeedback = remember { mutableStateOf("") }
    val pinFeedbackIsError = remember { mutableStateOf(false) }
    // Resolved during composition, since submitPinUpdate runs in a coroutine where stringResource
    // cannot be called.
    val pinUpdatedText = stringResource(R.string.admin_pin_updated)
    val pinTooShortText = stringResource(R.string.admin_pin_too_short)

    OutlinedTextField(
        value = baseUrl,
        onValueChange = { baseUrl = it; urlInvalid = false },
        label = { Text(stringResource(R.string.admin_base_url_label)) },
        placeholder = { Text(stringResource(R.string.admin_base_url_hint)) },
        isError = urlInvalid,
        supportingText = if (urlInvalid) {
            { Text(stringResource(R.string.admin_url_invalid)) }
        } else {
            // A null slot leaves no supporting text row under the field.
            null
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        modifier = Modifier.fillMaxWidth().testTag("admin_base_url_input"),
    )
    // Tests the text in the field, not the saved config, so an address can be tried before saving.
    // The button is disabled while isTestingConnection is true, so only one test can be started at
    // a time from here.
    OutlinedButton(onClick = { onTestConnection(baseUrl) }, enabled = !isTestingConnection) {
        Text(stringResource(if (isTestingConnection) R.string.admin_testing else R.string.admin_test_connection))
    }
    diagnosticsResult?.let { result ->
        Column(modifier = Modifier.testTag("admin_diagnostics")) {
            Text(result.testedUrl, style = MaterialTheme.typography.labelMedium)
            // The reachability message is followed by a middle dot and the time, such as a message
            // then 240 ms. An unreachable result uses the error colour.
            Text(
                "${result.reachabilityMessage} · ${result.reachabilityMs} ms",
                color = if (result.isReachable) charcoalNavy else MaterialTheme.colorScheme.error,
            )
            Text(
                result.restApiMessage,
                color = if (result.isRestApiValid) charcoalNavy else MaterialTheme.colorScheme.error,
            )
            // The plugin line is left out when none were detected.
            if (result.detectedPlugins.isNotEmpty()) {
                Text(result.detectedPlugins.joinToString(", "), color = slateSecondary)
            }
        }
    }
    HorizontalDivider()

    Text(stringResource(R.string.admin_payment_mode_title), style = MaterialTheme.typography.titleSmall)
    // Each option pairs the boolean it stores with its label: false is the WebView payment mode
    // and true is Custom Tabs.
    listOf(false to R.string.admin_payment_mode_webview, true to R.string.admin_payment_mode_custom_tabs)
        .forEach { (customTabs, labelRes) ->
            Row(
                modifier = Modifier.fillMaxWidth().selectable(useCustomTabs == customTabs) { useCustomTabs = customTabs },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = useCustomTabs == customTabs, onClick = null)
                Text(stringResource(labelRes), modifier = Modifier.padding(start = 8.dp))
            }
        }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(stringResource(R.string.admin_css_injection_title), style = MaterialTheme.typography.titleSmall)
            Text(stringResource(R.string.admin_css_injection_desc), color = slateSecondary, style = MaterialTheme.typography.bodySmall)
        }
        Switch(checked = hideChrome, onCheckedChange = { hideChrome = it }, modifier = Modifier.testTag("admin_css_switch"))
    }
    // Validation only decides whether to save. The raw field text, not the normalized value, is
    // what onSaveConfig receives.
    Button(
        onClick = {
            urlInvalid = AppConfigManager.normalizeAndValidateBaseUrl(baseUrl) == null
            if (!urlInvalid) onSaveConfig(baseUrl, useCustomTabs, hideChrome)
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(stringResource(R.string.admin_save_apply))
    }
    HorizontalDivider()

    Text(stringResource(R.string.admin_change_pin_title), style = MaterialTheme.typography.titleSmall)
    OutlinedTextField(
        value = newPinInput.value,
        onValueChange = { newPinInput.value = it },
        label = { Text(stringResource(R.string.admin_new_pin_label)) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth().testTag("admin_new_pin_input"),
    )
    // Nothing shows while the feedback is empty, which is its starting value.
    if (pinFeedback.value.isNotEmpty()) {
        Text(
            pinFeedback.value,
            color = if (pinFeedbackIsError.value) MaterialTheme.colorScheme.error else charcoalNavy,
        )
    }
    // The update runs in a coroutine because onUpdatePin suspends. Whatever submitPinUpdate leaves
    // in pinFeedback appears in the Text above, coloured by pinFeedbackIsError.
    OutlinedButton(onClick = {
        scope.launch {
            submitPinUpdate(onUpdatePin, pinUpdatedText, pinTooShortText, newPinInput, pinFeedback, pinFeedbackIsError)
        }
    }) {
        Text(stringResource(R.string.admin_update_pin_button))
    }
    HorizontalDivider()

    // Clearing acts at once, with no confirmation step.
    OutlinedButton(onClick = onClearCache, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.admin_clear_cache_button))
    }
    // Reset also acts at once. A reset that changes the config refills the keyed inputs above.
    TextButton(onClick = onResetDefaults, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.admin_reset_defaults))
    }
}
