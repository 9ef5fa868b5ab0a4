/*
 * Handles one press. After the first down, even if it was already consumed, it starts the timed
 * hold in its own coroutine. It cancels that coroutine once the pointer lifts or the gesture is
 * cancelled.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.awaitAdminLongPress(
    scope: CoroutineScope,
    haptic: HapticFeedback,
    onAdminLongPressComplete: () -> Unit,
    adminHoldProgress: MutableFloatState,
) {
    awaitFirstDown(requireUnconsumed = false)
    // Launched in the outer scope so the timer runs while this scope keeps waiting for the up
    // event.
    val holdJob = scope.launch {
        runAdminHold(
            scope = this,
            haptic = haptic,
            onAdminLongPressComplete = onAdminLongPressComplete,
            adminHoldProgress = adminHoldProgress,
        )
    }
    waitForUpOrCancellation()
    holdJob.cancel()
    // Reset here as well, because a cancelled hold skips runAdminHold's own reset.
    setAdminHoldProgress(adminHoldProgress, 0f)
}
