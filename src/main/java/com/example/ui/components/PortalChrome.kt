/*
 * Builds the native chrome around the portal's web content: the top bar, the tab bar for narrow
 * screens and the rail for wide ones, the support sub-page chips, the splash and offline overlays,
 * and the photo upload chooser sheet. None of these composables owns navigation or load state.
 * Each reads the current tab, page or load values from its caller and reports taps through
 * callbacks, so the caller decides what loads. The only local state is the top bar's admin-hold
 * progress: the brand's pointer handler writes it, and the progress line under the bar reads it.
 * Fixed slot content comes from the shared lambdas in PortalChromeSlots, and all colours come from
 * the theme.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.ui.navigation.PortalTab
import com.example.ui.navigation.SupportSubPage
import com.example.ui.theme.almondSurface
import com.example.ui.theme.charcoalNavy
import com.example.ui.theme.creamBackground
import com.example.ui.theme.sandHeader
import com.example.ui.theme.slateSecondary
import com.example.ui.theme.terracottaPrimary
import com.example.ui.theme.warmBorder

/**
 * Top bar: back while the page has history, the brand (a 3-second hold opens the admin
 * settings), cart and reload, and a progress line for the page load or the admin hold.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuideMateTopBar(
    canGoBack: Boolean,
    isLoading: Boolean,
    loadProgress: Int,
    onBackClick: () -> Unit,
    onCartClick: () -> Unit,
    onRefreshClick: () -> Unit,
    onHomeLongPress: () -> Unit,
) {
    // This scope is remembered with the composition and handed to the long-press detector, so any
    // coroutine the detector launches is cancelled when the bar leaves the composition.
    val scope = rememberCoroutineScope()
    // The haptic handle is read here because a CompositionLocal can only be read during
    // composition, not inside the suspend pointerInput block below.
    val haptic = LocalHapticFeedback.current
    // Remembered so the value survives recomposition. 0f means no hold is in progress, and any
    // positive value takes over the progress line below. The pointer handler writes it and the
    // line at the bottom reads it, so both sides share this one holder.
    val adminHoldProgress = remember { mutableFloatStateOf(0f) }

    // The Column puts the optional 3dp line directly under the app bar. It uses the same
    // sandHeader colour as the bar, so the two read as one band.
    Column(modifier = Modifier.background(sandHeader)) {
        TopAppBar(
            title = {
                Row(
                    modifier = Modifier
                        .testTag("top_bar_brand")
                        .pointerInput(onHomeLongPress) {
                            // The pointerInput block restarts only when onHomeLongPress changes,
                            // because that is its key. The scope and the state holder it captures
                            // are remembered, so they stay the same across recompositions. The
                            // detector receives the shared holder so it can report how far the
                            // hold has got.
                            detectAdminLongPress(
                                scope = scope,
                                haptic = haptic,
                                onAdminLongPressComplete = onHomeLongPress,
                                adminHoldProgress = adminHoldProgress,
                            )
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The emblem is clipped to a 36dp circle, and charcoalNavy fills any
                    // transparent parts inside that circle.
                    Image(
                        painter = painterResource(id = R.drawable.ic_guidemate_emblem),
                        contentDescription = stringResource(id = R.string.cd_brand_logo),
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(charcoalNavy),
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // The app name is stacked above a smaller label-style subtitle, both to the
                    // right of the emblem.
                    Column {
                        Text(
                            text = stringResource(id = R.string.app_name),
                            color = charcoalNavy,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            text = stringResource(id = R.string.brand_subtitle),
                            color = slateSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            },
            navigationIcon = {
                if (canGoBack) {
                    // The button is only composed while canGoBack is true. With no history it is
                    // absent from the semantics tree rather than disabled, and the tests check for
                    // exactly that.
                    IconButton(onClick = onBackClick, content = PortalChromeSlots.backIconLambda)
                }
            },
            actions = {
                IconButton(onClick = onCartClick, content = PortalChromeSlots.cartIconLambda)
                IconButton(onClick = onRefreshClick, content = PortalChromeSlots.refreshIconLambda)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = sandHeader),
        )
        // Reading floatValue during composition subscribes this Column to hold updates, so each
        // change the detector writes recomposes the line.
        val holdProgress = adminHoldProgress.floatValue
        // The line appears for a hold, for a page load, or for both. When both apply the hold
        // wins. For example, a hold at 0.4 during a load at 70 shows 0.4 in charcoalNavy, while no
        // hold and a load at 70 shows 0.7 in terracottaPrimary.
        if (holdProgress > 0f || isLoading) {
            // loadProgress is treated as a 0–100 percentage, so dividing by 100f turns it into the
            // 0–1 fraction the indicator expects.
            LinearProgressIndicator(
                progress = { if (holdProgress > 0f) holdProgress else loadProgress / 100f },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp),
                color = if (holdProgress > 0f) charcoalNavy else terracottaPrimary,
                trackColor = warmBorder,
            )
        }
    }
}

/**
 * Picks the selected or unselected icon for a tab. The description is null because the item's text
 * label already names the tab.
 */
@Composable
private fun TabIcon(tab: PortalTab, selected: Boolean) {
    Icon(imageVector = if (selected) tab.selectedIcon else tab.unselectedIcon, contentDescription = null)
}

