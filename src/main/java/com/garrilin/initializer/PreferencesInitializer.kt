package com.garrilin.initializer

import lists.EmptyDependencyList

import preferences.PreferencesHolder

import android.content.Context

import androidx.startup.Initializer

class PreferencesInitializer : Initializer<Any?> {
    override fun create(context: Context): Any {
        // An already-set preferences object is kept, not replaced.
        if (PreferencesHolder.preferences == null) {
            // This is the same file name the platform uses for default shared preferences.
            PreferencesHolder.preferences = context.getSharedPreferences(
                "${context.packageName}_preferences",
                Context.MODE_PRIVATE,
            )
        }

        return PreferencesHolder
    }


    override fun dependencies(): List<Class<out Initializer<*>?>?> {
        return EmptyDependencyList
    }
}
