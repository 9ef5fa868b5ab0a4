/*
 * Submits the typed PIN through a caller-supplied suspend callback and writes the outcome into
 * three Compose states: a feedback message, an error flag, and the input field. The input field is
 * cleared only on success.
 */
package com.example.ui.admin

import androidx.compose.runtime.MutableState

private fun readNewPinInput(newPinInput: MutableState<String>) = newPinInput.value

private fun setPinFeedback(pinFeedback: MutableState<String>, value: String) {
    pinFeedback.value = value
}

private fun setPinFeedbackIsError(
    pinFeedbackIsError: MutableState<Boolean>,
    value: Boolean,
) {
    pinFeedbackIsError.value = value
}

private fun setNewPinInput(newPinInput: MutableState<String>, value: String) {
    newPinInput.value = value
}

suspend fun submitPinUpdate(
    onUpdatePin: suspend (String) -> Result<Unit>,
    pinUpdatedText: String,
    pinTooShortText: String,
    newPinInput: MutableState<String>,
    pinFeedback: MutableState<String>,
    pinFeedbackIsError: MutableState<Boolean>,
) {
    // The input is read once, before the callback runs. On any failure the same too-short text is
    // shown, the flag marks it as an error, and the typed PIN stays in the field.
    onUpdatePin(readNewPinInput(newPinInput)).fold(
        onSuccess = {
            setPinFeedback(pinFeedback, pinUpdatedText)
            setPinFeedbackIsError(pinFeedbackIsError, false)
            setNewPinInput(newPinInput, "")
        },
        onFailure = {
            setPinFeedback(pinFeedback, pinTooShortText)
            setPinFeedbackIsError(pinFeedbackIsError, true)
        }
    )
}
