package com.garrilin.initializer

import app.util.SettingsStore

import android.content.Context

import androidx.startup.Initializer

class PreferencesInitializer : Initializer<Any?> {
    override fun create(context: Context): Any {
        // An already-set preferences object is kept, not replaced.
        if (SettingsStore.preferences == null) {
            // This is the same file name the platform uses for default shared preferences.
            SettingsStore.preferences = context.getSharedPreferences(
                "${context.packageName}_preferences",
                Context.MODE_PRIVATE,
            )
        }

        return SettingsStore
    }


    override fun dependencies(): List<Class<out Initializer<*>?>?> {
        return emptyList()
    }
}
