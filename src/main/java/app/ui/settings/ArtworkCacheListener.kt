package app.ui.settings

import androidx.preference.Preference
import app.config.StoragePaths
import app.ui.songs.BaseActivity
import app.util.FileUtil
import java.io.File

/**
 * Runs when the downloaded artwork folder has been deleted: closes the loading dialog and shows
 * the folder's new size in the preference summary.
 */
class ArtworkCacheListener(private val preference: Preference, private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        activity.dismissLoadingDialog()
        preference.summary = FileUtil.formatSize(FileUtil.measureSize(File(StoragePaths.appGlideHeaderCacheDirPath)))
    }
}
