/*
 * Two-argument function object that forwards load progress and whether back navigation is possible
 * to PortalViewModel.onProgressChanged.
 */
package com.example

import com.example.ui.PortalViewModel

internal class OnProgressChangedReference(
  private val viewModel: PortalViewModel,
) : Function2<Int, Boolean, Unit> {
  override fun invoke(progress: Int, canGoBack: Boolean) {
    viewModel.onProgressChanged(progress, canGoBack)
  }
}
