package com.example.ui.webview

import android.net.Uri
import android.webkit.ValueCallback

/**
 * A page's pending file input: [callback] is answered once with the chosen URIs or null.
 */
data class FileChooserRequest(
    val callback: ValueCallback<Array<Uri>>,
    val allowMultiple: Boolean,
)
