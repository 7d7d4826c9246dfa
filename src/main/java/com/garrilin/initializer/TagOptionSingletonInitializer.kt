/*
 * When App Startup runs it, this turns on jaudiotagger's Android mode on the shared
 * TagOptionSingleton and returns that singleton; it depends on no other initializer.
 */
package com.garrilin.initializer

import android.content.Context
import androidx.startup.Initializer
import org.jaudiotagger.tag.TagOptionSingleton

class TagOptionSingletonInitializer : Initializer<TagOptionSingleton> {

    override fun create(context: Context): TagOptionSingleton {
        TagOptionSingleton.getInstance().isAndroid = true
        return TagOptionSingleton.getInstance()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
