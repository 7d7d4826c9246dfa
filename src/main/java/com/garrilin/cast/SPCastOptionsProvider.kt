/*
 * Supplies the Cast framework's configuration: a receiver application id, stopping the receiver
 * app when a session ends, and media options that turn off the framework's media session and
 * notification.
 */
package com.garrilin.cast

import android.content.Context
import androidx.annotation.Keep
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

/**
 * A [OptionsProvider] for configuring the Google Cast options.
 */
@Keep
class SPCastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {

        val mediaOptionsBuilder = CastMediaOptions.Builder()
            .setMediaSessionEnabled(false)
            .setNotificationOptions(null)

        val mediaOptions: CastMediaOptions = mediaOptionsBuilder
            .build()

        return CastOptions.Builder()
            .setReceiverApplicationId("YOUR_CAST_RECEIVER_APP_ID")
            .setStopReceiverApplicationWhenEndingSession(true)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    /**
     * Returns an empty list, so no session types are added beyond the Cast framework's own.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider> {
        return emptyList()
    }
}
