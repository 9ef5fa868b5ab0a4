/*
 * Runs the timed part of an admin long-press. It loops for 3 seconds in 50 ms ticks and fills a
 * shared progress state from 0 to 1 after a warm-up. If the hold is not cancelled, it then fires
 * haptics and the completion callback.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal fun setAdminHoldProgress(adminHoldProgress: MutableFloatState, value: Float) {
    adminHoldProgress.floatValue = value
}

internal suspend fun runAdminHold(
    scope: CoroutineScope,
    haptic: HapticFeedback,
    onAdminLongPressComplete: () -> Unit,
    adminHoldProgress: MutableFloatState,
) {
    val totalDurationMs = 3_000L
    val stepMs = 50L
    val warmupMs = 350L
    var elapsed = 0L
    // Progress is only reported once the warm-up period has passed.
    while (elapsed < totalDurationMs && scope.isActive) {
        delay(stepMs)
        elapsed += stepMs
        if (elapsed >= warmupMs) {
            // At elapsed 350 ms this gives 0, and at 3,000 ms it gives (3000-350)/(3000-350) = 1.
            val progress = (elapsed - warmupMs).toFloat() / (totalDurationMs - warmupMs).toFloat()
            setAdminHoldProgress(adminHoldProgress, progress.coerceIn(0f, 1f))
        }
    }
    // Rechecked because the loop also ends on cancellation. Only a full hold resets progress and
    // calls the callback.
    if (scope.isActive) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        setAdminHoldProgress(adminHoldProgress, 0f)
        onAdminLongPressComplete()
    }
}
