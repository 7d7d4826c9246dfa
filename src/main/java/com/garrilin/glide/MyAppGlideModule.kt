/*
 * Sets Glide's defaults for every image request in the app. Results are kept in the disk cache
 * both as fetched and as transformed, a failed load shows the dark default art, and Glide logs
 * only errors.
 */
package com.garrilin.glide

import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.garrilin.R

@GlideModule
class MyAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.image_default_art_dark)
        builder.setDefaultRequestOptions(options)
        builder.setLogLevel(Log.ERROR)
    }
}
