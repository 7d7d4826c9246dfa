/*
 * Implements the platform Menu interface over a plain list of ListMenuItem, so MenuInflater can
 * fill it and callers can look items up, toggle groups and run actions. Items keep insertion
 * order, and ids need not be unique. Lookups by id take the first match found by indexOfId.
 * Actions, whether by id or by shortcut, try the item's click listener first and fall back to
 * starting its intent. Every addSubMenu overload throws.
 */
package app.menu

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu

import com.safedk.android.utils.Logger

class ListMenu(val context: Context) : Menu {

    val items: ArrayList<ListMenuItem> = arrayListOf()
    private var qwertyEnabled: Boolean = false

    /**
     * Linear scan that returns the first matching position, or -1 when no item has that id;
     * findItem, removeItem and performIdentifierAction rely on that -1.
     */
    fun indexOfId(id: Int): Int {
        for (i in items.indices) {
            if (items[i].itemId == id) {
                return i
            }
        }
        return -1
    }

    /**
     * qwertyEnabled picks which shortcut is compared, and the first item whose shortcut equals
     * keyCode wins.
     */
    fun findShortcutItem(keyCode: Int): ListMenuItem? {
        val query = if (qwertyEnabled) ListMenuItem::alphaShortcut else ListMenuItem::numericShortcut
        return items.find { query(it) == keyCode }
    }


    /**
     * Every add overload ends here; order is stored on the item, but the list is never sorted by
     * it, so items stay in the order they were added.
     */
    override fun add(groupId: Int, itemId: Int, order: Int, title: CharSequence): MenuItem {
        val item = ListMenuItem(context, groupId, itemId, order, title)
        items.add(item)
        return item
    }

    override fun add(groupId: Int, itemId: Int, order: Int, titleRes: Int): MenuItem {
        return add(groupId, itemId, order, context.resources.getString(titleRes))
    }

    /**
     * Items added without ids get group 0, id 0 and order 0.
     */
    override fun add(title: CharSequence): MenuItem {
        return add(0, 0, 0, title)
    }

    override fun add(titleRes: Int): MenuItem {
        return add(0, 0, 0, titleRes)
    }

    override fun addIntentOptions(
        groupId: Int,
        itemId: Int,
        order: Int,
        caller: ComponentName,
        specifics: Array<out Intent>,
        intent: Intent,
        flags: Int,
        outSpecificItems: Array<MenuItem>?
    ): Int {
        val pm = context.packageManager
        // The flags argument is not passed to the query; it only decides below whether the group
        // is cleared first.
        val resolveInfos = pm.queryIntentActivityOptions(caller, specifics, intent, 0)
        val menuSize = resolveInfos.size


        // Without FLAG_APPEND_TO_GROUP the group's existing items are removed first, so repeated
        // calls replace the group instead of growing it.
        if (flags and Menu.FLAG_APPEND_TO_GROUP == 0) {
            removeGroup(groupId)
        }

        for (index in 0 until menuSize) {

            val resolveInfo = resolveInfos[index]
            val specificIndex = resolveInfo.specificIndex
            // A negative specificIndex means the match came from the general intent; otherwise the
            // matching entry of specifics is copied. Either copy is then pointed at the exact
            // resolved activity.
            val rIntent =
                Intent(if (specificIndex < 0) intent else specifics[specificIndex])
            with(resolveInfo.activityInfo) {
                rIntent.component = ComponentName(applicationInfo.packageName, name)
            }

            val menuItem = add(groupId, itemId, order, resolveInfo.loadLabel(pm))
            menuItem.setIcon(resolveInfo.loadIcon(pm))
            (menuItem as ListMenuItem).setIntent(rIntent)

            // Only items that came from specifics are reported back, at the same index as their
            // source intent.
            if (outSpecificItems != null) {
                if (specificIndex >= 0) {
                    outSpecificItems[specificIndex] = menuItem
                }
            }
        }

        // Returns how many activities matched, which is also the number of items added.
        return menuSize
    }