/** One item per [PortalTab], used below 840dp width. */
@Composable
fun GuideMateBottomBar(selectedTab: PortalTab, onTabSelected: (PortalTab) -> Unit) {
    // Items are shared with the rail below: same selection test, same label resource and same
    // per-tab test tag, so tests find a tab by tag whichever layout is showing.
    NavigationBar(containerColor = almondSurface) {
        // Items follow PortalTab's declaration order, so adding or reordering an entry changes
        // both this bar and the rail.
        PortalTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = tab == selectedTab,
                onClick = { onTabSelected(tab) },
                icon = { TabIcon(tab, tab == selectedTab) },
                label = { Text(text = stringResource(id = tab.labelRes)) },
                modifier = Modifier.testTag(tab.testTag),
            )
        }
    }
}

/** One item per [PortalTab], used at 840dp width and wider. */
@Composable
fun GuideMateNavigationRail(selectedTab: PortalTab, onTabSelected: (PortalTab) -> Unit) {
    // Identical in its items to the bottom bar. Only the container differs, and the caller chooses
    // between the two by width.
    NavigationRail(containerColor = almondSurface) {
        PortalTab.entries.forEach { tab ->
            NavigationRailItem(
                selected = tab == selectedTab,
                onClick = { onTabSelected(tab) },
                icon = { TabIcon(tab, tab == selectedTab) },
                label = { Text(text = stringResource(id = tab.labelRes)) },
                modifier = Modifier.testTag(tab.testTag),
            )
        }
    }
}

/** One chip per [SupportSubPage], shown on the SUPPORT tab. */
@Composable
fun SupportSubNavBar(selectedPage: SupportSubPage, onPageSelected: (SupportSubPage) -> Unit) {
    // The chips sit in a plain Row with 8dp gaps and 12dp side padding. Tapping an already
    // selected chip still calls onPageSelected.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(almondSurface)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Chips follow SupportSubPage's declaration order, and the selected one is found by
        // equality with selectedPage.
        SupportSubPage.entries.forEach { page ->
            FilterChip(
                selected = page == selectedPage,
                onClick = { onPageSelected(page) },
                label = { Text(text = stringResource(id = page.labelRes)) },
                modifier = Modifier.testTag(page.testTag),
                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = sandHeader),
            )
        }
    }
}

/**
 * Fades the shared splash content in and out. Once the fade-out ends, AnimatedVisibility removes
 * the content from composition, which is why the tests can wait for its tag to disappear.
 */
@Composable
fun GuideMateSplashOverlay(isVisible: Boolean) {
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(),
        exit = fadeOut(),
        content = PortalChromeSlots.splashOverlayLambda,
    )
}

/** Shown over the WebView while offline or after a main-frame error. */
@Composable
fun OfflineFallbackView(baseUrl: String, errorMessage: String?, onRetry: () -> Unit) {
    // Fills the screen with an opaque creamBackground, so the WebView underneath is fully hidden.
    // The spacedBy arrangement with CenterVertically keeps 12dp gaps and centres the whole group.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(creamBackground)
            .padding(32.dp)
            .testTag("offline_fallback"),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, with a null description, because the title below states the
        // offline condition.
        Icon(
            imageVector = Icons.Filled.CloudOff,
            contentDescription = null,
            tint = terracottaPrimary,
            modifier = Modifier.size(56.dp),
        )
        Text(
            text = stringResource(id = R.string.offline_title),
            color = charcoalNavy,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            text = stringResource(id = R.string.offline_message),
            color = slateSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // baseUrl is passed as the format argument of the label string, so the user sees which
        // server could not be reached.
        Text(
            text = stringResource(id = R.string.offline_server_label, baseUrl),
            color = slateSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        // A null, empty or whitespace-only message shows nothing, so the generic text alone
        // explains the state.
        if (!errorMessage.isNullOrBlank()) {
            Text(
                text = errorMessage,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The button only forwards onRetry. Whether a retry actually reloads is up to the caller;
        // the tests show no reload while still offline.
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = terracottaPrimary),
            content = PortalChromeSlots.offlineRetryButtonLambda,
        )
    }
}

/**
 * A single upload option row. The whole ListItem is clickable, and the leading icon is decorative
 * because the headline names the option.
 */
@Composable
private fun UploadChoice(icon: ImageVector, titleRes: Int, descriptionRes: Int, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(text = stringResource(id = titleRes)) },
        supportingContent = { Text(text = stringResource(id = descriptionRes)) },
        leadingContent = { Icon(imageVector = icon, contentDescription = null, tint = terracottaPrimary) },
        colors = ListItemDefaults.colors(containerColor = creamBackground),
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** Chooses where a page's photo upload comes from; dismissing or cancelling calls [onDismiss]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoUploadChooserSheet(onChooseFromLibrary: () -> Unit, onTakePhoto: () -> Unit, onDismiss: () -> Unit) {
    // onDismissRequest fires when the sheet is swiped away or the scrim is tapped, and the Cancel
    // button calls the same onDismiss, so the caller handles both paths alike. Picking an option
    // only calls that option's callback. The sheet stays open until the caller stops composing it.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = creamBackground) {
        Column(modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 24.dp)) {
            Text(
                text = stringResource(id = R.string.upload_sheet_title),
                color = charcoalNavy,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                text = stringResource(id = R.string.upload_sheet_subtitle),
                color = slateSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The library option comes first, then the camera, and each passes its own callback
            // straight through.
            UploadChoice(Icons.Filled.PhotoLibrary, R.string.upload_from_gallery, R.string.upload_from_gallery_desc, onChooseFromLibrary)
            UploadChoice(Icons.Filled.PhotoCamera, R.string.upload_from_camera, R.string.upload_from_camera_desc, onTakePhoto)
            // align(Alignment.End) works because this sits in a Column, and it places Cancel at
            // the trailing edge below the options.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.End),
                content = PortalChromeSlots.uploadCancelLambda,
            )
        }
    }
}
