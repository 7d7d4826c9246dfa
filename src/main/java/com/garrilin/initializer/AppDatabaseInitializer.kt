package com.garrilin.initializer

import app.db.AppDatabase

import android.content.Context

import androidx.startup.Initializer

class AppDatabaseInitializer : Initializer<Any> {
    override fun create(context: Context): Any {
        // The shared instance is assigned before SqlHelpers.instance reads it back.
        AppDatabase.sharedInstance = AppDatabase(
            context,
            "SongDatabase.db",
            null,
            5,
        )

        return AppDatabase.SqlHelpers.instance
    }

    /**
     * Startup runs PreferencesInitializer first, so preferences are set before the database helper
     * is built.
     */
    override fun dependencies(): List<Class<out Initializer<*>?>?> {
        return listOf(PreferencesInitializer::class.java)
    }
}
