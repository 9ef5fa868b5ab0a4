/*
 * Hosts the portal screen. On creation it draws edge to edge with transparent, light-styled status
 * and navigation bars. It then sets Compose content to GuideMateWorldTheme wrapping
 * GuideMatePortalApp, which receives the activity's PortalViewModel.
 */
package com.example

import android.graphics.Color
import android.os.Bundle
import android.webkit.CookieManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.example.ui.PortalViewModel
import com.example.ui.theme.GuideMateWorldTheme

class MainActivity : ComponentActivity() {
    /**
     * viewModels() scopes the model to this activity, so its state survives configuration changes
     * such as rotation.
     */
    private val viewModel: PortalViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(
                Color.TRANSPARENT, Color.TRANSPARENT
            ),
            navigationBarStyle = SystemBarStyle.light(
                Color.TRANSPARENT, Color.TRANSPARENT
            )
        )
        
        setContent {
            GuideMateWorldTheme(false) {
                GuideMatePortalApp(viewModel = viewModel)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Flushing writes in-memory WebView cookies to persistent storage, so a login survives if
        // the process is killed while in the background.
        CookieManager.getInstance().flush()
    }

    override fun onStop() {
        super.onStop()
        CookieManager.getInstance().flush()
    }
}
