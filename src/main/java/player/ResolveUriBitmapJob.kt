package player

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.graphics.drawable.toBitmap
import app.util.Logger2
import com.bumptech.glide.Glide
import com.garrilin.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Loads [uri] as a [Bitmap] for the player notification. Falls back to the default
 * artwork when loading fails and the scope is still active.
 */
suspend fun CoroutineScope.resolveUriAsBitmap(
  helper: MediaNotificationHelper,
  uri: Uri
): Bitmap? {

  // submit().get() blocks until Glide finishes; any exception, including a failed load, is logged
  // and turns into null.
  val bitmap = try {
    Glide
      .with(helper.context)
      .asBitmap()
      .load(uri)
      .submit()
      .get()
  } catch (e: Exception) {
    Logger2.error("MediaPlayerNotification", "Failed to resole uri $uri")
    null
  }

  // A scope without a job counts as active.
  val scopeActive = coroutineContext[Job]?.isActive ?: true

  // Only an active scope falls back to the default art; a cancelled scope gets null.
  if (scopeActive && bitmap == null) {
    Logger2.debug("MediaPlayerNotification", "Loading default bitmap for $uri")
    // A failure to load or convert the default drawable also returns null rather than throwing.
    return try {
      helper.context.getDrawable(R.drawable.ic_default_art_cd)
        ?.toBitmap(144, 144)
    } catch (e: Exception) {
      null
    }
  }
  return bitmap
}
