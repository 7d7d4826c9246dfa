package com.garrilin.initializer

import collections.DependencyListFactory

import android.content.Context

import androidx.startup.Initializer

import sources.SourceLoader

import registry.SourceRegistry

class SourceInitializer : Initializer<Any?> {
    override fun create(context: Context): Any {
        val applicationContext = context.applicationContext
        // Sources start in registry order; one that throws stops the rest.
        for (source: SourceLoader in SourceRegistry.sources) {
            source.initialize(applicationContext)
        }
        return SourceRegistry
    }

    /**
     * Preferences are created before any source initializes.
     */
    override fun dependencies(): List<Class<out Initializer<*>?>?> {
        return DependencyListFactory.of(PreferencesInitializer::class.java)
    }
}
