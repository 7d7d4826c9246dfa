/*
 * Fills in a small home-screen widget's RemoteViews for media playback. Five views get
 * PendingIntents built by MediaButtonReceiver for play/pause, next, previous, rewind and fast
 * forward. Two more views share one PendingIntent that opens MainActivity with the action
 * OPEN_NOW_PLAYING. The optional Bundle then updates the play/pause image, the title, the subtitle
 * and the artwork, each only when its key is present.
 */
package com.garrilin.ui.widgets

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.RemoteViews
import androidx.media.session.MediaButtonReceiver
import com.bumptech.glide.Glide
import com.garrilin.ui.screens.main.MainActivity
import app.menu.dispatch.dpToPx
import app.menu.dispatch.getParcelableCompat
import app.util.Logger2
import com.bumptech.glide.request.target.AppWidgetTarget
import widget.BaseWidgetProvider

class SmallWidget : BaseWidgetProvider() {

    override fun populateViews(
        context: Context,
        views: RemoteViews,
        appWidgetIds: IntArray?,
        data: Bundle?
    ) {
        // PlayPause
        val mPlayPause = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE)
        // Each media-button PendingIntent targets the app's MediaButtonReceiver and carries a key
        // event for the given playback action.
        views.setOnClickPendingIntent(2131362572, mPlayPause)
        // Next
        val mNext = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
        views.setOnClickPendingIntent(2131362510, mNext)
        // Previous
        val mPrevious = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
        views.setOnClickPendingIntent(2131362585, mPrevious)
        // Rewind
        val mRewind = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_REWIND)
        views.setOnClickPendingIntent(2131362628, mRewind)
        // Fast forward
        val mFastForward = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_FAST_FORWARD)
        views.setOnClickPendingIntent(2131362226, mFastForward)
        // Artwork
        val intent = Intent(context, MainActivity::class.java)
        intent.action = "OPEN_NOW_PLAYING"
        // FLAG_IMMUTABLE keeps the intent fixed once it is handed to the launcher, and the same
        // PendingIntent object is reused for both the artwork click and the title click.
        val mOpenArtwork =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        views.setOnClickPendingIntent(2131361932, mOpenArtwork)
        // Title
        views.setOnClickPendingIntent(2131362788, mOpenArtwork)
        // With no Bundle, only the click handlers are set.
        if (data != null) {
            // Keys are checked with containsKey, so a missing key skips that view entirely. A
            // title or subtitle key stored with a null value still sets the text to an empty
            // string.
            if (data.containsKey("is_playing")) {
                val isPlaying: Boolean = data.getBoolean("is_playing", false)
                Logger2.debug("SmallWidget", "onViewsUpdate, isPlaying = $isPlaying")
                // true picks the first drawable and false picks the second.
                views.setImageViewResource(
                    2131362572,
                    if (isPlaying) 2131231022 else 2131231023
                )
            }
            if (data.containsKey("title")) {
                val title: String? = data.getString("title")
                Logger2.debug("SmallWidget", "onViewsUpdate, title = $title")
                views.setTextViewText(2131362788, title ?: "")
            }
            if (data.containsKey("sub_title")) {
                val subTitle: String? = data.getString("sub_title")
                Logger2.debug("SmallWidget", "onViewsUpdate, subTitle = $subTitle")
                views.setTextViewText(2131362734, subTitle ?: "")
            }
            if (data.containsKey("artwork")) {
                val artwork: Uri? = data.getParcelableCompat("artwork", Uri::class.java)
                Logger2.debug("SmallWidget", "onViewsUpdate, artwork = $artwork")
                // Glide loads the artwork asynchronously at the square size given by 60.dpToPx().
                // AppWidgetTarget then pushes the bitmap into the artwork view of every listed
                // widget id once the bitmap arrives. Without ids there is no widget to update, so
                // the else branch sets a fixed resource instead.
                if (artwork != null && appWidgetIds != null && appWidgetIds.isNotEmpty()) {
                    val target = AppWidgetTarget(
                        context, 2131361932, views,
                        *appWidgetIds
                    )
                    val icon = Glide.with(context).asBitmap()
                    val size = 60.dpToPx()
                    val w = icon.override(size, size).load(artwork)
                    w.into(target)
                }
                else {
                    // Use a default image
                    views.setImageViewResource(2131361932, 2131231364)
                }
            }
        }

    }
}
