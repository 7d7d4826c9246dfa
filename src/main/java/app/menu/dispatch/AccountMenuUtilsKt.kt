package app.menu.dispatch

import android.content.Context
import app.source.CloudSource
import source.util.SourceUtil

/**
 * The drawer's Account item is shown while some cloud source is signed in.
 */
fun Context.isAccountItemVisible(): Boolean =
    SourceUtil.sources.any { it is CloudSource && it.isLoggedIn(this) }

/**
 * The header's e-mail line is shown under the same condition: there is an account to show.
 */
fun Context.isProfileEmailVisible(): Boolean = isAccountItemVisible()
