/*
 * Hosts the portal WebView in a scaffold and layers the upload sheet, admin dialog and splash on
 * top of it. All screen state is read from PortalViewModel.uiState, and every user action goes
 * back as a view model call. The available width decides between a bottom bar and a navigation
 * rail. Web file uploads run through one pending FileChooserRequest: the WebView hands it over,
 * the sheet offers library or camera, and each launcher result ends in deliverFileSelection, which
 * answers the page and clears the request. The camera path checks permission, creates a cache file
 * URI, stores it in pendingCameraUri and starts TakePicture, whose handler reads that URI back.
 */
package com.example

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.PortalViewModel
import com.example.ui.admin.AdminSettingsDialog
import com.example.ui.components.GuideMateBottomBar
import com.example.ui.components.GuideMateNavigationRail
import com.example.ui.components.GuideMateSplashOverlay
import com.example.ui.components.GuideMateTopBar
import com.example.ui.components.OfflineFallbackView
import com.example.ui.components.PhotoUploadChooserSheet
import com.example.ui.components.SupportSubNavBar
import com.example.ui.navigation.PortalTab
import com.example.ui.theme.creamBackground
import com.example.ui.webview.FileChooserRequest
import com.example.ui.webview.PortalWebView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun GuideMatePortalApp(viewModel: PortalViewModel) {
    // Collection pauses while the lifecycle is below STARTED. Each new state value recomposes this
    // function, so the lambdas below are rebuilt against the latest uiState.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Remembered so the same host survives recomposition. The collector started in LaunchedEffect
    // and the SnackbarHost in the scaffold must share this one instance for messages to appear.
    val snackbarHostState = remember { SnackbarHostState() }

    // This holds the web chooser request still waiting for an answer. A non-null value means its
    // callback has not been answered yet.
    var activeFileRequest by remember {
        mutableStateOf<FileChooserRequest?>(null)
    }
    // Kept apart from activeFileRequest because choosing a source hides the sheet, while the
    // request must stay pending until the picker or camera answers.
    var showUploadChooserSheet by remember { mutableStateOf(false) }
    // Holds the camera target file between launching TakePicture and receiving its result. It is
    // null whenever no capture is in progress.
    var pendingCameraUri by remember { mutableStateOf<Uri?>(null) }
    // These strings are resolved during composition because stringResource cannot be called from
    // the launcher and click callbacks below, which run outside composition.
    val cameraPermissionDeniedMessage = stringResource(R.string.camera_permission_denied)
    val cacheClearedMessage = stringResource(R.string.admin_cache_cleared)
    val urlInvalidMessage = stringResource(R.string.admin_url_invalid)

    // A single pick yields one URI, or null when the user backs out. That null passes through as a
    // null array, the same cancel value the other paths use.
    val singlePhotoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        deliverFileSelection(
            fileChooserRequest = activeFileRequest,
            onRequestCleared = { clearedRequest ->
                activeFileRequest = clearedRequest
                showUploadChooserSheet = false
            },
            uris = uri?.let { arrayOf(it) },
        )
    }

    // Selection is capped at six items. An empty result list, which is what cancelling returns, is
    // turned into null, so the callback gets the same cancel value as the other paths rather than
    // an empty array.
    val multiplePhotoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems = 6),
    ) { uris ->
        deliverFileSelection(
            fileChooserRequest = activeFileRequest,
            onRequestCleared = { clearedRequest ->
                activeFileRequest = clearedRequest
                showUploadChooserSheet = false
            },
            uris = uris.takeIf { it.isNotEmpty() }?.toTypedArray(),
        )
    }

    // The photo is written straight into the URI given to launch, and this handler only learns
    // whether that worked.
    val takePictureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
    ) { success ->
        val targetUri = pendingCameraUri
        // The URI is read and cleared before the result is used, so a later capture never picks up
        // this file.
        pendingCameraUri = null
        // Both a true result and a stored URI are needed. If pendingCameraUri was null when the
        // result arrived, even a successful capture falls to the cancel branch.
        if (success && targetUri != null) {
            deliverFileSelection(
                fileChooserRequest = activeFileRequest,
                onRequestCleared = { clearedRequest ->
                    activeFileRequest = clearedRequest
                    showUploadChooserSheet = false
                },
                uris = arrayOf(targetUri),
            )
        } else {
            // A cancelled or failed capture still answers the callback with null, so the page's
            // file input is not left waiting.
            deliverFileSelection(
                fileChooserRequest = activeFileRequest,
                onRequestCleared = { clearedRequest ->
                    activeFileRequest = clearedRequest
                    showUploadChooserSheet = false
                },
                uris = null,
            )
        }
    }

    // This is asked only when the sheet's camera option finds the permission missing. The result
    // decides between starting the capture and cancelling the request.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            // This uses the request that is active when the result arrives, not when the
            // permission was asked.
            launchCameraCapture(
                context = context,
                takePictureLauncher = takePictureLauncher,
                onPendingCameraUri = { uri -> pendingCameraUri = uri },
                fileChooserRequest = activeFileRequest,
                onRequestCleared = { clearedRequest ->
                    activeFileRequest = clearedRequest
                    showUploadChooserSheet = false
                },
            )
        } else {
            // A denied camera permission cancels the pending request before the message is shown.
            deliverFileSelection(
                fileChooserRequest = activeFileRequest,
                onRequestCleared = { clearedRequest ->
                    activeFileRequest = clearedRequest
                    showUploadChooserSheet = false
                },
                uris = null,
            )
            viewModel.showMessage(cameraPermissionDeniedMessage)
        }
    }

    // Keyed on Unit, so it collects for the lifetime of this composition and is not restarted on
    // recomposition.
    LaunchedEffect(Unit) {
        // Each message emitted by snackbarMessages is handed to a SnackbarMessageCollector built
        // around the shared host state. collect suspends here until this composition leaves.
        viewModel.snackbarMessages.collect(SnackbarMessageCollector(snackbarHostState))
    }

    // Back is handled here while the page has history or a tab other than HOME is selected.
    // Otherwise it falls through to the system default.
    BackHandler(enabled = uiState.canGoBack || uiState.selectedTab != PortalTab.HOME) {
        viewModel.navigateBack()
    }

    // The scaffold is drawn first, and the later children in this Box are drawn above it in order.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // BoxWithConstraints exposes the width this composable is given, not the screen width. A
        // 900dp window therefore gets the rail and a 600dp one gets the bottom bar.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // At 840dp and wider the navigation rail replaces the bottom bar. The same flag guards
            // both, so only one of them is ever shown.
            val useWideLayout = maxWidth >= 840.dp

            // Zero content insets mean innerPadding carries only the heights of the top and bottom
            // bars, not any system bar insets.
            Scaffold(
                topBar = {
                    GuideMateTopBar(
                        canGoBack = uiState.canGoBack,
                        isLoading = uiState.isLoading,
                        loadProgress = uiState.loadingProgress,
                        onBackClick = { viewModel.navigateBack() },
                        onCartClick = { viewModel.openCart() },
                        onRefreshClick = { viewModel.reloadPage() },
                        onHomeLongPress = { viewModel.openAdminSettings() },
                    )
                },
                bottomBar = {
                    if (!useWideLayout) {
                        // When the wide layout leaves this slot empty, the scaffold reserves no
                        // bottom space.
                        GuideMateBottomBar(
                            selectedTab = uiState.selectedTab,
                            onTabSelected = { tab ->
                                viewModel.selectTab(tab)
                            },
                        )
                    }
                },
                snackbarHost = {
                    SnackbarHost(hostState = snackbarHostState)
                },
                containerColor = creamBackground,
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { innerPadding ->
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .background(creamBackground),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Placed first in the Row, the rail takes its own width at the start edge and
                    // the Column fills what is left.
                    if (useWideLayout) {
                        GuideMateNavigationRail(
                            selectedTab = uiState.selectedTab,
                            onTabSelected = { tab ->
                                viewModel.selectTab(tab)
                            },
                        )
                    }

                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The support sub-navigation appears only on the SUPPORT tab and pushes
                        // the web content down.
                        if (uiState.selectedTab == PortalTab.SUPPORT) {
                            // The bar only shows uiState.supportSubPage; a selection is handed to
                            // the view model, and the bar changes when the state does.
                            SupportSubNavBar(
                                selectedPage = uiState.supportSubPage,
                                onPageSelected = { page ->
                                    viewModel.selectSupportSubPage(page)
                                },
                            )
                        }

                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The WebView is composed only once config is loaded, so its initial
                            // URL is built from the loaded base URL.
                            if (uiState.configLoaded) {
                                // initialUrl is the base URL joined to the selected tab's path by
                                // plain concatenation. A path of /cart on a base without a
                                // trailing slash gives exactly one slash between them. The page
                                // callbacks are passed as objects built around the view model.
                                PortalWebView(
                                    config = uiState.config,
                                    initialUrl = uiState.config.buildUrl(uiState.selectedTab.path),
                                    commands = viewModel.commands,
                                    onPageStarted = OnPageStartedReference(viewModel),
                                    onPageFinished = OnPageFinishedReference(viewModel),
                                    onProgressChanged = OnProgressChangedReference(viewModel),
                                    onMainFrameError = OnMainFrameErrorReference(viewModel),
                                    onFileChooserRequested = { request ->
                                        // A new chooser request cancels the one still pending.
                                        activeFileRequest?.callback?.onReceiveValue(null)
                                        activeFileRequest = request
                                        showUploadChooserSheet = true
                                    },
                                    onExternalFeedback = ShowMessageReference(viewModel),
                                    modifier = Modifier.fillMaxSize(),
                                )
                            }

                            // The overlay sits on top of the WebView instead of replacing it, so
                            // the WebView stays composed while offline or on a page error.
                            val shouldShowOfflineOverlay = !uiState.isOnline || uiState.hasPageError
                            // Either condition alone shows it: offline with a healthy page, or
                            // online with a main-frame error.
                            if (shouldShowOfflineOverlay) {
                                // The overlay shows the configured base URL and the current error
                                // message, and leaves retrying to the view model.
                                OfflineFallbackView(
                                    baseUrl = uiState.config.baseUrl,
                                    errorMessage = uiState.errorMessage,
                                    onRetry = { viewModel.retryConnection() },
                                )
                            }
                        }
                    }
                }
            }
        }

        // The sheet is shown only while a request is pending. Dismissing it answers that request
        // with null.
        if (showUploadChooserSheet && activeFileRequest != null) {
            // onChooseFromLibrary and onTakePhoto hide the sheet but keep the request, while
            // onDismiss answers it with null. Every route out of the sheet ends in one answer to
            // the page.
            PhotoUploadChooserSheet(
                onChooseFromLibrary = {
                    showUploadChooserSheet = false
                    val pickVisualRequest = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    if (activeFileRequest?.allowMultiple == true) {
                        // The picker mode follows the request's allowMultiple flag. The sheet
                        // hides first, but the request stays pending until the picker returns.
                        multiplePhotoPickerLauncher.launch(pickVisualRequest)
                    } else {
                        // ImageOnly limits both pickers to images. The single picker is also used
                        // when the request is already gone, because a null allowMultiple is not
                        // true.
                        singlePhotoPickerLauncher.launch(pickVisualRequest)
                    }
                },
                onTakePhoto = {
                    showUploadChooserSheet = false
                    val hasCameraPermission = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA,
                    ) == PackageManager.PERMISSION_GRANTED

                    if (hasCameraPermission) {
                        // With the permission already granted, the capture starts at once for the
                        // current request.
                        launchCameraCapture(
                            context = context,
                            takePictureLauncher = takePictureLauncher,
                            onPendingCameraUri = { uri -> pendingCameraUri = uri },
                            fileChooserRequest = activeFileRequest,
                            onRequestCleared = { clearedRequest ->
                                activeFileRequest = clearedRequest
                                showUploadChooserSheet = false
                            },
                        )
                    } else {
                        // The permission result handler then either starts the capture or cancels
                        // the request.
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                },
                onDismiss = {
                    deliverFileSelection(
                        fileChooserRequest = activeFileRequest,
                        onRequestCleared = { clearedRequest ->
                            activeFileRequest = clearedRequest
                            showUploadChooserSheet = false
                        },
                        uris = null,
                    )
                },
            )
        }

        // Shown while uiState.showAdminSettings is set. The dialog's callbacks pass values
        // straight to the view model, and the PIN lambdas run inside the dialog's own coroutines.
        if (uiState.showAdminSettings) {
            // onSaveConfig receives the URL field text as typed. The success message echoes that
            // raw text, while any rejection goes through onInvalidUrl.
            AdminSettingsDialog(
                config = uiState.config,
                isTestingConnection = uiState.isTestingConnection,
                diagnosticsResult = uiState.connectionTestMessage,
                onVerifyPin = { pin -> viewModel.verifyAdminPin(pin) },
                onUpdatePin = { newPin -> viewModel.updateAdminPin(newPin) },
                onTestConnection = { url -> viewModel.testConnection(url) },
                onSaveConfig = { baseUrl, useCustomTabs, hideChrome ->
                    viewModel.saveAdminConfig(
                        rawBaseUrl = baseUrl,
                        useCustomTabsForPayments = useCustomTabs,
                        hideWebChromeCss = hideChrome,
                        onInvalidUrl = { viewModel.showMessage(urlInvalidMessage) },
                        onSaved = {
                            viewModel.showMessage("Server settings updated: $baseUrl")
                        },
                    )
                },
                onClearCache = { viewModel.clearCacheAndSession(cacheClearedMessage) },
                onResetDefaults = { viewModel.resetConfigDefaults() },
                onDismiss = { viewModel.dismissAdminSettings() },
            )
        }

        // Drawn last in the outer Box, so the splash covers the bars, sheets and dialogs while it
        // is visible.
        GuideMateSplashOverlay(
            isVisible = uiState.showSplash,
        )
    }
}

