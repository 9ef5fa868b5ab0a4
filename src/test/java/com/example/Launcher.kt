/*
 * Starts the app once under native graphics, lets the splash run out, then prints every semantics
 * node and saves a PNG of the root for inspecting the screen without a device.
 */
package com.example

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The start: `mvn -q test -Dtest=Launcher`. Not a *Test class, so the normal test run skips it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : ActivityHarness() {
    @Test
    fun show() {
        idleFor(3_000) // past the splash's hard cap
        rule.mainClock.advanceTimeBy(1_000) // and its fade
        // The unmerged tree at unlimited depth lists every node, not only the merged ones.
        println(rule.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        File("target/screen.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: target/screen.png")
    }
}
