/*
 * Flow collector that shows each emitted string as a snackbar. Because showSnackbar suspends until
 * the snackbar is dismissed, messages appear one at a time, in order.
 */
package com.example

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarMessageCollector(
  private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    snackbarHostState.showSnackbar(value)
  }
}
