package com.example.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one Preferences DataStore, read and written by [AppConfigManager]. */
val Context.guideMateDataStore: DataStore<Preferences> by preferencesDataStore(name = "guidemate_settings")
