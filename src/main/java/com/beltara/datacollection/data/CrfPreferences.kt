package com.beltara.datacollection.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The name selects the backing file, so renaming it leaves previously stored values behind.
 */
private val Context.crfDataStore: DataStore<Preferences> by preferencesDataStore(name = "crf_prefs")
