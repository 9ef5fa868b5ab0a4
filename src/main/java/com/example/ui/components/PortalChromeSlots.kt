/*
 * Holds composable slot content as properties of a singleton object, so every caller gets the same
 * lambda instance rather than a new one at each call site. The back, refresh and cart icons share
 * the charcoalNavy tint and take their content descriptions from string resources. The RowScope
 * lambdas supply the content of button rows: a plain cancel label, and an icon plus label for the
 * offline retry. The splash overlay is an AnimatedVisibilityScope extension that draws a
 * gradient-backed, centred column. It reads brandEmblemLambda when it is composed and places it
 * inside a circular badge, so any change to the emblem also shows on the splash.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.ui.theme.almondSurface
import com.example.ui.theme.charcoalNavy
import com.example.ui.theme.creamBackground
import com.example.ui.theme.sandHeader
import com.example.ui.theme.slateSecondary
import com.example.ui.theme.terracottaPrimary
import com.example.ui.theme.warmBorder

/**
 * File-scope lambda singletons for the portal chrome composables.
 */
internal object PortalChromeSlots {

    /** Back affordance inside the portal top bar. */
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.cd_navigate_back),
            tint = charcoalNavy,
        )
    }

    /** Refresh affordance icon. */
    val refreshIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = stringResource(id = R.string.cd_reload_page),
            tint = charcoalNavy,
        )
    }

    /** Toolbar cart shortcut icon. */
    val cartIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ShoppingCart,
            contentDescription = stringResource(id = R.string.cd_open_cart),
            tint = charcoalNavy,
        )
    }

    /** Cancel label for the upload text button. */
    val uploadCancelLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.upload_cancel),
            color = slateSecondary,
            style = MaterialTheme.typography.labelLarge,
        )
    }

    /** Retry button content for the offline state. */
    val offlineRetryButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(id = R.string.offline_retry_button),
            style = MaterialTheme.typography.labelLarge,
        )
    }

    /** Brand emblem filling the circular splash badge. */
    val brandEmblemLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_guidemate_emblem),
            contentDescription = stringResource(id = R.string.cd_brand_logo),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }

    /** Warm splash overlay shown inside an `AnimatedVisibility`. */
    val splashOverlayLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(sandHeader.copy(alpha = 0.55f), creamBackground, almondSurface),
                    ),
                )
                .testTag("native_splash_overlay"),
            contentAlignment = Alignment.Center,
        ) {
            // The Column only wraps its content, so the Box's Center alignment places the whole
            // stack in the middle of the screen. The 32dp padding keeps long text away from the
            // screen edges, and Arrangement.Top simply stacks the children in the order they are
            // declared.
            Column(
                modifier = Modifier.padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // The shadow comes after size, so it is drawn for the 116dp bounds and uses
                // CircleShape to match the badge's outline. The Surface shape gives the badge a
                // circular outline with a 3dp sandHeader ring. Inside it, the emblem's fillMaxSize
                // and ContentScale.Crop fill the whole circle without distorting the image.
                Surface(
                    modifier = Modifier
                        .size(116.dp)
                        .shadow(
                            elevation = 14.dp,
                            shape = CircleShape,
                        ),
                    shape = CircleShape,
                    color = charcoalNavy,
                    border = BorderStroke(
                        width = 3.dp,
                        color = sandHeader,
                    ),
                    content = brandEmblemLambda,
                )
                // The spacers set the vertical rhythm: the 116dp badge, 24dp, the title, 6dp, the
                // tagline, 28dp, then the 4dp bar.
                Spacer(modifier = Modifier.height(24.dp))
                // The app name uses displaySmall, which makes it the largest text in the overlay.
                Text(
                    text = stringResource(id = R.string.app_name),
                    color = charcoalNavy,
                    style = MaterialTheme.typography.displaySmall,
                )
                Spacer(modifier = Modifier.height(6.dp))
                // TextAlign.Center only takes effect when the tagline wraps onto several lines,
                // because the column's CenterHorizontally alignment already centres a single line.
                Text(
                    text = stringResource(id = R.string.splash_tagline),
                    color = slateSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // This larger gap sets the progress bar apart from the text block above it.
                Spacer(modifier = Modifier.height(28.dp))
                // With no progress value, the bar runs in indeterminate mode. Clipping to
                // CircleShape after sizing it to 140 by 4dp gives the bar pill-shaped ends with a
                // 2dp radius. The warmBorder track stays visible behind the moving terracotta
                // segment.
                LinearProgressIndicator(
                    modifier = Modifier
                        .width(140.dp)
                        .height(4.dp)
                        .clip(CircleShape),
                    color = terracottaPrimary,
                    trackColor = warmBorder,
                )
            }
        }
    }
}
