/*
 * Configures an action mode from values set beforehand. setMenuResId, setTitle, setListener and
 * setActivity must be called before the mode starts, because onCreateActionMode reads them then.
 * Each callback is relayed to the optional listener. The activity's action bar stays hidden while
 * the mode is active and is shown again on destroy.
 */
package ui.widget

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import app.ui.songs.BaseActivity

class ActionModeCallback : ActionMode.Callback {
    private var listener: ActionModeListener? = null
    var actionMode: ActionMode? = null
    private var menuResId = 0
    private var title: String? = null
    private var activity: BaseActivity? = null

    fun setListener(listener: ActionModeListener?) {
        this.listener = listener
    }

    fun setMenuResId(menuResId: Int) {
        this.menuResId = menuResId
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setActivity(activity: BaseActivity?) {
        this.activity = activity
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Kept so callers can reach the running mode through actionMode until onDestroyActionMode
        // clears it.
        actionMode = mode
        mode.menuInflater.inflate(menuResId, menu)
        mode.setTitle(title)
        mode.setSubtitle(null)
        if (listener != null) {
            listener!!.onCreateActionMode(mode, menu)
        }
        if (activity != null) {
            val actionBar = activity!!.supportActionBar
            if (actionBar != null) actionBar.hide()
        }
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
        if (listener != null) {
            listener!!.onPrepareActionMode(mode, menu)
        }
        // Returning false tells the framework the menu was not changed, whatever the listener
        // returns.
        return false
    }

    /**
     * The listener's result is ignored, and the mode is finished after every item click.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
        if (listener != null) {
            listener!!.onActionItemClicked(mode, item)
        }
        //close automatically
        mode!!.finish()
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        if (listener != null) {
            listener!!.onDestroyActionMode(mode)
        }
        if (activity != null) {
            val actionBar = activity!!.supportActionBar
            if (actionBar != null) actionBar.show()
        }
        // Clearing the activity means a later mode will not hide the action bar unless setActivity
        // is called again.
        activity = null
        actionMode = null
    }

    interface ActionModeListener : ActionMode.Callback
}
