package app.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.menu.dispatch.sendLocalAction
import app.menu.dispatch.sendRefreshSongList

/*
 * Plain-argument forms of the view-model and broadcast helpers, as the view-model jobs call them.
 */

internal fun getApplication(viewModel: AndroidViewModel): Application = viewModel.getApplication()

internal fun sendRefreshSongList(context: Context) = context.sendRefreshSongList()

internal fun sendLocalAction(context: Context, action: String) = context.sendLocalAction(action)