/**
 * Answers the page's file input and resets the pending request. A null uris means cancelled, and a
 * non-null array carries the picked or captured files. Every caller's onRequestCleared also hides
 * the sheet, so a call with no pending request still closes it.
 */
private fun deliverFileSelection(
    fileChooserRequest: FileChooserRequest?,
    onRequestCleared: (FileChooserRequest?) -> Unit,
    uris: Array<Uri>?,
) {
    // The page's callback is answered at most once per request, because the request is cleared
    // right after. A later call with the cleared request only resets the state again.
    fileChooserRequest?.callback?.onReceiveValue(uris)
    onRequestCleared(null)
}

/**
 * Starts a capture for the current request, or cancels that request when no target file can be
 * created. The photo itself is delivered later by the TakePicture handler, not here.
 */
private fun launchCameraCapture(
    context: Context,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    onPendingCameraUri: (Uri?) -> Unit,
    fileChooserRequest: FileChooserRequest?,
    onRequestCleared: (FileChooserRequest?) -> Unit,
) {
    val targetUri = createCameraUploadUri(context)
    if (targetUri != null) {
        // TakePicture reports only success or failure, so the target URI is stored first for the
        // result handler to find.
        onPendingCameraUri(targetUri)
        // launch returns at once. The result arrives later in takePictureLauncher's handler, which
        // reads the URI stored just above.
        takePictureLauncher.launch(targetUri)
    } else {
        // If no file URI can be created, the request is cancelled with null rather than left open.
        deliverFileSelection(
            fileChooserRequest = fileChooserRequest,
            onRequestCleared = onRequestCleared,
            uris = null,
        )
    }
}

/**
 * Creates an empty JPEG file under the app cache and returns a FileProvider content URI that the
 * camera app can write to, or null on any failure.
 */
private fun createCameraUploadUri(context: Context): Uri? {
    // Any failure along the way, such as the directory, temp file or FileProvider lookup, yields
    // null instead of throwing.
    return runCatching {
        // mkdirs returns false when the directory already exists, and its result is ignored. If
        // the directory truly cannot be made, createTempFile throws and runCatching turns that
        // into null.
        val storageDir = File(context.cacheDir, "camera_uploads").apply { mkdirs() }
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale is.
        // createTempFile adds its own unique part, so two captures in the same second don't
        // collide.
        val fileName = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // The name is the prefix, the 15-character timestamp, an underscore, the random part
        // createTempFile adds, and then .jpg.
        val capturedFile = File.createTempFile("GMW_AVATAR_${fileName}_", ".jpg", storageDir)
        // The authority must match the one declared for the app's FileProvider, or getUriForFile
        // throws and the result becomes null.
        FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            capturedFile,
        )
    }.getOrNull()
}
