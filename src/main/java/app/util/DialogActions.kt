/*
 * Launches screens and dialogs from menu actions: equalizer, billing, search, bookmarks, sync,
 * downloads and accounts. Each entry point returns quietly on a null context or a finishing
 * activity. Billing and the sync dialog also need hasNetworkTransport() and show a toast when
 * there is no Wi-Fi or cellular transport. Activity launches go through startActivitySafely() or
 * startActivityForResultSafely(), which log before starting. The sync dialog shares one BooleanRef
 * between BooleanCheckListener and NamedSyncClickListener, so the checkbox state is read when the
 * positive button is pressed.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.bookmarks.BookmarkSheetFragment
import app.menu.dispatch.isSupported
import app.menu.dispatch.showToastRes
import app.model.Album
import app.model.Artist
import app.model.Folder
import app.model.Genre
import app.model.Playlist
import app.model.Song
import com.safedk.android.utils.Logger
import com.garrilin.billing.InAppBillingActivity
import com.garrilin.ui.screens.equalizer.EqualizerActivity
import com.garrilin.ui.screens.search.SearchActivity
import kotlin.jvm.internal.Ref
import player.MusicPlayer
import source.util.SourceUtil

object DialogActions {
    fun showEqualizer(activity: FragmentActivity?) {
        activity ?: return

        val equalizerType: Int
        // While casting, only an informational dialog is shown, and only if the activity is not
        // finishing; no equalizer opens.
        if (MusicPlayer.isCasting()) {
            if (!activity.isFinishing) {
                AlertDialog.Builder(activity)
                    .setMessage(2131952488)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            return
        } else {
            // Missing preferences, a missing key or a non-numeric value all fall back to type 0.
            val parsed = SettingsStore.preferences
                ?.getString("equalizer_type", "0")
                ?.toIntOrNull()
            equalizerType = parsed ?: 0
        }

        // Type 0 opens the in-app equalizer, type 1 asks the system effect panel for the current
        // audio session, and any other value does nothing.
        if (equalizerType == 0) {
            startActivitySafely(
                activity,
                Intent(activity, EqualizerActivity::class.java)
            )
        } else if (equalizerType == 1) {
            // If building or starting the panel intent throws, a toast is shown instead.
            try {
                val intent = Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL")
                intent.putExtra(
                    AudioEffect.EXTRA_AUDIO_SESSION,
                    MusicPlayer.getAudioSessionId()
                )
                intent.putExtra(
                    AudioEffect.EXTRA_PACKAGE_NAME,
                    activity.packageName
                )
                intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, 0)
                startActivityForResultSafely(activity, intent, 12345)
            } catch (e: Exception) {
                activity.showToastRes(2131951994)
            }
        }
    }

    fun showPremiumPrompt(context: Context?) {
        // Any context that is not a FragmentActivity, null included, skips the dialog and goes
        // straight to openBilling(), which returns on null.
        if (context !is FragmentActivity) {
            openBilling(context)
            return
        }

        // A finishing activity shows no dialog and does not open billing either.
        if (context.isFinishing) return

        AlertDialog.Builder(context)
            .setMessage(2131952512)
            .setPositiveButton(
                2131952240,
                { _, _ -> openBilling(context) }
            )
            .setNegativeButton(2131951779, null)
            .show()
    }

    fun openBilling(context: Context?) {
        context ?: return
        // A pro user has nothing to upgrade, so nothing opens.
        if (isSupported(context)) return

        // Without a Wi-Fi or cellular transport a toast replaces the billing screen; launch
        // failures are logged, not rethrown.
        if (hasNetworkTransport(context)) {
            try {
                startActivitySafely(
                    context,
                    Intent(context, InAppBillingActivity::class.java)
                )
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        } else {
            context.showToastRes(2131952219)
        }
    }

    fun openSearch(
        context: Context?,
        album: Album? = null,
        artist: Artist? = null,
        genre: Genre? = null,
        folder: Folder? = null,
        playlist: Playlist? = null
    ) {
        context ?: return

        // Every key is set, with null for any argument not given.
        val intent = Intent(context, SearchActivity::class.java)
            .putExtra("extra_album", album)
            .putExtra("extra_artist", artist)
            .putExtra("extra_genre", genre)
            .putExtra("extra_folder", folder)
            .putExtra("extra_playlist", playlist)

        startActivitySafely(context, intent)
    }

    fun showSongBookmark(fragment: Fragment, song: Song) {
        // A fragment that is not added does nothing, which keeps requireContext() below from
        // throwing.
        if (!fragment.isAdded) return

        val fm = fragment.childFragmentManager
        // An existing sheet under the same tag keeps a second one from being shown.
        if (fm.findFragmentByTag("SongBookmarkFragment") != null) return

        // The bookmark sheet opens only when isSupported() is true; otherwise the premium prompt
        // is shown.
        if (isSupported(fragment.requireContext())) {
            val frag = BookmarkSheetFragment()
            val args = Bundle()
            args.putParcelable("song", song)
            frag.arguments = args
            frag.show(fragment.childFragmentManager, "SongBookmarkFragment")
        } else {
            showPremiumPrompt(fragment.context)
        }
    }

    fun showSyncDialog(activity: FragmentActivity?, sourceId: String) {
        activity ?: return
        if (activity.isFinishing) return

        // Continues only when SourceUtil.requiresSetup() returns true for this activity.
        if (!SourceUtil.requiresSetup(activity)) return

        if (hasNetworkTransport(activity)) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(2131952066)

            val item0 = activity.getString(
                2131952341
            )
            val items = arrayOf<CharSequence>(item0)

            // The checkbox listener writes it and the positive button's listener reads it when
            // pressed, so the request carries the final checkbox state.
            val selected = Ref.BooleanRef()
            builder.setMultiChoiceItems(
                items,
                booleanArrayOf(false),
                BooleanCheckListener(selected)
            )

            builder.setPositiveButton(
                2131952240,
                NamedSyncClickListener(activity, selected, sourceId)
            )
            builder.setNegativeButton(2131951779, null)
            builder.show()
        } else {
            activity.showToastRes(2131952219)
        }
    }

    private fun hasNetworkTransport(context: Context): Boolean {
        // Any exception, a missing ConnectivityManager or missing capabilities for the active
        // network yields false.
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager? ?: return false
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        } catch (e: Exception) {
            Logger2.logException(e)
            false
        }
    }

    // Logs the call, then starts the activity for a result; a null intent is ignored.
    fun startActivityForResultSafely(activity: ComponentActivity, intent: Intent?, requestCode: Int) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V")
        if (intent == null) return
        activity.startActivityForResult(intent, requestCode)
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    fun startActivitySafely(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) return
        context.startActivity(intent)
    }

    /**
     * Shows the device's downloads list.
     */
    fun openDownloads(context: Context) {
        startActivitySafely(context, Intent(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS))
    }

    /**
     * Opens the sources page, where cloud accounts are signed in and out.
     */
    fun openAccounts(activity: com.garrilin.ui.screens.main.MainActivity) {
        // Switches the main activity's navigation to the nav_index item, titled with the index
        // string.
        activity.selectNavigationItem(com.garrilin.R.id.nav_index, activity.getString(com.garrilin.R.string.index))
    }
}
