/*
 * Drives the WebView's client callbacks by hand through Robolectric shadows and checks what the
 * Compose screen and started intents show in response. It covers progress, tab selection, back
 * navigation and load errors, and how links are routed: in the WebView, to other apps, to a Custom
 * Tab, or from pop-up windows. It also covers file upload through the gallery and the camera, the
 * message queue and pull to refresh. Each test first calls started() so the WebView exists.
 */
package com.example

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.config.AppConfigManager
import com.example.ui.PortalViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class WebViewJoinsTest : ActivityHarness() {
    /**
     * A minimal request where mainFrame tells a page load apart from a subresource such as an
     * image.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The result is true when the app handles the URL itself and false when the WebView should
     * load it.
     */
    private fun route(url: String) = web.webViewClient.shouldOverrideUrlLoading(webView, request(url))

    /**
     * Pops the next intent the activity started, or returns null if none was started.
     */
    private fun nextIntent(): Intent? = shadowOf(rule.activity).nextStartedActivity

    /** A page's file input asks for files; returns what its callback receives (a list, so null shows). */
    private fun fileInput(mode: Int): MutableList<Array<Uri>?> {
        // A list, so a null answer is stored as an element instead of being lost.
        val answers = mutableListOf<Array<Uri>?>()
        val params = object : FileChooserParams() {
            override fun getMode() = mode
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // Returning true means the app now owns the callback and must answer it once, and the
        // sheet title shows that the choice sheet opened.
        assertTrue(web.webChromeClient.onShowFileChooser(webView, ValueCallback { answers += it }, params))
        waitForText(string(R.string.upload_sheet_title))
        return answers
    }

    @Test
    @Config(qualifiers = "h800dp") // room for the error view below the support chips
    fun pageCallbacksTrackTabProgressBackAndErrors() {
        started()
        web.webChromeClient.onProgressChanged(webView, 40)
        rule.waitForIdle()
        // Progress of 40 out of 100 shows as 0.4 on a 0 to 1 bar, and exactly one such bar must
        // exist.
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.4f, 0f..1f))).assertCountEquals(1)
        web.webViewClient.onPageStarted(webView, "https://portal.example/guides/", null)
        rule.onNodeWithTag("nav_tab_guides").assertIsSelected()
        // Set before the next page starts, so that page start is what shows the back button.
        web.setCanGoBack(true)
        // The www host is treated as the portal, and this path selects both the support tab and
        // its rules chip.
        web.webViewClient.onPageStarted(webView, "https://www.portal.example/rules-and-features/", null)
        web.webViewClient.onPageFinished(webView, "https://www.portal.example/rules-and-features/")
        rule.onNodeWithTag("nav_tab_support").assertIsSelected()
        rule.onNodeWithTag("support_chip_rules").assertIsSelected()
        rule.onNodeWithContentDescription(string(R.string.cd_navigate_back)).assertExists()
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // An error on a subresource leaves the page as it is, with no error view.
        web.webViewClient.onReceivedError(webView, request("https://portal.example/x.png", mainFrame = false), error)
        rule.onNodeWithText(string(R.string.offline_title)).assertDoesNotExist()
        // A failed main-frame load shows the error's description text.
        web.webViewClient.onReceivedError(webView, request("https://portal.example/"), error)
        rule.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertExists()
        // Retry hides the error view and reloads exactly once.
        rule.onNodeWithText(string(R.string.offline_retry_button)).performClick()
        rule.onNodeWithText(string(R.string.offline_title)).assertDoesNotExist()
        assertEquals(1, web.reloadInvocations)
    }

    @Test
    fun linksAreRoutedByKind() {
        started()
        // The portal host and its subdomains stay in the WebView.
        assertFalse(route("https://portal.example/guides/"))
        assertFalse(route("https://shop.portal.example/item"))
        // A javascript: link is consumed and starts no activity.
        assertTrue(route("javascript:alert(1)"))
        assertNull(nextIntent())
        assertTrue(route("mailto:team@portal.example"))
        assertEquals(Uri.parse("mailto:team@portal.example"), nextIntent()!!.data)
        // A link to this host leaves the app through a plain ACTION_VIEW intent.
        assertTrue(route("https://telegram.me/portal"))
        assertEquals(Intent.ACTION_VIEW, nextIntent()!!.action)
        assertFalse(route("https://checkout.stripe.com/pay")) // payments stay in the WebView by default
        // A second manager writes to the same DataStore, and the app sees the change
        // asynchronously, so the route below is retried until it switches.
        runBlocking { AppConfigManager(context()).updatePaymentGatewayMode(true) }
        waitFor { route("https://checkout.stripe.com/pay") }
        // With the mode on, payment pages open in a Custom Tab, whose intent carries the session
        // extra.
        assertTrue(nextIntent()!!.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        // A pop-up window is routed the same way: a portal link loads in the main WebView.
        val transport = webView.WebViewTransport()
        // onCreateWindow expects a message holding a WebViewTransport, which it fills with the
        // pop-up WebView.
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(web.webChromeClient.onCreateWindow(webView, false, true, message))
        val popup: WebView = transport.webView!!
        // The pop-up does not load the portal link itself, and the main WebView loads it instead.
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, request("https://portal.example/dashboard/")))
        assertEquals("https://portal.example/dashboard/", web.lastLoadedUrl)
        // From here on, starting an activity that nothing can handle throws, and the app answers
        // with a message.
        shadowOf(rule.activity.application).checkActivities(true) // no app for the next link
        assertTrue(route("whatsapp://send?text=hi"))
        waitForText(string(R.string.external_app_unavailable))
    }

    @Test
    fun galleryPicksByModeAndCancelAnswersNull() {
        started()
        // Multiple mode makes the picker allow more than one image.
        val answers = fileInput(FileChooserParams.MODE_OPEN_MULTIPLE)
        rule.onNodeWithText(string(R.string.upload_from_gallery)).performClick()
        val picker = shadowOf(rule.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.action)
        assertTrue(picker.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0) > 1)
        val photos = arrayOf(Uri.parse("content://media/1"), Uri.parse("content://media/2"))
        // Several picks come back as clip data, and the callback gets them as one array in pick
        // order.
        val result = Intent().apply { clipData = ClipData.newRawUri("", photos[0]).apply { addItem(ClipData.Item(photos[1])) } }
        shadowOf(rule.activity).receiveResult(picker, Activity.RESULT_OK, result)
        rule.waitForIdle()
        assertArrayEquals(photos, answers.single())
        val cancelled = fileInput(FileChooserParams.MODE_OPEN)
        // Cancelling answers the callback with exactly one null and closes the sheet.
        rule.onNodeWithText(string(R.string.upload_cancel)).performClick()
        assertEquals(listOf<Array<Uri>?>(null), cancelled)
        rule.onNodeWithText(string(R.string.upload_sheet_title)).assertDoesNotExist()
    }

    @Test
    fun cameraCapturesWhenPermittedAndDenialAnswersNull() {
        started()
        // With the permission already granted, the camera starts at once without asking.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val answers = fileInput(FileChooserParams.MODE_OPEN)
        rule.onNodeWithText(string(R.string.upload_from_camera)).performClick()
        val capture = shadowOf(rule.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The capture is written to a content URI that the app chose under its FileProvider
        // camera_uploads path.
        val target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("content://com.example.fileprovider/camera_uploads", target.toString().substringBeforeLast('/'))
        // The camera returns no data, so the callback receives the prepared output URI.
        shadowOf(rule.activity).receiveResult(capture, Activity.RESULT_OK, null)
        rule.waitForIdle()
        assertArrayEquals(arrayOf(target), answers.single())

        shadowOf(rule.activity.application).denyPermissions(Manifest.permission.CAMERA)
        val denied = fileInput(FileChooserParams.MODE_OPEN)
        rule.onNodeWithText(string(R.string.upload_from_camera)).performClick()
        // A denied permission is not answered automatically, so the test delivers the result by
        // hand on the UI thread.
        val ask = shadowOf(rule.activity).lastRequestedPermission
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitForText(string(R.string.camera_permission_denied))
        // A denial answers the file input with a single null and shows a message.
        assertEquals(listOf<Array<Uri>?>(null), denied)
    }

    @Test
    fun messagesShowOneAtATime() {
        started()
        // Uses the same ViewModel instance as the activity, so its messages reach the screen.
        val viewModel = ViewModelProvider(rule.activity)[PortalViewModel::class.java]
        viewModel.showMessage("first")
        viewModel.showMessage("second")
        waitForText("first")
        // Messages are queued, and the second stays hidden while the first is shown.
        rule.onNodeWithText("second").assertDoesNotExist()
        // The first message must be gone within 5 s of the Compose clock for the second to appear.
        rule.mainClock.advanceTimeBy(5_000)
        waitForText("second")
    }

    @Test
    fun pullToRefreshReloads() {
        started()
        val swipe = webView.parent as SwipeRefreshLayout
        // The refresh listener is private, so it is read by reflection to trigger a refresh
        // without a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A refresh reloads the WebView exactly once.
        assertEquals(1, web.reloadInvocations)
    }
}
