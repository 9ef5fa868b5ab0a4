/*
 * Attaches admin long-press handling to a pointer input. For each gesture in turn, it waits for a
 * press and runs the hold sequence, passing along the caller's scope, haptics, callback and
 * progress state.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

suspend fun PointerInputScope.detectAdminLongPress(
    scope: CoroutineScope,
    haptic: HapticFeedback,
    onAdminLongPressComplete: () -> Unit,
    adminHoldProgress: MutableFloatState,
) {
    awaitEachGesture {
        awaitAdminLongPress(
            scope = scope,
            haptic = haptic,
            onAdminLongPressComplete = onAdminLongPressComplete,
            adminHoldProgress = adminHoldProgress,
        )
    }
}
