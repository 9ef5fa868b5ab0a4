/*
 * Three-argument function object that passes a finished page's URL, its nullable title and the
 * back-navigation flag to PortalViewModel.onPageFinished.
 */
package com.example

import com.example.ui.PortalViewModel

internal class OnPageFinishedReference(
  private val viewModel: PortalViewModel,
) : Function3<String, String?, Boolean, Unit> {
  override fun invoke(url: String, title: String?, canGoBack: Boolean) {
    viewModel.onPageFinished(url, title, canGoBack)
  }
}
