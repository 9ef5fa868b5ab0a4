/*
 * Function object that hands each message string unchanged to PortalViewModel.showMessage.
 */
package com.example

import com.example.ui.PortalViewModel

internal class ShowMessageReference(
  private val viewModel: PortalViewModel,
) : Function1<String, Unit> {
  override fun invoke(message: String) {
    viewModel.showMessage(message)
  }
}
