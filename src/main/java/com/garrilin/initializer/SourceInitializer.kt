package com.garrilin.initializer

import android.content.Context

import androidx.startup.Initializer

import app.source.MusicSource
import com.garrilin.MainApplication
import source.util.SourceUtil

class SourceInitializer : Initializer<Any?> {
    override fun create(context: Context): Any {
        val applicationContext = context.applicationContext
        // Sources start in registry order; one that throws stops the rest.
        for (source: MusicSource in SourceUtil.sources) {
            source.init(applicationContext as MainApplication)
        }
        return SourceUtil
    }

    /**
     * Preferences are created before any source initializes.
     */
    override fun dependencies(): List<Class<out Initializer<*>?>?> {
        return listOf(PreferencesInitializer::class.java)
    }
}
