/*
 * Function object that forwards a main-frame error message, which may be null, to
 * PortalViewModel.onMainFrameError.
 */
package com.example

import com.example.ui.PortalViewModel

internal class OnMainFrameErrorReference(
  private val viewModel: PortalViewModel,
) : Function1<String?, Unit> {
  override fun invoke(error: String?) {
    viewModel.onMainFrameError(error)
  }
}