    override fun setGroupCheckable(group: Int, checkable: Boolean, exclusive: Boolean) {
        for (item in items) {
            // Only the exclusive bit changes: flags 6 with exclusive false become 2, and with
            // exclusive true they stay 6; items in other groups are untouched.
            if (item.groupId == group) {
                item.setCheckable(checkable)
                // bit 4 marks the item as exclusively checkable
                item.flags = (item.flags and 4.inv()) or (if (exclusive) 4 else 0)
            }
        }
    }

    override fun setGroupVisible(group: Int, visible: Boolean) {
        for (item in items) {
            if (item.groupId == group) {
                item.setVisible(visible)
            }
        }
    }

    override fun setGroupEnabled(group: Int, enabled: Boolean) {
        for (item in items) {
            if (item.groupId == group) {
                item.setEnabled(enabled)
            }
        }
    }

    /**
     * Returns true at the first visible item; an empty menu gives false.
     */
    override fun hasVisibleItems(): Boolean {
        for (menuItem in items) {
            if (menuItem.isVisible) {
                return true
            }
        }
        return false
    }

    override fun findItem(id: Int): MenuItem? {
        val index = indexOfId(id)
        if (index < 0) {
            return null
        }
        return items[index]
    }

    override fun size(): Int {
        return items.size
    }

    /**
     * Works by position, unlike findItem; an out-of-range index throws from the list.
     */
    override fun getItem(index: Int): MenuItem {
        return items[index]
    }

    override fun performShortcut(keyCode: Int, event: KeyEvent, flags: Int): Boolean {

        // A key with no matching item is not consumed.
        val shortCutItem = findShortcutItem(keyCode) ?: return false

        val listener: MenuItem.OnMenuItemClickListener? = shortCutItem.listener

        // A listener that returns false, or a missing listener, falls through to the intent.
        if (listener?.onMenuItemClick(shortCutItem) == true) {
            return true
        }

        val menuIntent: Intent? = shortCutItem.intent

        if (menuIntent != null) {
            startActivity(shortCutItem.context, menuIntent)
            return true
        }

        // Neither a listener nor an intent handled the item.
        return false
    }

    override fun isShortcutKey(keyCode: Int, event: KeyEvent): Boolean {
        return findShortcutItem(keyCode) != null
    }

    /**
     * Same listener-then-intent order as performShortcut, but the item is found by id and flags is
     * ignored.
     */
    override fun performIdentifierAction(id: Int, flags: Int): Boolean {

        val index = indexOfId(id)

        if (index < 0) {
            return false
        }

        val item = items[index]

        val listener: MenuItem.OnMenuItemClickListener? = item.listener

        if (listener?.onMenuItemClick(item) == true) {
            return true
        }

        val menuIntent: Intent? = item.intent

        if (menuIntent != null) {
            startActivity(item.context, menuIntent)
            return true
        }

        return false
    }

    /**
     * Changes which shortcut findShortcutItem compares from now on.
     */
    override fun setQwertyMode(isQwerty: Boolean) {
        qwertyEnabled = isQwerty
    }

    override fun addSubMenu(title: CharSequence): SubMenu {
        throw UnsupportedOperationException("Not Supported")
    }

    override fun addSubMenu(titleRes: Int): SubMenu {
        throw UnsupportedOperationException("Not Supported")
    }

    override fun addSubMenu(groupId: Int, itemId: Int, order: Int, title: CharSequence): SubMenu {
        throw UnsupportedOperationException("Not Supported")
    }

    override fun addSubMenu(groupId: Int, itemId: Int, order: Int, titleRes: Int): SubMenu {
        throw UnsupportedOperationException("Not Supported")
    }

    /**
     * Walks with a manual index so a removal never skips the next item. With groups [1, 2, 1] and
     * groupId 1, position 0 is removed, the 2 is kept and the last item is removed, leaving [2].
     */
    override fun removeGroup(groupId: Int) {
        var size = items.size
        var index = 0
        while (index < size) {
            if (items[index].groupId == groupId) {
                items.removeAt(index)
                size--
            } else {
                index++
            }
        }
    }

    /**
     * Removes only the first item with this id; an id that is not present is ignored.
     */
    override fun removeItem(id: Int) {
        val index = indexOfId(id)
        if (index >= 0) {
            items.removeAt(index)
        }
    }

    override fun clear() {
        items.clear()
    }

    override fun close() {
        /** no-operation */
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

}
