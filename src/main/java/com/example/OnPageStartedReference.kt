/*
 * Function object that passes each started page's URL unchanged to PortalViewModel.onPageStarted.
 */
package com.example

import com.example.ui.PortalViewModel

internal class OnPageStartedReference(
  private val viewModel: PortalViewModel,
) : Function1<String, Unit> {
  override fun invoke(url: String) {
    viewModel.onPageStarted(url)
  }
}
