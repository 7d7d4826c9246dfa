/*
 * Supplies the ownCloud variant of BaseOwnCloud: title and description strings, an icon, a fixed
 * id, and one shared instance whose preferences store name extends that id.
 */
package app.source.dropbox

import android.content.Context
import androidx.annotation.DrawableRes
import app.R
import source.util.SourcePreferences

        class OwnCloudSource(prefs: SourcePreferences) : BaseOwnCloud(prefs) {

            override fun getTitle(context: Context): String {
                return context.getString(2131952248)
            }

            override fun getDescription(context: Context): String {
                return context.getString(R.string.owncloud_cloud_storage)
            }

            override val iconRes: Int
                @DrawableRes
                get() = R.drawable.ic_owncloud

            override val id: String
                get() = "com.garrilin.ext.owncloud"

            companion object {

                /**
                 * Created once with the companion object; every caller of instance shares it and
                 * its preferences.
                 */
                val instance = OwnCloudSource(SourcePreferences("com.garrilin.ext.owncloud.prefs"))
            }
        }
