package com.example

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.config.guideMateDataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Runs before the activity starts: empties the JVM-wide DataStore and puts Robolectric's default
 * network online (it has no internet capability by default).
 */
class AppTestRule : ExternalResource() {
    override fun before() {
        runBlocking { context().guideMateDataStore.edit { it.clear() } }
        setOnline(true)
    }
}

fun context(): Context = ApplicationProvider.getApplicationContext()

/** Changes the default network as the system would, telling the registered callbacks. */
fun setOnline(online: Boolean) {
    val manager = context().getSystemService(ConnectivityManager::class.java)!!
    val network = manager.activeNetwork!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(manager).setNetworkCapabilities(network, capabilities)
    shadowOf(manager).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
}
