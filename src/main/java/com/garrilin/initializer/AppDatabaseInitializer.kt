package com.garrilin.initializer

import collections.DependencyListFactory

import database.SongDatabaseOpenHelper

import android.content.Context

import androidx.startup.Initializer

class AppDatabaseInitializer : Initializer<Any> {
    override fun create(context: Context): Any {
        // The shared instance is assigned before get() reads it back.
        SongDatabaseOpenHelper.instance = SongDatabaseOpenHelper(
            context,
            "SongDatabase.db",
            null,
            5,
        )

        return SongDatabaseOpenHelper.Companion.get()
    }

    /**
     * Startup runs PreferencesInitializer first, so preferences are set before the database helper
     * is built.
     */
    override fun dependencies(): List<Class<out Initializer<*>?>?> {
        return DependencyListFactory.of(PreferencesInitializer::class.java)
    }
}
